// Stand-in for the host game's SettingsAPI: strings, specs and the mod list.
package com.fs.starfarer.api;

public interface SettingsAPI {
    /** The text of a key in a strings category; throws when it is missing. */
    String getString(String category, String key);
    ModManagerAPI getModManager();
    /** The rows of a CSV data file, each a JSONObject keyed by the header's column names. */
    org.json.JSONArray loadCSV(String path) throws java.io.IOException;
    com.fs.starfarer.api.loading.WeaponSpecAPI getWeaponSpec(String weaponId);
}
