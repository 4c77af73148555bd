/*
 * Fires a phase shockwave when a player-side phase ship leaves phase. Each frame,
 * applyPlayerShipInCombat compares the ship's phase state with the previous frame's, kept per ship
 * id in a map stored in the engine's customData. On a true-to-false change past the cooldown it
 * calls triggerPulse. triggerPulse damages and pushes enemy ships within a hull-size-based radius,
 * pushes and randomly turns enemy missiles, then spawns a sprite ring, a distortion entity and
 * pooled particles. updateDifficultyCache refreshes damage and cooldown through
 * getValueByDifficulty, whose indices also feed the description text.
 */
package cn.zaldatro.astd.campaign.integration.ungp

import cn.zaldatro.astd.impl.combat.DcrDamageAttribution
import cn.zaldatro.astd.renderer.boxutil.BoxUtilCombatVfx
import cn.zaldatro.astd.renderer.boxutil.pool.FlareParticlePool
import cn.zaldatro.astd.renderer.boxutil.pool.PooledCombatVfx

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.CollisionClass
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.DamageType
import com.fs.starfarer.api.combat.ShipAPI

import java.awt.Color

import org.boxutil.units.standard.entity.DistortionEntity
import org.lazywizard.lazylib.MathUtils
import org.lazywizard.lazylib.VectorUtils
import org.lwjgl.util.vector.Vector2f

import ungp.api.rules.tags.UNGP_CombatTag
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings

/**
 * UNGP 规则：玩家方相位舰脱离相位时释放相位震荡冲击，对范围内的非同阵营舰船造成能量伤害并推离，
 * 同时推开并随机偏转范围内的非同阵营导弹。每艘舰的触发受冷却时间限制。
 */
class UngpPhaseShockwaveRule : UngpRuleEffect(), UNGP_CombatTag {

    /**
     * Defaults equal the gamma tier; updateDifficultyCache overwrites both.
     */
    private var damage = 300f
    private var cooldown = 16f

    override fun updateDifficultyCache(difficulty: UNGP_SpecialistSettings.Difficulty) {
        damage = getValueByDifficulty(0, difficulty)
        cooldown = getValueByDifficulty(1, difficulty)
    }

    /**
     * Index 0 is damage and index 1 is cooldown in seconds. From gamma to omega, damage rises from
     * 300 to 600 and cooldown falls from 16 to 10. Any other index gives 0.
     */
    override fun getValueByDifficulty(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): Float = when (index) {
        0 -> difficultyValue(difficulty, 300f, 400f, 500f, 600f)
        1 -> difficultyValue(difficulty, 16f, 14f, 12f, 10f)
        else -> 0f
    }

    /**
     * Uses the same indices as getValueByDifficulty, so the displayed numbers match the applied
     * ones; for example, formatPlain turns 300f into "300".
     */
    override fun getDescriptionParams(index: Int, difficulty: UNGP_SpecialistSettings.Difficulty): String? = when (index) {
        0 -> formatPlain(getValueByDifficulty(0, difficulty))
        1 -> formatPlain(getValueByDifficulty(1, difficulty))
        else -> null
    }

    override fun advanceInCombat(engine: CombatEngineAPI, amount: Float) = Unit

    override fun applyEnemyShipInCombat(amount: Float, ship: ShipAPI) = Unit

    override fun applyPlayerShipInCombat(amount: Float, engine: CombatEngineAPI, ship: ShipAPI) {
        // A frame with zero time returns before wasPhased is updated, so the phase edge is still
        // seen on the next real frame.
        if (amount <= 0f) return
        if (!ship.isAlive || ship.isHulk || !ship.hullSpec.isPhase) return

        // The first time a ship is seen, its Track starts with wasPhased false, so the first frame
        // can never count as leaving phase.
        val track = tracks(engine).getOrPut(ship.id) { Track() }
        val currentlyPhased = ship.isPhased

        // 仅在相位状态由真转假（脱离相位）时触发，进入相位不触发
        if (track.wasPhased && !currentlyPhased) {
            // Cooldown is measured against the engine's total elapsed time.
            val now = engine.getTotalElapsedTime(false)
            // Example: with cooldown 16, a pulse at 10 s sets cooldownUntil to 26. Leaving phase
            // at 20 s does nothing, while leaving at 26 s fires. An exit blocked by the cooldown
            // is dropped, not queued.
            if (now >= track.cooldownUntil) {
                track.cooldownUntil = now + cooldown
                triggerPulse(engine, ship)
            }
        }
        // Updated on every processed frame, even during cooldown, so a blocked exit is not retried
        // on the next frame.
        track.wasPhased = currentlyPhased
    }

