// The plain in-memory host's sound player: keeps the id of each sound played, in order; nothing is heard.
package standin;

import com.fs.starfarer.api.SoundPlayerAPI;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public class StandInSoundPlayer implements SoundPlayerAPI {
    public final List<String> played = new ArrayList<>();

    @Override public void playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel) { played.add(id); }
}
