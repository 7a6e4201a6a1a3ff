package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_MonitorFolderServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OpeninServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

/**
 * Keeps server profiles either in the database or in shared preferences, as chosen by
 * usingDatabase. Public methods are synchronized, so reads and writes through one instance do not
 * interleave.
 */
public class QBW_ServerController implements ShareServerProfileCallback {
    private Context context;
    private String databaseName;
    private int databaseVersion;

    /**
     * 是否使用DB取代shared preference.
     */
    private boolean usingDatabase;

    /**
     * The monitor-folder server exists only in database mode. In shared-preference mode this is
     * always null.
     */
    public synchronized QCL_Server getMonitorFolderAutoUploadServer() {
        if (usingDatabase) {
            return getMonitorFolderAutoUploadServerFromDB();
        } else {
            return null;
        }
    }

    /**
     * Reads only the first row of the monitor-folder table and resolves its ID with getServer. A
     * null cursor, an empty table or an exception all give null. The cursor is closed before the
     * manager.
     */
    private QCL_Server getMonitorFolderAutoUploadServerFromDB() {
        QCL_MonitorFolderServerDatabaseManager managaer = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor c = managaer.query();
        QCL_Server tempInfo = null;
        String serverid= "";

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    serverid = c.getString(c.getColumnIndex("MonitorFolderServerID"));
                    tempInfo = getServer(serverid);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }
        managaer.close();
        return tempInfo;
    }

    public synchronized QCL_Server getOpenInUploadServer() {
        if (usingDatabase) {
            return getOpenInUploadServerFromDB();
        } else {
            return getOpenInUploadServerFromXML();
        }
    }

    /**
     * Same pattern as the monitor-folder lookup, reading the OpeninServerID column.
     */
    private QCL_Server getOpenInUploadServerFromDB() {
        QCL_OpeninServerDatabaseManager managaer = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor c = managaer.query();
        QCL_Server tempInfo = null;
        String serverid= "";

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    serverid = c.getString(c.getColumnIndex("OpeninServerID"));
                    tempInfo = getServer(serverid);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }
        managaer.close();
        return tempInfo;
    }

    /**
     * An empty stored ID means no open-in server is set. The returned server is marked as the
     * open-in server so callers see the same flag as in database mode.
     */
    private QCL_Server getOpenInUploadServerFromXML() {
        String serverid = getOpenInUploadServerIdFromXML();
        QCL_Server thisServer = null;
        if (!serverid.equals("")) {
            thisServer = getServerFromXML(serverid);
            if (thisServer != null) {
                thisServer.setOpeninServer(true);
            }
        }

        return thisServer;
    }

    /**
     * Updates without moving the server to the top of the order. In shared-preference mode nothing
     * is written and the result is false, but the shared info is still synced.
     */
    public synchronized boolean updateServerNoChangeOrderToDB(String uniqueID, QCL_Server server) {
        boolean result = false;
        if (usingDatabase) {
            result = updateServerToDB(uniqueID, server, false);
        }
        syncSharedServerInfo();
        return result;
    }

    /**
     * 更新server的資料, 並將server放到最新的主機.
     *
     * @param uniqueID server ID.
     * @param server QCL_Server object
     * @return 是否更新成功.
     */
    public synchronized boolean updateServer(String uniqueID, QCL_Server server) {
        boolean result = false;
        if (usingDatabase) {
            result = updateServerToDB(uniqueID, server, true);
        } else {
            result = updateServerToXML(uniqueID, server);
        }
        // Sync runs whether or not the update succeeded.
        syncSharedServerInfo();
        return result;
    }

    /**
     * Rewrites every column of an existing row from the server object. Returns false without
     * writing when the ID is null or empty, when the server is null, or when no row has that
     * unique ID. Any exception, for example from a non-numeric port string, is logged and turns
     * the result into false.
     */
    private boolean updateServerToDB(String uniqueID, QCL_Server server, boolean updateOrder) {
        if (uniqueID == null || uniqueID.equals("") || server == null) {
            return false;
        }

        QCL_Server oldServer = getServerByUniqueID(uniqueID);
        if (oldServer == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();

            // Put qsync_ver only when it is present. Leaving the key out of the values keeps the
            // stored version, while an empty value would blank it.
            String qsyncVer = server.getQsyncVersion();
            if (qsyncVer != null && !qsyncVer.isEmpty()){
                values.put("qsync_ver", qsyncVer);
            }

            values.put("name", server.getName());
            values.put("hostip", server.getHost());
            values.put("internetip", server.getExternalIP());
            values.put("localip", server.getLocalIPstring());
            values.put("mycloudnas", server.getMycloudnas());
            values.put("ddns", server.getDdnsListString());
            values.put("login_id", server.getUsername());

            String password = server.getPassword();

            // Only the literal "1" keeps the password, stored in encoded form. Any other flag
            // value stores an empty password.
            if (server.getDoRememberPassword().equals("1")) {
                values.put("login_password", QCL_DatabaseUtil.passwordEncode(password, getSecurityVersion()));
            } else {
                values.put("login_password", "");
            }

            values.put("remember_password", server.getDoRememberPassword().equals("1"));
            values.put("ssl_login", server.getSSL().equals("1"));
            // Port strings must parse as integers. An empty or non-numeric value aborts the whole
            // update before anything is written.
            values.put("port", Integer.parseInt(server.getPort()));
            values.put("system_port", Integer.parseInt(server.getSystemPort()));
            values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
            values.put("web_port", Integer.parseInt(server.getWebPort()));
            values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
            values.put("webdav_port", server.getWebDavPort());
            values.put("login_refresh", server.getLoginRefresh());
            values.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
            values.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
            values.put("nas_uid", server.getNASUid());
            values.put("fw_version", server.getFWversion());
            values.put("fw_number", server.getFirmwareNumber());
            values.put("fw_build", server.getFirmwareBuild());
            values.put("mac0", server.getMAC0());
            values.put("mac_list",ConverMacListToString(server.getMacList()));
            values.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
            values.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
            values.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
            values.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
            values.put("last_connect_address", server.getLastConnectAddr());
            values.put("last_connect_port", server.getLastConnectPort());
            values.put("already_try_address_list", server.getAlreadyTryListString());
            values.put("connect_list", server.getConnectListString());
            values.put("last_connect_type", String.valueOf(server.getLastConnectType()));
            values.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1" : "0");
            values.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
            values.put("use_auto_port", server.isUseAutoPort());
            values.put("user_input_internal_port", server.getUserInputInternalPort());
            values.put("user_input_external_port", server.getUserInputExternalPort());
            values.put("user_input_port_mode", server.getHostUseInputPortMode());
            values.put("model_name", server.getModelName());
            values.put("internal_model_name", server.getInternalModelName());
            values.put("display_model_name", server.getDisplayModelName());
            values.put("is_qgenie", server.isQGenie());
            values.put("is_guest_login", server.isGuestLogin());
            values.put("unknown_domainip", server.isUnknownDomainIP());
            values.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
            values.put("user_home", server.isUserHome());
            values.put("qsync", server.isEnableAutoUpload());
            values.put("qsync_folder", server.isQsyncFolderEnable());
            values.put("ssl_certificate_stored", server.isSslCertificatePass());
            values.put("pair_id", server.getPairID());
            values.put("pair_status", server.getPairStatus());
            values.put("unpair_status", server.getUnpairStatus());
            values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
            values.put("qtoken", server.getQtoken());
            values.put("group_uid", server.getGroupUID());
            values.put("tv_remote_devices", server.isTVRemoteServer());
            values.put("is_openin_nas", server.isOpeninServer());
            values.put("openin_upload_path", server.getOpeninUploadPath());
            values.put("has_ssl_login_pass", server.isHasSSLLoginPass());
            values.put("NasUserUid", server.getNasUserId());
            values.put("is_newserver",server.isNewServer());
            values.put("is_support_sleep_mode",server.isSupportSleepMode());
            values.put("is_check_file_system_not_show_again",server.isCheckFileSystemRemind());
            values.put("is_monitorfolder_nas", server.isMonitorFolderServer());
            values.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
            values.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
            values.put("photo_auto_upload_displaypath",server.getPhotoAutoUploadDisplayPath());
            values.put("openin_upload_displaypath",server.getOpeninUploadDisplayPath());
            values.put("cloud_qid", server.getQid());
            values.put("cloud_device_id",server.getDeviceId());
            values.put("cloud_device_type", server.getCloudDeviceBelongType());
            values.put("func_bit", Long.valueOf(server.getFunctionBit()));
            values.put("cuid", server.getCuid());
            values.put("recycle", server.isRecycle());
            values.put("metadata", server.getBytesFromMetaData());
            values.put("try_default_port", server.getTryDefaultPort());

            values.put("is_qts_hero_server", server.isQtsHeroServer());
            values.put("host_type", Long.valueOf(server.getHostType()));

            // The server-list row is written first. A failure in any later step still returns
            // false, but this write is not undone.
            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(this.context, databaseName, null, this.databaseVersion);
            manager.update(values, uniqueID, updateOrder);
            manager.close();

            // Only the Qsync package mirrors the same values into the monitor-server table,
            // matched by unique ID, NAS uid and NAS user ID.
            String packageName = QCL_HelperUtil.getVlinkAppPackageName(context);
            if(packageName.equalsIgnoreCase("com.zendavel.qsync")){
                QCL_MonitorServerDatabaseManager monitorServerdbManager = new QCL_MonitorServerDatabaseManager(this.context, databaseName, null, this.databaseVersion);
                monitorServerdbManager.update(values, server.getUniqueID(), server.getNASUid(), server.getNasUserId());
                monitorServerdbManager.close();
            }

            // These flags only point the upload-server tables at this ID. A false flag leaves any
            // earlier pointer untouched.
            if (server.isEnableAutoUpload()) {
                if (server.isQGenie()) {
                    setQGenieAutoUploadServerByServerIDToDB(uniqueID);
                } else {
                    setQsyncServerByServerIDToDB(uniqueID);
                }
            }
            if (server.isOpeninServer()) {
                setOpenInUploadServerByServerIDToDB(uniqueID);
            }
            if (server.isMonitorFolderServer()) {
                setMonitorFolderUploadServerByServerID(uniqueID);
            }

            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * Copy-style update keyed on group UID. Unlike the plain update, it does not first check that
     * the unique ID exists, writes group_uid as the given ID and time_used from the server, and
     * never moves the entry in the ordering. It returns true even when no row matched, and false
     * only on an exception.
     */
    private boolean updateCopyServerToDB(String uniqueID, QCL_Server server) {
        if (uniqueID == null || uniqueID.equals("") || server == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("name", server.getName());
            values.put("hostip", server.getHost());
            values.put("internetip", server.getExternalIP());
            values.put("localip", server.getLocalIPstring());
            values.put("mycloudnas", server.getMycloudnas());
            values.put("ddns", server.getDdnsListString());
            values.put("login_id", server.getUsername());

            String password = server.getPassword();
            if (server.getDoRememberPassword().equals("1")) {
                values.put("login_password", QCL_DatabaseUtil.passwordEncode(password, getSecurityVersion()));
            } else {
                values.put("login_password", "");
            }

            values.put("remember_password", server.getDoRememberPassword().equals("1"));
            values.put("ssl_login", server.getSSL().equals("1"));
            values.put("port", Integer.parseInt(server.getPort()));
            values.put("system_port", Integer.parseInt(server.getSystemPort()));
            values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
            values.put("web_port", Integer.parseInt(server.getWebPort()));
            values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
            values.put("webdav_port", server.getWebDavPort());
            values.put("login_refresh", server.getLoginRefresh());
            values.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
            values.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
            values.put("nas_uid", server.getNASUid());
            values.put("fw_version", server.getFWversion());
            values.put("fw_number", server.getFirmwareNumber());
            values.put("fw_build", server.getFirmwareBuild());
            values.put("mac0", server.getMAC0());
            values.put("mac_list", ConverMacListToString(server.getMacList()));
            values.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
            values.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
            values.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
            values.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
            values.put("last_connect_address", server.getLastConnectAddr());
            values.put("last_connect_port", server.getLastConnectPort());
            values.put("already_try_address_list", server.getAlreadyTryListString());
            values.put("connect_list", server.getConnectListString());
            values.put("last_connect_type", String.valueOf(server.getLastConnectType()));
            values.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1" : "0");
            values.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
            values.put("use_auto_port", server.isUseAutoPort());
            values.put("user_input_internal_port", server.getUserInputInternalPort());
            values.put("user_input_external_port", server.getUserInputExternalPort());
            values.put("user_input_port_mode", server.getHostUseInputPortMode());
            values.put("model_name", server.getModelName());
            values.put("internal_model_name", server.getInternalModelName());
            values.put("display_model_name", server.getDisplayModelName());
            values.put("is_qgenie", server.isQGenie());
            values.put("is_guest_login", server.isGuestLogin());
            values.put("unknown_domainip", server.isUnknownDomainIP());
            values.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
            values.put("user_home", server.isUserHome());
            values.put("qsync", server.isEnableAutoUpload());
            values.put("qsync_folder", server.isQsyncFolderEnable());
            values.put("ssl_certificate_stored", server.isSslCertificatePass());
            values.put("pair_status", server.getPairStatus());
            values.put("unpair_status", server.getUnpairStatus());
            values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
            values.put("pair_id", server.getPairID());
            values.put("qtoken", server.getQtoken());
            values.put("group_uid", uniqueID);
            values.put("time_used", server.getModifiedTime());
            values.put("tv_remote_devices", server.isTVRemoteServer());
            values.put("is_openin_nas", server.isOpeninServer());
            values.put("openin_upload_path", server.getOpeninUploadPath());
            values.put("has_ssl_login_pass", server.isHasSSLLoginPass());
            values.put("NasUserUid", server.getNasUserId());
            values.put("is_newserver", server.isNewServer());
            values.put("is_support_sleep_mode", server.isSupportSleepMode());
            values.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());
            values.put("is_monitorfolder_nas", server.isMonitorFolderServer());
            values.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
            values.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
            values.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
            values.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
            values.put("cloud_qid", server.getQid());
            values.put("cloud_device_id", server.getDeviceId());
            values.put("cloud_device_type", server.getCloudDeviceBelongType());
            values.put("func_bit", Long.valueOf(server.getFunctionBit()));
            values.put("cuid", server.getCuid());
            values.put("recycle", server.isRecycle());
            values.put("metadata", server.getBytesFromMetaData());
            values.put("try_default_port", server.getTryDefaultPort());
            values.put("is_qts_hero_server", server.isQtsHeroServer());
            values.put("host_type", Long.valueOf(server.getHostType()));

            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(this.context, databaseName, null, this.databaseVersion);
            Cursor c = manager.queryByGroupUID(uniqueID);

            QCL_Server tempInfo = null;
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        // The stored row replaces the caller's server, so the auto-upload, open-in
                        // and monitor-folder pointers below follow the stored flags, not the
                        // passed ones.
                        tempInfo = getServerInfo(c);
                        // The stored entry decides the upload server settings below.
                        server = tempInfo;
                        // 檢查一下資料來源若是group uid是沒有的表示是個新手機的資料, 不要暴力覆蓋掉新手機的
                        // 資料, 請使用unique id來確保只有一筆資料是更新的.
                        if (tempInfo.getGroupUID().equals("")) {
                            // 確認一下該server是否存在, 避免group uid被覆蓋, 否則會找不到該server.
                            QCL_Server tmpServer = manager.queryByUniqueId(uniqueID);
                            if (tmpServer != null) {
                                manager.update(values, uniqueID, false);
                            }
                        } else {
                            manager.updateByGroupUID(values, uniqueID, false);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }
            } else {
                // 確認一下該server是否存在, 避免group uid被覆蓋, 否則會找不到該server.
                QCL_Server tmpServer = manager.queryByUniqueId(uniqueID);
                if (tmpServer != null) {
                    manager.update(values, uniqueID, false);
                }
            }
            // If the group query returned a cursor with no rows, nothing was written, but these
            // pointers are still set from the caller's server.
            if (server.isEnableAutoUpload()) {
                if (server.isQGenie()) {
                    setQGenieAutoUploadServerByServerIDToDB(uniqueID);
                } else {
                    setQsyncServerByServerIDToDB(uniqueID);
                }
            }
            if (server.isOpeninServer()) {
                setOpenInUploadServerByServerIDToDB(uniqueID);
            }
            if (server.isMonitorFolderServer()) {
                setMonitorFolderUploadServerByServerID(uniqueID);
            }
            manager.close();

            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * In XML mode, the entry is replaced by deleting it and adding it again under the same ID. It
     * is added again only when the delete succeeded; otherwise nothing is written and false is
     * returned.
     */
    private boolean updateServerToXML(String uniqueID, QCL_Server server) {
        QCL_Server newServer;
        String targetID = uniqueID;
        try {
            newServer = new QCL_Server(server);
            // Any value other than "1" clears the password on the copy before it is stored.
            if (!newServer.getDoRememberPassword().equals("1")) {
                newServer.setPassword("");
            }
            boolean delResult = deleteServer(targetID);
            if (delResult) {
                return newServerById(targetID, newServer);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Writes only the four pair columns and moves the server to the top of the order. Shared info
     * is not synced here. In shared-preference mode the result is always false.
     */
    public synchronized boolean updateServerPairInfo(String uniqueID, QCL_Server server) {
        if (usingDatabase) {
            return updateServerPairInfoToDB(uniqueID, server, true);
        }
        return false;
    }

    private boolean updateServerPairInfoToDB(String uniqueID, QCL_Server server, boolean updateOrder) {
        if (uniqueID == null || uniqueID.equals("") || server == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("pair_id", server.getPairID());
            values.put("pair_status", server.getPairStatus());
            values.put("unpair_status", server.getUnpairStatus());
            values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());

            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(this.context, databaseName, null, this.databaseVersion);
            manager.update(values, uniqueID, updateOrder);
            manager.close();

            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * Writes only mycloudnas and keeps the current order. In shared-preference mode the result is
     * always false.
     */
    public synchronized boolean updateServerMyqnapcloudDDNS(String uniqueID, QCL_Server server) {
        if (usingDatabase) {
            return updateServerMyqnapcloudDDNSToDB(uniqueID, server, false);
        }
        return false;
    }

    /**
     * Same ID and server checks as the full update, so a null server or an empty ID returns false.
     */
    private boolean updateServerMyqnapcloudDDNSToDB(String uniqueID, QCL_Server server, boolean updateOrder) {
        if (uniqueID == null || uniqueID.equals("") || server == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("mycloudnas", server.getMycloudnas());

            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(this.context, databaseName, null, this.databaseVersion);
            manager.update(values, uniqueID, updateOrder);
            manager.close();

            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * In shared-preference mode nothing is stored and the result is always false.
     */
    public synchronized boolean updateServerTryDefaultPort(String uniqueID, boolean tryDefaultPort) {
        if (usingDatabase) {
            return updateServerTryDefaultPortToDB(uniqueID, tryDefaultPort);
        }

        return false;
    }
}
