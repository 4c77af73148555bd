/*
 * Writes a hullmod's tooltip card into the host's tooltip. Every text comes from the mod's strings
 * by key: v parts fill its %name% placeholders, and hl parts name the literals to draw in a colour.
 * The host's paragraph takes a format whose %s slots receive the highlights in order, so each hl
 * literal, found left to right in the filled text, becomes one %s and every other % is escaped.
 */
package cn.zaldatro.astd.ui.dsl

import cn.zaldatro.astd.internal.i18n.I18n
import com.fs.starfarer.api.ui.Alignment
import com.fs.starfarer.api.ui.TooltipMakerAPI
import java.awt.Color

/** 卡片文本的一段参数：占位符取值 [V] 或高亮文字 [Hl]。 */
sealed interface Part {
    class V(val name: String, val value: String) : Part
    class Hl(val text: String, val color: Color) : Part
}

/** 高亮 [text]，颜色 [color]。 */
fun hl(text: String, color: Color): Part = Part.Hl(text, color)

/** 高亮 [text]，色调 [tone]。 */
fun hl(text: String, tone: HullmodTone): Part = Part.Hl(text, tone.color)

/** 占位符 `%name%` 的取值。 */
fun v(name: String, value: Any): Part = Part.V(name, value.toString())

/** 按 [theme] 在 [tooltip] 中写一张插件卡片；[title] 非空时作为卡片标题。 */
fun hullmodCard(
    tooltip: TooltipMakerAPI,
    width: Float,
    theme: HullmodTheme,
    title: String?,
    block: HullmodCard.() -> Unit,
) {
    val card = HullmodCard(tooltip, width, theme)
    if (title != null) card.headingText(title)
    card.block()
}

/** 卡片内容：段落、小节标题、留白与两列表格。 */
class HullmodCard internal constructor(
    private val tooltip: TooltipMakerAPI,
    private val width: Float,
    private val theme: HullmodTheme,
) {
    /** 文本 [key] 的段落。 */
    fun para(key: String, vararg parts: Part) {
        val (format, highlights) = formatOf(text(key, parts), parts)
        tooltip.addPara(format, PAD, highlights.map { it.color }.toTypedArray(), *highlights.map { it.text }.toTypedArray())
    }

    /** 文本 [key] 的小节标题。 */
    fun heading(key: String) = headingText(I18n.get(I18n.Categories.MOD, key))

    internal fun headingText(text: String) =
        tooltip.addSectionHeading(text, theme.nameColor, theme.borderColor.darker().darker(), Alignment.MID, HEADING_PAD)

    fun spacer(height: Float) = tooltip.addSpacer(height)

    /** 标签 / 数值两列表格。 */
    fun table(block: HullmodTable.() -> Unit) {
        val half = width / 2f
        tooltip.beginTable(theme.borderColor, theme.borderColor.darker().darker(), theme.nameColor, ROW_HEIGHT, "", half, "", half)
        HullmodTable(tooltip).block()
        tooltip.addTable("", 0, PAD)
    }

    companion object {
        private const val PAD = 4f
        private const val HEADING_PAD = 10f
        private const val ROW_HEIGHT = 20f
    }
}

/** 表格内容：一行一个标签与数值。 */
class HullmodTable internal constructor(private val tooltip: TooltipMakerAPI) {
    fun row(labelKey: String, valueKey: String, labelTone: HullmodTone, valueTone: HullmodTone, vararg parts: Part) {
        tooltip.addRow(labelTone.color, I18n.get(I18n.Categories.MOD, labelKey), valueTone.color, text(valueKey, parts))
    }
}

/** 读取 [key] 的文本并以 v 参数填充占位符。 */
private fun text(key: String, parts: Array<out Part>): String =
    I18n.t(I18n.Categories.MOD, key, *parts.filterIsInstance<Part.V>().map { it.name to it.value }.toTypedArray())

/**
 * Turns a filled text into the host's paragraph format. Each hl literal is looked for after the
 * previous one; a literal the text lacks is dropped, so it is neither drawn nor shifts the others.
 */
private fun formatOf(text: String, parts: Array<out Part>): Pair<String, List<Part.Hl>> {
    val out = StringBuilder()
    val used = ArrayList<Part.Hl>()
    var from = 0
    for (h in parts.filterIsInstance<Part.Hl>()) {
        val at = text.indexOf(h.text, from)
        if (at < 0) continue
        out.append(text.substring(from, at).replace("%", "%%")).append("%s")
        used += h
        from = at + h.text.length
    }
    out.append(text.substring(from).replace("%", "%%"))
    return out.toString() to used
}
