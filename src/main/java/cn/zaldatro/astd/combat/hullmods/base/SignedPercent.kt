/*
 * Formats a fraction as a signed whole percent for tooltips: 1 gives "+100%", -0.25 gives "-25%".
 */
package cn.zaldatro.astd.combat.hullmods.base

import kotlin.math.roundToInt

/** 比例 → 带符号百分比文本（1 → "+100%"）。 */
fun signedPercentOf(fraction: Float): String {
    val pct = (fraction * 100f).roundToInt()
    return if (pct >= 0) "+$pct%" else "$pct%"
}
