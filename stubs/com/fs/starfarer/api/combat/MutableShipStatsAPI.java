// Stand-in for the host game's MutableShipStatsAPI: a ship's mutable stats.
package com.fs.starfarer.api.combat;

public interface MutableShipStatsAPI {
    CombatEntityAPI getEntity();
    ShipVariantAPI getVariant();
    MutableStat getMaxSpeed();
    MutableStat getAcceleration();
    MutableStat getDeceleration();
    MutableStat getMaxTurnRate();
    MutableStat getTurnAcceleration();
    MutableStat getFluxCapacity();
    MutableStat getFluxDissipation();
    MutableStat getHardFluxDissipationFraction();
    MutableStat getVentRateMult();
    MutableStat getTimeMult();
    MutableStat getBallisticRoFMult();
    MutableStat getEnergyRoFMult();
    MutableStat getMissileRoFMult();
    MutableStat getBallisticAmmoRegenMult();
    MutableStat getEnergyAmmoRegenMult();
    MutableStat getMissileAmmoRegenMult();
    MutableStat getBallisticWeaponDamageMult();
    MutableStat getEnergyWeaponDamageMult();
    MutableStat getMissileWeaponDamageMult();
    MutableStat getHullDamageTakenMult();
    MutableStat getArmorDamageTakenMult();
    MutableStat getShieldDamageTakenMult();
    MutableStat getEmpDamageTakenMult();
    MutableStat getZeroFluxSpeedBoost();
    MutableStat getZeroFluxMinimumFluxLevel();
    StatBonus getSystemRangeBonus();
    StatBonus getEffectiveArmorBonus();
    MutableStat getMaxArmorDamageReduction();
    MutableStat getEnergyProjectileSpeedMult();
}
