// Stand-in for the host game's BeamAPI: one beam a weapon is firing this frame.
package com.fs.starfarer.api.combat;

import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

public interface BeamAPI {
    WeaponAPI getWeapon();
    DamageAPI getDamage();
    float getWidth();
    Vector2f getFrom();
    Vector2f getTo();
    Color getCoreColor();
    Color getFringeColor();
    float getBrightness();
}
