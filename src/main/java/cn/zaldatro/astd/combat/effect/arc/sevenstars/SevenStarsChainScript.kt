/*
 * Runs one Seven Stars chain as a combat plugin that deals all of the weapon's damage. The timer
 * counts unpaused frame time. In CHAIN_COOLDOWN, once FLASH_DELAY passes, the queued flash settles
 * as energy damage. The chain then jumps to a nearby enemy and queues the next flash through
 * queueFlash, which also moves location and records the target in struck. After MAX_JUMPS hops,
 * with no target, or with no flash pending, the chain waits TERMINAL_DELAY, dissipates and removes
 * itself.
 */
package cn.zaldatro.astd.combat.effect.arc.sevenstars

import cn.zaldatro.astd.impl.combat.DcrDamageAttribution
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEntityAPI
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.input.InputEventAPI
import org.lwjgl.util.vector.Vector2f

/**
 * “七星”的链式结算，武器的全部伤害都在这里。
 *
 * CHAIN_COOLDOWN：一次闪击已排队，落点前摇 [FLASH_DELAY] 秒后闪击结算（能量伤害，面板伤害 × 该跳倍率），
 * 随即从闪击处跳向跳跃距离内的下一个敌方目标（先选本链还未闪击过的，都闪击过时选刚被闪击的以外的），
 * 传送、前摇并排队下一次闪击。
 * 满 [MAX_JUMPS] 跳或找不到目标时进入 TERMINAL_PENDING：星停在最后的位置，[TERMINAL_DELAY] 秒后消散，
 * 不再造成伤害，脚本移除自身。
 */
class SevenStarsChainScript(
    origin: Vector2f,
    private val source: ShipAPI?,
    private val tuning: SevenStarsTuning,
    private val panelDamage: Float,
    private val weaponName: String,
    private val jumpRange: Float,
    private val owner: Int,
    hops: Int,
    state: State,
) : BaseEveryFrameCombatPlugin() {

    enum class State {
        /** 一次闪击已排队，等落点前摇结束。 */
        CHAIN_COOLDOWN,

        /** 链已到头，等星在最后的位置消散。 */
        TERMINAL_PENDING,

        /** 已消散，脚本已移除。 */
        FINISHED,
    }

    private class Flash(val at: Vector2f, val target: CombatEntityAPI, val mult: Float)

    /** 星当前所在：最后一次落点，没有跳过时为开火处。 */
    val location = Vector2f(origin)

    /** 已跳的次数（含首跳）。 */
    var hops = hops
        private set

    var state = state
        private set

    private var flash: Flash? = null
    private val struck = HashSet<CombatEntityAPI>()
    private var timer = 0f
    private lateinit var engine: CombatEngineAPI

    /** 在 [at] 对 [target] 排队第 [hop] 跳的闪击，伤害为面板伤害 × [mult]；前摇从此刻算起。 */
    fun queueFlash(at: Vector2f, target: CombatEntityAPI, mult: Float, hop: Int) {
        // Copies at, so the flash point stays fixed even if the passed vector, such as an entity's
        // location, changes later.
        flash = Flash(Vector2f(at), target, mult)
        // Recording the target makes later jumps prefer enemies this chain has not hit yet.
        struck.add(target)
        hops = hop
        location.set(at)
        // Resetting the timer restarts the FLASH_DELAY windup from this call.
        timer = 0f
    }

    override fun init(engine: CombatEngineAPI) {
        this.engine = engine
    }

    override fun advance(amount: Float, events: List<InputEventAPI>) {
        // Paused frames add nothing, so both delays count only combat time.
        if (engine.isPaused) return
        timer += amount
        when (state) {
            State.CHAIN_COOLDOWN -> if (timer >= FLASH_DELAY) {
                val last = flash ?: return toTerminal()
                // Cleared before settling, so a chain that goes terminal in jumpFrom keeps no
                // stale flash.
                flash = null
                settle(last)
                // The search starts from location, which is still this flash's point, and last is
                // passed so that the fallback search can skip it.
                jumpFrom(last.target)
            }
            State.TERMINAL_PENDING -> if (timer >= TERMINAL_DELAY) {
                SevenStarsVfx.dissipate(engine, location)
                state = State.FINISHED
                // FINISHED makes any frame still delivered after removal do nothing.
                engine.removePlugin(this)
            }
            State.FINISHED -> Unit
        }
    }

    private fun settle(flash: Flash) {
        val target = flash.target
        // A target destroyed or gone since the jump takes nothing; the chain goes on from the flash point.
        if (!engine.isEntityInPlay(target) || (target is ShipAPI && !target.isAlive)) return
        val damage = panelDamage * flash.mult
        // Flat energy damage with no EMP: for example, a panel damage of 500 at multiplier 0.85
        // deals 425.
        engine.applyDamage(target, flash.at, damage, DamageType.ENERGY, 0f, false, false, source)
        DcrDamageAttribution.clarify(source, target, DamageType.ENERGY, damage, 0f, weaponName)
    }

    private fun jumpFrom(last: CombatEntityAPI) {
        // hops counts flashes already queued, so the seventh flash settles and then the chain
        // ends.
        if (hops >= MAX_JUMPS) return toTerminal()
        val hop = hops + 1
        val mult = SevenStarsChainMath.flashMult(tuning, hop)
        // A target the chain has not struck yet comes first; else any but the one just struck.
        val next = SevenStarsTargetSelector.select(engine, location, jumpRange, owner, panelDamage * mult, struck)
            ?: SevenStarsTargetSelector.select(engine, location, jumpRange, owner, panelDamage * mult, setOf(last))
            ?: return toTerminal()
        // Drawn before queueFlash, while location still holds the old point.
        SevenStarsVfx.teleport(engine, location, next.location, source, next as? ShipAPI)
        bumpTelemetry(engine, "astd_seven_stars_teleport_arc")
        SevenStarsVfx.riftWindup(engine, next.location, 1f)
        queueFlash(next.location, next, mult, hop)
        trackChainJumps(engine, 1)
    }

    private fun toTerminal() {
        state = State.TERMINAL_PENDING
        // TERMINAL_DELAY counts from this moment.
        timer = 0f
    }

    companion object {
        /** 最多跳跃次数，说明文字里的 7。 */
        const val MAX_JUMPS = 7

        /** 落点前摇：从跳到目标到闪击结算的秒数。 */
        const val FLASH_DELAY = 0.15f

        /** 链到头后星停留到消散的秒数。 */
        const val TERMINAL_DELAY = 0.3f

        /**
         * customData key for the total number of chain jumps.
         */
        const val CHAIN_JUMPS_KEY = "astd_seven_stars_chain_jumps"

        /** 遥测：把引擎 customData 里 [key] 的计数加一。 */
        fun bumpTelemetry(engine: CombatEngineAPI, key: String) = add(engine, key, 1)

        /** 遥测：链跳总数加 [n]。 */
        fun trackChainJumps(engine: CombatEngineAPI, n: Int) = add(engine, CHAIN_JUMPS_KEY, n)

        private fun add(engine: CombatEngineAPI, key: String, n: Int) {
            // A missing or non-Int entry counts as 0.
            engine.customData[key] = ((engine.customData[key] as? Int) ?: 0) + n
        }
    }
}
