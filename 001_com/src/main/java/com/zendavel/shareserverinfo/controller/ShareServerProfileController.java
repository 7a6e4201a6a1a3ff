package com.zendavel.shareserverinfo.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.shareserverinfo.ServerInfo;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The shared store of server profiles. sync publishes the app's profiles; a profile that another
 * app put in the store, or changed there since, is handed to the app's callback. Profiles are
 * matched by group UID and their last change time decides which copy is newer.
 */
public class ShareServerProfileController {
    private static final String PREFERENCES_NAME = "share_server_profile_store";
    private static final String KEY_PROFILES = "profiles";
    private static final String KEY_PUBLISHED = "published_";

    private static final ShareServerProfileController sInstance = new ShareServerProfileController();

    private Context mContext = null;
    private ShareServerProfileCallback mCallback = null;

    private ShareServerProfileController() {
    }

    public static ShareServerProfileController getInstance() {
        return sInstance;
    }

    public synchronized void init(ShareServerProfileConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        if (configuration.getContext() != null) {
            mContext = configuration.getContext().getApplicationContext() != null
                    ? configuration.getContext().getApplicationContext() : configuration.getContext();
        }
        mCallback = configuration.getCallback();
    }

    /**
     * Brings the app and the store together. A profile only the store has goes to the app, unless
     * this app published it before and has deleted it since: then it leaves the store. A profile
     * only the app has goes to the store, unless this app published it before and another app has
     * deleted it since: then the app is told to delete it. A newer copy in the store goes to the
     * app; a newer copy in the app goes to the store.
     */
    public synchronized void sync(ArrayList<ServerInfo> appServerList) {
        if (mContext == null || appServerList == null) {
            return;
        }
        HashMap<String, ServerInfo> stored = load();
        HashMap<String, ServerInfo> result = new HashMap<String, ServerInfo>(stored);
        HashMap<String, ServerInfo> app = new HashMap<String, ServerInfo>();
        for (ServerInfo info : appServerList) {
            app.put(info.getGroupUID(), info);
        }
        SharedPreferences preferences = getPreferences();
        String publishedKey = KEY_PUBLISHED + mContext.getPackageName();
        HashSet<String> published = new HashSet<String>(preferences.getStringSet(publishedKey, new HashSet<String>()));
        for (ServerInfo info : appServerList) {
            ServerInfo inStore = stored.get(info.getGroupUID());
            if (inStore == null && published.contains(info.getGroupUID())) {
                app.remove(info.getGroupUID());
                if (mCallback != null) {
                    mCallback.deleteAppServerInfo(info.getGroupUID(), null);
                }
            } else if (inStore == null || info.getLastMTime().compareTo(inStore.getLastMTime()) >= 0) {
                result.put(info.getGroupUID(), info);
            } else if (mCallback != null) {
                mCallback.updateAppServerInfo(inStore);
            }
        }
        for (ServerInfo inStore : stored.values()) {
            if (!app.containsKey(inStore.getGroupUID())) {
                if (published.contains(inStore.getGroupUID())) {
                    result.remove(inStore.getGroupUID());
                } else if (mCallback != null) {
                    mCallback.newAppServerInfo(inStore);
                    app.put(inStore.getGroupUID(), inStore);
                }
            }
        }
        preferences.edit().putString(KEY_PROFILES, new Gson().toJson(new ArrayList<ServerInfo>(result.values())))
                .putStringSet(publishedKey, new HashSet<String>(app.keySet())).apply();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private HashMap<String, ServerInfo> load() {
        HashMap<String, ServerInfo> map = new HashMap<String, ServerInfo>();
        String json = getPreferences().getString(KEY_PROFILES, "");
        if (!json.isEmpty()) {
            ArrayList<ServerInfo> list = new Gson().fromJson(json, new TypeToken<ArrayList<ServerInfo>>() {}.getType());
            if (list != null) {
                for (ServerInfo info : list) {
                    map.put(info.getGroupUID(), info);
                }
            }
        }
        return map;
    }
}
