/*
 * Sprays triangular shard sprites backwards off the rear-facing hull edges of a dashing ship. emit
 * skips ships far from the viewport and refreshes the ship's exact bounds to its current position
 * and facing. It then hands the segments to sampleStarfallWake with a random phase. The sampler
 * calls spawn once per sample point and stops as soon as spawn returns false. All shards share one
 * sprite pool key drawn below ships.
 */
package cn.zaldatro.astd.renderer.effect.system

import cn.zaldatro.astd.renderer.boxutil.pool.PooledCombatVfx

import com.fs.starfarer.api.combat.BoundsAPI
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI

import java.awt.Color

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

import org.lazywizard.lazylib.MathUtils
import org.lwjgl.util.vector.Vector2f

/**
 * 沿船体尾侧逐粒抽取的星辉碎片。
 */
object StarfallShardWake {
    private val pool =
        PooledCombatVfx.SpritePoolKey(
            "graphics/fx/astd_shard_tri.png",
            CombatEngineLayers.BELOW_SHIPS_LAYER,
        )

    /**
     * Plain shard colour and its additive glow; the ice pair below is used for roughly one shard
     * in four.
     */
    private val blue = Color(55, 140, 255, 185)

    private val blueGlow = Color(45, 115, 255, 60)

    private val ice = Color(126, 208, 255, 205)

    private val iceGlow = Color(99, 185, 255, 72)

    fun emit(
        engine: CombatEngineAPI,
        ship: ShipAPI,
        dashDirection: Vector2f,
    ) {
        // Ships more than 200 beyond their collision radius from the viewport get no sampling or
        // spawning at all.
        if (!engine.viewport.isNearViewport(ship.location, ship.collisionRadius + 200f)) return
        val bounds = ship.exactBounds
        // Bounds are updated first so the segments sit in world coordinates at the current
        // location and facing, matching the center passed to the sampler.
        bounds.update(ship.location, ship.facing)
        // A random phase shifts every sample point along the rear edges, so successive calls don't
        // place shards at the same spots.
        val phase = MathUtils.getRandomNumberInRange(0.01f, 0.99f)
        bounds.segments.sampleStarfallWake(
            center = ship.location,
            forward = dashDirection,
            phase = phase,
        ) { x, y, spread ->
            spawn(engine, x, y, dashDirection, spread)
        }
    }

    /**
     * Velocity runs backwards along forward at 95–245 plus a sideways part along forward's left
     * perpendicular (-y, x) of at most spread times the speed; e.g. speed 200 with spread 0.22
     * allows up to 44 sideways. Returns the pool's result so the sampler can stop early.
     */
    private fun spawn(
        engine: CombatEngineAPI,
        x: Float,
        y: Float,
        forward: Vector2f,
        spread: Float,
    ): Boolean {
        val speed = MathUtils.getRandomNumberInRange(95f, 245f)
        val sideways = speed * MathUtils.getRandomNumberInRange(-spread, spread)
        // Width falls in about 4.0–13.4; both dimensions are rounded and then halved.
        val width = MathUtils.getRandomNumberInRange(6f, 20f) * 0.67f
        val height = width * MathUtils.getRandomNumberInRange(0.65f, 1.1f)
        val hot = MathUtils.getRandomNumberInRange(0f, 1f) < 0.25f
        return PooledCombatVfx.spawnSprite(
            pool = pool,
            engine = engine,
            x = x,
            y = y,
            vx = -forward.x * speed - forward.y * sideways,
            vy = -forward.y * speed + forward.x * sideways,
            angle = MathUtils.getRandomNumberInRange(0f, 360f),
            angularVelocity = MathUtils.getRandomNumberInRange(-250f, 250f),
            size = width.roundToInt() * 0.5f,
            size2 = height.roundToInt() * 0.5f,
            color = if (hot) ice else blue,
            emissive = if (hot) iceGlow else blueGlow,
            fadeIn = 0.025f,
            full = MathUtils.getRandomNumberInRange(0.14f, 0.32f),
            fadeOut = 0.36f,
        )
    }
}

/*
 * Spreads wake sample points evenly along the parts of a closed hull outline that face away from
 * forward and lie behind center. A first pass finds the winding of the segments. A second pass
 * keeps rear-facing edges, clips each to its part behind center and records the cumulative clipped
 * length as WakeEdge entries. A final pass walks those edges in order and calls emit at evenly
 * spaced arc positions. The point count scales with the whole perimeter rather than the rear
 * length, and emit returning false ends the walk.
 */

/**
 * 基础星坠一粒/64su 的尾迹密度；最终数量随舰体周长成比例。
 */
private const val BASE_SPACING = 64f

