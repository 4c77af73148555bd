/*
 * Runs a hullmod that, on every combat frame for a living Xc-002 hull, keeps its ghost-wing effect
 * tracked. When the game is unpaused, it also adds to a per-ship ImaginaryCharge pool and scales
 * ballistic and energy rate of fire and ammo regen by current speed. It raises the zero-flux
 * threshold and may spend charge on an extra system charge. The tooltip reads the same tuning
 * values, picking player or enemy numbers by the ship's owner. Stat changes use fixed modifier
 * IDs, so reapplying them each frame replaces the old value instead of stacking.
 */
package cn.zaldatro.astd.combat.hullmods.arc

import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import cn.zaldatro.astd.renderer.effect.system.Xc002GhostWingsEffect
import cn.zaldatro.astd.ui.dsl.HullmodThemes
import cn.zaldatro.astd.ui.dsl.HullmodTone
import cn.zaldatro.astd.ui.dsl.hl
import cn.zaldatro.astd.ui.dsl.hullmodCard
import cn.zaldatro.astd.ui.dsl.v

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseHullMod
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.ui.TooltipMakerAPI

import java.awt.Color

/**
 * Passive exclusive to the Xc-002 hull.
 */
class ASTDImaginaryWingsHullMod : BaseHullMod() {

    override fun advanceInCombat(ship: ShipAPI, amount: Float) {
        if (!ship.isAlive || ship.isHulk) return
        // The ship passes when either its own hull ID or its base hull ID matches, which is the
        // same test isApplicableToShip uses.
        if (ship.hullSpec?.hullId != HULL_ID && ship.hullSpec?.baseHullId != HULL_ID) return

        val engine = Global.getCombatEngine() ?: return
        // Track this ship for ghost wings rendering.
        Xc002GhostWingsEffect.track(engine, ship)
        // Tracking runs before the pause check, so the wings stay tracked while paused, but charge
        // and stat updates stop.
        if (engine.isPaused) return

        // An owner of 0 selects the player-side tuning; any other owner gets the enemy value.
        val isPlayer = ship.owner == 0
        val pool = ImaginaryCharge.of(ship)

        // Passive charge regen.
        pool.add(DifficultyTuningImpl.valueFor(ImaginaryWingsTuning.CHARGE_REGEN, isPlayer) * amount)

        // Glide: RoF / ammo regen bonus scaled by current speed over base max speed.
        applyGlideStats(ship, isPlayer)
        applyZeroFluxThreshold(ship)

        // Exchange charge for +1 system charge when possible.
        exchangeSystemCharge(ship, pool)
    }

    private fun applyGlideStats(ship: ShipAPI, isPlayer: Boolean) {
        val stats = ship.mutableStats
        val maxSpeed = stats.maxSpeed.baseValue
        // The ratio divides current speed by base max speed, so speed buffs can reach the cap. For
        // example, 50 of 100 gives 0.5, and 150 is clamped to 1. A max speed of 1 or less gives 0,
        // which avoids a near-zero divisor.
        val ratio = if (maxSpeed > 1f) (ship.velocity.length() / maxSpeed).coerceIn(0f, 1f) else 0f
        val bonusPct = DifficultyTuningImpl.valueFor(ImaginaryWingsTuning.GLIDE_ROF_PERCENT, isPlayer) * ratio

        // For example, a tuned 20% at a ratio of 0.5 gives a bonus of 10, so the multiplier is
        // 1.1.
        val mult = 1f + bonusPct / 100f
        // Reusing MOD_ID_GLIDE overwrites the previous frame's multiplier, so the bonus tracks
        // speed instead of compounding.
        stats.ballisticRoFMult.modifyMult(MOD_ID_GLIDE, mult)
        stats.energyRoFMult.modifyMult(MOD_ID_GLIDE, mult)
        stats.ballisticAmmoRegenMult.modifyMult(MOD_ID_GLIDE, mult)
        stats.energyAmmoRegenMult.modifyMult(MOD_ID_GLIDE, mult)
    }

