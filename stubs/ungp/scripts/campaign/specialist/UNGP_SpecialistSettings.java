// Stand-in for the ungp rules mod's UNGP_SpecialistSettings: its difficulty tiers.
package ungp.scripts.campaign.specialist;

public class UNGP_SpecialistSettings {
    public enum Difficulty { GAMMA, BETA, ALPHA, OMEGA }
}
