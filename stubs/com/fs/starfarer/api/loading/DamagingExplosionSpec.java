// Stand-in for the host game's DamagingExplosionSpec: the explosion a projectile turns into.
package com.fs.starfarer.api.loading;

public class DamagingExplosionSpec {
}
