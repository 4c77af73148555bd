// Stand-in for the host game's Alignment: how a UI text is aligned.
package com.fs.starfarer.api.ui;

public enum Alignment { LMID, MID, RMID }