    /**
     * A flat modifier under a fixed ID is set again each frame and never accumulates.
     */
    private fun applyZeroFluxThreshold(ship: ShipAPI) {
        // Keep the zero-flux boost active up to 20% flux.
        ship.mutableStats.zeroFluxMinimumFluxLevel.modifyFlat(MOD_ID_FLUX, ImaginaryWingsTuning.ZERO_FLUX_THRESHOLD)
    }

    private fun exchangeSystemCharge(ship: ShipAPI, pool: ImaginaryCharge) {
        val sys = ship.system ?: return
        val ammo = sys.ammo

        // The pool decides from the current ammo count whether to pay, and the ammo is raised only
        // when it reports success.
        if (!pool.tryExchangeSystemCharge(ammo)) return
        sys.ammo = ammo + 1
    }

    override fun addPostDescriptionSection(
        tooltip: TooltipMakerAPI,
        hullSize: ShipAPI.HullSize,
        ship: ShipAPI?,
        width: Float,
        isForModSpec: Boolean,
    ) {
        // Without a ship, such as in the mod spec view, the player values are shown.
        val isPlayer = ship == null || ship.owner == 0
        val chargeRegen = DifficultyTuningImpl.valueFor(ImaginaryWingsTuning.CHARGE_REGEN, isPlayer).toInt()
        val glideRof = DifficultyTuningImpl.valueFor(ImaginaryWingsTuning.GLIDE_ROF_PERCENT, isPlayer).toInt()
        // These are display-only literals. zeroFluxMinimum mirrors ZERO_FLUX_THRESHOLD in
        // applyZeroFluxThreshold, so a change to one needs the same change to the other.
        val zeroFluxMinimum = 20
        val exchangeMinimum = 60
        val exchangeCost = 60

        hullmodCard(tooltip, width, THEME, spec?.displayName) {
            para("ui.hullmod.imaginary_wings.desc", hl("\"灵能\"", Color(219, 40, 40)))

            heading("ui.hullmod.imaginary_wings.section.charge")
            para("ui.hullmod.imaginary_wings.line.charge", v("regen", chargeRegen), hl("$chargeRegen%", THEME.nameColor))

            heading("ui.hullmod.imaginary_wings.section.glide")
            para("ui.hullmod.imaginary_wings.line.glide.threshold", v("threshold", zeroFluxMinimum), hl("$zeroFluxMinimum%", HullmodTone.POSITIVE))
            para("ui.hullmod.imaginary_wings.line.glide.rof", v("rof", glideRof), hl("$glideRof%", HullmodTone.POSITIVE))

            heading("ui.hullmod.imaginary_wings.section.exchange")
            para("ui.hullmod.imaginary_wings.line.exchange",
                v("count", 0),
                v("threshold", exchangeMinimum),
                v("cost", exchangeCost),
                v("gain", 1),
                hl("0", HullmodTone.HIGHLIGHT),
                hl("$exchangeMinimum%", THEME.nameColor),
                hl("$exchangeCost%", THEME.nameColor),
                hl("1", HullmodTone.HIGHLIGHT),
            )

            spacer(6f)
            para("ui.hullmod.export.difficulty_note", hl("难度系数", HullmodTone.DEFAULT))
        }
    }

    override fun isApplicableToShip(ship: ShipAPI): Boolean =
        ship.hullSpec?.hullId == HULL_ID || ship.hullSpec?.baseHullId == HULL_ID

    /**
     * The mod never appears in the refit picker.
     */
    override fun showInRefitScreenModPickerFor(ship: ShipAPI): Boolean = false

    override fun getBorderColor(): java.awt.Color = THEME.borderColor
    override fun getNameColor(): java.awt.Color = THEME.nameColor

    companion object {
        /**
         * This ID gates both the combat logic and applicability.
         */
        private const val HULL_ID = "astd_xc_002"
        private const val MOD_ID_GLIDE = "astd_imaginary_wings_glide"
        private const val MOD_ID_FLUX = "astd_imaginary_wings_flux"

        private val THEME = HullmodThemes.IMAGINARY
    }
}
