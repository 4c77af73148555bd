// Stand-in for the host game's ProjectileSpecAPI.
package com.fs.starfarer.api.loading;

public interface ProjectileSpecAPI {
    String getId();
    BehaviorSpecAPI getBehaviorSpec();
}
