/*
 * Handles the weapon's fire event: it stops the projectile, picks a first target and hands the
 * rest of the chain to a SevenStarsChainScript combat plugin. Invalid panel damage ends in a
 * dissipate effect with no script. With no target, a TERMINAL_PENDING script starts from the
 * firing point with hop count 0. Otherwise the projectile jumps to the target, a rift windup plays
 * there, and a CHAIN_COOLDOWN script with hop count 1 gets the first flash queued. The projectile
 * entity is removed on every path that gets past the pause check.
 */
package cn.zaldatro.astd.combat.effect.arc.sevenstars

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.OnFireEffectPlugin
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.WeaponAPI
import org.apache.log4j.Logger

/**
 * “七星”OnFire 入口。
 *
 * OnFire 里不直接结算伤害，只做以下几件事：
 *  1. 读取 tuning 与 jumpRange；
 *  2. 弹头速度置零，原地停住；
 *  3. 选第一个目标并同步传送过去，在落点播放裂隙前摇，
 *     接着挂上 [SevenStarsChainScript]（CHAIN_COOLDOWN 态）并排队第一跳闪击，由脚本继续链式结算。
 * 找不到目标时挂上 TERMINAL_PENDING 态的脚本，不做传送。
 * 面板伤害非法（NaN 或 ≤ 0）时不做任何结算，直接消散。
 */
class SevenStarsOnFireEffect : OnFireEffectPlugin {

    private companion object {
        /**
         * Used only to warn about invalid panel damage.
         */
        private val log: Logger = Global.getLogger(SevenStarsOnFireEffect::class.java)
    }

    override fun onFire(
        projectile: DamagingProjectileAPI,
        weapon: WeaponAPI,
        engine: CombatEngineAPI,
    ) {
        // While paused, nothing runs and the projectile is left as spawned.
        if (engine.isPaused) return
        val source = weapon.ship
        // Falls back to the projectile's owner when the weapon has no ship.
        val owner = source?.owner ?: projectile.owner

        // 面板伤害非法（NaN 或 ≤ 0）：写 log，不结算，直接消散。
        val panelDamage = projectile.damageAmount
        // The explicit NaN test is needed because any comparison with NaN is false, so `<= 0f`
        // alone would let NaN through.
        if (panelDamage.isNaN() || panelDamage <= 0f) {
            log.warn(
                "“七星”弹体面板伤害非法（$panelDamage），跳过全部结算直接消散（不产生任何 applyDamage 调用）"
            )
            SevenStarsVfx.dissipate(engine, projectile.location)
            engine.removeEntity(projectile)
            return
        }

        val tuning = SevenStarsDifficulty.snapshot(source)
        val jumpRange = SevenStarsChainMath.jumpRange(weapon.range)

        // --- 弹头原地停住：速度置零 ---------------------------------
        projectile.velocity.set(0f, 0f)

        // 遥测：OnFire 计数。
        SevenStarsChainScript.bumpTelemetry(engine, "astd_seven_stars_onfire")

        // 第一跳：按面板伤害 × 首跳倍率选目标。
        val firstMult = SevenStarsChainMath.flashMult(tuning, 1)
        // The damage passed in is the panel damage already scaled by the first-hop multiplier.
        val first = SevenStarsTargetSelector.select(engine, projectile.location, jumpRange, owner, panelDamage * firstMult)
            ?: run {
                // 无目标：挂上终结态脚本，不做传送/残影/多跳。
                engine.addPlugin(
                    SevenStarsChainScript(
                        projectile.location.let { org.lwjgl.util.vector.Vector2f(it) }, source, tuning, panelDamage, weapon.displayName,
                        jumpRange, owner, 0,
                        SevenStarsChainScript.State.TERMINAL_PENDING,
                    )
                )
                // The script keeps its own Vector2f copy of the location, so removing the
                // projectile does not move the script's origin.
                engine.removeEntity(projectile)
                return
            }

        // --- 传送到第一个目标 ----
        SevenStarsVfx.teleport(engine, projectile.location, first.location, source, first as? ShipAPI)
        // 遥测：传送计数。
        SevenStarsChainScript.bumpTelemetry(engine, "astd_seven_stars_teleport_arc")

        // 把弹头移到落点，停稳待命。
        projectile.location.set(first.location)
        projectile.velocity.set(0f, 0f)

        // 落点裂隙前摇。
        SevenStarsVfx.riftWindup(engine, projectile.location, 1f)

        // --- 挂上链式结算脚本（CHAIN_COOLDOWN 态），并排队第一跳闪击 ----------
        val script = SevenStarsChainScript(
            projectile.location.let { org.lwjgl.util.vector.Vector2f(it) }, source, tuning, panelDamage, weapon.displayName,
            jumpRange, owner, 1,
            SevenStarsChainScript.State.CHAIN_COOLDOWN,
        )
        // The flash is queued before addPlugin, so it is already pending when the script first
        // runs. Its hop index 1 matches the script's count and the telemetry increment.
        script.queueFlash(projectile.location, first, firstMult, 1)
        engine.addPlugin(script)
        // 遥测：链跳 +1（第一跳已发生）。
        SevenStarsChainScript.trackChainJumps(engine, 1)

        // The copy taken above holds the landing point after this removal.
        engine.removeEntity(projectile)
    }
}