    private fun triggerPulse(engine: CombatEngineAPI, ship: ShipAPI) {
        // A copy, so the center stays fixed even though the loops below change velocities.
        val center = Vector2f(ship.location)
        val radius = radiusOf(ship.hullSize)
        val push = pushOf(ship.hullSize)

        // 舰船：伤害+推离
        for (target in engine.ships) {
            if (target === ship || !target.isAlive || target.isHulk) continue
            if (target.owner == ship.owner) continue
            // Ships with collision class NONE are neither damaged nor pushed.
            if (target.collisionClass == CollisionClass.NONE) continue

            val distance = MathUtils.getDistance(center, target.location)
            // The target's collisionRadius widens the test so hulls whose edge reaches the ring
            // are hit. For example, a cruiser pulse with radius 450 hits a target with
            // collisionRadius 100 up to 550 away.
            if (distance > radius + target.collisionRadius) continue
            applyHit(engine, ship, target, center, distance, push, targetPushFactor(target))
        }

        // 导弹：推离并随机偏转
        for (missile in engine.missiles) {
            if (missile.owner == ship.owner || missile.isFizzling || missile.didDamage()) continue
            // Missiles use the bare radius, with no size allowance.
            if (MathUtils.getDistance(center, missile.location) > radius) continue
            // Missiles get 1.2 times the base push, with no size factor.
            applyPush(missile.location, missile.velocity, center, push * MISSILE_PUSH_FACTOR)
            // 随机偏转飞行方向
            val jitterDeg = MathUtils.getRandomNumberInRange(-MISSILE_DEFLECT_MAX_DEG, MISSILE_DEFLECT_MAX_DEG)
            // Rotates the velocity in place by up to ±30°, then sets facing to the new heading so
            // the sprite matches the course.
            VectorUtils.rotate(missile.velocity, jitterDeg, missile.velocity)
            missile.facing = VectorUtils.getFacing(missile.velocity)
        }

        spawnVfx(engine, center, ship.hullSize, radius)
    }

    private fun applyHit(
        engine: CombatEngineAPI,
        ship: ShipAPI, target: ShipAPI,
        center: Vector2f,
        distance: Float,
        push: Float,
        targetFactor: Float
    ) {
        // 伤害落点取目标朝向冲击中心一侧
        val impactPoint = if (distance > 0.01f) {
            // Places the hit 80% of collisionRadius from the target's center toward the pulse
            // center. Example: with the center at the origin, a target at (500,0) with
            // collisionRadius 100 gives (420,0).
            Vector2f(
                target.location.x - (target.location.x - center.x) / distance * target.collisionRadius * 0.8f,
                target.location.y - (target.location.y - center.y) / distance * target.collisionRadius * 0.8f
            )
        } else {
            // When the target sits at the center, its location is used to avoid dividing by zero.
            Vector2f(target.location)
        }
        // The EMP amount equals the damage. Shields are not bypassed, the flux is soft, and the
        // phase ship is the source.
        engine.applyDamage(target, impactPoint, damage, DamageType.ENERGY, damage, false, true, ship, false)
        // Reports the same amounts with the rule name to the attribution helper; the name is null
        // when rule is null.
        DcrDamageAttribution.clarify(ship, target, DamageType.ENERGY, damage, damage, rule?.name)
        // The push is scaled by targetPushFactor, so heavier hulls move less.
        applyPush(target.location, target.velocity, center, push * targetFactor)
    }

    /**
     * 沿远离冲击中心的方向给速度叠加 [force]；与中心几乎重合时不施加。
     */
    private fun applyPush(targetPos: Vector2f, targetVel: Vector2f, center: Vector2f, force: Float) {
        val dx = targetPos.x - center.x
        val dy = targetPos.y - center.y
        // Skips pushing when the distance is 0.01 or less, because the direction would be
        // undefined.
        val distance = MathUtils.getDistance(center, targetPos)
        if (distance <= 0.01f) return
        // Changes the caller's vector in place. Example: a target offset (300,400) from the
        // center, at distance 500 with force 100, gains velocity (60,80).
        targetVel.x += dx / distance * force
        targetVel.y += dy / distance * force
    }

