// The plain in-memory host's ship variant: a hull spec and an ordered set of hullmods.
package standin;

import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import java.util.Collection;
import java.util.LinkedHashSet;

public class StandInVariant implements ShipVariantAPI {
    private final String variantId;
    private final ShipHullSpecAPI hullSpec;
    private final LinkedHashSet<String> hullMods = new LinkedHashSet<>();

    public StandInVariant(String variantId, ShipHullSpecAPI hullSpec, String... mods) {
        this.variantId = variantId;
        this.hullSpec = hullSpec;
        for (String mod : mods) hullMods.add(mod);
    }

    @Override public String getHullVariantId() { return variantId; }
    @Override public ShipHullSpecAPI getHullSpec() { return hullSpec; }
    @Override public boolean hasHullMod(String id) { return hullMods.contains(id); }
    @Override public void addMod(String id) { hullMods.add(id); }
    @Override public void removeMod(String id) { hullMods.remove(id); }
    @Override public Collection<String> getHullMods() { return hullMods; }
}
