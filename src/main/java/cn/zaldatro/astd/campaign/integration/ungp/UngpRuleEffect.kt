/*
 * Base class for UNGP rule effects, with helpers that pick one of four per-tier values and format
 * numbers for descriptions.
 */
package cn.zaldatro.astd.campaign.integration.ungp

import ungp.api.rules.UNGP_BaseRuleEffect
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings

/**
 * UNGP 规则效果的公共基类：提供按难度档位取值与描述数值格式化的辅助方法。
 */
abstract class UngpRuleEffect : UNGP_BaseRuleEffect() {
	/** 按难度档位 γ / β / α / Ω 返回对应的数值。 */
	protected fun difficultyValue(
		difficulty: UNGP_SpecialistSettings.Difficulty,
		gamma: Float,
		beta: Float,
		alpha: Float,
		omega: Float,
	): Float = when (difficulty) {
		// The when covers all four tiers with no else, so adding a tier stops this from compiling
		// until a value is supplied.
		UNGP_SpecialistSettings.Difficulty.GAMMA -> gamma
		UNGP_SpecialistSettings.Difficulty.BETA -> beta
		UNGP_SpecialistSettings.Difficulty.ALPHA -> alpha
		UNGP_SpecialistSettings.Difficulty.OMEGA -> omega
	}

	/** 去除不必要的 `.0` 尾的纯数值串。 */
	protected fun formatPlain(value: Float): String =
		if (value == value.toLong().toFloat()) value.toLong().toString() else value.toString()

	/** 将比例乘以 100 后按百分比格式化。 */
	protected fun formatFraction(value: Float): String =
		getPercentString(value * 100f)
}
