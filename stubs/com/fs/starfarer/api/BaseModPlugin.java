// Stand-in for the host game's BaseModPlugin: the class a mod extends to hear the load hooks.
package com.fs.starfarer.api;

public class BaseModPlugin {
    public void onApplicationLoad() throws Exception { }
    public void onGameLoad(boolean newGame) { }
}
