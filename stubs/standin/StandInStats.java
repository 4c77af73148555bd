// The plain in-memory host's ship stats: one MutableStat per stat, by the host's names.
package standin;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.StatBonus;

public class StandInStats implements MutableShipStatsAPI {
    public CombatEntityAPI entity;
    public ShipVariantAPI variant;
    /**
     * The base values are fixed here (for example 200 max speed and 5000 flux capacity), while the
     * game takes them from the hull spec and the variant.
     */
    public final MutableStat maxSpeed = new MutableStat(200f);
    public final MutableStat acceleration = new MutableStat(100f);
    public final MutableStat deceleration = new MutableStat(80f);
    public final MutableStat maxTurnRate = new MutableStat(40f);
    public final MutableStat turnAcceleration = new MutableStat(80f);
    public final MutableStat fluxCapacity = new MutableStat(5000f);
    public final MutableStat fluxDissipation = new MutableStat(300f);
    public final MutableStat hardFluxDissipationFraction = new MutableStat(0f);
    public final MutableStat ventRateMult = new MutableStat(1f);
    public final MutableStat timeMult = new MutableStat(1f);
    public final MutableStat ballisticRoFMult = new MutableStat(1f);
    public final MutableStat energyRoFMult = new MutableStat(1f);
    public final MutableStat missileRoFMult = new MutableStat(1f);
    public final MutableStat ballisticAmmoRegenMult = new MutableStat(1f);
    public final MutableStat energyAmmoRegenMult = new MutableStat(1f);
    public final MutableStat missileAmmoRegenMult = new MutableStat(1f);
    public final MutableStat ballisticWeaponDamageMult = new MutableStat(1f);
    public final MutableStat energyWeaponDamageMult = new MutableStat(1f);
    public final MutableStat missileWeaponDamageMult = new MutableStat(1f);
    public final MutableStat hullDamageTakenMult = new MutableStat(1f);
    public final MutableStat armorDamageTakenMult = new MutableStat(1f);
    public final MutableStat shieldDamageTakenMult = new MutableStat(1f);
    public final MutableStat empDamageTakenMult = new MutableStat(1f);
    public final MutableStat zeroFluxSpeedBoost = new MutableStat(50f);
    public final MutableStat zeroFluxMinimumFluxLevel = new MutableStat(0f);
    public final StatBonus systemRangeBonus = new StatBonus();

    @Override public CombatEntityAPI getEntity() { return entity; }
    @Override public ShipVariantAPI getVariant() { return variant; }
    @Override public MutableStat getMaxSpeed() { return maxSpeed; }
    @Override public MutableStat getAcceleration() { return acceleration; }
    @Override public MutableStat getDeceleration() { return deceleration; }
    @Override public MutableStat getMaxTurnRate() { return maxTurnRate; }
    @Override public MutableStat getTurnAcceleration() { return turnAcceleration; }
    @Override public MutableStat getFluxCapacity() { return fluxCapacity; }
    @Override public MutableStat getFluxDissipation() { return fluxDissipation; }
    @Override public MutableStat getHardFluxDissipationFraction() { return hardFluxDissipationFraction; }
    @Override public MutableStat getVentRateMult() { return ventRateMult; }
    @Override public MutableStat getTimeMult() { return timeMult; }
    @Override public MutableStat getBallisticRoFMult() { return ballisticRoFMult; }
    @Override public MutableStat getEnergyRoFMult() { return energyRoFMult; }
    @Override public MutableStat getMissileRoFMult() { return missileRoFMult; }
    @Override public MutableStat getBallisticAmmoRegenMult() { return ballisticAmmoRegenMult; }
    @Override public MutableStat getEnergyAmmoRegenMult() { return energyAmmoRegenMult; }
    @Override public MutableStat getMissileAmmoRegenMult() { return missileAmmoRegenMult; }
    @Override public MutableStat getBallisticWeaponDamageMult() { return ballisticWeaponDamageMult; }
    @Override public MutableStat getEnergyWeaponDamageMult() { return energyWeaponDamageMult; }
    @Override public MutableStat getMissileWeaponDamageMult() { return missileWeaponDamageMult; }
    @Override public MutableStat getHullDamageTakenMult() { return hullDamageTakenMult; }
    @Override public MutableStat getArmorDamageTakenMult() { return armorDamageTakenMult; }
    @Override public MutableStat getShieldDamageTakenMult() { return shieldDamageTakenMult; }
    @Override public MutableStat getEmpDamageTakenMult() { return empDamageTakenMult; }
    @Override public MutableStat getZeroFluxSpeedBoost() { return zeroFluxSpeedBoost; }
    @Override public MutableStat getZeroFluxMinimumFluxLevel() { return zeroFluxMinimumFluxLevel; }
    @Override public StatBonus getSystemRangeBonus() { return systemRangeBonus; }

    public final StatBonus effectiveArmorBonus = new StatBonus();
    public final MutableStat maxArmorDamageReduction = new MutableStat(0.85f);

    @Override public StatBonus getEffectiveArmorBonus() { return effectiveArmorBonus; }
    @Override public MutableStat getMaxArmorDamageReduction() { return maxArmorDamageReduction; }
    public final MutableStat energyProjectileSpeedMult = new MutableStat(1f);
    @Override public MutableStat getEnergyProjectileSpeedMult() { return energyProjectileSpeedMult; }
}
