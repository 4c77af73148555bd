/*
 * Checks and renders description templates. parameters finds %name% placeholders, and render
 * refuses to format a template unless every one of them has a value. highlights splits a
 * pipe-separated value list and requires exactly one value per {%s} slot in the body.
 */
package cn.zaldatro.astd.combat.description

import cn.zaldatro.astd.internal.i18n.I18n

internal object DescriptionTemplate {
    private val name = Regex("[A-Za-z][A-Za-z0-9_]*")

    // Highlight placeholder inside native description bodies.
    private val weaponSlot = Regex("""\{%s}""")

    /**
     * Returns names in first-seen order without duplicates, so "Deals %dmg% (50%%)" yields {dmg}.
     */
    fun parameters(template: String): Set<String> {
        val result = LinkedHashSet<String>()
        var index = 0
        while (index < template.length) {
            if (template[index] != '%') {
                index++
                continue
            }
            // "%%" is an escaped percent sign, not a parameter.
            if (template.startsWith("%%", index)) {
                index += 2
                continue
            }
            val end = template.indexOf('%', index + 1)
            val candidate = if (end > index) {
                template.substring(index + 1, end)
            } else {
                ""
            }
            if (candidate.matches(name)) {
                result.add(candidate)
                index = end + 1
            } else {
                // When the text between two percent signs is not a name, such as " of " in "50% of
                // %x%", the scan moves on by one character so that the closing % can open "%x%".
                index++
            }
        }
        return result
    }

    fun render(template: String, values: Map<String, String>, location: String): String {
        // Values the template never uses are allowed; only absent ones fail.
        val missing = parameters(template) - values.keys
        require(missing.isEmpty()) { "Missing description parameters at $location: $missing" }
        return I18n.formatPlain(template, *values.entries.map { it.key to it.value }.toTypedArray())
    }

    fun highlights(body: String?, values: String?, location: String): List<String> {
        if (body.isNullOrEmpty()) {
            // With no body there is nothing to highlight, so any highlight values are an error.
            require(values.isNullOrEmpty()) { "Highlights without description at $location" }
            return emptyList()
        }
        require(values == null || '\n' !in values && '\r' !in values) { "Multiline highlight parameter at $location" }
        // For example, "3 | 40%" gives ["3", "40%"], which needs exactly two {%s} slots in the
        // body.
        val parts = if (values.isNullOrEmpty()) emptyList() else values.split('|').map(String::trim)
        require(parts.none { it.isEmpty() || '\n' in it || '\r' in it }) { "Invalid highlight parameter at $location" }
        require(weaponSlot.findAll(body).count() == parts.size) { "Description/highlight count mismatch at $location" }
        return parts
    }
}
