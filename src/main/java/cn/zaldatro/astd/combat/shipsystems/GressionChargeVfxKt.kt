/*
 * Converts an ASTDColor to an AWT Color: each channel is scaled by 255, truncated, and clamped to
 * 0..255 along with the alpha.
 */
@file:JvmName("GressionChargeVfxKt")

package cn.zaldatro.astd.combat.shipsystems

import cn.zaldatro.astd.impl.render.ASTDColor

import java.awt.Color

internal fun ASTDColor.toAwt(alpha: Int): Color =
    Color(
        (red * 255f).toInt().coerceIn(0, 255),
        (green * 255f).toInt().coerceIn(0, 255),
        (blue * 255f).toInt().coerceIn(0, 255),
        alpha.coerceIn(0, 255),
    )
