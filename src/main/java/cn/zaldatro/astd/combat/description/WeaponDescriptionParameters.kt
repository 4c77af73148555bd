/*
 * Turns a weapon description id into named string values, using the difficulty tuning and whether
 * the weapon's owner is the player. A fixed table maps each id to a resolver function, and lookup
 * by id runs that function. Several ids share one resolver, and the GCP entries pass their own id
 * to it.
 */
package cn.zaldatro.astd.combat.description

import cn.zaldatro.astd.api.difficulty.DifficultyTuning

/**
 * Resolves the difficulty and owner information required by one weapon description into named values.
 */
internal object WeaponDescriptionParameters {

    /**
     * The linked map keeps the listed order. Launcher and pod ids, like the three needle ids,
     * share one resolver. Each GCP lambda passes its own id because collapse takes the id as an
     * argument.
     */
    private val resolvers: Map<String, (DifficultyTuning, Boolean) -> Map<String, String>> = linkedMapOf(
        "astd_starfall_echo" to WeaponArcParameters::echo,
        "astd_starfall_wing" to WeaponArcParameters::wing,
        "astd_gcp12" to { tuning, player -> WeaponLensParameters.collapse("astd_gcp12", tuning, player) },
        "astd_gcp8" to { tuning, player -> WeaponLensParameters.collapse("astd_gcp8", tuning, player) },
        "astd_gcp4" to { tuning, player -> WeaponLensParameters.collapse("astd_gcp4", tuning, player) },
        "astd_gcp2" to { tuning, player -> WeaponLensParameters.collapse("astd_gcp2", tuning, player) },
        "astd_charge_needle" to WeaponArcParameters::needle,
        "astd_heavy_charge_needle" to WeaponArcParameters::needle,
        "astd_charge_needle_fighter" to WeaponArcParameters::needle,
        "astd_electric_drive_accelerator" to WeaponArcParameters::accelerator,
        "astd_annihilation_vortex" to WeaponLensParameters::vortex,
        "astd_qiongjue_phase_railgun" to WeaponArcParameters::qiongjue,
        "astd_positron_shockwave" to WeaponArcParameters::positron,
        "astd_seven_stars" to WeaponArcParameters::sevenStars,
        "astd_gemini_dem_launcher" to WeaponArcParameters::gemini,
        "astd_gemini_dem_pod" to WeaponArcParameters::gemini,
        "astd_heavy_ion_pulse" to WeaponArcParameters::ion,
        "astd_stellar_mrm_launcher" to WeaponLensParameters::stellar,
        "astd_stellar_mrm_pod" to WeaponLensParameters::stellar,
        "astd_piercing_lance" to WeaponArcParameters::lance,
        "astd_cuifeng_torpedo" to WeaponArcParameters::cuifeng,
        "astd_cuifeng_launcher" to WeaponArcParameters::cuifeng,
        "astd_ice_shard_mirv" to WeaponLensParameters::ice,
        "astd_ice_shard_mirv_pod" to WeaponLensParameters::ice
    )

    /**
     * This is the table's key set, in listed order, so callers can check an id before calling
     * resolve.
     */
    val ids: Set<String> = resolvers.keys

    /**
     * An unknown id throws IllegalArgumentException. A known id runs its resolver, so "astd_gcp4"
     * calls collapse("astd_gcp4", tuning, isPlayer).
     */
    fun resolve(id: String, tuning: DifficultyTuning, isPlayer: Boolean): Map<String, String> =
        requireNotNull(resolvers[id]) { "Unregistered weapon description: $id" }(tuning, isPlayer)
}
