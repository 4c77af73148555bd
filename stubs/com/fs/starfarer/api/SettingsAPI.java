// Stand-in for the host game's SettingsAPI: strings, specs and the mod list.
package com.fs.starfarer.api;

public interface SettingsAPI {
    /** The text of a key in a strings category; throws when it is missing. */
    String getString(String category, String key);
    ModManagerAPI getModManager();
    /** The rows of a CSV data file, each a JSONObject keyed by the header's column names. */
    org.json.JSONArray loadCSV(String path) throws java.io.IOException;
    /** The sprite of an image path (its texture id is 0 until the texture is loaded). */
    com.fs.starfarer.api.graphics.SpriteAPI getSprite(String path);
    /** Loads an image into a texture; throws when the file is missing. */
    void loadTexture(String path) throws java.io.IOException;
    com.fs.starfarer.api.loading.HullModSpecAPI getHullModSpec(String modId);
    com.fs.starfarer.api.loading.WeaponSpecAPI getWeaponSpec(String weaponId);
    com.fs.starfarer.api.loading.Description getDescription(String id, com.fs.starfarer.api.loading.Description.Type type);
    /** The sprite of a graphics-table entry (category and key). */
    com.fs.starfarer.api.graphics.SpriteAPI getSprite(String category, String key);
}
