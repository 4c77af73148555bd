// Stand-in for the host game's SoundPlayerAPI: plays sounds by id.
package com.fs.starfarer.api;

import org.lwjgl.util.vector.Vector2f;

public interface SoundPlayerAPI {
    void playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel);
}
