// The plain in-memory host's settings: the mod's strings file, the specs the game would load, and the mod list.
package standin;

import com.fs.starfarer.api.ModManagerAPI;
import com.fs.starfarer.api.SettingsAPI;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;

public class StandInSettings implements SettingsAPI {
    public static final String STRINGS_PATH = "data/strings/strings.json";

    private final JSONObject strings;
    public final Set<String> enabledMods = new HashSet<>();

    public StandInSettings() {
        try (InputStream in = StandInSettings.class.getClassLoader().getResourceAsStream(STRINGS_PATH)) {
            strings = in == null ? new JSONObject() : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getString(String category, String key) {
        JSONObject table = strings.optJSONObject(category);
        if (table == null || !table.has(key)) {
            throw new RuntimeException("String not found: " + category + "." + key);
        }
        return table.getString(key);
    }

    /** Puts or replaces one string, as a mod's strings file would. */
    public void putString(String category, String key, String value) {
        if (!strings.has(category)) strings.put(category, new JSONObject());
        strings.getJSONObject(category).put(key, value);
    }

    @Override
    public ModManagerAPI getModManager() {
        return enabledMods::contains;
    }

    /** Reads a CSV data file from the classpath: a header line, then one row a line ('#' lines are comments). */
    @Override
    public org.json.JSONArray loadCSV(String path) throws IOException {
        try (InputStream in = StandInSettings.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IOException("Data file not found: " + path);
            String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R");
            String[] header = lines[0].split(",", -1);
            org.json.JSONArray rows = new org.json.JSONArray();
            for (int i = 1; i < lines.length; i++) {
                if (lines[i].isBlank() || lines[i].startsWith("#")) continue;
                String[] cells = lines[i].split(",", -1);
                JSONObject row = new JSONObject();
                for (int c = 0; c < header.length; c++) row.put(header[c].trim(), c < cells.length ? cells[c].trim() : "");
                rows.put(row);
            }
            return rows;
        }
    }

    /** Texture ids of the images loaded so far, by path. */
    public final java.util.Map<String, Integer> loadedTextures = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, StandInSprite> sprites = new java.util.HashMap<>();

    /** One sprite per path; its texture id is the loaded texture's, or 0 while the image is not loaded. */
    @Override
    public com.fs.starfarer.api.graphics.SpriteAPI getSprite(String path) {
        StandInSprite sprite = sprites.computeIfAbsent(path, p -> new StandInSprite(p, 0));
        sprite.textureId = loadedTextures.getOrDefault(path, 0);
        return sprite;
    }

    /** The game's own images, which the game serves from its own files, not the mod's. */
    private static final Set<String> GAME_TEXTURES = Set.of("graphics/planets/aurorae.png");

    /** Loads one of the game's own images, or an image of the mod's files (the classpath), as a texture; a missing file throws as the game does. */
    @Override
    public void loadTexture(String path) throws IOException {
        if (!GAME_TEXTURES.contains(path) && StandInSettings.class.getClassLoader().getResource(path) == null) throw new IOException("Image not found: " + path);
        loadedTextures.putIfAbsent(path, loadedTextures.size() + 1);
    }

    /** The hullmod specs the game loads from its data, by id. */
    public final java.util.Map<String, com.fs.starfarer.api.loading.HullModSpecAPI> hullModSpecs = new java.util.HashMap<>();

    @Override
    public com.fs.starfarer.api.loading.HullModSpecAPI getHullModSpec(String modId) { return hullModSpecs.get(modId); }
    /** The weapon specs the game loaded, by weapon id. */
    public final java.util.Map<String, StandInWeaponSpec> weaponSpecs = new java.util.HashMap<>();
    /** The descriptions the game loaded, by type and id. */
    public final java.util.Map<com.fs.starfarer.api.loading.Description.Type, java.util.Map<String, StandInDescription>> descriptions =
            new java.util.EnumMap<>(com.fs.starfarer.api.loading.Description.Type.class);

    @Override
    public com.fs.starfarer.api.loading.WeaponSpecAPI getWeaponSpec(String weaponId) {
        return weaponSpecs.get(weaponId);
    }

    @Override
    public com.fs.starfarer.api.loading.Description getDescription(String id, com.fs.starfarer.api.loading.Description.Type type) {
        java.util.Map<String, StandInDescription> ofType = descriptions.get(type);
        return ofType == null ? null : ofType.get(id);
    }

    /** A sprite of the game's graphics table, named category/key. */
    @Override
    public com.fs.starfarer.api.graphics.SpriteAPI getSprite(String category, String key) {
        return new StandInSprite(category + "/" + key, 0);
    }
}
