package cn.zaldatro.astd.internal.i18n

import cn.zaldatro.astd.api.AstdLog
import com.fs.starfarer.api.Global

/** The mod's texts, read through the host's string lookup (data/strings/strings.json). */
object I18n {
    object Categories {
        const val MOD = "astd"
    }

    /** The raw text; fails on a missing key. An empty value is legal. */
    fun requiredRaw(category: String, key: String): String =
        Global.getSettings().getString(category, key)

    /** The raw text, or the key itself when it is missing. */
    fun get(category: String, key: String): String =
        try {
            requiredRaw(category, key)
        } catch (e: RuntimeException) {
            AstdLog.logger.warn("[ASTD] missing string $category.$key")
            key
        }

    fun t(category: String, key: String, vararg args: Pair<String, String>): String =
        formatPlain(get(category, key), *args)

    /** Fills each `%name%` from [args]; `%%` stands for `%`; an unknown `%name%` is left as it is. */
    fun formatPlain(template: String, vararg args: Pair<String, String>): String {
        val values = args.toMap()
        val out = StringBuilder(template.length)
        var i = 0
        while (i < template.length) {
            val c = template[i]
            if (c != '%') {
                out.append(c)
                i++
                continue
            }
            if (i + 1 < template.length && template[i + 1] == '%') {
                out.append('%')
                i += 2
                continue
            }
            val end = template.indexOf('%', i + 1)
            val value = if (end > i) values[template.substring(i + 1, end)] else null
            if (value == null) {
                out.append(c)
                i++
            } else {
                out.append(value)
                i = end + 1
            }
        }
        return out.toString()
    }
}
