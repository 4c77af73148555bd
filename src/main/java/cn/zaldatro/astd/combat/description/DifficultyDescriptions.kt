/*
 * Rewrites weapon and ship system description text in place so it matches the current difficulty
 * scales. initialize reads the registered ids from i18n, checks them against the parameter
 * providers, and snapshots each target's original text; every public method except weaponIds and
 * systemIds needs that first. prepare builds all new texts from those snapshots before apply
 * writes any of them, so a failure while resolving or formatting leaves the live specs untouched.
 * appliedScales records the last written pair so refreshIfChanged can skip work when nothing
 * moved.
 */
package cn.zaldatro.astd.combat.description

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.api.difficulty.DifficultyTuning
import cn.zaldatro.astd.api.difficulty.ScalingEntry
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import cn.zaldatro.astd.internal.i18n.I18n
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.loading.Description
import com.fs.starfarer.api.loading.WeaponSpecAPI

object DifficultyDescriptions {
    private data class WeaponTarget(
        val id: String,
        val spec: WeaponSpecAPI,
        val original: WeaponDescriptionText,
    )

    private data class SystemTarget(
        val id: String,
        val description: Description,
        val original: ShipSystemDescriptionText,
    )

    private data class Updates(
        val weapons: List<Pair<WeaponTarget, WeaponDescriptionText>>,
        val systems: List<Pair<SystemTarget, ShipSystemDescriptionText>>,
    )

    /**
     * Data class equality on the two floats is what refreshIfChanged compares against
     * appliedScales; value reads only fixedScale, never playerFixedScale.
     */
    private data class Scales(
        override val playerFixedScale: Float,
        override val fixedScale: Float,
    ) : DifficultyTuning {
        override fun value(entry: ScalingEntry): Float =
            entry.map.value(fixedScale, entry.v1, entry.v2, entry.v5)
    }

    /**
     * Every template is looked up by key in the mod's i18n category.
     */
    private val text = DescriptionText { key ->
        I18n.requiredRaw(I18n.Categories.MOD, key)
    }

    private var weapons: List<WeaponTarget> = emptyList()
    private var systems: List<SystemTarget> = emptyList()
    private var initialized = false
    private var appliedScales: Scales? = null

    fun initialize() {
        // A repeated call keeps the first snapshots rather than rereading the specs, which by now
        // hold generated text, and only reapplies the current scales.
        if (initialized) {
            refresh()
            return
        }

        val weaponIds = registeredIds("tooltip.weapon.ids")
        val systemIds = registeredIds("tooltip.system.ids")
        // The comparison is between sets, so the order of ids in the comma list does not matter,
        // but an id missing on either side fails with IllegalArgumentException.
        require(weaponIds == WeaponDescriptionParameters.ids) {
            "Weapon description registrations differ: templates=$weaponIds providers=${WeaponDescriptionParameters.ids}"
        }
        require(systemIds == ShipSystemDescriptionParameters.ids) {
            "System description registrations differ: templates=$systemIds providers=${ShipSystemDescriptionParameters.ids}"
        }

        val settings = Global.getSettings()
        weapons = weaponIds.map { id ->
            val spec = settings.getWeaponSpec(id)!!
            WeaponTarget(
                id,
                spec,
                WeaponDescriptionText(
                    spec.customPrimary,
                    spec.customPrimaryHL,
                    spec.customAncillary,
                    spec.customAncillaryHL,
                )
            )
        }
        systems = systemIds.map { id ->
            val description = settings.getDescription(id, Description.Type.SHIP_SYSTEM)
            // Both lookups must yield the same instance, since it is edited in place later.
            require(description === settings.getDescription(id, Description.Type.SHIP_SYSTEM)) {
                "Unregistered system description: $id"
            }
            // If both lookups returned null, the identity check passes because null === null, so a
            // missing description fails only at this assertion.
            val registered = description!!
            SystemTarget(
                id,
                registered,
                ShipSystemDescriptionText(
                    registered.text1,
                    registered.text3,
                    registered.text4,
                    registered.text5,
                )
            )
        }

        // The flag is set before refresh because refresh requires it.
        initialized = true
        refresh()
    }

    fun refreshIfChanged() {
        require(initialized) { "Difficulty descriptions have not been initialized" }
        val scales = currentScales()
        // For example, two calls with unchanged scales write the specs only once, since the second
        // finds an equal Scales already applied.
        if (scales != appliedScales) apply(scales)
    }

    fun refresh() {
        require(initialized) { "Difficulty descriptions have not been initialized" }
        apply(currentScales())
    }

