// Stand-in for the host game's ListenerManagerAPI.
package com.fs.starfarer.api.campaign.listeners;

import java.util.List;

public interface ListenerManagerAPI {
    void addListener(Object listener, boolean isTransient);
    <T> List<T> getListeners(Class<T> type);
}
