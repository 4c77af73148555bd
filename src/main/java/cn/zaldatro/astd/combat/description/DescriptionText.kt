/*
 * Builds weapon and ship-system description text from strings looked up by key through raw. For
 * each weapon paragraph, primary and ancillary, a non-empty override body is used with a highlight
 * template rendered from values; otherwise the original text is kept. For ship systems, every
 * field is rendered as a template, and the introduction and target constraint are required.
 */
package cn.zaldatro.astd.combat.description

/**
 * An empty string from raw is treated as no entry.
 */
internal class DescriptionText(
    private val raw: (String) -> String
) {
    private data class Paragraph(
        val body: String,
        val highlights: String?
    )

    fun weaponBase(
        id: String,
        values: Map<String, String>,
        original: WeaponDescriptionText
    ): WeaponDescriptionText {
        val prefix = "weapon.$id.tooltip"
        val primary = weaponBasePart(
            prefix = prefix,
            values = values,
            id = id,
            field = "customPrimary",
            previousBody = original.primary,
            previousHighlights = original.primaryHighlights
        )
        val ancillary = weaponBasePart(
            prefix = prefix,
            values = values,
            id = id,
            field = "customAncillary",
            previousBody = original.ancillary,
            previousHighlights = original.ancillaryHighlights
        )
        return WeaponDescriptionText(
            primary = primary?.body,
            primaryHighlights = primary?.highlights,
            ancillary = ancillary?.body,
            ancillaryHighlights = ancillary?.highlights
        )
    }

    fun systemBase(id: String, values: Map<String, String>): ShipSystemDescriptionText {
        val text1 = systemBaseField(id, values, "text1")
        val text3 = systemBaseField(id, values, "text3")
        // text1 and text3 must contain non-whitespace text, while text4 and text5 are optional and
        // become null when empty.
        require(text1.isNotBlank() && text3.isNotBlank()) { "Empty system introduction: $id" }
        return ShipSystemDescriptionText(
            text1 = text1,
            text3 = text3,
            text4 = systemBaseField(id, values, "text4").takeIf(String::isNotEmpty),
            text5 = systemBaseField(id, values, "text5").takeIf(String::isNotEmpty)
        )
    }

    private fun weaponBasePart(
        prefix: String,
        values: Map<String, String>,
        id: String,
        field: String,
        previousBody: String?,
        previousHighlights: String?
    ): Paragraph? {
        val body = raw("$prefix.$field")
        val highlights = raw("$prefix.${field}HL")
        // Only the highlight line is a template; a named parameter in the body fails here, because
        // the body itself is never rendered.
        require(DescriptionTemplate.parameters(body).isEmpty()) {
            "Named parameter in native weapon body: $id.$field"
        }
        // No override: fall back to the original description, if any.
        if (body.isEmpty()) {
            // A highlight override is only valid together with its own body.
            require(highlights.isEmpty()) { "Highlights without template: $id.$field" }
            // The original is checked as well, so an original whose {%s} count disagrees with its
            // highlights fails here; an absent or empty original yields null.
            return previousBody?.takeIf(String::isNotEmpty)?.also {
                DescriptionTemplate.highlights(it, previousHighlights, "$id.$field.original")
            }?.let { Paragraph(it, previousHighlights) }
        }
        val renderedHighlights = DescriptionTemplate.render(
            template = highlights,
            values = values,
            location = "$prefix.${field}HL"
        )
        DescriptionTemplate.highlights(body, renderedHighlights, "$id.$field")
        // Empty rendered highlights are stored as null, and the count check above allows that only
        // when the body has no {%s}.
        return Paragraph(body, renderedHighlights.takeIf(String::isNotEmpty))
    }

    private fun systemBaseField(id: String, values: Map<String, String>, name: String): String =
        DescriptionTemplate.render(raw("desc.$id.$name"), values, "desc.$id.$name")
}