    private fun spawnVfx(engine: CombatEngineAPI, center: Vector2f, size: ShipAPI.HullSize, radius: Float) {
        val lifetime = 1.2f

        // The sprite starts at 20% of the radius and grows by 0.8 × radius per lifetime second.
        // For radius 450 it starts at 90 and grows 300 per second. The fade times also add up to
        // 1.2 s.
        PooledCombatVfx.spawnSprite(
            engine, SHOCKWAVE_POOL,
            center.x, center.y,
            0f, 0f, 0f, 0f,
            radius * SHOCK_START_FRACTION, radius * SHOCK_START_FRACTION,
            radius * 0.8f / lifetime, radius * 0.8f / lifetime,
            SHOCK_COLOR, SHOCK_EMISSIVE,
            SHOCK_FADE_IN, SHOCK_FULL, SHOCK_FADE_OUT
        )

        // 扭曲波：由内向外三段扩张
        BoxUtilCombatVfx.ensureReady(engine)
        // Grows from 20% to 70% to the full radius over the fade-in, full and fade-out stages. The
        // inner ratio stays at 0.55, and power goes 0.4, then 0.8, then 0.
        val distortion = DistortionEntity()
        distortion.setGlobalTimer(SHOCK_FADE_IN, SHOCK_FULL, SHOCK_FADE_OUT)
        distortion.setSizeIn(radius * SHOCK_START_FRACTION, radius * SHOCK_START_FRACTION)
        distortion.setSizeFull(radius * DISTORTION_FULL_FRACTION, radius * DISTORTION_FULL_FRACTION)
        distortion.setSizeOut(radius, radius)
        distortion.setInnerIn(DISTORTION_INNER_RATIO, DISTORTION_INNER_RATIO)
        distortion.setInnerFull(DISTORTION_INNER_RATIO, DISTORTION_INNER_RATIO)
        distortion.setInnerOut(DISTORTION_INNER_RATIO, DISTORTION_INNER_RATIO)
        distortion.setInnerHardness(DISTORTION_INNER_HARDNESS)
        distortion.setRingHardness(DISTORTION_RING_HARDNESS)
        distortion.setPowerIn(DISTORTION_POWER_IN)
        distortion.setPowerFull(DISTORTION_POWER_FULL)
        distortion.setPowerOut(0f)
        distortion.setLocation(center)
        val distortionState = BoxUtilCombatVfx.addEntity(engine, distortion)
        // A nonzero state means registration failed. The entity is deleted and the rest of the
        // pulse continues.
        if (distortionState != 0) {
            log.warn("[ASTD] 相位震荡冲击扭曲注册失败（addEntity 返回 $distortionState），本次扭曲视觉缺席")
            distortion.delete()
        }

        // 向外随机方向散射的光点与光柱粒子
        val glowPool = FlareParticlePool.obtain(
            engine, GLOW_POOL_KEY, CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER, true,
            GLOW_SIZE, GLOW_SIZE, POOL_CAPACITY, POOL_MAX_DURATION
        )
        val pillarPool = FlareParticlePool.obtain(
            engine, PILLAR_POOL_KEY, CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER, false,
            PILLAR_LENGTH, PILLAR_WIDTH, POOL_CAPACITY, POOL_MAX_DURATION
        )
        // If either pool is unavailable, no particles spawn; the damage and pushes have already
        // been applied.
        if (glowPool != null && pillarPool != null) {
            // Each particle is a glow plus a pillar that share angle, speed and scale. The pillar
            // is rotated to the travel angle.
            repeat(particleCountOf(size)) {
                val angle = MathUtils.getRandomNumberInRange(0f, 360f)
                val speed = MathUtils.getRandomNumberInRange(PARTICLE_SPEED_MIN, PARTICLE_SPEED_MAX)
                // ZERO serves only as the circle's center here.
                val vel = MathUtils.getPointOnCircumference(ZERO, speed, angle)
                val scale = MathUtils.getRandomNumberInRange(PARTICLE_SCALE_MIN, PARTICLE_SCALE_MAX)
                glowPool.spawn(
                    center, 0f, vel, scale, scale, PARTICLE_CORE, PARTICLE_FRINGE,
                    PARTICLE_FADE_IN, PARTICLE_FULL, PARTICLE_FADE_OUT
                )
                pillarPool.spawn(
                    center, angle, vel, scale, scale, PARTICLE_CORE, PARTICLE_FRINGE,
                    PARTICLE_FADE_IN, PARTICLE_FULL, PARTICLE_FADE_OUT
                )
            }
        }
    }

    /** 单艘舰的上一帧相位状态与冷却截止时间。 */
    private class Track {
        var wasPhased: Boolean = false
        /**
         * Starting at 0, so a ship's first phase exit is never blocked.
         */
        var cooldownUntil: Float = 0f
    }

