// Stand-in for the host game's PersonAPI: a person, here a ship's captain (an officer or an AI core).
package com.fs.starfarer.api.characters;

public interface PersonAPI {
    boolean isAICore();
    boolean isDefault();
}
