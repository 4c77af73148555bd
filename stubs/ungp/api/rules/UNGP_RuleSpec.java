// Stand-in for the ungp rules mod's rule spec: the rule a rule effect belongs to, with its name.
package ungp.api.rules;

public class UNGP_RuleSpec {
    private final String id;
    private final String name;

    public UNGP_RuleSpec(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
