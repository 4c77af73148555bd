/*
 * Logs, once per combat second, the position, facing, weapon-group selection and laser and beam
 * state of every ship whose hull id matches `DRONE_HULL_ID`. `installIfEnabled` checks a JVM
 * property and a per-battle `customData` flag, then adds one new probe to the engine. `init`
 * stores that engine, and `advance` adds up unpaused frame time. Once the total reaches the
 * throttle, it writes one log line per matching ship. It only reads ship and weapon state.
 */
package cn.zaldatro.astd.combat.effect.arc.geminidem

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.input.InputEventAPI
import com.fs.starfarer.api.util.Misc
import org.apache.log4j.Logger
import org.lwjgl.util.vector.Vector2f

/**
 * 双子星 DEM 激光无人机 · 诊断探针。
 *
 * 周期采样战场中 DEM 无人机的位置 / 朝向 / 当前激活的武器组 / 激光与光束状态等，
 * 并写入日志。
 *
 * **启用条件**：JVM 属性 `-Dastd.gd.debug=true`。未启用时插件不挂载。
 *
 * **日志格式**：每 1.0 战斗秒打印一行 `[ASTD] DEM 无人机状态：...`。
 * **只读**：本插件不修改武器组、激光属性或无人机状态。
 */
class GeminiDemDroneDebugProbe : BaseEveryFrameCombatPlugin() {

    private var engine: CombatEngineAPI? = null
    /**
     * Starting at the throttle value rather than zero lets the first unpaused frame pass the
     * check, so logging begins at once instead of after a second.
     */
    private var elapsedSinceLog: Float = THROTTLE_SECONDS

    override fun init(engine: CombatEngineAPI) {
        this.engine = engine
        log.info("[ASTD] 双子星 DEM 诊断探针已挂载（-Dastd.gd.debug=true）")
    }

    override fun advance(amount: Float, events: List<InputEventAPI>?) {
        // If `advance` runs before `init`, the probe does nothing.
        val eng = engine ?: return
        if (eng.isPaused) return
        elapsedSinceLog += amount
        if (elapsedSinceLog < THROTTLE_SECONDS) return
        // The total is reset to zero, not reduced by the period. For example, frames of 0.4, 0.4
        // and 0.3 reach 1.1 and log, and the extra 0.1 is dropped, so the real interval can run
        // slightly over one second.
        elapsedSinceLog = 0f

        for (ship in eng.ships) {
            // `takeIf` yields null for any other hull id or a missing spec, and the elvis
            // `continue` skips that ship.
            ship.hullSpec?.hullId?.takeIf { it == DRONE_HULL_ID } ?: continue
            // The laser is taken as slot 0 of group 0 and the payload as slot 0 of group 1.
            // `getOrNull` turns missing groups or slots into null, which is logged as "<缺失>"
            // instead of throwing.
            val group0 = ship.weaponGroupsCopy.getOrNull(0)
            val laser = group0?.weaponsCopy?.getOrNull(0)
            val group1 = ship.weaponGroupsCopy.getOrNull(1)
            val payload = group1?.weaponsCopy?.getOrNull(0)

            val sb = StringBuilder(256)
            // `group0active` prints null when the ship has no group 0; otherwise it shows whether
            // the selected group equals it.
            sb.append("[ASTD] DEM 无人机状态：")
                .append("alive=").append(ship.isAlive)
                .append(" owner=").append(ship.owner)
                .append(" layer=").append(ship.layer)
                .append(" loc=").append(formatVec(ship.location))
                .append(" facing=").append(ship.facing)
                .append(" group0active=")
                .append(ship.weaponGroupsCopy.getOrNull(0)?.let { ship.selectedGroupAPI == it })

            if (laser == null) {
                sb.append(" laser=<缺失>")
            } else {
                sb.append(" laser{id=").append(laser.id)
                    .append(" firing=").append(laser.isFiring)
                    .append(" disabled=").append(laser.isDisabled)
                    .append(" charge=").append(laser.chargeLevel)
                    .append(" cooldown=").append(laser.cooldownRemaining)
                    .append(" range=").append(laser.range)
                    .append(" arc=").append(laser.arc)
                    .append(" currFacing=").append(laser.currAngle)
                    .append(" beams=").append(laser.beams.size)
                for (beam in laser.beams) {
                    // `len` is the straight-line distance from beam start to end, and each alpha
                    // prints null when its colour is null.
                    sb.append(" [beam w=").append(beam.width)
                        .append(" len=").append(Misc.getDistance(beam.from, beam.to))
                        .append(" coreA=").append(beam.coreColor?.alpha)
                        .append(" fringeA=").append(beam.fringeColor?.alpha)
                        .append(" brightness=").append(beam.brightness)
                        .append("]")
                }
                sb.append("}")
            }

            if (payload == null) {
                sb.append(" payload=<缺失>")
            } else {
                sb.append(" payload{firing=").append(payload.isFiring)
                    .append(" beams=").append(payload.beams.size)
                    .append("}")
            }

            log.info(sb.toString())
        }
    }

    /**
     * `toInt` truncates toward zero, so (12.7, -3.9) prints as "(12,-3)".
     */
    private fun formatVec(v: Vector2f): String =
        "(${v.x.toInt()},${v.y.toInt()})"

    companion object {
        private val log: Logger = Global.getLogger(GeminiDemDroneDebugProbe::class.java)

        /** 诊断采样周期（战斗内秒）。 */
        private const val THROTTLE_SECONDS: Float = 1f

        /** 匹配的无人机 hullId。 */
        private const val DRONE_HULL_ID: String = "dem_drone"

        /** `engine.customData` 去重 key，避免重复挂载。 */
        const val INSTALLED_KEY: String = "astd_gemini_dem_debug_probe_installed"

        /** 是否启用诊断埋点（JVM 属性驱动）。默认关闭。 */
        fun isEnabled(): Boolean = System.getProperty("astd.gd.debug") == "true"

        /** 若启用则挂载到战场引擎；同一场战斗只挂一次（查 `engine.customData` 去重）。 */
        fun installIfEnabled(engine: CombatEngineAPI) {
            if (!isEnabled()) return
            // Comparing with `true` treats a missing key or a non-Boolean value as not installed.
            // The flag is set before `addPlugin`, so a second call in the same battle stops here.
            if (engine.customData[INSTALLED_KEY] == true) return
            engine.customData[INSTALLED_KEY] = true
            engine.addPlugin(GeminiDemDroneDebugProbe())
        }
    }
}
