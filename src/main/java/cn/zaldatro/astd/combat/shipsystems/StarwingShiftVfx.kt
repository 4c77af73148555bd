/*
 * Draws the star-wing shift's purely visual effects in combat: a cross flare when the system
 * activates, an afterimage trail from the start point to the end point, and a four-step effect at
 * the landing point. Callers use activate, trail and impact separately, and none of them needs
 * another to have run first. impact hands the ship's location to the shockwave, shard and nebula
 * spawners. The distortion step registers a BoxUtil entity plus a per-frame plugin that keeps it
 * on the ship until it expires. Every spawner logs a warning when a spawn fails rather than
 * throwing, so a full pool or a failed registration only drops that one piece of the effect.
 */
package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.api.AstdLog
import cn.zaldatro.astd.api.render.BloomFlareVfx
import cn.zaldatro.astd.impl.render.ASTDColor
import cn.zaldatro.astd.impl.render.BloomFlareSpec
import cn.zaldatro.astd.impl.render.BoxFlareStyle
import cn.zaldatro.astd.renderer.boxutil.BoxUtilCombatVfx
import cn.zaldatro.astd.renderer.boxutil.pool.PooledCombatVfx
import cn.zaldatro.astd.renderer.effect.explosion.BloomFlareVfxImpl
import cn.zaldatro.astd.renderer.effect.system.ASTDAfterimageEffect

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.input.InputEventAPI

import java.awt.Color

import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

import org.apache.log4j.Logger
import org.boxutil.units.standard.entity.DistortionEntity
import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

/**
 * 星翼折跃的视觉层（纯表现，无伤害判定）。
 *
 * 折跃拖尾沿用 [ASTDAfterimageEffect]；落点效果基于 BoxUtil 与粒子池。
 */
object StarwingShiftVfx {

    private val log: Logger = AstdLog.logger

    /**
     * 折跃十字光斑：两道互相垂直的平滑圆盘光臂，facing 与折跃方向一致，经 [BloomFlareVfx] 生成。
     */
    fun activate(engine: CombatEngineAPI, at: Vector2f, facingDeg: Float, durationSeconds: Float) {
        // The two arms share every size, color and timing value and differ only by a 90° rotation,
        // which forms the cross; facingDeg lines one arm up with the shift direction.
        val arms = listOf(
            BloomFlareSpec(BoxFlareStyle.SMOOTH_DISC,
                CROSS_SIZE_START, CROSS_SIZE_END, CROSS_HEIGHT, CROSS_HEIGHT,
                facingDeg, FLARE_CORE, FLARE_FRINGE,
                0.10f, 0.05f),
            BloomFlareSpec(BoxFlareStyle.SMOOTH_DISC,
                CROSS_SIZE_START, CROSS_SIZE_END, CROSS_HEIGHT, CROSS_HEIGHT,
                facingDeg + 90f, FLARE_CORE, FLARE_FRINGE,
                0.10f, 0.05f)
        )
        // spawn returns how many flare entities it registered; zero means nothing will show, and
        // that case is only logged, never retried.
        val spawned = bloomFlare.spawn(engine, at, durationSeconds, arms,
            CROSS_FADE_IN, durationSeconds, CROSS_FADE_OUT)
        if (spawned == 0) {
            log.warn("[ASTD] 星翼折跃十字光斑缺席（辉星实体注册失败）")
        }
    }

    // ── 折跃拖尾（残影）─────────────────

    /**
     * 起点→终点的淡蓝白残影。
     * 采样点约每 [TRAIL_SPACING] 距离 1 个，上限 [TRAIL_MAX_STEPS] 个，最少 1 个；距离<1 整段跳过。
     */
    fun trail(engine: CombatEngineAPI, ship: ShipAPI, from: Vector2f, to: Vector2f) {
        val dist = MathUtils.getDistance(from, to)
        if (dist < 1f) return  // 起终重合/距离过短整段跳过，避免零长残影

        // One afterimage per 30 units, rounded up and clamped to 1..24: a distance of 100 gives
        // ceil(3.33) = 4, while 1000 gives 34, which is capped at 24, so long shifts space their
        // afterimages about 41.7 units apart.
        val steps = ceil((dist / TRAIL_SPACING).toDouble()).toInt()
            .coerceIn(1, TRAIL_MAX_STEPS)
        for (i in 1..steps) {
            // t runs from 1/steps up to 1, so no afterimage sits on the start point and the last
            // one lands exactly on the end point.
            val t = i.toFloat() / steps
            val at = Vector2f(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t)
            ASTDAfterimageEffect.spawnShip(engine, ship, at, TRAIL_COLOR,
                TRAIL_ALPHA, TRAIL_DURATION)
        }
    }

