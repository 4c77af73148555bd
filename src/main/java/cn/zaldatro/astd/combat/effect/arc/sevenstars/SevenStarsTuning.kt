package cn.zaldatro.astd.combat.effect.arc.sevenstars

/** “七星”一次开火所用的难度数值，开火时取一次，整条链都用它。 */
data class SevenStarsTuning(
    /** 首跳闪击伤害，为面板伤害的倍数。 */
    val firstFlashMult: Float,
    /** 之后每一跳的闪击伤害，为上一跳的倍数。 */
    val hopDamageMult: Float,
)
