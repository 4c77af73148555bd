// Stand-in for the host game's HullModSpecAPI: a hullmod's data.
package com.fs.starfarer.api.loading;

public interface HullModSpecAPI {
    String getDisplayName();
}