    // ── 落点效果 ────────────────────────────

    /** 落点四重动作链。 */
    fun impact(engine: CombatEngineAPI, ship: ShipAPI) {
        // The four steps share no results, and each one reports its own failures, so a missing
        // part does not stop the rest.
        val at = ship.location
        spawnShockwaves(engine, ship, at)
        spawnShards(engine, ship, at)
        spawnDistortion(engine, ship)
        spawnNebula(engine, ship, at)
    }

    // ①② 冲击波：快速扩张环 + 慢速扩张环
    private fun spawnShockwaves(engine: CombatEngineAPI, ship: ShipAPI, at: Vector2f) {
        // The fast ring lasts 0.03 + 0.05 + 0.35 = 0.43 s and the slow ring 0.05 + 0.22 + 0.7 =
        // 0.97 s, so the wide fast flash is gone well before the slower ring.
        val fast = PooledCombatVfx.spawnSprite(
            engine, SHOCKWAVE_POOL,
            at.x, at.y,
            size = SHOCK_FAST_SCALE_START, size2 = SHOCK_FAST_SCALE_START,
            sizeVel = SHOCK_FAST_SCALE_RATE, sizeVel2 = SHOCK_FAST_SCALE_RATE,
            color = SHOCKWAVE_COLOR, emissive = SHOCKWAVE_EMISSIVE,
            fadeIn = SHOCK_FAST_FADE_IN, full = SHOCK_FAST_FULL, fadeOut = SHOCK_FAST_FADE_OUT,
            anchor = ship
        )
        val ring = PooledCombatVfx.spawnSprite(
            engine, SHOCKWAVE_RING_POOL,
            at.x, at.y,
            size = SHOCK_RING_SCALE_START, size2 = SHOCK_RING_SCALE_START,
            sizeVel = SHOCK_RING_SCALE_RATE, sizeVel2 = SHOCK_RING_SCALE_RATE,
            color = SHOCKWAVE_COLOR, emissive = SHOCKWAVE_EMISSIVE,
            fadeIn = SHOCK_RING_FADE_IN, full = SHOCK_RING_FULL, fadeOut = SHOCK_RING_FADE_OUT,
            anchor = ship
        )
        // Both rings are attempted before this check, so one missing ring never stops the other
        // from spawning.
        if (!fast || !ring) {
            log.warn("[ASTD] 星翼折跃冲击波部分缺席（fast=$fast ring=$ring）")
        }
    }

