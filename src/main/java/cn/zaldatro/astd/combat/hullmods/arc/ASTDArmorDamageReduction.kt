/*
 * The host's armour rule as a plain calculation, for layers that act like armour where the host has
 * none (a shield, for instance): a hit's strength against an armour value gives the share of the
 * damage that gets through, never less than what the ship's armour-reduction cap leaves.
 */
package cn.zaldatro.astd.combat.hullmods.arc

import com.fs.starfarer.api.combat.DamageType

/**
 * 装甲式减伤计算：按命中强度与装甲值得出伤害倍率。
 */
object ASTDArmorDamageReduction {

    /** 计算装甲时装甲值不低于基础装甲的这一比例（残余装甲）。 */
    private const val MIN_ARMOR_FRACTION = 0.05f

    /** 光束与持续伤害的命中强度减半。 */
    private const val BEAM_OR_DPS_STRENGTH_MULT = 0.5f

    class Result(val damageMultiplier: Float, val damage: Float)

    /**
     * 单次命中的强度：基础伤害按伤害类型对装甲的系数缩放（动能 ×0.5、高爆 ×2、破片 ×0.25），
     * 光束 / 持续伤害再减半。
     */
    fun hitStrength(type: DamageType, baseDamage: Float, isBeamOrDps: Boolean): Float {
        val typeMult = when (type) {
            DamageType.KINETIC -> 0.5f
            DamageType.HIGH_EXPLOSIVE -> 2f
            DamageType.FRAGMENTATION -> 0.25f
            else -> 1f
        }
        return baseDamage * typeMult * if (isBeamOrDps) BEAM_OR_DPS_STRENGTH_MULT else 1f
    }

    /**
     * 伤害倍率 = 强度 / (强度 + 有效装甲)，有效装甲 = max(装甲, 基础装甲 × 5%) × 装甲加成；
     * 倍率不低于 1 − 最大减伤（最大减伤 0.85 时为 0.15）。[Result.damage] 为 [incomingDamage] 乘以倍率。
     */
    fun compute(
        incomingDamage: Float,
        hitStrength: Float,
        armorValue: Float,
        armorBaseValue: Float,
        effectiveArmorBonus: Float,
        maxArmorReductionMultiplier: Float,
    ): Result {
        val armor = armorValue.coerceAtLeast(armorBaseValue * MIN_ARMOR_FRACTION) * effectiveArmorBonus
        val floor = 1f - maxArmorReductionMultiplier
        val mult = (hitStrength / (hitStrength + armor)).coerceIn(floor, 1f)
        return Result(mult, incomingDamage * mult)
    }
}
