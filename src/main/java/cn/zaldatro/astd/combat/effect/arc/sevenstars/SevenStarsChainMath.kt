/*
 * Chain arithmetic: the reach equals the weapon range, and hop n's multiplier is the first times
 * hopDamageMult^(n−1).
 */
package cn.zaldatro.astd.combat.effect.arc.sevenstars

/** “七星”链的数：跳跃距离与每一跳的闪击倍率。 */
object SevenStarsChainMath {
    /** 每一跳最远能到的距离：与武器射程相同，首跳从炮口量起，之后从上一次闪击处量起。 */
    fun jumpRange(weaponRange: Float): Float = weaponRange

    /** 第 [hop] 跳（从 1 数起）的闪击伤害倍率：首跳倍率，之后每跳再乘一次逐跳倍率。 */
    fun flashMult(tuning: SevenStarsTuning, hop: Int): Float {
        var mult = tuning.firstFlashMult
        // With 1.0 and 0.85, hop 3 gives 0.7225.
        repeat(hop - 1) { mult *= tuning.hopDamageMult }
        return mult
    }
}