    // ③ 落点碎片
    private fun spawnShards(engine: CombatEngineAPI, ship: ShipAPI, at: Vector2f) {
        // Counts failed pool spawns among the 46 shards; the warning reports successes out of the
        // total.
        var miss = 0
        repeat(SHARD_COUNT) {
            val a = MathUtils.getRandomNumberInRange(0f, 360f)
            val speed = MathUtils.getRandomNumberInRange(SHARD_SPEED_MIN, SHARD_SPEED_MAX)
            val side = MathUtils.getRandomNumberInRange(SHARD_SIDE_MIN, SHARD_SIDE_MAX)
            val aspect = MathUtils.getRandomNumberInRange(SHARD_SKEW_LO, SHARD_SKEW_HI)
            // About a quarter of the shards take the near-white core color and the rest take the
            // fringe color.
            val core = MathUtils.getRandomNumberInRange(0f, 1f) < SHARD_CORE_RATIO
            val base = if (core) SHARD_CORE_COLOR else SHARD_FRINGE_COLOR
            // The emissive alpha below is this value × 0.4, truncated: an alpha of 150 gives an
            // emissive alpha of 60.
            val a8 = MathUtils.getRandomNumberInRange(SHARD_ALPHA_LO, SHARD_ALPHA_HI)
            // The spin magnitude is 140..420, and a coin flip picks the sign, so shards turn both
            // ways in about equal numbers.
            val rotRate = MathUtils.getRandomNumberInRange(SHARD_SPIN_MIN, SHARD_SPIN_MAX)
                .let { if (MathUtils.getRandomNumberInRange(0f, 1f) < 0.5f) -it else it }
            // The velocity is the speed along angle a (90° with speed 200 gives roughly (0, 200));
            // the size is half the side length, with the second axis stretched by aspect: side 20
            // and aspect 1.3 give 10 × 13.
            val ok = PooledCombatVfx.spawnSprite(
                engine, SHARD_POOL,
                at.x, at.y,
                (cos(Math.toRadians(a.toDouble())) * speed).toFloat(),
                (sin(Math.toRadians(a.toDouble())) * speed).toFloat(),
                MathUtils.getRandomNumberInRange(0f, 360f),
                rotRate,
                side * 0.5f, side * 0.5f * aspect,
                color = Color(base.red, base.green, base.blue, a8),
                emissive = Color(base.red, base.green, base.blue,
                    (a8 * SHARD_EMISSIVE_ALPHA_MUL).toInt()),
                fadeIn = SHARD_FADE_IN,
                full = MathUtils.getRandomNumberInRange(SHARD_FULL_LO, SHARD_FULL_HI),
                fadeOut = SHARD_FADE_OUT,
                anchor = ship
            )
            if (!ok) miss++
        }
        if (miss > 0) {
            log.warn("[ASTD] 星翼折跃落点碎片灌入粒子池部分缺席（${SHARD_COUNT - miss}/$SHARD_COUNT）")
        }
    }

    // ④ 落点扭曲，跟随舰船
    private fun spawnDistortion(engine: CombatEngineAPI, ship: ShipAPI) {
        BoxUtilCombatVfx.ensureReady(engine)

        val distortion = DistortionEntity()
        // The phase timers add up to 0.10 + 0.25 + 0.55 = 0.90 s, which matches DISTORTION_LIFE,
        // so the follow plugin stops at about the time the distortion finishes.
        distortion.setGlobalTimer(DISTORTION_FADE_IN, DISTORTION_FULL, DISTORTION_FADE_OUT)
        // The size grows 80 → 280 → 720 across the three phases, the inner ratio widens from 0.25
        // to 0.6 during fade-out, and the power falls 0.7 → 0.45 → 0, so the effect ends
        // invisible.
        distortion.setSizeIn(DISTORTION_SIZE_IN, DISTORTION_SIZE_IN)
        distortion.setSizeFull(DISTORTION_SIZE_FULL, DISTORTION_SIZE_FULL)
        distortion.setSizeOut(DISTORTION_SIZE_OUT, DISTORTION_SIZE_OUT)
        distortion.setInnerIn(0.25f, 0.25f)
        distortion.setInnerFull(0.25f, 0.25f)
        distortion.setInnerOut(0.6f, 0.6f)
        distortion.setInnerHardness(0.8f)
        distortion.setRingHardness(0.6f)
        distortion.setPowerIn(0.7f)
        distortion.setPowerFull(DISTORTION_POWER_FULL)
        distortion.setPowerOut(DISTORTION_POWER_OUT)
        // Takes a copy of the ship's location; after this, only the follow plugin moves the
        // entity.
        distortion.setLocation(Vector2f(ship.location))

        // 返回码非 0 视为注册失败
        val addState = BoxUtilCombatVfx.addEntity(engine, distortion)
        // On a non-zero code the entity is deleted and no follow plugin is added, so nothing is
        // left tracking an entity that was never registered.
        if (addState != 0) {
            log.warn("[ASTD] 星翼折跃扭曲实体注册失败（addEntity 返回 $addState），本次扭曲视觉缺席")
            distortion.delete()
            return
        }
        engine.addPlugin(DistortionFollowPlugin(engine, ship, distortion))
    }

