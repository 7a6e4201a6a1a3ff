package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_FileController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps saved QCL_Server profiles either in the server list database or in the "server.xml" file,
 * depending on usingDatabase. Each server gets a string unique ID, and the auto-upload, Qsync,
 * open-in and monitor-folder selections refer to servers by that ID.
 */
public class QBW_ServerController implements ShareServerProfileCallback {

    /** Whether the controller persists servers in the database (true) or XML (false). */
    private boolean usingDatabase;
    /** The context. */
    private Context context;
    /** The database name. */
    private String databaseName;
    /** The database version. */
    private int databaseVersion;

    /**
     * New copy server to db.
     *
     * @param server the server
     * @return true, if successful
     */
    private boolean newCopyServerToDB(QCL_Server server) {
        if (server == null)
            return false;

        try {
            ContentValues newRow = new ContentValues();
            // A fresh random ID is used here, not server.getUniqueID(). The selection setters at
            // the end receive this same new ID.
            String uniqueID = UUID.randomUUID().toString();

            newRow.put("unique_id", uniqueID);
            newRow.put("pair_id", server.getPairID());
            newRow.put("name", server.getName());
            newRow.put("hostip", server.getHost());
            newRow.put("internetip", server.getExternalIP());
            newRow.put("localip", server.getLocalIPstring());
            newRow.put("mycloudnas", server.getMycloudnas());
            newRow.put("ddns", server.getDdnsListString());
            newRow.put("login_id", server.getUsername());

            String encodePassword =
                    QCL_DatabaseUtil.passwordEncode(server.getPassword(), getSecurityVersion());

            newRow.put("login_password", encodePassword);

            // Only the exact string "1" maps to true. A null from the getter throws, and the outer
            // catch returns false.
            newRow.put("remember_password",
                    server.getDoRememberPassword().equals("1"));
            newRow.put("ssl_login", server.getSSL().equals("1"));
            // Integer.parseInt throws on an empty or non-numeric port string. The outer catch
            // turns that into false, and because the insert comes later, nothing is written.
            newRow.put("port", Integer.parseInt(server.getPort()));
            newRow.put("system_port",
                    Integer.parseInt(server.getSystemPort()));
            newRow.put("system_ssl_port",
                    Integer.parseInt(server.getSystemSSLPort()));
            newRow.put("web_port",
                    Integer.parseInt(server.getWebPort()));
            newRow.put("web_ssl_port",
                    Integer.parseInt(server.getWebSSLPort()));

            newRow.put("webdav_port", server.getWebDavPort());
            newRow.put("login_refresh", server.getLoginRefresh());
            newRow.put("song_cache_number",
                    String.valueOf(server.getSongCacheNumber()));
            newRow.put("photo_auto_upload_path",
                    server.getPhotoAutoUploadPath());
            newRow.put("nas_uid", server.getNASUid());
            newRow.put("fw_version", server.getFWversion());
            newRow.put("fw_number", server.getFirmwareNumber());
            newRow.put("fw_build", server.getFirmwareBuild());
            newRow.put("mac0", server.getMAC0());
            newRow.put("mac_list",
                    ConverMacListToString(server.getMacList()));
            newRow.put("internal_http_port",
                    String.valueOf(server.getInternalHttpPort()));
            newRow.put("internal_https_port",
                    String.valueOf(server.getInternalHttpsPort()));
            newRow.put("external_http_port",
                    String.valueOf(server.getExternalHttpPort()));
            newRow.put("external_https_port",
                    String.valueOf(server.getExternalHttpsPort()));
            newRow.put("last_connect_address",
                    server.getLastConnectAddr());
            newRow.put("last_connect_port",
                    server.getLastConnectPort());
            newRow.put("already_try_address_list",
                    server.getAlreadyTryListString());
            newRow.put("connect_list", server.getConnectListString());
            newRow.put("last_connect_type",
                    String.valueOf(server.getLastConnectType()));
            newRow.put("remember_login_first_priority",
                    server.isRememberLoginFirstPriority() ? "1" : "0");
            newRow.put("login_first_priority",
                    String.valueOf(server.getLoginFirstPriority()));

            newRow.put("use_auto_port", server.isUseAutoPort());
            newRow.put("user_input_internal_port",
                    server.getUserInputInternalPort());
            newRow.put("user_input_external_port",
                    server.getUserInputExternalPort());
            newRow.put("user_input_port_mode",
                    Integer.valueOf(server.getHostUseInputPortMode()));

            newRow.put("model_name", server.getModelName());
            newRow.put("internal_model_name",
                    server.getInternalModelName());
            newRow.put("display_model_name",
                    server.getDisplayModelName());

            newRow.put("is_qgenie",
                    server.isQGenie());
            newRow.put("is_guest_login", server.isGuestLogin());
            newRow.put("unknown_domainip",
                    server.isUnknownDomainIP());
            newRow.put("system_cmd_process_failed",
                    server.isSystemCmdProcessFailed());
            newRow.put("user_home", server.isUserHome());
            newRow.put("qsync", server.isEnableAutoUpload());
            newRow.put("qsync_folder", server.isQsyncFolderEnable());
            newRow.put("ssl_certificate_stored",
                    server.isSslCertificatePass());
            newRow.put("pair_status", Integer.valueOf(server.getPairStatus()));
            newRow.put("unpair_status", Integer.valueOf(server.getUnpairStatus()));
            newRow.put("need_to_update_pair_at_next_login",
                    server.isNeedToUpdatePairAtNextLogin());

            newRow.put("qtoken", server.getQtoken());

            // The group UID is the duplicate key. A server whose group UID is already stored is
            // not inserted again.
            String uniqueId = server.getGroupUID();
            newRow.put("group_uid", uniqueId);

            newRow.put("tv_remote_devices",
                    server.isTVRemoteServer());
            // The modified time is passed to insert() on its own and is not part of the row.
            String serverModifiedTime = server.getModifiedTime();

            newRow.put("is_openin_nas", server.isOpeninServer());
            newRow.put("openin_upload_path",
                    server.getOpeninUploadPath());

            newRow.put("has_ssl_login_pass",
                    server.isHasSSLLoginPass());
            
            newRow.put("NasUserUid", server.getNasUserId());

            newRow.put("is_newserver", server.isNewServer());
            newRow.put("is_support_sleep_mode", server.isSupportSleepMode());

            newRow.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());
            newRow.put("is_monitorfolder_nas",
                    server.isMonitorFolderServer());
            newRow.put("monitorfolder_upload_path",
                    server.getMonitorFolderUploadPath());
            newRow.put("monitorfolder_upload_displaypath",
                    server.getMonitorFolderUploadDisplayPath());
            newRow.put("photo_auto_upload_displaypath",
                    server.getPhotoAutoUploadDisplayPath());
            newRow.put("openin_upload_displaypath",
                    server.getOpeninUploadDisplayPath());
            newRow.put("cloud_qid", server.getQid());
            newRow.put("cloud_device_id", server.getDeviceId());
            newRow.put("cloud_device_type",
                    Integer.valueOf(server.getCloudDeviceBelongType()));
            newRow.put("func_bit", Long.valueOf(server.getFunctionBit()));
            newRow.put("cuid", server.getCuid());
            newRow.put("recycle", server.isRecycle());
            newRow.put("metadata",
                    server.getBytesFromMetaData());
            newRow.put("try_default_port",
                    server.getTryDefaultPort());
            newRow.put("is_qts_hero_server",
                    server.isQtsHeroServer());
            newRow.put("host_type", Long.valueOf(server.getHostType()));

            // new server to database
            QCL_ServerListDatabaseManager manager =
                    new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);

