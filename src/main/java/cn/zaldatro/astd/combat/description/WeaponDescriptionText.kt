package cn.zaldatro.astd.combat.description

/** Visible text for one weapon. */
data class WeaponDescriptionText(
    val primary: String?,
    val primaryHighlights: String?,
    val ancillary: String?,
    val ancillaryHighlights: String?
)
