// Stand-in for the host game's PluginPick: the plugin a campaign plugin offers for a job.
package com.fs.starfarer.api;

public class PluginPick<T> {
    public T plugin;

    public PluginPick(T plugin) {
        this.plugin = plugin;
    }
}
