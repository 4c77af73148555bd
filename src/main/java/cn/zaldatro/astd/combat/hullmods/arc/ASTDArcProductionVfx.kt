package cn.zaldatro.astd.combat.hullmods.arc

import com.fs.starfarer.api.combat.CombatEngineAPI

/**
 * Production telemetry of the arc ships' effects: named counters kept per combat engine in its custom
 * data, so they live exactly as long as the battle.
 */
object ASTDArcProductionVfx {
    /** The engine customData key of the counter map (name -> value). */
    const val COUNTERS_KEY = "astd_arc_production_counters"

    fun incrementCounter(engine: CombatEngineAPI, name: String, amount: Int = 1) {
        val counters = counters(engine)
        counters[name] = (counters[name] ?: 0) + amount
    }

    fun setCounter(engine: CombatEngineAPI, name: String, value: Int) {
        counters(engine)[name] = value
    }

    @Suppress("UNCHECKED_CAST")
    private fun counters(engine: CombatEngineAPI): MutableMap<String, Int> =
        engine.customData.getOrPut(COUNTERS_KEY) { LinkedHashMap<String, Int>() } as MutableMap<String, Int>
}