    /**
     * Per-frame plugin that re-centres the distortion on the ship. It removes itself once the
     * entity is deleted, the ship is a hulk or dead, or 0.9 s have passed.
     */
    private class DistortionFollowPlugin(
        private val engine: CombatEngineAPI,
        private val ship: ShipAPI,
        private val distortion: DistortionEntity
    ) : BaseEveryFrameCombatPlugin() {
        private var elapsed = 0f

        override fun advance(amount: Float, events: MutableList<InputEventAPI>?) {
            // Returns before any timing or movement while paused, so a pause uses up none of the
            // lifetime.
            if (engine.isPaused) return
            // The stop check runs before the update, so a deleted entity or a dead ship is never
            // moved again.
            if (distortion.hasDelete() || ship.isHulk || !ship.isAlive || elapsed >= DISTORTION_LIFE) {
                engine.removePlugin(this)
                return
            }
            // Negative frame amounts are clamped to zero, so elapsed never goes down.
            elapsed += amount.coerceAtLeast(0f)
            distortion.setLocation(Vector2f(ship.location))
        }
    }

    // ⑤ 落点星云
    private fun spawnNebula(engine: CombatEngineAPI, ship: ShipAPI, at: Vector2f) {
        // The controller reset runs once, before any of this call's particles are added.
        BoxUtilCombatVfx.resetNebulaControllerIfIdle(engine)
        var miss = 0
        repeat(NEBULA_COUNT) {
            // One angle drives both the start offset and the velocity, so each puff drifts outward
            // from the landing point: angle 0, r 50 and speed 40 give a position of at.x + 50 and
            // a velocity of (40, 0).
            val a = Math.toRadians(MathUtils.getRandomNumberInRange(0f, 360f).toDouble())
            val r = MathUtils.getRandomNumberInRange(NEBULA_SPAWN_OFFSET_RADIUS_MIN,
                NEBULA_SPAWN_OFFSET_RADIUS_MAX)
            val speed = MathUtils.getRandomNumberInRange(NEBULA_VELOCITY_MIN, NEBULA_VELOCITY_MAX)
            val pos = Vector2f(
                at.x + (cos(a) * r).toFloat(),
                at.y + (sin(a) * r).toFloat()
            )
            val vel = Vector2f(
                (cos(a) * speed).toFloat(),
                (sin(a) * speed).toFloat()
            )
            // A false result means the particle was not added; the count goes into the warning
            // below.
            val ok = BoxUtilCombatVfx.addNebulaParticle(
                engine, pos, vel,
                MathUtils.getRandomNumberInRange(NEBULA_SIZE_MIN, NEBULA_SIZE_MAX),
                NEBULA_LIFE, NEBULA_FADE_IN, NEBULA_FULL,
                MathUtils.getRandomNumberInRange(NEBULA_LUM_MIN, NEBULA_LUM_MAX),
                NEBULA_COLOR,
            )
            if (!ok) miss++
        }
        if (miss > 0) {
            log.warn("[ASTD] 星翼折跃落点星云部分缺席（${NEBULA_COUNT - miss}/$NEBULA_COUNT）")
        }
    }

    // ── 调参常量 ──
    private val bloomFlare: BloomFlareVfx = BloomFlareVfxImpl

    private val FLARE_CORE = ASTDColor(0xFFE1F2FF)       // 近白淡蓝中心
    private val FLARE_FRINGE = ASTDColor(0xFF8CCDFF)     // 淡蓝边缘
    private const val CROSS_SIZE_START = 280f
    private const val CROSS_SIZE_END = 600f
    private const val CROSS_HEIGHT = 36f
    private const val CROSS_FADE_IN = 0.05f

    private const val CROSS_FADE_OUT = 0.25f

    // 拖尾：淡蓝残影
    private val TRAIL_COLOR = java.awt.Color(120, 190, 255)
    /**
     * Past 24 × 30 = 720 units of distance the step cap takes over and the afterimages spread
     * further apart.
     */
    private const val TRAIL_SPACING = 30f
    private const val TRAIL_MAX_STEPS = 24
    private const val TRAIL_ALPHA = 0.55f
    private const val TRAIL_DURATION = 0.45f
    private val NEBULA_COLOR = java.awt.Color(140, 200, 255, 110)

