package com.zendavel.deviceicon.imp;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import java.util.Locale;

// A database cache for Device Icon
public
interface IDeviceIcon {
    /**
     * Callback to notify the data of device icon is changed
     */
    interface DataChangeCallback {
        void onDeviceIconDataChanged();
    }

    class DbInfo {
        public final String path;
        public final int version;
        public final int styleVersion;

        public DbInfo(String dbPath, int dbVersion, int dbStyleVersion) {
            path = dbPath;
            version = dbVersion;
            styleVersion = dbStyleVersion;
        }

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "DB filePath:%s\nVersion:%d\n Style Version:%d",
                    path, version, styleVersion);
        }
    }

    class DebugConfig {
        public final String customSite;
        public final String customDbPath;

        public DebugConfig(String site, String dbPath) {
            customSite = site != null? site : "";
            customDbPath = dbPath != null? dbPath : "";
        }

        @NonNull
        @Override
        public String toString() {
            return String.format("Custom site: %s\nCustom Db Path: %s", customSite, customDbPath);
        }
    }

    /**
     * Get the IconData with specific Model name
     * @param model Product Model name
     * @return IconData for this Model
     */
    IconData get(String model);

    /**
     * Get file path of the icon, and cache name
     * @param model Product Model name
     * @return IconPath of this Model
     */
    IconPath getPath(String model);

    /**
     * Get the color code string of specify style
     * @param style Style name, light | dark | androidtv
     * @return the color code
     */
    String getStyleColorString(String style);

    /**
     * Set the style to provide with specific set color
     * @param style Style name, light | dark | androidtv
     * @return true if successfully set
     */
    boolean setColorStyle(String style);

    /**
     * Get current style color code
     * @return the color code
     */
    String getCurrentStyleColor();

    /**
     * Set the icon db to fetch new version from China server
     *
     */
    void setChinaRegion(boolean inChina);

    /**
     * Add data change callback and attach to an owner which implements {@link androidx.lifecycle.LifecycleOwner},
     * the callback will be automatically remove when owner is destroyed.
     *
     * @param owner to bind callback, implements {@link androidx.lifecycle.LifecycleOwner}
     * @param callback to be called when data is changed
     */
    void addCallback(LifecycleOwner owner, DataChangeCallback callback);

    /**
     * Add data change callback and you need to remove it yourself.
     *
     * @param callback to be called when data is changed
     */
    void addCallback(DataChangeCallback callback);

    /**
     * Remove data change callback
     *
     * @param callback to be removed
     */
    void removeCallback(DataChangeCallback callback);

    /**
     * Delete downloaded .db files and svg cache, recover to base version.
     *
     */
    void deleteNASIconFolder();

    int CHECK_DATABASE_VERSION  = 0x00000001;
    int CHECK_STYLE_VERSION     = 0x00000002;

    /**
     * Check update from Internet, If new database match your request, it will download it and
     * change icon get result immediately.
     *
     * @param check check type, can be {@code CHECK_DATABASE_VERSION} |
     *                               {@code CHECK_STYLE_VERSION}
     */
    void checkUpdate(int check);

    /**
     * Use in debug mode, to show debug information about Device Icon.
     *
     * @return DebugConfig related to Device Icon.
     */
    DebugConfig getDebugConfig();

    /**
     * Use in debug mode, to show current used db information.
     *
     * @return DbInfo of current used db.
     */
    DbInfo getDbInfo();
}
