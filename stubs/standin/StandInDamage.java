// The plain in-memory host's damage of one hit.
package standin;

import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableStat;

public class StandInDamage implements DamageAPI {
    private float damage;
    private final float baseDamage;
    private DamageType type;
    private float fluxComponent;
    private boolean softFlux;
    private final boolean dps;
    private final MutableStat modifier = new MutableStat(1f);

    public StandInDamage(float damage, DamageType type, boolean softFlux, boolean dps) {
        this.damage = damage;
        this.baseDamage = damage;
        this.type = type;
        this.softFlux = softFlux;
        this.dps = dps;
    }

    @Override public float getDamage() { return damage; }
    @Override public void setDamage(float value) { damage = value; }
    @Override public float getBaseDamage() { return baseDamage; }
    @Override public DamageType getType() { return type; }
    @Override public void setType(DamageType value) { type = value; }
    @Override public float getFluxComponent() { return fluxComponent; }
    @Override public void setFluxComponent(float value) { fluxComponent = value; }
    @Override public boolean isDps() { return dps; }
    @Override public boolean isSoftFlux() { return softFlux; }
    @Override public void setSoftFlux(boolean value) { softFlux = value; }
    @Override public MutableStat getModifier() { return modifier; }
    public boolean missile;
    @Override public boolean isMissile() { return missile; }

    /** For DPS damage: the seconds of fire this hit stands for. */
    public float dpsDuration = 1f;

    @Override public float getDpsDuration() { return dpsDuration; }

    /** The stats whose damage bonuses the hit carries (the source ship's). */
    public com.fs.starfarer.api.combat.MutableShipStatsAPI stats;

    @Override public void setStats(com.fs.starfarer.api.combat.MutableShipStatsAPI value) { stats = value; }
    /** The flux the hit's flux component deals at a damage multiplier. */
    @Override public float computeFluxDealt(float damageMult) { return fluxComponent * damageMult; }
}