    fun validateBaseline(): List<String> {
        require(initialized) { "Difficulty descriptions have not been initialized" }
        // A fixed pair of 2.0 for both scales is the baseline at which generated text must
        // reproduce the CSV text and the declared defaults exactly.
        val scales = Scales(2.0f, 2.0f)
        return buildList {
            weapons.forEach { target ->
                val values = WeaponDescriptionParameters.resolve(target.id, scales, true)
                checkDefaults("weapon", target.id, values, this)
                val generated = text.weaponBase(target.id, values, target.original)
                // Empty highlight strings in the snapshot are turned into null before comparing,
                // so an empty CSV highlight counts the same as a missing one.
                val original = target.original.copy(
                    primaryHighlights = target.original.primaryHighlights?.takeIf { it.isNotEmpty() },
                    ancillaryHighlights = target.original.ancillaryHighlights?.takeIf { it.isNotEmpty() },
                )
                if (generated != original) {
                    add("weapon.${target.id}: CSV=$original; calculated=$generated")
                }
            }
            systems.forEach { target ->
                val values = ShipSystemDescriptionParameters.resolve(target.id, scales, true)
                checkDefaults("system", target.id, values, this)
                val generated = text.systemBase(target.id, values)
                // Same normalization as for weapons, applied to text4 and text5.
                val original = target.original.copy(
                    text4 = target.original.text4?.takeIf { it.isNotEmpty() },
                    text5 = target.original.text5?.takeIf { it.isNotEmpty() },
                )
                if (generated != original) {
                    add("system.${target.id}: CSV=$original; calculated=$generated")
                }
            }
        }
    }

    fun validateApplied(): List<String> {
        require(initialized) { "Difficulty descriptions have not been initialized" }
        // Expected text comes from the current scales, not appliedScales, so a difficulty change
        // not yet applied shows up as mismatches.
        val expected = prepare(currentScales())
        return buildList {
            expected.weapons.forEach { (target, text) ->
                val actual = WeaponDescriptionText(
                    target.spec.customPrimary,
                    target.spec.customPrimaryHL,
                    target.spec.customAncillary,
                    target.spec.customAncillaryHL,
                )
                if (actual != text) add("weapon.${target.id}: expected=$text actual=$actual")
            }
            expected.systems.forEach { (target, text) ->
                val actual = ShipSystemDescriptionText(
                    target.description.text1,
                    target.description.text3,
                    target.description.text4,
                    target.description.text5,
                )
                if (actual != text) add("system.${target.id}: expected=$text actual=$actual")
            }
        }
    }

    fun weaponIds(): Set<String> = WeaponDescriptionParameters.ids

    fun systemIds(): Set<String> = ShipSystemDescriptionParameters.ids

    /**
     * Builds everything from the original snapshots, never from the live specs, so repeated
     * applies do not compound on already generated text.
     */
    private fun prepare(scales: Scales): Updates =
        Updates(
            weapons.map { target ->
                val values = WeaponDescriptionParameters.resolve(target.id, scales, true)
                target to text.weaponBase(target.id, values, target.original)
            },
            systems.map { target ->
                val values = ShipSystemDescriptionParameters.resolve(target.id, scales, true)
                target to text.systemBase(target.id, values)
            },
        )

    private fun apply(scales: Scales) {
        val updates = try {
            prepare(scales)
        } catch (failure: RuntimeException) {
            AstdLog.logger.error(
                "[ASTD] Difficulty description update failed: player=${scales.playerFixedScale}, enemy=${scales.fixedScale}",
                failure,
            )
            throw failure
        }

        // Writes go field by field with no rollback, so the loops rely on prepare having already
        // produced every value.
        updates.weapons.forEach { (target, text) ->
            target.spec.customPrimary = text.primary
            target.spec.customPrimaryHL = text.primaryHighlights
            target.spec.customAncillary = text.ancillary
            target.spec.customAncillaryHL = text.ancillaryHighlights
        }
        updates.systems.forEach { (target, text) ->
            target.description.text1 = text.text1
            target.description.text3 = text.text3
            target.description.text4 = text.text4
            target.description.text5 = text.text5
        }
        // Recorded only after all writes finish, so a failed prepare leaves the previous pair in
        // place and a later refreshIfChanged retries.
        appliedScales = scales
        AstdLog.logger.info(
            "[ASTD] Updated difficulty descriptions: player=${scales.playerFixedScale}, enemy=${scales.fixedScale}, weapons=${weapons.size}, systems=${systems.size}"
        )
    }

    /**
     * Each resolved value must equal the string declared under tooltip.<kind>.<id>.default.<key>;
     * mismatches are appended to failures, the caller's list being built.
     */
    private fun checkDefaults(kind: String, id: String, values: Map<String, String>, failures: MutableList<String>) {
        values.forEach { (key, value) ->
            val expected = I18n.requiredRaw(I18n.Categories.MOD, "tooltip.$kind.$id.default.$key")
            if (value != expected) {
                failures += "$kind.$id.$key: declared=$expected calculated=$value"
            }
        }
    }

    private fun registeredIds(key: String): Set<String> {
        // For example "a, b ,c" gives {a, b, c}, while "a,,b", "a,a" or an empty value (which
        // splits to one empty id) fail the require.
        val ids = I18n.requiredRaw(I18n.Categories.MOD, key).split(",").map { it.trim() }
        require(ids.all { it.isNotEmpty() } && ids.size == ids.toSet().size) {
            "Invalid description registration: $key"
        }
        return ids.toSet()
    }

    private fun currentScales(): Scales =
        Scales(DifficultyTuningImpl.playerFixedScale, DifficultyTuningImpl.fixedScale)
}
