// Stand-in for the host game's RangeBlockerUtil: what blocks a terrain ring's reach (a plain type here).
package com.fs.starfarer.api.impl.campaign.terrain;

public class RangeBlockerUtil {
}
