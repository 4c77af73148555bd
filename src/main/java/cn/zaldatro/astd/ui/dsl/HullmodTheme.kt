/*
 * The colours of a hullmod's tooltip card: a theme gives the border and name colours the host
 * draws the hullmod with, and a tone names the colour of one highlighted or table text.
 */
package cn.zaldatro.astd.ui.dsl

import java.awt.Color

/** 插件卡片主题：边框色与名称色。 */
class HullmodTheme(
    val borderColor: Color,
    val nameColor: Color,
)

/** 各阵营的插件主题。 */
object HullmodThemes {
    /** 虚像（灵能）主题。 */
    val IMAGINARY = HullmodTheme(Color(150, 90, 255), Color(200, 150, 255))

    /** ARC 主题。 */
    val ARC = HullmodTheme(Color(60, 160, 255), Color(120, 210, 255))
}

/** 卡片文字色调。 */
enum class HullmodTone(val color: Color) {
    DEFAULT(Color(200, 200, 200)),
    HIGHLIGHT(Color(255, 200, 0)),
    POSITIVE(Color(100, 255, 100)),
    RED(Color(255, 80, 80)),
}
