// Stand-in for the host game's StatBonus: flat, percent and mult modifiers by id, applied to a base given later.
package com.fs.starfarer.api.combat;

public class StatBonus {
    private final MutableStat stat = new MutableStat(0f);

    public void modifyFlat(String id, float value) { stat.modifyFlat(id, value); }
    public void modifyPercent(String id, float value) { stat.modifyPercent(id, value); }
    public void modifyMult(String id, float value) { stat.modifyMult(id, value); }
    public void unmodifyFlat(String id) { stat.unmodifyFlat(id); }
    public void unmodifyPercent(String id) { stat.unmodifyPercent(id); }
    public void unmodifyMult(String id) { stat.unmodifyMult(id); }
    public void unmodify(String id) { stat.unmodify(id); }
    public float getFlatBonus() { return stat.getFlatMod(); }
    public float getPercentMod() { return stat.getPercentMod(); }
    public float getMult() { return stat.getMult(); }

    /** (base + flat) * (1 + percent / 100) * mult. */
    public float computeEffective(float baseValue) {
        return (baseValue + stat.getFlatMod()) * (1f + stat.getPercentMod() / 100f) * stat.getMult();
    }
}
