// Stand-in for the host game's AutofitPlugin: fits a variant on the refit screen (used as a type only).
package com.fs.starfarer.api.plugins;

public interface AutofitPlugin {
}