    private val SHOCKWAVE_COLOR = java.awt.Color(150, 205, 255, 110)
    private val SHOCKWAVE_EMISSIVE = java.awt.Color(170, 215, 255, 100)
    private val SHOCKWAVE_POOL = PooledCombatVfx.SpritePoolKey(
        "graphics/fx/astd_shockwave.png",
        CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER
    )
    private val SHOCKWAVE_RING_POOL = PooledCombatVfx.SpritePoolKey(
        "graphics/fx/astd_shockwave_ring.png",
        CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER
    )
    private const val SHOCK_FAST_SCALE_START = 40f
    private const val SHOCK_FAST_SCALE_RATE = 900f
    private const val SHOCK_FAST_FADE_IN = 0.03f
    private const val SHOCK_FAST_FULL = 0.05f
    private const val SHOCK_FAST_FADE_OUT = 0.35f
    private const val SHOCK_RING_SCALE_START = 30f
    private const val SHOCK_RING_SCALE_RATE = 320f
    private const val SHOCK_RING_FADE_IN = 0.05f
    private const val SHOCK_RING_FULL = 0.22f
    private const val SHOCK_RING_FADE_OUT = 0.7f

    // 碎片
    private val SHARD_POOL = PooledCombatVfx.SpritePoolKey(
        "graphics/fx/astd_shard_tri.png",
        CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER
    )
    private const val SHARD_COUNT = 46
    private const val SHARD_SPEED_MIN = 90f
    private const val SHARD_SPEED_MAX = 260f
    private const val SHARD_SIDE_MIN = 10f
    private const val SHARD_SIDE_MAX = 24f
    private const val SHARD_SKEW_LO = 0.7f
    private const val SHARD_SKEW_HI = 1.3f
    private const val SHARD_CORE_RATIO = 0.25f
    private val SHARD_CORE_COLOR = java.awt.Color(225, 242, 255)
    private val SHARD_FRINGE_COLOR = java.awt.Color(140, 205, 255)
    private const val SHARD_ALPHA_LO = 120
    private const val SHARD_ALPHA_HI = 180
    private const val SHARD_EMISSIVE_ALPHA_MUL = 0.4f
    private const val SHARD_SPIN_MIN = 140f
    private const val SHARD_SPIN_MAX = 420f
    private const val SHARD_FADE_IN = 0.02f
    private const val SHARD_FULL_LO = 0.16f
    private const val SHARD_FULL_HI = 0.30f
    private const val SHARD_FADE_OUT = 0.32f

    // 扭曲
    private const val DISTORTION_SIZE_IN = 80f
    private const val DISTORTION_SIZE_FULL = 280f
    private const val DISTORTION_SIZE_OUT = 720f
    private const val DISTORTION_FADE_IN = 0.10f
    private const val DISTORTION_FULL = 0.25f
    private const val DISTORTION_FADE_OUT = 0.55f
    private const val DISTORTION_POWER_FULL = 0.45f
    private const val DISTORTION_POWER_OUT = 0.0f
    /**
     * Equals the sum of the three distortion phase timers; the follow plugin uses it as its
     * cutoff.
     */
    private const val DISTORTION_LIFE = 0.9f

    private const val NEBULA_COUNT = 8
    private const val NEBULA_SIZE_MIN = 80f
    private const val NEBULA_SIZE_MAX = 160f
    private const val NEBULA_FADE_IN = 0.12f
    private const val NEBULA_FULL = 0.30f
    private const val NEBULA_LIFE = 1.60f
    private const val NEBULA_LUM_MIN = 0.8f
    private const val NEBULA_LUM_MAX = 1.4f
    /**
     * A minimum radius of 0 lets a puff start right at the landing point.
     */
    private const val NEBULA_SPAWN_OFFSET_RADIUS_MIN = 0f
    private const val NEBULA_SPAWN_OFFSET_RADIUS_MAX = 80f
    private const val NEBULA_VELOCITY_MIN = 20f
    private const val NEBULA_VELOCITY_MAX = 60f
}