    companion object {
        private val log = Global.getLogger(UngpPhaseShockwaveRule::class.java)

        /**
         * Must not clash with other customData keys, since tracks casts whatever map is stored
         * under it.
         */
        private const val TRACKS_KEY = "astd_ungp_phase_shockwave_tracks"

        private const val MISSILE_PUSH_FACTOR = 1.2f
        private const val MISSILE_DEFLECT_MAX_DEG = 30f

        private const val SHOCK_START_FRACTION = 0.2f
        private const val SHOCK_FADE_IN = 0.1f
        private const val SHOCK_FULL = 0.2f
        private const val SHOCK_FADE_OUT = 0.9f
        private const val DISTORTION_FULL_FRACTION = 0.7f
        private const val DISTORTION_INNER_RATIO = 0.55f
        private const val DISTORTION_INNER_HARDNESS = 0.85f
        private const val DISTORTION_RING_HARDNESS = 0.65f
        private const val DISTORTION_POWER_IN = 0.4f
        private const val DISTORTION_POWER_FULL = 0.8f

        private const val PARTICLE_SPEED_MIN = 250f
        private const val PARTICLE_SPEED_MAX = 450f
        private const val PARTICLE_SCALE_MIN = 0.75f
        private const val PARTICLE_SCALE_MAX = 1.25f
        private const val PARTICLE_FADE_IN = 0.1f
        private const val PARTICLE_FULL = 0.3f
        private const val PARTICLE_FADE_OUT = 1.0f

        private const val GLOW_SIZE = 30f
        private const val PILLAR_LENGTH = 120f
        private const val PILLAR_WIDTH = 14f

        /**
         * The largest hull spawns 40 particles per pool each pulse, within the 128 capacity.
         */
        private const val POOL_CAPACITY = 128
        private const val POOL_MAX_DURATION = 3f
        private const val GLOW_POOL_KEY = "astd_ungp_phase_shockwave_glow_pool"
        private const val PILLAR_POOL_KEY = "astd_ungp_phase_shockwave_pillar_pool"

        private val SHOCK_COLOR = Color(186, 120, 255, 60)
        private val SHOCK_EMISSIVE = Color(200, 150, 255, 70)
        private val PARTICLE_CORE = Color(232, 205, 255, 80)
        private val PARTICLE_FRINGE = Color(186, 120, 255, 60)

        private val SHOCKWAVE_POOL = PooledCombatVfx.SpritePoolKey(
            "graphics/fx/astd_shockwave.png",
            CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER
        )

        /**
         * Shared instance; it must stay unmodified for the velocity calculation.
         */
        private val ZERO = Vector2f(0f, 0f)

        // 各舰的追踪状态保存在引擎 customData 中，随战斗结束而释放
        private fun tracks(engine: CombatEngineAPI): MutableMap<String, Track> {
            // getOrPut creates the map the first time each combat uses it, and only this function
            // writes it, so the cast holds.
            @Suppress("UNCHECKED_CAST")
            return engine.customData.getOrPut(TRACKS_KEY) { HashMap<String, Track>() } as MutableMap<String, Track>
        }

        /**
         * The else branch covers capital ships and any other size, giving 600.
         */
        private fun radiusOf(size: ShipAPI.HullSize): Float = when (size) {
            ShipAPI.HullSize.FRIGATE -> 250f
            ShipAPI.HullSize.DESTROYER -> 350f
            ShipAPI.HullSize.CRUISER -> 450f
            else -> 600f
        }

        private fun pushOf(size: ShipAPI.HullSize): Float = when (size) {
            ShipAPI.HullSize.FRIGATE -> 120f
            ShipAPI.HullSize.DESTROYER -> 180f
            ShipAPI.HullSize.CRUISER -> 250f
            else -> 340f
        }

        private fun particleCountOf(size: ShipAPI.HullSize): Int = when (size) {
            ShipAPI.HullSize.FRIGATE -> 10
            ShipAPI.HullSize.DESTROYER -> 20
            ShipAPI.HullSize.CRUISER -> 30
            else -> 40
        }

        /**
         * Example: a capital pulse pushes with 340, so a destroyer gets 340 × 0.7 = 238. Fighters
         * are pushed 1.2 times, and capitals and other sizes 0.25 times.
         */
        private fun targetPushFactor(target: ShipAPI): Float = when (target.hullSize) {
            ShipAPI.HullSize.FRIGATE -> 1f
            ShipAPI.HullSize.DESTROYER -> 0.7f
            ShipAPI.HullSize.CRUISER -> 0.45f
            ShipAPI.HullSize.FIGHTER -> 1.2f
            else -> 0.25f
        }
    }
}
