/*
 * Lists, per controlling hullmod, the hullmods that may not sit beside it on one variant. The
 * controller's own code asks for its set and hands it to the stripper; an unknown id has none.
 */
package cn.zaldatro.astd.combat.hullmods

/** 控制器插件 → 与之不兼容的插件 id。 */
object HullmodIncompatibility {

    private val FORBIDDEN: Map<String, Set<String>> = mapOf(
        "astd_vector_boost_thruster" to setOf("unstable_injector", "auxiliarythrusters", "safetyoverrides"),
    )

    /** [controllerHullmodId] 不兼容的插件 id；无记录时为空集。 */
    fun forbiddenByController(controllerHullmodId: String): Set<String> =
        FORBIDDEN[controllerHullmodId] ?: emptySet()
}
