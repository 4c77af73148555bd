// Stand-in for the host game's MutableStat: a base value with flat, percent and mult modifiers, each by id.
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;
import java.util.Map;

public class MutableStat {
    private float baseValue;
    private final Map<String, Float> flat = new LinkedHashMap<>();
    private final Map<String, Float> percent = new LinkedHashMap<>();
    private final Map<String, Float> mult = new LinkedHashMap<>();

    public MutableStat(float baseValue) { this.baseValue = baseValue; }

    public float getBaseValue() { return baseValue; }
    public void setBaseValue(float value) { baseValue = value; }
    public void modifyFlat(String id, float value) { flat.put(id, value); }
    public void modifyPercent(String id, float value) { percent.put(id, value); }
    public void modifyMult(String id, float value) { mult.put(id, value); }
    public void unmodifyFlat(String id) { flat.remove(id); }
    public void unmodifyPercent(String id) { percent.remove(id); }
    public void unmodifyMult(String id) { mult.remove(id); }
    public void unmodify(String id) { flat.remove(id); percent.remove(id); mult.remove(id); }
    public void unmodify() { flat.clear(); percent.clear(); mult.clear(); }

    public float getFlatMod() { float s = 0f; for (float v : flat.values()) s += v; return s; }
    public float getPercentMod() { float s = 0f; for (float v : percent.values()) s += v; return s; }
    public float getMult() { float m = 1f; for (float v : mult.values()) m *= v; return m; }

    /** (base + flat) * (1 + percent / 100) * mult. */
    public float getModifiedValue() { return (baseValue + getFlatMod()) * (1f + getPercentMod() / 100f) * getMult(); }

    public MutableStat createCopy() {
        MutableStat copy = new MutableStat(baseValue);
        copy.flat.putAll(flat);
        copy.percent.putAll(percent);
        copy.mult.putAll(mult);
        return copy;
    }
}
