// Stand-in for the host game's LocationAPI.
package com.fs.starfarer.api.campaign;

public interface LocationAPI {
    String getId();
}
