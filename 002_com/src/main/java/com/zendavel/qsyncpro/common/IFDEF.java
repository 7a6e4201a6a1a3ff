/*
 * Holds feature switches read across the app as constants. Most are literal true or false values.
 * Two take their value from elsewhere: SystemConfig.SYSTEM_DEBUG_MODE and a string resource.
 */
package com.zendavel.qsyncpro.common;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;

public interface IFDEF
{
    boolean ENABLE_MULTIPART_UPLOAD = false;
    boolean ENABLE_SHOW_CASE = true;
    boolean ENABLE_FOLDER_STATUS_OK_UNTIL_TASK_COMPLETE = false;
    boolean ENABLE_SINGLE_LOGIN_NAS = true;
    boolean ENABLE_CAYIN_VIDEO_TRANSCODE = true;
    boolean ENABLE_CHECK_APP_UPDATE = true;
    boolean ENABLE_MIGRATE_NAS = false;
    boolean ENABLE_SMART_DELETE = true;
    boolean ENABLE_EXEC_FULL_SCAN_WHEN_INSERT_DIFF_SDCARD = true;
    boolean ENABLE_SEND_EVENT_ON_BAD_FILE_OBSERVER = true;
    boolean ENABLE_HBS_CHECK = true;
    boolean ENABLE_SELECTED_SYNC_FOLDER = false;
    boolean ENABLE_GET_METADATA_WHEN_TRANSFER_LIMIT = true;
    boolean ENABLE_AIRPLAY_DLNA = false;
    boolean ENABLE_OVERVIEW_NAS_PROFILE_MODIFY = false;
    boolean ENABLE_FORCE_REMEMBER_LOGIN_PASSWD = true;
    boolean ENABLE_RESCAN_FOLDERSYNC = false;
    boolean ENABLE_STREAM_TO = false;
    boolean ENABLE_RESCAN_EACH_FOLDER_PAIR = true;
    boolean ENABLE_FOLDER_SYNC_SELECT_SUB_FOLDER = true;
    boolean ENABLE_CGI_SUPPORT_SUB_FOLDER = true;
    boolean ENABLE_TUTK_POWER_SAVE = true;
    boolean ENABLE_SUPPORT_SINGLE_LOGIN_QID = true;

    /**
     * Follows the debug mode setting, so the initial setup menu option appears only in debug mode.
     */
    boolean SHOW_INITIAL_SETUP_MENU_OPTION = SystemConfig.SYSTEM_DEBUG_MODE;

    boolean ENABLE_SET_PARENT_FOLDER_ENABLE_OFFLINE = false;
    boolean ENABLE_SET_PARENT_FOLDER_DISABLE_OFFLINE = false;
    boolean ENABLE_FOLDERSYNC_FRAGMENT_ITEM_SHOW_SUB_ICON = false;

    /**
     * Boolean.valueOf is true only when the resource text is "true" in any letter case; any other
     * text gives false. It is read when the interface is initialized, so
     * QsyncApplication.mAppContext must already be set before this field is first used.
     */
    boolean ENABLE_MANAGE_EXTERNAL_STORAGE = Boolean.valueOf(QsyncApplication.mAppContext.getString(R.string.MANAGE_EXTERNAL_STORAGE));

    boolean SAF_CHOOSE_SD_ROOT = true;

    boolean ENABLE_EDIT_NAS = true;

    boolean OFFLINE_BROWSING_SINGLE_LAYER = true;

    boolean ENABLE_SYNC_METHOD = true;
    boolean ENABLE_SMART_DELETE_CENTER_UI = true;
    boolean ENABLE_TEAMFOLDER_CAN_SET_AS_SUB_FOLDER = true;
    boolean ENABLE_GET_QSYNC_LOG_WITH_MULTIPLE_SHARE_FOLDER = true;
    /**
     * While this is false, showBatteryOptimizeDialog returns true at once and never checks or
     * asks.
     */
    boolean ENABLE_WHITE_LIST_OF_BATTERY_OPTIMIZE = false;
    boolean ENABLE_SYNC_FAB = false;

    boolean ENABLE_AUTO_PHOTO_UPLOAD = false;

    interface DEBUG_ONLY
    {
        /**
         * The trailing && false makes this false even in debug mode.
         */
        boolean ENABLE_AUTOSYNC_DEBUG_OPTION = SystemConfig.SYSTEM_DEBUG_MODE && false;
    }

}
