// Stand-in for the host game's ModManagerAPI.
package com.fs.starfarer.api;

public interface ModManagerAPI {
    boolean isModEnabled(String modId);
}
