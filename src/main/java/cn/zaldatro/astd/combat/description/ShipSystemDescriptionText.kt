/*
 * Holds one ship system's description strings; the last two may be null.
 */
package cn.zaldatro.astd.combat.description

data class ShipSystemDescriptionText(
    val text1: String,
    val text3: String,
    val text4: String?,
    val text5: String?
)
