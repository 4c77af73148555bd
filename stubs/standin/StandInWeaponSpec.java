// The plain in-memory host's weapon spec: what the game loads for one weapon from its data.
package standin;

import com.fs.starfarer.api.loading.WeaponSpecAPI;

public class StandInWeaponSpec implements WeaponSpecAPI {
    private final String weaponId;
    /** A StandInProjectileSpec, or a StandInMissileSpec for a missile weapon. */
    public Object projectileSpec;

    public StandInWeaponSpec(String weaponId, Object projectileSpec) {
        this.weaponId = weaponId;
        this.projectileSpec = projectileSpec;
    }

    @Override public String getWeaponId() { return weaponId; }
    @Override public Object getProjectileSpec() { return projectileSpec; }
}
