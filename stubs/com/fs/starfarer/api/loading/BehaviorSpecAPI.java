// Stand-in for the host game's projectile behaviour spec: the behaviour's parameters from the projectile data.
package com.fs.starfarer.api.loading;

import org.json.JSONObject;

public interface BehaviorSpecAPI {
    JSONObject getParams();
}
