/*
 * Holds one clipped rear edge: its start point, unit direction, cumulative arc offset and spread
 * limit.
 */
package cn.zaldatro.astd.renderer.effect.system

internal class WakeEdge(
    val x: Float,
    val y: Float,
    val unitX: Float,
    val unitY: Float,
    val arcStart: Float,
    val spread: Float,
)
