// Stand-in for the host game's Global: the static entry to the host's settings, sector and combat engine.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import org.apache.log4j.Logger;

/**
 * Every field here starts null, and the state starts as TITLE, until a setter runs; the host game
 * sets these values itself.
 */
public class Global {
    private static SettingsAPI settings;
    private static SectorAPI sector;
    private static CombatEngineAPI combatEngine;
    private static GameState currentState = GameState.TITLE;

    public static SettingsAPI getSettings() { return settings; }
    public static SectorAPI getSector() { return sector; }
    public static CombatEngineAPI getCombatEngine() { return combatEngine; }
    public static GameState getCurrentState() { return currentState; }
    public static Logger getLogger(Class<?> type) { return Logger.getLogger(type); }

    // Set by the stand-in host.
    public static void setSettings(SettingsAPI value) { settings = value; }
    public static void setSector(SectorAPI value) { sector = value; }
    public static void setCombatEngine(CombatEngineAPI value) { combatEngine = value; }
    public static void setCurrentState(GameState value) { currentState = value; }

    private static SoundPlayerAPI soundPlayer;
    public static SoundPlayerAPI getSoundPlayer() { return soundPlayer; }
    public static void setSoundPlayer(SoundPlayerAPI value) { soundPlayer = value; }
}
