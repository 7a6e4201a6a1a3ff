package com.zendavel.shareserverinfo;

/**
 * The app's side of server-profile sharing: the shared store calls it when a profile shared by
 * another app is added, changed or removed. Profiles are matched by their group UID.
 */
public interface ShareServerProfileCallback {
    void newAppServerInfo(ServerInfo serverInfo);

    void updateAppServerInfo(ServerInfo serverInfo);

    void deleteAppServerInfo(String groupUID, ProcessListenerInterface listener);
}
