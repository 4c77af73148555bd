// The plain in-memory host's weapon group: the weapons one group fires.
package standin;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInWeaponGroup implements WeaponGroupAPI {
    public final List<WeaponAPI> weapons = new ArrayList<>();

    public StandInWeaponGroup(WeaponAPI... weapons) {
        this.weapons.addAll(Arrays.asList(weapons));
    }

    @Override public List<WeaponAPI> getWeaponsCopy() { return new ArrayList<>(weapons); }
}
