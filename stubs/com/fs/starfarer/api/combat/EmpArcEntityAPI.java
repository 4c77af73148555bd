// Stand-in for the host game's EmpArcEntityAPI: an EMP arc in combat, with the shape parameters it is drawn with.
package com.fs.starfarer.api.combat;

public interface EmpArcEntityAPI extends CombatEntityAPI {
    class EmpArcParams {
        public float segmentLengthMult = 1f;
        public float zigZagReductionFactor;
        public float fadeOutDist;
        public float minFadeOutMult = 1f;
        public float flickerRateMult = 1f;
    }

    void setSingleFlickerMode(boolean singleFlickerMode);
}
