// Stand-in for the host game's GameState.
package com.fs.starfarer.api;

public enum GameState { TITLE, CAMPAIGN, COMBAT }
