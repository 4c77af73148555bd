// Stand-in for the host game's InputEventAPI (type only).
package com.fs.starfarer.api.input;

public interface InputEventAPI {
}
