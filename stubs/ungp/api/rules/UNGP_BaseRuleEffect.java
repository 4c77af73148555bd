// Stand-in for the ungp rules mod's UNGP_BaseRuleEffect: the base class of a rule's effect, which the rules mod
// loads by class name, gives its rule, and asks for its values and description parameters at a difficulty tier.
package ungp.api.rules;

import java.util.Locale;
import ungp.scripts.campaign.specialist.UNGP_SpecialistSettings;

public abstract class UNGP_BaseRuleEffect {
    private UNGP_RuleSpec rule;

    public UNGP_RuleSpec getRule() { return rule; }
    /** Set by the rules mod when it loads the effect for a rule. */
    public void setRule(UNGP_RuleSpec rule) { this.rule = rule; }

    public void updateDifficultyCache(UNGP_SpecialistSettings.Difficulty difficulty) { }

    public float getValueByDifficulty(int index, UNGP_SpecialistSettings.Difficulty difficulty) { return 0f; }

    public String getDescriptionParams(int index, UNGP_SpecialistSettings.Difficulty difficulty) { return null; }

    /** A percent value as rule text: 15 gives "15%", 1.5 gives "1.5%" (one decimal at most). */
    public String getPercentString(float value) {
        String text = String.format(Locale.ROOT, "%.1f", value);
        if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
        return text + "%";
    }
}
