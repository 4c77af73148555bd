// Stand-in for the host game's EmpArcEntityAPI: an EMP arc drawn in combat.
package com.fs.starfarer.api.combat;

public interface EmpArcEntityAPI {
}
