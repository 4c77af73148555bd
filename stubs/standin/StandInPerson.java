// The plain in-memory host's person: a named captain, an officer or an AI core.
package standin;

import com.fs.starfarer.api.characters.PersonAPI;

public class StandInPerson implements PersonAPI {
    public final String name;
    public final boolean aiCore;

    public StandInPerson(String name, boolean aiCore) {
        this.name = name;
        this.aiCore = aiCore;
    }

    @Override public boolean isAICore() { return aiCore; }
    @Override public boolean isDefault() { return false; }
    @Override public String toString() { return name + (aiCore ? " (AI core)" : " (officer)"); }
}
