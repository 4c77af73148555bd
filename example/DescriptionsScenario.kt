package example

import cn.zaldatro.astd.combat.description.DifficultyDescriptions
import cn.zaldatro.astd.impl.difficulty.DifficultyTuningImpl
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.loading.Description

/** The game starts with the player's difficulty at 3.5 (enemies at the 2.0 baseline) and loads the mod. */
fun descriptions() {
    DifficultyTuningImpl.playerFixedScale = 3.5f
    loadMod()
    val settings = Global.getSettings()
    println("scales: player=${DifficultyTuningImpl.playerFixedScale} enemy=${DifficultyTuningImpl.fixedScale}")
    for (id in DifficultyDescriptions.weaponIds()) {
        val spec = settings.getWeaponSpec(id)
        println("weapon $id: ${shown(spec.customPrimary, spec.customPrimaryHL)} / ${shown(spec.customAncillary, spec.customAncillaryHL)}")
    }
    for (id in DifficultyDescriptions.systemIds()) {
        val d = settings.getDescription(id, Description.Type.SHIP_SYSTEM)
        println("system $id: ${d.text1} / ${d.text3} / ${d.text4 ?: "-"} / ${d.text5 ?: "-"}")
    }
    println("validateBaseline: ${DifficultyDescriptions.validateBaseline()}")
    println("validateApplied: ${DifficultyDescriptions.validateApplied()}")
    // Back to the baseline for the scenarios that follow.
    DifficultyTuningImpl.playerFixedScale = 2f
    DifficultyDescriptions.refreshIfChanged()
}

/** The text as the game's tooltip shows it: each {%s} slot filled, in order, with its [highlighted] value. */
private fun shown(body: String?, highlights: String?): String {
    if (body == null) return "-"
    val values = highlights?.split('|')?.iterator() ?: return body
    return body.replace(Regex.fromLiteral("{%s}")) { "[" + values.next().trim() + "]" }
}
