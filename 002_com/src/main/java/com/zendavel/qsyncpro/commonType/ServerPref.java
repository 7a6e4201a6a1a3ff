/*
 * Holds per-server preference items in a map keyed by a uuid string, with get, set and remove on
 * that map. Jackson serializes the map field directly, because field visibility is ANY while
 * getters and setters are ignored.
 */
package com.zendavel.qsyncpro.commonType;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.HashMap;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public final class ServerPref {

    public HashMap<String, PrefItem> ServerPrefMap = null;

    public ServerPref() {
        ServerPrefMap = new HashMap<>();
    }

    @Nullable
    public PrefItem getPrefItem(String uuid){
        // Returns null when nothing was stored under the uuid.
        return ServerPrefMap.get(uuid);
    }

    public void setPrefItem(String uuid, PrefItem item){
        ServerPrefMap.put(uuid,item);
    }

    public void removePrefItem(String uuid){
       ServerPrefMap.remove(uuid);
    }

    public static class PrefItem{
        public String selectiveRemotePath;
    }
}
