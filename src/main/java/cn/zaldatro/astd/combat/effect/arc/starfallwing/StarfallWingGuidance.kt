/*
 * Keeps tracked projectiles flying at constant speed toward a chosen enemy ship, or along an arc
 * when they have none, while steering around obstacles. The companion's track calls create or
 * reuse the single plugin kept in the engine's custom data and register a Flight holding
 * per-projectile state. Each unpaused frame advance first drops finished flights, firing
 * explosions where the shot claims one, and then steps the live ones. Every step rescans targets
 * and obstacles on 0.1-second timers, sets facing within the turn rate and resets velocity.
 * Fighter targets are shared through the claims pool, and bind is the only place that changes a
 * shot's target.
 */
package cn.zaldatro.astd.combat.effect.arc.starfallwing

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.DamagingProjectileAPI
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.input.InputEventAPI
import org.lwjgl.util.vector.Vector2f
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Steers tracked starfall wing projectiles each frame, picking and holding targets and avoiding obstacles.
 * One instance per combat engine, stored in the engine's custom data.
 */
internal class StarfallWingGuidance private constructor(
    private val engine: CombatEngineAPI
) : BaseEveryFrameCombatPlugin() {
    companion object {
        private const val KEY = "astd_starfall_wing_guidance"

        fun launchTarget(engine: CombatEngineAPI, projectile: DamagingProjectileAPI, speed: Float, range: Float): ShipAPI? {
            // Stale flights are released first so their fighter claims are free before a launch
            // target is picked; a null shot means no current target and no claim of its own.
            val plugin = of(engine).also { it.releaseInactive() }
            return plugin.choose(projectile, speed, range, null)
        }

        fun track(engine: CombatEngineAPI, projectile: DamagingProjectileAPI, shot: StarfallWingShot) {
            track(engine, projectile, shot, launchTarget(engine, projectile, shot.speed, shot.range))
        }

        /**
         * The first rescan comes 0.1 seconds later because a target is already supplied, and
         * velocity is set at once so the shot leaves at full speed.
         */
        fun track(engine: CombatEngineAPI, projectile: DamagingProjectileAPI, shot: StarfallWingShot, target: ShipAPI?) {
            val plugin = of(engine).also { it.releaseInactive() }
            val flight = Flight(projectile, shot)
            plugin.flights.add(flight)
            plugin.bind(flight, target)
            flight.scanRemaining = StarfallWingTuning.TARGET_SCAN_INTERVAL
            target?.let {
                val dx = it.location.x - projectile.location.x
                val dy = it.location.y - projectile.location.y
                // The arc length is the target's distance capped at range and at least 1, so
                // travelled/arc never divides by zero; with range 1000 and a target 400 away, the
                // ratio reaches 1 after 400 units.
                flight.arc = min(shot.range, sqrt(dx * dx + dy * dy)).coerceAtLeast(1f)
            }
            projectile.velocity(shot.speed)
        }

        /**
         * Registering the plugin happens only when no instance is stored, so every call for one
         * engine shares one flight list and one claim pool.
         */
        private fun of(engine: CombatEngineAPI): StarfallWingGuidance =
            engine.customData[KEY] as? StarfallWingGuidance ?: StarfallWingGuidance(engine).also {
                engine.customData[KEY] = it
                engine.addPlugin(it)
            }

        /**
         * Speed is applied along the current facing, replacing any previous velocity; facing 90 at
         * speed 500 gives about (0, 500).
         */
        private fun DamagingProjectileAPI.velocity(speed: Float) {
            val radians = Math.toRadians(facing.toDouble())
            velocity.set((cos(radians) * speed).toFloat(), (sin(radians) * speed).toFloat())
        }
    }

    private val flights = mutableListOf<Flight>()
    private val claims = StarfallWingTargetPool<ShipAPI>()

    private class Flight(val projectile: DamagingProjectileAPI, val shot: StarfallWingShot) {
        // Last known position; each step adds the distance moved since then to the shot's
        // travelled total.
        val previous = Vector2f(projectile.location)
        // Damage captured when tracking starts, later passed to the explosion.
        val damage = projectile.damageAmount
        // Launch facing, used as the heading whenever the shot has no target.
        val facing = projectile.facing
        var arc = shot.range
        var scanRemaining = 0f
        var obstacles: List<StarfallWingBody> = emptyList()
        var avoidRemaining = 0f
        var avoidSide = 0f
    }

    /**
     * Only in-play, non-fading flights are steered; fading ones keep whatever velocity they last
     * had. Once no flights remain, the plugin unregisters itself and clears its key, so the next
     * track call builds a fresh instance.
     */
    override fun advance(amount: Float, events: MutableList<InputEventAPI>?) {
        if (engine.isPaused || amount <= 0f) return
        releaseInactive()
        for (flight in flights) if (engine.isEntityInPlay(flight.projectile) && !flight.projectile.isFading) step(flight, amount)
        if (flights.isEmpty()) {
            engine.customData.remove(KEY)
            engine.removePlugin(this)
        }
    }

    private fun releaseInactive() {
        var done: MutableList<Flight>? = null
        val iterator = flights.iterator()
        while (iterator.hasNext()) {
            val flight = iterator.next()
            val projectile = flight.projectile
            // A projectile that already dealt damage is dropped without an explosion.
            if (projectile.didDamage()) {
                bind(flight, null)
                iterator.remove()
                continue
            }
            if (engine.isEntityInPlay(projectile) && !projectile.isExpired) {
                // Fading projectiles keep flying but drop their target.
                if (projectile.isFading) bind(flight, null)
                continue
            }
            bind(flight, null)
            iterator.remove()
            // Explosions are collected and fired only after the loop, so no explosion work runs
            // while the flight list is being iterated.
            if (flight.shot.claimExplosion()) (done ?: mutableListOf()).also { done = it }.add(flight)
        }
        done?.forEach {
            StarfallWingExplosion.explode(engine, it.projectile, it.shot, it.projectile.location, it.damage)
        }
    }

    private fun step(flight: Flight, amount: Float) {
        val projectile = flight.projectile
        val shot = flight.shot
        val dx = projectile.location.x - flight.previous.x
        val dy = projectile.location.y - flight.previous.y
        // Distance is measured from actual movement, so travel counts even when the engine moves
        // the projectile off its set velocity.
        shot.travelled += sqrt(dx * dx + dy * dy)
        flight.previous.set(projectile.location)
        val remaining = (shot.range - shot.travelled).coerceAtLeast(0f)
        if (shot.target != null && !valid(shot.target, projectile.owner)) {
            bind(flight, null)
            // Clearing the timer forces a rescan in this same step, because the subtraction below
            // takes it to zero or below.
            flight.scanRemaining = 0f
        }

        flight.scanRemaining -= amount
        if (flight.scanRemaining <= 0f) {
            flight.scanRemaining = StarfallWingTuning.TARGET_SCAN_INTERVAL
            bind(flight, choose(flight, remaining))
        }

        val target = shot.target
        var distance = remaining
        val desired = target?.let {
            val tx = it.location.x - projectile.location.x
            val ty = it.location.y - projectile.location.y
            distance = sqrt(tx * tx + ty * ty)
            // Lead time is capped at 0.35 seconds; at distance 700 and speed 1000 the raw 0.7 is
            // capped, so the aim point is the target's position plus 0.35 times its velocity.
            val lead = min(distance / shot.speed, 0.35f)
            Math.toDegrees(atan2((ty + it.velocity.y * lead).toDouble(), (tx + it.velocity.x * lead).toDouble())).toFloat()
        } ?: flight.facing

        val guidanceOffset = if (target == null) {
            StarfallWingTuning.arcOffset(shot.travelled / flight.arc, shot.phase)
        } else {
            val safe = distance - target.collisionRadius
            // A small margin added to the remaining range; with range 1000 and speed 600 it is
            // min(80, 120) = 80.
            val near = min(shot.range * 0.08f, shot.speed * 0.2f)
            StarfallWingTuning.approachOffset(shot.travelled / flight.arc, shot.phase, safe.coerceAtLeast(0f), remaining + near, shot.speed)
        }
        val heading = desired + guidanceOffset
        val avoidance = avoidance(flight, heading, remaining, amount)
        // Turning is limited to turnRate times the frame time, so a large heading change takes
        // several frames.
        projectile.facing = StarfallWingTuning.turnToward(
            projectile.facing,
            heading + avoidance,
            StarfallWingTuning.turnRate(shot.speed) * amount
        )
        projectile.velocity(shot.speed)
    }

    /** Returns a heading bias around nearby obstacles, rescanning them periodically. */
    private fun avoidance(flight: Flight, heading: Float, remaining: Float, amount: Float): Float {
        val projectile = flight.projectile
        flight.avoidRemaining -= amount
        // Obstacles are rescanned every 0.1 seconds, or on the next step after bind resets the
        // timer because the target changed.
        if (flight.avoidRemaining <= 0f) {
            val range = StarfallWingAvoidance.scanRange(flight.shot.speed, remaining)
            flight.obstacles = starfallWingScanObstacles(
                engine,
                projectile.location,
                range,
                projectile.collisionRadius,
                flight.shot.target?.isFighter == true,
                projectile.source,
                flight.shot.target
            )
            flight.avoidRemaining = StarfallWingAvoidance.SCAN_INTERVAL
        }
        // The avoidance side is left as it was when nothing is near, so the next detour starts
        // from the side last chosen.
        if (flight.obstacles.isEmpty()) {
            flight.shot.avoidanceDeflection = 0f
            return 0f
        }
        val command = StarfallWingAvoidance.steer(
            projectile.location,
            heading,
            flight.shot.speed,
            remaining,
            flight.obstacles,
            flight.avoidSide
        )
        // A zero side from steer keeps the previous side, which stops the detour from flipping
        // between sides.
        if (command.side != 0f) flight.avoidSide = command.side
        flight.shot.avoidanceDeflection = command.deflection
        return command.deflection
    }

    /**
     * A null ship is never valid, and neither is a ship with the projectile's owner or owner 100.
     */
    private fun valid(ship: ShipAPI?, owner: Int): Boolean = ship != null && ship.owner != owner && ship.owner != 100 &&
        ship.isAlive && !ship.isHulk && !ship.isPhased && ship.isTargetable && engine.isEntityInPlay(ship)

    /**
     * Only fighters go through the claim pool; any other ship is always open to every shot.
     */
    private fun claimOpen(candidate: ShipAPI, shot: StarfallWingShot?): Boolean =
        !candidate.isFighter || claims.isOpen(candidate, shot)

    /**
     * Rebinding to the current target only refreshes the reported scores. A real change releases
     * the old claim, claims the new target if it is a fighter, and forces an obstacle rescan.
     */
    private fun bind(flight: Flight, next: ShipAPI?) {
        val shot = flight.shot
        if (shot.target === next) {
            refresh(flight, next)
            return
        }
        claims.release(shot.target, shot)
        shot.target = next
        if (next?.isFighter == true) claims.claim(next, shot)
        flight.avoidRemaining = 0f
        refresh(flight, next)
    }

    private fun refresh(flight: Flight, target: ShipAPI?) {
        val shot = flight.shot
        if (target == null) {
            // With no target the shot reports availability class 5 and an aim score of zero.
            shot.availability = StarfallWingShot.AVAILABILITY_NONE
            shot.aimScore = 0f
            return
        }
        val remaining = (shot.range - shot.travelled).coerceAtLeast(0f)
        val projectile = flight.projectile
        shot.availability =
            StarfallWingTargeting.classOf(
                target.isFighter,
                target === locked(projectile),
                inReach(projectile, target, remaining)
            )
        shot.aimScore = rawScore(flight, target, remaining)
    }

    /**
     * The locked target is whatever ship the firing ship currently has targeted, or null when
     * there is no source ship.
     */
    private fun locked(projectile: DamagingProjectileAPI): ShipAPI? = projectile.source?.shipTarget

    private fun choose(flight: Flight, remaining: Float): ShipAPI? =
        choose(flight.projectile, flight.shot.speed, remaining, flight.shot)

    /**
     * The source's locked target wins outright as class 0 when it is valid, open and in reach, and
     * then the full ship scan is skipped. Otherwise every engine ship except the current target is
     * compared: a lower class wins, and within a class a higher score wins. The current target is
     * then kept if it is still valid and there is no rival, its class is lower, or, at an equal
     * class, the rival fails to outbid it, which stops the shot from switching targets on small
     * score changes.
     */
    private fun choose(projectile: DamagingProjectileAPI, speed: Float, remaining: Float, shot: StarfallWingShot?): ShipAPI? {
        val current = shot?.target
        val lockedTarget = locked(projectile)
        var best: ShipAPI? = null
        var bestClass = Int.MAX_VALUE
        var bestScore = -Float.MAX_VALUE

        fun evaluate(candidate: ShipAPI) {
            if (candidate === current || !valid(candidate, projectile.owner) || !claimOpen(candidate, shot)) return
            val candidateClass = StarfallWingTargeting.classOf(
                candidate.isFighter,
                false,
                inReach(projectile, candidate, remaining)
            )
            // Candidates in a worse class are rejected before scoring, which saves the aim-score
            // calculation.
            if (candidateClass > bestClass) return
            val candidateScore = score(projectile, speed, candidate, remaining)
            if (candidateClass < bestClass || candidateScore > bestScore) {
                best = candidate
                bestClass = candidateClass
                bestScore = candidateScore
            }
        }

        if (lockedTarget != null && valid(lockedTarget, projectile.owner) && claimOpen(lockedTarget, shot) && inReach(projectile, lockedTarget, remaining)) {
            best = lockedTarget
            bestClass = 0
            bestScore = score(projectile, speed, lockedTarget, remaining)
        }
        if (best == null) engine.ships.forEach(::evaluate)

        if (current != null && valid(current, projectile.owner)) {
            val currentClass = StarfallWingTargeting.classOf(
                current.isFighter,
                current === lockedTarget,
                inReach(projectile, current, remaining)
            )
            if (best == null) return current
            if (currentClass < bestClass) return current
            if (currentClass == bestClass && !StarfallWingTargeting.outbids(bestScore, score(projectile, speed, current, remaining))) {
                return current
            }
        }
        return best
    }

    private fun rawScore(flight: Flight, candidate: ShipAPI, remaining: Float): Float =
        rawScore(flight.projectile, flight.shot.speed, candidate, remaining)

    private fun rawScore(projectile: DamagingProjectileAPI, speed: Float, candidate: ShipAPI, remaining: Float): Float =
        StarfallWingTargeting.aimScore(
            candidate.location.x - projectile.location.x,
            candidate.location.y - projectile.location.y,
            candidate.velocity.x,
            candidate.velocity.y,
            candidate.collisionRadius,
            projectile.facing,
            speed,
            StarfallWingTuning.turnRate(speed),
            remaining
        )

    /**
     * The lock bonus applies only when the candidate is the source's locked target; rawScore alone
     * feeds the reported aim score.
     */
    private fun score(projectile: DamagingProjectileAPI, speed: Float, candidate: ShipAPI, remaining: Float): Float =
        StarfallWingTargeting.withLockBonus(
            rawScore(projectile, speed, candidate, remaining),
            candidate === locked(projectile)
        )

    /**
     * Squared distances are compared so no square root is needed; with remaining 300 and radius 50
     * the reach is 350, and a target at (300, 200) gives 130000 against 122500, so it is out of
     * reach.
     */
    private fun inReach(projectile: DamagingProjectileAPI, target: ShipAPI, remaining: Float): Boolean {
        val dx = target.location.x - projectile.location.x
        val dy = target.location.y - projectile.location.y
        val reach = remaining + target.collisionRadius
        return dx * dx + dy * dy <= reach * reach
    }
}
