package cn.zaldatro.astd.combat.effect.generic.gravitycollapse

import cn.zaldatro.astd.api.difficulty.ScalingEntry

/** The per-difficulty values of each gravity-collapse cannon (GCP), by weapon id. */
object GravityCollapseWeaponSpecs {
    class Spec(
        /** Area damage, as a fraction of the hit's damage. */
        val aoeDamageRatio: ScalingEntry,
        /** Extra hull damage, as a fraction of the hit's damage. */
        val hullDamageRatio: ScalingEntry,
        /** Mobility lost by the ships caught (fraction). */
        val mobilityReduction: ScalingEntry,
        /** Seconds the mobility loss lasts. */
        val mobilityDuration: ScalingEntry,
        /** Damage dealt to phased ships, as a fraction of the hit's damage. */
        val phasedDamageRatio: ScalingEntry,
    )

    private val specs: Map<String, Spec> = mapOf(
        "astd_gcp12" to Spec(
            ScalingEntry(0.4f, 0.5f, 0.8f), ScalingEntry(0.15f, 0.2f, 0.35f), ScalingEntry(0.4f, 0.5f, 0.7f),
            ScalingEntry(5f, 6f, 9f), ScalingEntry(0.5f, 0.75f, 1.25f),
        ),
        "astd_gcp8" to Spec(
            ScalingEntry(0.3f, 0.4f, 0.65f), ScalingEntry(0.1f, 0.15f, 0.3f), ScalingEntry(0.3f, 0.4f, 0.6f),
            ScalingEntry(4f, 5f, 8f), ScalingEntry(0.4f, 0.6f, 1f),
        ),
        "astd_gcp4" to Spec(
            ScalingEntry(0.25f, 0.3f, 0.5f), ScalingEntry(0.08f, 0.1f, 0.2f), ScalingEntry(0.2f, 0.3f, 0.5f),
            ScalingEntry(3f, 4f, 6f), ScalingEntry(0.3f, 0.5f, 0.8f),
        ),
        "astd_gcp2" to Spec(
            ScalingEntry(0.2f, 0.25f, 0.4f), ScalingEntry(0.05f, 0.08f, 0.15f), ScalingEntry(0.15f, 0.2f, 0.35f),
            ScalingEntry(2f, 3f, 5f), ScalingEntry(0.25f, 0.4f, 0.6f),
        ),
    )

    /** The spec of a GCP weapon id, or null for any other id. */
    fun forWeaponId(id: String): Spec? = specs[id]
}