            // find a duplicate by group UID
            Cursor duplicateResult = manager.queryByGroupUID(uniqueId);
            // duplicate flag
            boolean hasDuplicate = false;
            // A null cursor counts as no duplicate, and the row is inserted.
            if (duplicateResult != null) {
                try {
                    if (duplicateResult.moveToFirst()) {
                        String uniqueIdOfDuplicate =
                                getServerInfo(duplicateResult).getGroupUID();

                        // The group UID is read back from the first match and compared again. If
                        // that read throws, the inner catch logs it and the server is treated as
                        // new.
                        if (uniqueIdOfDuplicate.equals(uniqueId)) {
                            // we already have this server
                            hasDuplicate = true;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    // Closed in finally so the cursor is released on every path, including the
                    // duplicate early return.
                    duplicateResult.close();
                }

                // the server already exists, do not insert it again
                if (hasDuplicate == true) {
                    // The manager has to be closed here too, because this return skips the close
                    // after insert.
                    manager.close();
                    return false;
                }
            }

            manager.insert(newRow, serverModifiedTime);

            manager.close();

            // The selection setters run only after the insert, and they use the ID just written. A
            // QGenie server becomes the QGenie auto-upload target; any other server becomes the
            // Qsync target.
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
        }

        return false;
    }

    /**
     * New server to xml.
     *
     * @param server the server
     * @return true, if successful
     */
    private boolean newServerToXML(QCL_Server server) {
        try {
            String fileName = "server.xml";
            String xmlStr = QCL_FileController.read(context, fileName);
            // Empty content means there is no server list yet. createServer then writes a new
            // document holding only this server.
            if (xmlStr.length() > 0) {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xmlStr));
                Document doc = db.parse(inputSource);
                Element serverlist = doc.getDocumentElement();
                UUID uniqueID = UUID.randomUUID();
                Element qnapServer = getServerNodeInfo(doc, server, uniqueID.toString());

                serverlist.appendChild(qnapServer);
                xmlStr = QCL_FileController.xmltoStr(doc);
                // When auto upload is on, the returned value is the auto-upload setter's result
                // instead of the file write's result. The TV remote and open-in results are never
                // part of it.
                boolean success = QCL_FileController.write(context, fileName, xmlStr);
                if (server.isEnableAutoUpload()) {
                    if (server.isQGenie()) {
                        success = setQGenieAutoUploadServerByServerIDToXML(uniqueID.toString());
                    } else {
                        success = setQsyncServerByServerIDToXML(uniqueID.toString());
                    }
                }

                if (server.isTVRemoteByAuto()) {
                    setTVRemoteServerByServerIDToXML(uniqueID.toString());
                }

                if (server.isOpeninServer()) {
                    setOpenInUploadServerByServerIDToXML(uniqueID.toString());
                }

                return success;
            } else {
                return createServer(server);
            }
        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        } catch (SAXException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Creates the server.
     *
     * @param server the server
     * @return true, if successful
     */
    private boolean createServer(QCL_Server server) {
        // Replaces the whole "server.xml" with a "ServerList" root holding this single server
        // node, under a new random ID.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element serverlist = doc.createElement("ServerList");
            doc.appendChild(serverlist);

            UUID uniqueID = UUID.randomUUID();
            Element qnapServer = getServerNodeInfo(doc, server, uniqueID.toString());

            serverlist.appendChild(qnapServer);
            String xmlStr = QCL_FileController.xmltoStr(doc);
            String fileName = "server.xml";
            boolean success = QCL_FileController.write(context, fileName, xmlStr);
            if (server.isEnableAutoUpload()) {
                if (server.isQGenie()) {
                    success = setQGenieAutoUploadServerByServerIDToXML(uniqueID.toString());
                } else {
                    success = setQsyncServerByServerIDToXML(uniqueID.toString());
                }
            }

            if (server.isTVRemoteByAuto()) {
                setTVRemoteServerByServerIDToXML(uniqueID.toString());
            }

            if (server.isOpeninServer()) {
                setOpenInUploadServerByServerIDToXML(uniqueID.toString());
            }

            return success;

        } catch (ParserConfigurationException e) {
            return false;
        }
    }

    /**
     * New server by id.
     *
     * @param serverID the server id
     * @param server the server
     * @return true, if successful
     */
    public synchronized boolean newServerById(String serverID, QCL_Server server) {
        // Synchronized because the call reads, appends to and rewrites "server.xml". Concurrent
        // callers could otherwise each write back a list missing the other's node. serverID is
        // only checked for null or empty; the stored node takes its ID from server.getUniqueID().
        if (serverID == null || serverID.equals("") || server == null) {
            return false;
        } else {
            // update modified time to latest
            server.updateModifiedTime();
            return newServerById(server);
        }
    }

    /**
     * New server by id.
     *
     * @param serverID the server id
     * @param server the server
     * @param needUpdateModifyTime the need update modify time
     * @return true, if successful
     */
    private boolean newServerById(String serverID, QCL_Server server, boolean needUpdateModifyTime) {

        // Same checks as the public overload, but the caller chooses whether the modified time is
        // refreshed.
        if (serverID == null || serverID.equals("") || server == null) {
            return false;
        } else {
            if (needUpdateModifyTime)
                server.updateModifiedTime();
            return newServerById(server);
        }

    }

    /**
     * New server by id.
     *
     * @param server the server
     * @return true, if successful
     */
    private boolean newServerById(QCL_Server server) {
        // Appends a node keyed by the server's own unique ID, so the stored ID matches the one the
        // caller already holds.
        boolean rc;
        try {
            String fileName = "server.xml";
            String xmlStr = QCL_FileController.read(context, fileName);
            if (xmlStr.length() > 0) {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xmlStr));
                Document doc = db.parse(inputSource);
                Element serverList = doc.getDocumentElement();
                Element qnapServer = getServerNodeInfo(doc, server, server.getUniqueID());
                serverList.appendChild(qnapServer);
                xmlStr = QCL_FileController.xmltoStr(doc);

                rc = QCL_FileController.write(context, fileName, xmlStr);
                DebugLog.log("QBW_ServerController - xmlString length: " + xmlStr.length());

                if (server.isEnableAutoUpload()) {
                    if (server.isQGenie()) {
                        setQGenieAutoUploadServerByServerIDToXML(server.getUniqueID());
                    } else {
                        setQsyncServerByServerIDToXML(server.getUniqueID());
                    }
                } else {
                    // With auto upload off, the stored auto-upload server is cleared only if it
                    // currently points at this server. A selection made for another server is
                    // kept.
                    if (server.isQGenie()) {
                        String qGenieUploadServerUniqueID = getQGenieAutoUploadServerIdFromXML();
                        if (qGenieUploadServerUniqueID != null
                                && qGenieUploadServerUniqueID.equals(server.getUniqueID())) {
                            setQGenieAutoUploadServerByServerIDToXML("");
                        }
                    } else {
                        String qsyncUploadServerUniqueID = getQsyncServerIdFromXML();
                        if (qsyncUploadServerUniqueID != null
                                && qsyncUploadServerUniqueID.equals(server.getUniqueID())) {
                            setQsyncServerByServerIDToXML("");
                        }
                    }

                }

                // Same rule for the open-in upload target: it is set when enabled, and cleared
                // only if it belongs to this server.
                if (server.isOpeninServer()) {
                    setOpenInUploadServerByServerIDToXML(server.getUniqueID());
                } else {
                    String oneShareUploadServerUniqueID = getOpenInUploadServerIdFromXML();
                    if (oneShareUploadServerUniqueID != null
                            && oneShareUploadServerUniqueID.equals(server.getUniqueID())) {
                        setOpenInUploadServerByServerIDToXML("");
                    }
                }

                return rc;
            } else {
                // An empty file takes the create path, which builds a fresh root instead of
                // parsing.
                return createServerById(server);
            }
        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        } catch (SAXException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * Creates the server by id.
     *
     * @param server the server
     * @return true, if successful
     */
    private boolean createServerById(QCL_Server server) {
        // Like createServer, but the node keeps server.getUniqueID() instead of a random ID.
        // Existing file content is overwritten.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element serverlist = doc.createElement("ServerList");
            doc.appendChild(serverlist);

            Element qnapServer = getServerNodeInfo(doc, server, server.getUniqueID());

            serverlist.appendChild(qnapServer);
            String xmlStr = QCL_FileController.xmltoStr(doc);
            String fileName = "server.xml";
            boolean success = QCL_FileController.write(context, fileName, xmlStr);
            DebugLog.log("QBW_ServerController - xmlString length: " + xmlStr.length());
            if (server.isEnableAutoUpload()) {
                if (server.isQGenie()) {
                    setQGenieAutoUploadServerByServerIDToXML(server.getUniqueID());
                } else {
                    setQsyncServerByServerIDToXML(server.getUniqueID());
                }
            }

            if (server.isTVRemoteByAuto()) {
                setTVRemoteServerByServerIDToXML(server.getID());
            }

            if (server.isOpeninServer()) {
                setOpenInUploadServerByServerIDToXML(server.getUniqueID());
            }
            return success;
        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Gets the server list data count.
     *
     * @return the server list data count
     */
    public int getServerListDataCount() {
        int listCount = 0;
        // In XML mode the count is the size of the parsed list. A null list gives 0.
        if (usingDatabase) {
            QCL_ServerListDatabaseManager manager =
                    new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);

            listCount = manager.getServerListDataCount();
            manager.close();
        } else {
            ArrayList<QCL_Server> adapterServers = getServerList();
            if (adapterServers != null) {
                listCount = adapterServers.size();
            }
        }

        return listCount;
    }

    /**
     * Gets the server list data count.
     *
     * @param whereClause the where clause
     * @param groupBy the group by
     * @return the server list data count
     */
    public int getServerListDataCount(String whereClause, String groupBy) {
        int listCount = 0;
        if (usingDatabase) {
            QCL_ServerListDatabaseManager manager =
                    new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);

            // whereClause and groupBy apply only in database mode. In XML mode they are ignored
            // and the total server count is returned.
            listCount = manager.getCount(whereClause, groupBy);
            manager.close();
        } else {
            ArrayList<QCL_Server> adapterServers = getServerList();
            if (adapterServers != null) {
                listCount = adapterServers.size();
            }
        }

        return listCount;
    }

}
