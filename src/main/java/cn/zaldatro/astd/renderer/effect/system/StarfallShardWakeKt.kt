/*
 * Spreads wake sample points evenly along the parts of a closed hull outline that face away from
 * forward and lie behind center. A first pass finds the winding of the segments. A second pass
 * keeps rear-facing edges, clips each to its part behind center and records the cumulative clipped
 * length as WakeEdge entries. A final pass walks those edges in order and calls emit at evenly
 * spaced arc positions. The point count scales with the whole perimeter rather than the rear
 * length, and emit returning false ends the walk.
 */
@file:JvmName("StarfallShardWakeKt")

package cn.zaldatro.astd.renderer.effect.system

import com.fs.starfarer.api.combat.BoundsAPI

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

import org.lwjgl.util.vector.Vector2f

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