/**
 * Halves the count per call: a perimeter of 1000 gives round(15.6)=16, then 8 points.
 */
private const val BATCH_FRACTION = 0.5f

/**
 * Upper bound on the sideways-to-backward speed ratio handed to emit.
 */
private const val MAX_LATERAL_RATIO = 0.22f

fun List<BoundsAPI.SegmentAPI>.sampleStarfallWake(
    center: Vector2f,
    forward: Vector2f,
    phase: Float,
    emit: (x: Float, y: Float, spread: Float) -> Boolean,
) {
    // Sum of the cross products of both endpoints about center, which is twice the signed area. A
    // positive sum means counter-clockwise winding, and orientationSign flips the edge test below
    // for clockwise outlines.
    var orientation = 0f
    for (segment in this) {
        val p1 = segment.p1
        val p2 = segment.p2
        orientation += (p1.x - center.x) * (p2.y - center.y) - (p2.x - center.x) * (p1.y - center.y)
    }
    val orientationSign = if (orientation > 0f) 1f else -1f
    val rearEdges = ArrayList<WakeEdge>()
    var perimeter = 0f
    var rearLength = 0f

    for (segment in this) {
        val p1 = segment.p1
        val p2 = segment.p2
        val length =
            sqrt(
                (p2.x - p1.x) * (p2.x - p1.x) +
                    (p2.y - p1.y) * (p2.y - p1.y),
            )
        perimeter += length
        // Positive when the edge's outward normal points against forward. For a counter-clockwise
        // square with forward (0,1), the bottom edge (-1,-1)->(1,-1) gives 2*1-0=2 and is kept.
        // Zero-length edges give 0 here and are skipped before the division by length.
        val outward = orientationSign * (
            (p2.x - p1.x) * forward.y -
                (p2.y - p1.y) * forward.x
        )
        if (outward <= 0f) continue

        val p1Along = (p1.x - center.x) * forward.x + (p1.y - center.y) * forward.y
        val p2Along = (p2.x - center.x) * forward.x + (p2.y - center.y) * forward.y
        // Edges lying wholly at or ahead of center are dropped; the rest are clipped to the part
        // behind center.
        if (p1Along >= 0f && p2Along >= 0f) continue
        // The fraction where along crosses zero: p1Along 10 and p2Along -30 give 10/40 = 0.25, so
        // the first quarter of the edge is cut.
        val clipStart = if (p1Along > 0f) p1Along / (p1Along - p2Along) else 0f
        val clipEnd = if (p2Along > 0f) p1Along / (p1Along - p2Along) else 1f
        val forwardComponent = abs(
            (p2.x - p1.x) * forward.x +
                (p2.y - p1.y) * forward.y,
        )
        // Spread is 95% of the edge's across-to-along ratio, capped at 0.22. An edge running 10
        // along forward and 1 across allows 0.095, and an edge square to forward gets the cap.
        val spread =
            if (forwardComponent == 0f) {
                MAX_LATERAL_RATIO
            } else {
                min(MAX_LATERAL_RATIO, 0.95f * outward / forwardComponent)
            }
        rearEdges +=
            WakeEdge(
                x = p1.x + (p2.x - p1.x) * clipStart,
                y = p1.y + (p2.y - p1.y) * clipStart,
                unitX = (p2.x - p1.x) / length,
                unitY = (p2.y - p1.y) / length,
                arcStart = rearLength,
                spread = spread,
            )
        // Only the clipped length adds to the running arc, so the rear portions lie end to end in
        // arc space.
        rearLength += length * (clipEnd - clipStart)
    }

    // Rounds twice; perimeters under 32 give 0, and then nothing is emitted.
    val targetCount = ((perimeter / BASE_SPACING).roundToInt() * BATCH_FRACTION).roundToInt()
    if (rearEdges.isEmpty() || targetCount == 0) return
    // Point i sits at (i + phase) * spacing, which stays below rearLength because phase is under
    // 1.
    val spacing = rearLength / targetCount
    var edgeIndex = 0
    repeat(targetCount) { particleIndex ->
        val targetArc = (particleIndex + phase) * spacing
        // Arc targets only increase, so the edge index only moves forward and the walk is linear
        // in edges plus points.
        while (edgeIndex < rearEdges.lastIndex && rearEdges[edgeIndex + 1].arcStart <= targetArc) edgeIndex++
        val edge = rearEdges[edgeIndex]
        val arcOffset = targetArc - edge.arcStart
        if (
            !emit(
                edge.x + edge.unitX * arcOffset,
                edge.y + edge.unitY * arcOffset,
                edge.spread,
            )
        ) {
            return
        }
    }
}
