// Stand-in for the host game's DamageType.
package com.fs.starfarer.api.combat;

public enum DamageType { KINETIC, HIGH_EXPLOSIVE, FRAGMENTATION, ENERGY, OTHER }
