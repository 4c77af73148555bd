// Stand-in for the host game's DamageType: the kinds of damage a weapon deals.
package com.fs.starfarer.api.combat;

public enum DamageType { KINETIC, HIGH_EXPLOSIVE, FRAGMENTATION, ENERGY }
// Stand-in for the host game's DamageType.
package com.fs.starfarer.api.combat;

public enum DamageType { KINETIC, HIGH_EXPLOSIVE, FRAGMENTATION, ENERGY, OTHER }
