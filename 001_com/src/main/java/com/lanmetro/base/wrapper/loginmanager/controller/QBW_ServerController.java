/*
 * Keeps the saved server entries and the chosen server for each role (auto login, qsync and QGenie
 * auto upload, open-in upload, monitor-folder upload, TV remote), storing them either in SQLite
 * through the QCL database managers or in small XML files. The constructor picks the back end from
 * the app package name, and most public methods test usingDatabase and forward to a FromDB/ToDB or
 * FromXML/ToXML twin. init() compares stored schema versions with fixed numbers and runs upgrade
 * or downgrade steps. The class also feeds the shared server profile controller:
 * syncSharedServerInfo pushes the list out, while updateAppServerInfo, newAppServerInfo and
 * deleteAppServerInfo apply incoming profiles.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.zendavel.shareserverinfo.controller.ShareServerProfileController;
import com.lanmetro.common.library.database.QCL_MonitorFolderServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OpeninServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_FileController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.database.QCL_AutoLoginServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_AutoUploadMonitorFolderSelectDatabase;
import com.lanmetro.common.library.database.QCL_AutoUploadMonitorFolderSelectDatabaseManager;
import com.lanmetro.common.library.database.QCL_DownloadDatabase;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabase;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabaseManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabase;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabase;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabase;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabase;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_QMailCacheDatabase;
import com.lanmetro.common.library.database.QCL_QMailCacheDatabaseManager;
import com.lanmetro.common.library.database.QCL_QgenieServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabase;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncLogDatabase;
import com.lanmetro.common.library.database.QCL_QsyncLogDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncTransferDatabase;
import com.lanmetro.common.library.database.QCL_QsyncTransferDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabase;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabase;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.database.QCL_TextSearchHistoryDatabase;
import com.lanmetro.common.library.database.QCL_TextSearchHistoryDatabaseManager;
import com.lanmetro.common.library.database.QCL_UploadDatabase;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_MD5;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.zendavel.shareserverinfo.ProcessListenerInterface;
import com.zendavel.shareserverinfo.ServerInfo;
import com.zendavel.shareserverinfo.controller.ShareServerProfileConfiguration;
import de.greenrobot.event.EventBus;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.UUID;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Public synchronized methods lock only this instance, and the private helpers they call run with
 * that lock already held. Separate controller instances working on the same files or database do
 * not share a lock.
 */
public class QBW_ServerController implements ShareServerProfileCallback {
    private static final String TAG = "QBW_ServerController - ";
    /**
     * Used for every file read and write, every database manager, the package-name checks, string
     * resources and dialogs. Only getAppName, deleteAppServerInfo and syncSharedServerInfo test it
     * for null.
     */
    private Context context = null;

	/************************************** Server Sharing ***************************************/
	private ShareServerProfileController shareServerProfileCtrl = null;
    /**
     * Relative file names handed to QCL_FileController. Several readers and writers further down
     * spell the same names as string literals (server.xml, gloable.xml, qsync.xml, qgenie.xml,
     * remoteserver.xml, openin.xml), so renaming a file means changing every literal along with
     * these constants.
     */
    private final String SERVER_LIST_PATH = "server.xml";
    private final String GLOABLE_VALUE_PATH = "gloable.xml";
    private final String QSYNC_VALUE_PATH = "qsync.xml";
    private final String QGENIE_VALUE_PATH = "qgenie.xml";
    private final String REMOTESERVER_VALUE_PATH = "remoteserver.xml";
    private final String OPENIN_VALUE_PATH = "openin.xml";
    /**
     * Matches the text that getServerNodeInfo writes into each SongCacheNumber element, which
     * spells the value as a literal rather than reading this constant.
     */
    private static final String DEFAULT_SONG_CACHE_NUMBER = "500";
    /**
     * Chosen once in the constructor. True stores everything through the SQLite managers under
     * databaseName and databaseVersion, and false uses the XML files above. Methods with no XML
     * twin return false, an empty string or null when it is false.
     */
    private boolean usingDatabase = false;
    private String databaseName = "";
    private int databaseVersion = 1;
    /**
     * init() compares stored versions with literals of the same values (1, 23 and 8) rather than
     * with these constants. Raising a version therefore means changing the literal in init() and
     * in the matching upgrade or downgrade method as well.
     */
    private static final int SECURITY_VERSION = 1;
    private static final int DATABASE_VERSION = 23;
    private static final int OFFLINE_FILE_INFO_DATABASE_VERSION = 8;
    /**
     * Codes kept in the static status fields by init(): none when the stored version equals the
     * current one, upgrade when it is lower, and downgrade when it is higher. init() writes the
     * numbers 0, 1 and 2 directly instead of these names.
     */
    public  static final int STATUS_NONE = 0;
    public  static final int STATUS_UPGRADE = 1;
    public  static final int STATUS_DOWNGRADE = 2;

	/**
	 * Static, so every controller in the process sees the same progress. init() sets initing at
	 * its start, and it sets inited and clears initing only when it reaches its end.
	 */
	private static boolean inited = false;
    private static boolean initing = false;
    /**
     * Results of the most recent init() run, one per versioned store, and also static. Only
     * securityStatus can be read from outside, through getStatus().
     */
    private static int globalStatus = STATUS_NONE;
    private static int securityStatus = STATUS_NONE;
    private static int databaseStatus = STATUS_NONE;
    private static int transferStatus = STATUS_NONE;
    private static int serverProfileListStatus = STATUS_NONE;
    private static int monitorServerStatus = STATUS_NONE;
    private static int offlineFileInfoStatus = STATUS_NONE;

    /**
     * Compares the package name reported by QCL_HelperUtil, ignoring case, with a fixed list of
     * app packages. Each match turns on database storage with its own database file name and
     * database version 4, except one package that uses 13. Any other package falls back to XML
     * storage and has its empty files created. The profile sharing controller is then set up with
     * this instance as callback; in the XML branch that happens twice, because initXMLTable does
     * it too.
     */
    public QBW_ServerController(Context context){
        this.context = context;

        // getVlinkAppPackageName is called again for each branch tested. The first whole-name
        // match wins, so "qphoto" and "qphotohd" style names never hit each other's branch.
        if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic")) {
            usingDatabase = true;
            databaseName = "qmusic_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto")){
            usingDatabase = true;
            databaseName = "qhoto_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo")){
            usingDatabase = true;
            databaseName = "qvideo_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphotohd")){
            usingDatabase = true;
            databaseName = "qhotohd_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanager")){
            usingDatabase = true;
            databaseName = "qmanager_universal_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.fujitsu.fujitsumanager")){
            usingDatabase = true;
            databaseName = "fujitsunasmanager_universal_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.mynasapp.genericqmanager")){
            usingDatabase = true;
            databaseName = "nassystemmanager_universal_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanagerhd")){
            usingDatabase = true;
            databaseName = "qmanagerhd_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")){
            usingDatabase = true;
            databaseName = "qsync_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfile")){
            usingDatabase = true;
            databaseName = "qfile_universal_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.fujitsu.nasexplorer")){
            usingDatabase = true;
            databaseName = "fujitsunasexplorer_universal_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.mynasapp.genericqfile")){
            usingDatabase = true;
            databaseName = "nasfileexplorer_universal_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmail")){
            usingDatabase = true;
            databaseName = "qmail_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmedia")){
            usingDatabase = true;
            databaseName = "qmedia_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmediatv")){
            usingDatabase = true;
            databaseName = "qmedia_tv_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.com.qgetpro")){
            usingDatabase = true;
            databaseName = "QG_db";
            databaseVersion = 13;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvrproclient")){
            usingDatabase = true;
            databaseName = "qvr_db";
            databaseVersion = 4;
        }else if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.koicast")){
            usingDatabase = true;
            databaseName = "koicast_db";
            databaseVersion = 4;
        }else{
            usingDatabase = false;
            initXMLTable();
        }
        checkShareServerProfileCtrlInit();
    }

    /**
     * Runs the one-argument constructor first, so the package-based choice, any XML file creation
     * and the sharing setup all happen before usingDatabase, databaseName and databaseVersion are
     * overwritten with the given values. The result is always database mode, whatever the package
     * name.
     */
    public QBW_ServerController(Context context, String databaseName, int databaseVersion){
        this(context);
        usingDatabase = true;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }

    /**
     * Creates each missing file with empty content. Every XML reader below treats a zero-length
     * file as holding no data, and every XML writer treats it as a cue to build a fresh document
     * with its own root element, so an empty file is a valid starting state.
     */
    private void initXMLTable(){
        if(!QCL_FileController.isFileExist(context, SERVER_LIST_PATH)) {
            QCL_FileController.write(context, SERVER_LIST_PATH, "");
        }
        if(!QCL_FileController.isFileExist(context, GLOABLE_VALUE_PATH)) {
            QCL_FileController.write(context, GLOABLE_VALUE_PATH, "");
        }
        if(!QCL_FileController.isFileExist(context, QSYNC_VALUE_PATH)) {
            QCL_FileController.write(context, QSYNC_VALUE_PATH, "");
        }
        if(!QCL_FileController.isFileExist(context, QGENIE_VALUE_PATH)){
            QCL_FileController.write(context, QGENIE_VALUE_PATH, "");
        }
        if(!QCL_FileController.isFileExist(context, REMOTESERVER_VALUE_PATH)){
            QCL_FileController.write(context, REMOTESERVER_VALUE_PATH, "");
        }
        if(!QCL_FileController.isFileExist(context, OPENIN_VALUE_PATH)){
            QCL_FileController.write(context, OPENIN_VALUE_PATH, "");
        }
        checkShareServerProfileCtrlInit();
    }

    private String ConverIPListToString(HashMap<String, String> serverIPList){
        String ret = "";
        Iterator iter = serverIPList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            ret += (String)entry.getValue() + ";" ;
        }
        return ret;
    }

    /**
     * Same format as the map overload, but keeps list order: ["a", "b"] becomes "a;b;".
     * String.split in ConverStringToMacArrayList drops the trailing separator again.
     */
    private String ConverIPListToString(ArrayList<String> serverIPList){
        String ret = "";
        Iterator iter = serverIPList.iterator();
        while (iter.hasNext()) {
            ret += (String)iter.next() + ";" ;
        }
        return ret;
    }

    /**
     * Reverses the ';' joining. An empty string returns an empty list before split is tried.
     * String.split drops trailing empty parts, so "a;b;" gives [a, b], but it keeps a leading
     * empty part: ";a" gives ["", "a"].
     */
    private ArrayList<String> ConverStringToMacArrayList(String ipString) {
        ArrayList<String> serverIPList = new ArrayList<>();

        if (ipString.isEmpty()) {
            return serverIPList;
        }

        String[] ipArray = ipString.split(";");

        for(int i=0 ; i< ipArray.length; i++) {
            serverIPList.add(ipArray[i]);
        }


        // Split yields no elements only when the text is nothing but separators. ";" splits to an
        // empty array, so the list then holds the raw text ";" as its single entry.
        if (serverIPList.size() == 0) {
            serverIPList.add(ipString);
        }
        return serverIPList;
    }

    /**
     * Public twin of the list joiner, used for the mac_list column and the macList element:
     * ["00:11", "22:33"] becomes "00:11;22:33;". A null list throws NullPointerException from
     * iterator(). The database writers call this inside try blocks that catch Exception.
     */
    public String ConverMacListToString(ArrayList<String> macList){
        String ret = "";
        Iterator macListIter = macList.iterator();
        while (macListIter.hasNext()) {
            String strMacAddr = (String) macListIter.next();
            ret +=strMacAddr + ";" ;
        }
        return ret;
    }

    /**
     * Returns the stored entry for a unique ID from the main server list. Returns null when the ID
     * is null, empty or unknown.
     */
    public synchronized QCL_Server getServer(String serverUniqueID){
        if(usingDatabase) {
            return getServerFromDB(serverUniqueID,QCL_ServerListDatabaseManager.class);
        } else {
            return getServerFromXML(serverUniqueID);
        }
    }

    /**
     * Reads the database whatever usingDatabase says. Types 0, 1 and 3 look in the monitor server
     * table, and type 2 looks in the main server list. Any other value returns null without
     * touching the database.
     */
    public synchronized QCL_Server getMonitorServer(String serverUniqueID, int serverType){
        QCL_Server server = null;
        switch(serverType){
            case 0:
            case 1:
            case 3:
                server = getServerFromDB(serverUniqueID,QCL_MonitorServerDatabaseManager.class);
                break;
            case 2:
                server = getServerFromDB(serverUniqueID,QCL_ServerListDatabaseManager.class);
                break;
        }
        return server;
    }

    /**
     * A null or empty ID returns null before any database is opened. The Class argument picks the
     * manager; the monitor manager can be assigned to the server list manager type, so both share
     * query(). Only the first row is read, and it becomes a server only if its stored ID equals
     * the one asked for, so a query that returns some other row yields null.
     */
    private synchronized QCL_Server getServerFromDB(String serverUniqueID,Class databaseManagerClass){
        QCL_Server server = null;
        if(serverUniqueID!=null && !serverUniqueID.equals("")) {
            QCL_ServerListDatabaseManager databaseManager = null;
            if(databaseManagerClass==QCL_ServerListDatabaseManager.class) {
                databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            }else if(databaseManagerClass==QCL_MonitorServerDatabaseManager.class){
                databaseManager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
            }

            Cursor cursor = databaseManager.query(serverUniqueID);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // Tables without a unique_id column identify rows by the integer _id, which is
                    // compared as decimal text, so "7" matches row 7.
                    int uniqueIDColumnIndex = cursor.getColumnIndex("unique_id");
                    String getUniqueID = "";
                    if (uniqueIDColumnIndex != -1) {
                        getUniqueID = cursor.getString(cursor.getColumnIndex("unique_id"));
                    } else {
                        getUniqueID = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    }
                    if (getUniqueID.equals(serverUniqueID)) {
                        server = getServerInfo(cursor);
                    }
                }
            } catch (Exception e) {
                // A failed read is logged and null is returned. The finally block still closes the
                // cursor, and the manager is closed after the try.
                DebugLog.log(e);
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
            databaseManager.close();
        }
        return server;
    }

    /**
     * Parses the whole server.xml on each call. Role flags are not taken from the Server element
     * itself but from the role files: the qsync or QGenie upload ID turns on auto upload, the
     * remote server ID sets the TV remote flag, and the open-in ID sets the open-in flag. The
     * match is returned as a copy made by QCL_Server's copy constructor. A missing file, an empty
     * file, no match or any exception gives null.
     */
    private QCL_Server getServerFromXML(String serverUniqueID){
        QCL_Server QServer = null;
        if(serverUniqueID==null || serverUniqueID.equals("")) return null;
        try {
            String xmlString = QCL_FileController.read(context,SERVER_LIST_PATH);

            QCL_Server QServerTemp = null;
            if(xmlString.length()>0){
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xmlString));
                Document doc = db.parse(is);

                // Each of these reads and parses its own file, so the four IDs are fetched once
                // before the loop rather than for each Server element. getQsyncServerId is the
                // public dispatcher, which reads qsync.xml in XML mode.
                String qSyncUploadServerId = getQsyncServerId();
                String qgenieUploadServerId = getQGenieAutoUploadServerIdFromXML();
                String tvRemoteServerId = getTVRemoteServerIdFromXML();
                String openInUploadServerId = getOpenInUploadServerIdFromXML();

                NodeList nodeList = doc.getElementsByTagName("Server");
                if(nodeList.getLength()>0) {
                    for(int i = 0; i < nodeList.getLength(); i++) {
                        QServerTemp = getServerInfoFromNode(nodeList.item(i));
                        // Entries written without a uniqueID element fall back to their ID
                        // element, so lookups by either kind of identifier succeed.
                        // getServerListFromXML applies the same fallback.
                        if(QServerTemp.getUniqueID().isEmpty()){
                            QServerTemp.setUniqueID(QServerTemp.getID());
                        }
                        if(QServerTemp.getUniqueID().equals(serverUniqueID))
                        {
                            // Auto upload is one flag shared by two roles: the server is marked
                            // when it is either the qsync target or the QGenie target.
                            if((qSyncUploadServerId!=null && QServerTemp.getUniqueID().equals(qSyncUploadServerId)) ||
                                    (qgenieUploadServerId!=null && QServerTemp.getUniqueID().equals(qgenieUploadServerId))) {
                                QServerTemp.setEnableAutoUpload(true);
                            }
                            if(tvRemoteServerId!=null && QServerTemp.getUniqueID().equals(tvRemoteServerId)) {
                                QServerTemp.setTVRemoteServer(true);
                            }
                            if(openInUploadServerId!=null && QServerTemp.getUniqueID().equals(openInUploadServerId)){
                                QServerTemp.setOpeninServer(true);
                            }
                            QServer = new QCL_Server(QServerTemp);
                            break;
                        }
                    }
                }
            }
        }catch(FileNotFoundException e){
            DebugLog.log(e);
        } catch (SAXException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        }catch (Exception e) {
            DebugLog.log(e);
        }
        return QServer;
    }

    /**
     * Only the database keeps a monitor-folder upload server. In XML mode nothing is written and
     * false is returned.
     */
    public synchronized boolean setMonitorFolderUploadServerByServerID(String serverUniqueID) {
        if (usingDatabase) {
            return setMonitorFolderUploadServerByServerIDToDB(serverUniqueID);
        }
        return false;
    }

    /**
     * With a non-empty ID, the old target is released first and then a single row naming the new
     * one is inserted. A failed insert is only logged, so true is still returned. A null or empty
     * ID just clears the role and returns whether clearing succeeded.
     */
    private boolean setMonitorFolderUploadServerByServerIDToDB(String serverUniqueID) {
        boolean ret = true;

        if (serverUniqueID!=null && !serverUniqueID.isEmpty()) {
            try {
                deleteMonitorFolderUploadTableFromDB();
                ContentValues cv = new ContentValues();
                cv.put("MonitorFolderServerID",serverUniqueID);
                QCL_MonitorFolderServerDatabaseManager databaseManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.insert(cv);
                databaseManager.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }else {
            ret = deleteMonitorFolderUploadTableFromDB();
        }

        return ret;
    }

    /**
     * Reads the current target before emptying the table, because after deleteAll there is no
     * record of which server held the role. That server's flag is cleared and its row rewritten
     * without changing order. Clearing the flag first matters, because updateServerToDB registers
     * again every role whose flag is still set. Any exception makes the result false.
     */
    private boolean deleteMonitorFolderUploadTableFromDB() {
        boolean ret = true;
        try {
            String strUniqueID = getMonitorFolderUploadServerIdFromDB();
            if(strUniqueID!=null && !strUniqueID.isEmpty()) {
                QCL_Server oldServer =  getServerFromDB(strUniqueID,QCL_ServerListDatabaseManager.class);
                if(oldServer!=null) {
                    oldServer.setMonitorFolderServer(false);
                    updateServerToDB(strUniqueID, oldServer, false);
                }
            }
            QCL_MonitorFolderServerDatabaseManager databaseManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
            databaseManager.deleteAll();
            databaseManager.close();
        } catch (Exception e) {
            DebugLog.log(e);
            ret = false;
        }
        return ret;
    }

    /**
     * Makes the given server the single open-in upload target. An empty or null ID clears the role
     * in either back end.
     */
    public synchronized boolean setOpenInUploadServerByServerID(String serverUniqueID){
        if(usingDatabase) {
            return setOpenInUploadServerByServerIDToDB(serverUniqueID);
        }else{
            return setOpenInUploadServerByServerIDToXML(serverUniqueID);
        }
    }

    /**
     * Same replace-or-clear pattern as the monitor-folder setter. A non-empty ID returns true even
     * when the insert fails and is only logged, while a null or empty ID returns the result of
     * clearing.
     */
    private boolean setOpenInUploadServerByServerIDToDB(String serverUniqueID){
        boolean ret = true;

        if(serverUniqueID!=null && !serverUniqueID.isEmpty()) {
            // add new row
            try{
                // delete old upload server data(should only have one upload server)
                deleteOpenInUploadTableFromDB();
                ContentValues cv = new ContentValues();
                cv.put("OpeninServerID",serverUniqueID);
                QCL_OpeninServerDatabaseManager databaseManager = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.insert(cv);
                databaseManager.close();
            }catch (Exception e){
                DebugLog.log(e);
            }
        }else{
            ret = deleteOpenInUploadTableFromDB();
        }

        return ret;
    }

    /**
     * Reads the current open-in target, clears that server's open-in flag and rewrites its row in
     * place, then empties the table. When this returns normally, neither the flag nor the table
     * still names the old target.
     */
    private boolean deleteOpenInUploadTableFromDB() {
        boolean ret = true;
        try {
            String strUniqueID = getOpenInUploadServerIdFromDB();
            if(strUniqueID!=null && !strUniqueID.isEmpty()) {
                QCL_Server oldServer =  getServerFromDB(strUniqueID,QCL_ServerListDatabaseManager.class);
                if(oldServer!=null) {
                    oldServer.setOpeninServer(false);
                    updateServerToDB(strUniqueID, oldServer, false);
                }
            }
            QCL_OpeninServerDatabaseManager databaseManager = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
            databaseManager.deleteAll();
            databaseManager.close();
        } catch (Exception e) {
            DebugLog.log(e);
            ret = false;
        }
        return ret;
    }

    /**
     * Rewrites openin.xml so it carries one OpenInUploadServer element for the new ID. An existing
     * document keeps its root and its other children; an empty file gets a new openinValue root.
     * Passing an empty ID still writes the element, but with no text inside, which
     * getOpenInUploadServerIdFromXML reads back as no server. Returns the file write result, or
     * false after any exception.
     */
    private boolean setOpenInUploadServerByServerIDToXML(String serverUniqueID){
        try {
            String xmlString = QCL_FileController.read(context, OPENIN_VALUE_PATH);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            org.xml.sax.InputSource is = new org.xml.sax.InputSource();


            if(xmlString.length()>0){
                is = new InputSource();
                is.setCharacterStream(new StringReader(xmlString));
                Document doc = db.parse(is);
                Element rootNode = doc.getDocumentElement();

                NodeList nodeList = doc.getElementsByTagName("OpenInUploadServer");
                if(nodeList.getLength()>0) {
                    for(int i = 0; i < nodeList.getLength(); i++) {
                        nodeList.item(i).getParentNode().removeChild(nodeList.item(i));
                    }
                }

                Element elementGloableValueUpload = doc.createElement("OpenInUploadServer");

                Element element = doc.createElement("OpenInUploadServerID");
                element.appendChild(doc.createTextNode(serverUniqueID));
                elementGloableValueUpload.appendChild(element);

                rootNode.appendChild(elementGloableValueUpload);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: "+xmlString);
                return QCL_FileController.write(context, OPENIN_VALUE_PATH ,xmlString);
            }else{
                Document doc = db.newDocument();
                Element rootElement = doc.createElement("openinValue");
                doc.appendChild(rootElement);
                Element elementUpload = doc.createElement("OpenInUploadServer");

                Element element = doc.createElement("OpenInUploadServerID");
                element.appendChild(doc.createTextNode(serverUniqueID));
                elementUpload.appendChild(element);

                rootElement.appendChild(elementUpload);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: "+xmlString);
                return QCL_FileController.write(context, OPENIN_VALUE_PATH, xmlString);
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Returns the first row's MonitorFolderServerID, or an empty string when the table is empty or
     * the read fails. A NULL stored value comes back as null from getString.
     */
    private String getMonitorFolderUploadServerIdFromDB(){
        String serverUniqueID = "";
        QCL_MonitorFolderServerDatabaseManager databaseManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                serverUniqueID = cursor.getString(
                        cursor.getColumnIndex("MonitorFolderServerID"));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        databaseManager.close();
        return serverUniqueID;
    }

    /**
     * Returns the open-in upload target's unique ID, or an empty string when none is set.
     */
    public synchronized String getOpenInUploadServerId(){
        if (usingDatabase) {
            return getOpenInUploadServerIdFromDB();
        } else {
            return getOpenInUploadServerIdFromXML();
        }
    }

    /**
     * Reads the single open-in row the setters keep. The cursor is closed in finally and the
     * manager after it.
     */
    private String getOpenInUploadServerIdFromDB(){
        String serverUniqueID = "";
        QCL_OpeninServerDatabaseManager databaseManager = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                serverUniqueID = cursor.getString(
                        cursor.getColumnIndex("OpeninServerID"));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        databaseManager.close();
        return serverUniqueID;
    }

    /**
     * Reads openin.xml by its literal name and returns the first non-empty OpenInUploadServerID
     * text found under any OpenInUploadServer element, in document order. An element with no text
     * is skipped, so an entry cleared with an empty ID reads as none. A missing file, a parse
     * error or no match all give an empty string, never null. The full file text is logged.
     */
    private String getOpenInUploadServerIdFromXML() {
        String xmlString = "";
        try {
            xmlString = QCL_FileController.read(context, "openin.xml");
            DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
            if(xmlString.length()>0) {
                // Step 1: create a DocumentBuilderFactory
                DocumentBuilderFactory dbf =
                        DocumentBuilderFactory.newInstance();

                // Step 2: create a DocumentBuilder
                DocumentBuilder db = dbf.newDocumentBuilder();

                // Step 3: parse the input file
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xmlString));
                Document doc = db.parse(is);
                NodeList node = doc.getElementsByTagName("OpenInUploadServer");
                if (node.getLength() > 0) {
                    for (int i = 0; i < node.getLength(); i++) {
                        NodeList mailserverNodeList = node.item(i).getChildNodes();
                        for(int j=0; j<mailserverNodeList.getLength(); j++) {
                            if(mailserverNodeList.item(j).getNodeName().equals("OpenInUploadServerID")) {
                                String serverID = null;
                                if(mailserverNodeList.item(j).getFirstChild()!=null) {
                                    serverID = mailserverNodeList.item(j).getFirstChild().getNodeValue();
                                }
                                if(serverID!=null && serverID.length()>0) {

                                    return serverID;
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e) {
            DebugLog.log(e);
        }

        return "";
    }

    /**
     * Makes the given server the QGenie auto-upload target, in the database or in qgenie.xml.
     */
    public synchronized boolean setQGenieAutoUploadServerByServerID(String serverID){
        if(usingDatabase){
            return setQGenieAutoUploadServerByServerIDToDB(serverID);

        } else {
            return setQGenieAutoUploadServerByServerIDToXML(serverID);
        }
    }
    /**
     * A non-empty ID clears the old target, inserts one row and returns true even when the insert
     * fails and is only logged. Unlike the open-in and auto-login setters, clearing with a null or
     * empty ID always returns false, whatever the delete did.
     */
    private boolean setQGenieAutoUploadServerByServerIDToDB(String serverID){
        QCL_QgenieServerDatabaseManager qgeniemanager;
        if (serverID != null && !serverID.isEmpty()){
            try {
                deleteQGenieAutoUploadTableFromDB();
                ContentValues updateValues = new ContentValues();
                updateValues.put("QgenieServerID", serverID);
                qgeniemanager = new QCL_QgenieServerDatabaseManager(context, databaseName,null,databaseVersion);
                qgeniemanager.insert(updateValues);
                qgeniemanager.close();
            }catch(Exception e){
                DebugLog.log(e);
            }
        } else {
            deleteQGenieAutoUploadTableFromDB();
            return false;
        }
        return true;
    }

    /**
     * Clears the auto-upload flag of the current QGenie target and rewrites its row in place, then
     * empties the table. The qsync role uses the same flag, so a server that holds both roles
     * loses auto upload for both, while the qsync table row stays.
     */
    private boolean deleteQGenieAutoUploadTableFromDB(){
        try {
            String serverID = getQGenieAutoUploadServerIdFromDB();
            if(serverID != null && !serverID.isEmpty()){
                QCL_Server server = getServerFromDB(serverID, QCL_ServerListDatabaseManager.class);
                if(server != null) {
                    server.setEnableAutoUpload(false);
                    updateServerToDB(serverID, server, false);
                }
            }
            QCL_QgenieServerDatabaseManager qgeniemanager;
            qgeniemanager = new QCL_QgenieServerDatabaseManager(context, databaseName,null,databaseVersion);
            qgeniemanager.deleteAll();
            qgeniemanager.close();
            return true;
        }catch(Exception e){
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Same single-element rewrite as the open-in writer, for qgenie.xml, using
     * QGenieAutoUploadServer and QGenieAutoUploadServerID elements and a qgenieValue root for a
     * new file. An empty ID leaves an element without text, which the reader treats as unset.
     */
    private boolean setQGenieAutoUploadServerByServerIDToXML(String serverID){
        boolean isSuccessful = false;
        try {
            String xmlString = QCL_FileController.read(context, "qgenie.xml");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            if (xmlString.length() > 0) {
                is = new InputSource();
                is.setCharacterStream(new StringReader(xmlString));
                org.w3c.dom.Document doc = db.parse(is);
                Element element = doc.getDocumentElement();
                org.w3c.dom.NodeList nodelist = doc.getElementsByTagName("QGenieAutoUploadServer");
                if (nodelist.getLength() > 0) {
                    for (int i = 0; i < nodelist.getLength(); i++) {
                        nodelist.item(i).getParentNode().removeChild(nodelist.item(i));
                    }
                }
                Element serverlistelement = doc.createElement("QGenieAutoUploadServer");
                Element nickNameElement = doc.createElement("QGenieAutoUploadServerID");
                nickNameElement.appendChild(doc.createTextNode(serverID));
                serverlistelement.appendChild(nickNameElement);
                element.appendChild(serverlistelement);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
                isSuccessful = QCL_FileController.write(context, "qgenie.xml", xmlString);
            }else{
                org.w3c.dom.Document doc = db.newDocument();
                Element rootElement = doc.createElement("qgenieValue");
                doc.appendChild(rootElement);
                Element serverlistelement = doc.createElement("QGenieAutoUploadServer");
                Element nickNameElement = doc.createElement("QGenieAutoUploadServerID");
                nickNameElement.appendChild(doc.createTextNode(serverID));
                serverlistelement.appendChild(nickNameElement);
                rootElement.appendChild(serverlistelement);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
                isSuccessful = QCL_FileController.write(context, "qgenie.xml", xmlString);
            }
        }catch(Exception e) {
            DebugLog.log(e);
        }
        return isSuccessful;

    }

    /**
     * Database only. XML storage has no monitor-folder role and always reports an empty string.
     */
    public synchronized String getMonitorFolderAutoUploadServerId(){
        if (usingDatabase) {
            return getMonitorFolderAutoUploadServerIdFromDB();
        } else {
            return "";
        }
    }

    /**
     * Reads the same single row as getMonitorFolderUploadServerIdFromDB. An empty table or a
     * failed read leaves the empty string.
     */
    private String getMonitorFolderAutoUploadServerIdFromDB(){
        String ServerId = "";
        QCL_MonitorFolderServerDatabaseManager monitorFolderServerDatabaseManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = monitorFolderServerDatabaseManager.query();
        if(cursor != null){
            try{
                if(cursor.moveToFirst()){
                    ServerId = cursor.getString(cursor.getColumnIndex("MonitorFolderServerID"));
                }
            }catch(Exception e) {
                DebugLog.log(e);
            } finally{
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        monitorFolderServerDatabaseManager.close();
        return ServerId;
    }

    /**
     * Returns the QGenie auto-upload target's unique ID, or an empty string when none is set.
     */
    public synchronized String getQGenieAutoUploadServerId(){
        if (usingDatabase) {
            return getQGenieAutoUploadServerIdFromDB();
        } else {
            return getQGenieAutoUploadServerIdFromXML();
        }
    }

    /**
     * Returns the first row of the QGenie table, or an empty string. The cursor is closed before
     * the manager.
     */
    private String getQGenieAutoUploadServerIdFromDB(){
        String ServerId = "";
            QCL_QgenieServerDatabaseManager qgenieServerDatabaseManager = new QCL_QgenieServerDatabaseManager(context, databaseName, null, databaseVersion);
            Cursor cursor = qgenieServerDatabaseManager.query();
            if(cursor != null){
                try{
                    if(cursor.moveToFirst()){
                        ServerId = cursor.getString(cursor.getColumnIndex("QgenieServerID"));
                    }
                }catch(Exception e) {
                    DebugLog.log(e);
                } finally{
                    if(cursor != null){
                        cursor.close();
                    }
                }
            }
            qgenieServerDatabaseManager.close();
        return ServerId;
    }

    /**
     * Reads qgenie.xml and returns the first non-empty QGenieAutoUploadServerID under any
     * QGenieAutoUploadServer element. A missing file, a parse error or no value gives an empty
     * string, never null.
     */
    private String getQGenieAutoUploadServerIdFromXML() {
        String xmlString = "";
        try {
            xmlString = QCL_FileController.read(context, "qgenie.xml");
            DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
            if(xmlString.length()>0) {
                // Step 1: create a DocumentBuilderFactory
                DocumentBuilderFactory dbf =
                        DocumentBuilderFactory.newInstance();

                // Step 2: create a DocumentBuilder
                DocumentBuilder db = dbf.newDocumentBuilder();

                // Step 3: parse the input file
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xmlString));
                Document doc = db.parse(is);
                NodeList node = doc.getElementsByTagName("QGenieAutoUploadServer");
                if (node.getLength() > 0) {
                    for (int i = 0; i < node.getLength(); i++) {
                        NodeList mailserverNodeList = node.item(i).getChildNodes();
                        for(int j=0; j<mailserverNodeList.getLength(); j++) {
                            if(mailserverNodeList.item(j).getNodeName().equals("QGenieAutoUploadServerID")) {
                                String serverID = null;
                                if(mailserverNodeList.item(j).getFirstChild()!=null) {
                                    serverID = mailserverNodeList.item(j).getFirstChild().getNodeValue();
                                }
                                if(serverID!=null && serverID.length()>0) {

                                    return serverID;
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e) {
            DebugLog.log(e);
        }
        return "";
    }

    /**
     * Always queries the database, whatever usingDatabase says, and is not synchronized. The first
     * returned row becomes a server only if its unique_id (or its _id text, on tables without that
     * column) equals the argument. updateServerToDB uses this as an existence check before
     * writing.
     */
    public QCL_Server getServerByUniqueID(String cuid) {
        QCL_Server tmpServer = null;
        String serverID = cuid;
        if (serverID == null||serverID.equals(""))
        {
            return tmpServer;
        }
        Cursor cs = null;
        QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName,null,databaseVersion);
        cs = databaseManager.queryByUniqueId(cuid);
        if(cs!=null) {
            try {
                if(cs.moveToFirst()) {
                    String ssid = null;
                    if (cs.getColumnIndex("unique_id") != -1) {
                        ssid = cs.getString(cs.getColumnIndex("unique_id"));
                    }else{
                        ssid = cs.getString(cs.getColumnIndex("_id"));
                    }
                    if(ssid.equals(serverID)) {
                        tmpServer = getServerInfo(cs);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if(cs!=null) {
                    cs.close();
                }
            }
        }
        databaseManager.close();
        return tmpServer;
    }

    /**
     * isShare selects the monitor server table instead of the main list and is also passed to
     * queryByCuid. As in the unique-ID lookup, the first row is accepted only when its cuid (or
     * its _id text, when that column is absent) equals the argument; otherwise the result is null.
     */
    public QCL_Server getServerByCuid(String cuid, boolean isShare) {
        QCL_Server tmpServer = null;
        String serverID = cuid;
        if (serverID == null||serverID.equals(""))
        {
            return tmpServer;
        }
        Cursor cs = null;
        QCL_ServerListDatabaseManager databaseManager;
        if (isShare)
            databaseManager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
        else
            databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        cs = databaseManager.queryByCuid(cuid,isShare);
        if(cs!=null) {
            try {
                if(cs.moveToFirst()) {
                    String ssid = null;
                    if (cs.getColumnIndex("cuid") != -1) {
                        ssid = cs.getString(cs.getColumnIndex("cuid"));
                    }else{
                        ssid = cs.getString(cs.getColumnIndex("_id"));
                    }
                    if(ssid.equals(serverID)) {
                        tmpServer = getServerInfo(cs);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if(cs!=null) {
                    cs.close();
                }
            }
        }
        databaseManager.close();
        return tmpServer;
    }

    /**
     * Not synchronized itself; both paths end in the synchronized getServer. Returns null when no
     * server holds the TV remote role.
     */
    public QCL_Server getTVRemoteServer(){
        if (usingDatabase) {
            return getTVRemoteServerFromDB();
        } else {
            return getTVRemoteServerFromXML();
        }
    }

    /**
     * Several rows may carry the TV remote flag, but only the first ID from the query is used.
     */
    private QCL_Server getTVRemoteServerFromDB(){
        QCL_Server mCurrSelectServer = null;
        ArrayList<String> selectServerList = getTVRemoteServerIdFromDB();
        if (selectServerList.size()>0)
        {
            String ServerID = selectServerList.get(0);
            mCurrSelectServer = getServer(ServerID);
        }
        return mCurrSelectServer;
    }

    /**
     * With no stored ID, this passes an empty string to getServer, which returns null in XML mode.
     */
    private QCL_Server getTVRemoteServerFromXML(){
        String serverID = getTVRemoteServerIdFromXML();
        return getServer(serverID);
    }

    /**
     * Collects the unique_id of every row the manager reports as a TV remote device, in query
     * order. getColumnIndexOrThrow throws when the column is missing, and the catch then returns
     * the list as built so far. The manager is closed in the finally block along with the cursor.
     */
    private ArrayList<String> getTVRemoteServerIdFromDB(){
        Cursor cs = null;
        ArrayList<String> serverList = new ArrayList<String>();
        QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName,null,databaseVersion);
        try {
            cs = databaseManager.queryTVRemoteServer();
            int index = cs.getColumnIndexOrThrow("unique_id");
            if (cs != null) {
                if (cs.moveToFirst()) {
                    int listCount = cs.getCount();
                    if (listCount > 0) {
                        do {
                            serverList.add(cs.getString(index));
                        } while (cs.moveToNext());
                    }
                }
            }
        }catch(Exception e){
            DebugLog.log(e);
        } finally {
            if(cs!=null){
                cs.close();
            }
            databaseManager.close();
        }
        return serverList;
    }

    /**
     * Reads remoteserver.xml and returns the first non-empty QLiveBoxServerID text found under any
     * QLiveBoxServer element, or an empty string.
     */
    private synchronized String getTVRemoteServerIdFromXML() {
        String xmlString = "";
        try {
            xmlString = QCL_FileController.read(context, "remoteserver.xml");
            DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
            if(xmlString.length()>0) {
                // Step 1: create a DocumentBuilderFactory
                DocumentBuilderFactory dbf =
                        DocumentBuilderFactory.newInstance();

                // Step 2: create a DocumentBuilder
                DocumentBuilder db = dbf.newDocumentBuilder();

                // Step 3: parse the input file
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xmlString));
                Document doc = db.parse(is);
                NodeList node = doc.getElementsByTagName("QLiveBoxServer");
                if (node.getLength() > 0) {
                    for (int i = 0; i < node.getLength(); i++) {
                        NodeList mailserverNodeList = node.item(i).getChildNodes();
                        for(int j=0; j<mailserverNodeList.getLength(); j++) {
                            if(mailserverNodeList.item(j).getNodeName().equals("QLiveBoxServerID")) {
                                String serverID = null;
                                if(mailserverNodeList.item(j).getFirstChild()!=null) {
                                    serverID = mailserverNodeList.item(j).getFirstChild().getNodeValue();
                                }
                                if(serverID!=null && serverID.length()>0) {

                                    return serverID;
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e) {
            DebugLog.log(e);
        }
        return "";
    }

    /**
     * Public and XML-only: it writes remoteserver.xml even when usingDatabase is true, because the
     * database marks TV remote servers with a column on each row instead. Like the other role
     * writers, it writes one QLiveBoxServer element, uses a qLiveBoxValue root for a new file, and
     * treats an empty ID as leaving the role unset.
     */
    public synchronized boolean setTVRemoteServerByServerIDToXML(String serverID){
        boolean isSuccessful = false;
        try {
            String xmlString = QCL_FileController.read(context, "remoteserver.xml");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            if (xmlString.length() > 0) {
                is = new InputSource();
                is.setCharacterStream(new StringReader(xmlString));
                org.w3c.dom.Document doc = db.parse(is);
                Element element = doc.getDocumentElement();
                org.w3c.dom.NodeList nodelist = doc.getElementsByTagName("QLiveBoxServer");
                if (nodelist.getLength() > 0) {
                    for (int i = 0; i < nodelist.getLength(); i++) {
                        nodelist.item(i).getParentNode().removeChild(nodelist.item(i));
                    }
                }
                Element serverlistelement = doc.createElement("QLiveBoxServer");
                Element nickNameElement = doc.createElement("QLiveBoxServerID");
                nickNameElement.appendChild(doc.createTextNode(serverID));
                serverlistelement.appendChild(nickNameElement);
                element.appendChild(serverlistelement);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
                isSuccessful = QCL_FileController.write(context, "remoteserver.xml", xmlString);
            }else{
                org.w3c.dom.Document doc = db.newDocument();
                Element rootElement = doc.createElement("qLiveBoxValue");
                doc.appendChild(rootElement);
                Element serverlistelement = doc.createElement("QLiveBoxServer");
                Element nickNameElement = doc.createElement("QLiveBoxServerID");
                nickNameElement.appendChild(doc.createTextNode(serverID));
                serverlistelement.appendChild(nickNameElement);
                rootElement.appendChild(serverlistelement);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
                isSuccessful = QCL_FileController.write(context, "remoteserver.xml", xmlString);
            }
        }catch(Exception e) {
            DebugLog.log(e);
        }
        return isSuccessful;
    }

    /**
     * Reads the list without first pushing it to the shared profile controller.
     */
    public synchronized ArrayList<QCL_Server> getServerList() {
        return getServerList(false);
    }
    /**
     * When isSync is true, the current local list is first pushed out through
     * syncSharedServerInfo, which sends nothing unless the sharing preference is on. The list is
     * then read from the active back end.
     */
    public synchronized ArrayList<QCL_Server> getServerList(boolean isSync)
    {
        if(isSync) {
            syncSharedServerInfo();
        }
        if(usingDatabase){
            return getServerListFromDB();
        }else {
            return getServerListFromXML();
        }
    }

    /**
     * Filters by qid using the looser comparison of QCL_CloudUtil.compareTwoQidInfo.
     */
    public synchronized ArrayList<QCL_Server> getServerList(String qid) {
        return getServerList(qid, false);
    }

    /**
     * Database only. Walks every row, builds a server for each and keeps it when its qid matches:
     * exactMatch uses String.equals, and otherwise compareTwoQidInfo decides. Returns null when
     * the query gives no cursor, and otherwise a list that may be empty. An exception ends the
     * walk but keeps the servers already added.
     */
    public synchronized ArrayList<QCL_Server> getServerList(String qid, boolean exactMatch) {
        Cursor cs;
        ArrayList<QCL_Server> serverList = null;
        QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName,null, databaseVersion);
        cs = databaseManager.query();
        if (cs != null) {
            serverList = new ArrayList<QCL_Server>();
            try {
                if (cs.moveToFirst()) {
                    do {
                        QCL_Server serverInfo = getServerInfo(cs);
                        if(exactMatch){
                            if(serverInfo.getQid().equals(qid)){
                                serverList.add(serverInfo);
                            }
                        }else {
                            if (QCL_CloudUtil.compareTwoQidInfo(context, serverInfo.getQid(), qid)) {
                                serverList.add(serverInfo);
                            }
                        }
                        // The loop advances first and then tests isAfterLast, so the last row is
                        // still processed before the loop exits.
                        cs.moveToNext();
                    } while (!cs.isAfterLast());
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                cs.close();
            }
        }
        databaseManager.close();
        return serverList;
    }
    /**
     * Returns every row as a server in the manager's query order, or an empty list when the query
     * gives no cursor or fails; it never returns null. getLatestServerIDFromDB and
     * getLatestServerUniqueIDFromDB treat the first row of the same query() as the latest server,
     * so they depend on that order.
     */
    private ArrayList<QCL_Server> getServerListFromDB(){
        Cursor cs;
        ArrayList<QCL_Server> serverList = new ArrayList<QCL_Server>();
        QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName,null, databaseVersion);
        cs = databaseManager.query();
        if(cs!=null){
            serverList = new ArrayList<QCL_Server>();
            try{
                if(cs.moveToFirst()){
                    do{
                        serverList.add(getServerInfo(cs));
                        cs.moveToNext();
                    }while(!cs.isAfterLast());
                }
            }catch(Exception e){
                DebugLog.log(e);
            } finally{
                if(cs != null){
                    cs.close();
                }
            }
        }
        databaseManager.close();
        return serverList;
    }

    /**
     * Turns every Server element of server.xml into a copy, in document order. Updates delete an
     * element and append a new one, so a recently updated entry sits at the end. Role flags come
     * from the role files, as in getServerFromXML. A missing file, an empty file or a parse error
     * gives an empty list.
     */
    private ArrayList<QCL_Server> getServerListFromXML() {
        ArrayList<QCL_Server> serverList = new ArrayList<>();
        String xmlString;
        try {
            xmlString = QCL_FileController.read(context, "server.xml");
            if (xmlString.length() > 0) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource inputSource = new InputSource();
                StringReader stringReader = new StringReader(xmlString);
                inputSource.setCharacterStream(stringReader);
                Document doc = builder.parse(inputSource);
                String qsyncServerID = getQsyncServerIdFromXML();
                String qgenieServerID = getQGenieAutoUploadServerIdFromXML();
                String tvRemoteServerID = getTVRemoteServerIdFromXML();
                String openInServerID = getOpenInUploadServerIdFromXML();
                NodeList nodeList = doc.getElementsByTagName("Server");
                if (nodeList.getLength() > 0) {
                    serverList = new ArrayList<>();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        QCL_Server server = getServerInfoFromNode(nodeList.item(i));
                        if (server.getUniqueID().isEmpty()) {
                            server.setUniqueID(server.getID());
                        }
                        if ((qsyncServerID != null && server.getUniqueID().equals(qsyncServerID)) ||
                                server.getUniqueID().equals(qgenieServerID)) {
                            server.setEnableAutoUpload(true);
                        }
                        if (tvRemoteServerID != null && server.getUniqueID().equals(tvRemoteServerID)) {
                            server.setTVRemoteServer(true);
                        }
                        if (openInServerID != null && server.getUniqueID().equals(openInServerID)) {
                            server.setOpeninServer(true);
                        }
                        // Each entry is added as a new QCL_Server built by the copy constructor
                        // from the parsed one.
                        serverList.add(new QCL_Server(server));
                    }
                }
            }
        } catch (SAXException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return serverList;
    }

    /**
     * Counts the saved servers in the active back end. Returns 0 when there are none or the count
     * fails.
     */
    public synchronized int getSeverListCount() {
        int count = 0;
        if (usingDatabase) {
            count = getSeverListCountFromDB();
        } else {
            count = getSeverListCountFromXML();
        }
        return count;
    }

    /**
     * Asks the manager for its row count. Any failure is logged and reported as 0, which looks the
     * same as an empty list.
     */
    private int getSeverListCountFromDB() {
        int count = 0;
        try {
            QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            count = db.getServerListDataCount();
            db.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return count;
    }

    /**
     * Counts Server elements without building servers from them, so entries that
     * getServerInfoFromNode could not parse are still counted.
     */
    private int getSeverListCountFromXML() {
        int count = 0;
        String xmlString;
        try {
            xmlString = QCL_FileController.read(context, "server.xml");
            if (xmlString.length() > 0) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));
                NodeList nodeList = doc.getElementsByTagName("Server");
                count = nodeList.getLength();
            }
        } catch (SAXException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return count;
    }

    /**
     * Looks up the auto-login ID in its table, then loads that server from the main list. Returns
     * null when no ID is stored, when the ID no longer matches a row, or when the read fails.
     */
    private QCL_Server getAutoLoginServerFromDB() {
        QCL_Server server = null;
        QCL_AutoLoginServerDatabaseManager db = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = db.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String value =  cursor.getString(cursor.getColumnIndex("AutoLoginID"));
                    server = getServerFromDB(value, QCL_ServerListDatabaseManager.class);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.close();
        return server;
    }

    /**
     * Reads gloable.xml and, only when that file is empty, the text of server.xml instead, so an
     * AutoLogin element kept in either place is found. The first non-empty AutoLoginID wins. Any
     * exception stops the search with whatever was found, and an empty result makes
     * getServerFromXML return null.
     */
    private QCL_Server getAutoLoginServerFromXML() {
        String nodeName = "";
        String currentNodeName = "";
        String value = "";
        String xmlString;
        try {
            xmlString = QCL_FileController.read(context, "gloable.xml");
            if (xmlString.length() == 0) {
                xmlString = QCL_FileController.read(context, "server.xml");
            }
            if (xmlString.length() > 0) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource inputSource = new InputSource();
                StringReader stringReader = new StringReader(xmlString);
                inputSource.setCharacterStream(stringReader);
                Document doc = builder.parse(inputSource);
                NodeList nodeList = doc.getElementsByTagName("AutoLogin");
                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        NodeList nodeList2 = nodeList.item(i).getChildNodes();
                        for (int j = 0; j < nodeList2.getLength(); j++) {
                            nodeName = nodeList2.item(j).getNodeName();
                            if (nodeName.equals("AutoLoginID")) {
                                value = nodeList2.item(j).getFirstChild().getNodeValue();
                                if (value != null && value.length() > 0) {
                                    currentNodeName = value;
                                    break;
                                }
                            }
                        }
                        if (currentNodeName.length() > 0) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return getServerFromXML(currentNodeName);
    }

    /**
     * Returns the first row's AutoLoginID, or an empty string when none is set or the read fails.
     */
    private String getAutoLoginServerIdFromDB() {
        String id = "";
        QCL_AutoLoginServerDatabaseManager db = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = db.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id =  cursor.getString(cursor.getColumnIndex("AutoLoginID"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.close();
        return id;
    }

    /**
     * Uses the same file fallback as getAutoLoginServerFromXML, but skips an AutoLoginID element
     * with no text instead of ending the search, and returns the ID itself.
     */
    private String getAutoLoginServerIdFromXML() {
        String nodeName = "";
        String currentNodeName = "";
        String value = "";
        String xmlString;
        try {
            xmlString = QCL_FileController.read(context, "gloable.xml");
            if (xmlString.length() == 0) {
                xmlString = QCL_FileController.read(context, "server.xml");
            }
            // the content may come from the server list, so only its size is logged
            DebugLog.log("QBW_ServerController - xmlString length: " + xmlString.length());
            if (xmlString.length() > 0) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource inputSource = new InputSource();
                StringReader stringReader = new StringReader(xmlString);
                inputSource.setCharacterStream(stringReader);
                Document doc = builder.parse(inputSource);
                NodeList nodeList = doc.getElementsByTagName("AutoLogin");
                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        NodeList nodeList2 = nodeList.item(i).getChildNodes();
                        for (int j = 0; j < nodeList2.getLength(); j++) {
                            nodeName = nodeList2.item(j).getNodeName();
                            if (nodeName.equals("AutoLoginID")) {
                                value = null;
                                if (nodeList2.item(j).getFirstChild() != null) {
                                    value = nodeList2.item(j).getFirstChild().getNodeValue();
                                }
                                if (value != null && value.length() > 0) {
                                    currentNodeName = value;
                                    break;
                                }
                            }
                        }
                        if (currentNodeName.length() > 0) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return currentNodeName;
    }

    /**
     * Stores the auto-login server ID. An empty or null ID clears it.
     */
    public synchronized boolean setAutoLoginServerByServerID(String serverID) {
        boolean result;
        if (usingDatabase) {
            result = setAutoLoginServerByServerIDToDB(serverID);
        } else {
            result = setAutoLoginServerByServerIDToXML(serverID);
        }
        return result;
    }

    /**
     * A null or empty ID clears the table and returns the result of clearing. Otherwise the table
     * is cleared, one row is inserted, and true is returned even if the insert failed. Unlike the
     * upload roles, no flag on the server row is touched.
     */
    private boolean setAutoLoginServerByServerIDToDB(String serverID) {
        if (serverID == null || serverID.equals("")) {
            return deleteAutoLoginTableFromDB();
        } else {
            try {
                deleteAutoLoginTableFromDB();
                ContentValues values = new ContentValues();
                values.put("AutoLoginID", serverID);
                QCL_AutoLoginServerDatabaseManager db = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
                db.insert(values);
                db.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return true;
        }
    }

    private boolean deleteAutoLoginTableFromDB() {
        try {
            QCL_AutoLoginServerDatabaseManager db = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
            db.deleteAll();
            db.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * gloable.xml also holds the securityVersion and databaseVersion entries, so this edits the
     * parsed document and replaces only AutoLogin elements instead of writing a new document. A
     * new gloableValue root is built only when the file is empty. An empty ID writes an
     * AutoLoginID without text, which the readers treat as unset. Returns the write result, or
     * false on any exception.
     */
    private boolean setAutoLoginServerByServerIDToXML(String serverID) {
        boolean isWriteFileSuccess = false;
        String xmlString;
        try {
            xmlString = QCL_FileController.read(context, "gloable.xml");
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource inputSource = new InputSource();
            Document doc;
            if (xmlString.length() > 0) {
                inputSource = new InputSource();
                StringReader stringReader = new StringReader(xmlString);
                inputSource.setCharacterStream(stringReader);
                doc = builder.parse(inputSource);
                Element root = doc.getDocumentElement();
                NodeList nodeList = doc.getElementsByTagName("AutoLogin");
                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node parentNode = nodeList.item(i).getParentNode();
                        parentNode.removeChild(nodeList.item(i));
                    }
                }
                Element root1 = doc.createElement("AutoLogin");
                Element serverIDElement = doc.createElement("AutoLoginID");
                Text text = doc.createTextNode(serverID);
                serverIDElement.appendChild(text);
                root1.appendChild(serverIDElement);
                root.appendChild(root1);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
                isWriteFileSuccess = QCL_FileController.write(context, "gloable.xml", xmlString);
            } else {
                doc = builder.newDocument();
                Element rootElement = doc.createElement("gloableValue");
                doc.appendChild(rootElement);
                Element autoLoginElement = doc.createElement("AutoLogin");
                Element serverIDElement2 = doc.createElement("AutoLoginID");
                Text text = doc.createTextNode(serverID);
                serverIDElement2.appendChild(text);
                autoLoginElement.appendChild(serverIDElement2);
                rootElement.appendChild(autoLoginElement);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
                isWriteFileSuccess = QCL_FileController.write(context, "gloable.xml", xmlString);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            isWriteFileSuccess = false;
        }
        return isWriteFileSuccess;
    }

    /**
     * Returns the qsync auto-upload target's unique ID, or an empty string when none is set.
     */
    public synchronized String getQsyncServerId() {
        String id = "";
        if (usingDatabase) {
            id = getQsyncServerIdFromDB();
        } else {
            id = getQsyncServerIdFromXML();
        }
        return id;
    }

    /**
     * Returns the first row's QsyncServerID, or an empty string when the table is empty or the
     * read fails.
     */
    private String getQsyncServerIdFromDB() {
        String id = "";
        QCL_QsyncServerDatabaseManager db = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = db.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndex("QsyncServerID"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.close();
        return id;
    }

    /**
     * Reads qsync.xml, or the text of server.xml when qsync.xml is empty, and returns the first
     * non-empty QsyncServerID under any QsyncServer element. Returns an empty string otherwise.
     */
    private String getQsyncServerIdFromXML() {
        String qsyncServerId = "";
        String xmlString;
        String value;
        try {
            xmlString = QCL_FileController.read(context, "qsync.xml");
            if (xmlString.length() == 0) {
                xmlString = QCL_FileController.read(context, "server.xml");
            }
            // the content may come from the server list, so only its size is logged
            DebugLog.log("QBW_ServerController - xmlString length: " + xmlString.length());
            if (xmlString.length() > 0) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource inputSource = new InputSource();
                StringReader stringReader = new StringReader(xmlString);
                inputSource.setCharacterStream(stringReader);
                Document doc = builder.parse(inputSource);
                NodeList QsyncServerNodeList = doc.getElementsByTagName("QsyncServer");
                if (QsyncServerNodeList.getLength() > 0) {
                    for (int i = 0; i < QsyncServerNodeList.getLength(); i++) {
                        NodeList server = QsyncServerNodeList.item(i).getChildNodes();
                        for (int j = 0; j < server.getLength(); j++) {
                            String nodeName = server.item(j).getNodeName();
                            if (nodeName.equals("QsyncServerID")) {
                                value = null;
                                if (server.item(j).getFirstChild() != null) {
                                    value = server.item(j).getFirstChild().getNodeValue();
                                }
                                if (value != null && value.length() > 0) {
                                    qsyncServerId = value;
                                    break;
                                }
                            }
                        }
                        if (qsyncServerId.length() > 0) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return qsyncServerId;
    }

    /**
     * Returns the qsync target as a full server, or null when none is set or it is no longer in
     * the list.
     */
    public synchronized QCL_Server getQsyncServer() {
        QCL_Server result = null;
        if (usingDatabase) {
            result = getQsyncServerFromDB();
        } else {
            result = getQsyncServerFromXML();
        }
        return result;
    }

    /**
     * Resolves the stored ID through the public getServer, which takes the instance lock this
     * thread already holds.
     */
    private QCL_Server getQsyncServerFromDB() {
        QCL_Server qsyncServer = null;
        QCL_QsyncServerDatabaseManager db = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = db.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String uniqueID = cursor.getString(cursor.getColumnIndex("QsyncServerID"));
                    qsyncServer = getServer(uniqueID);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.close();
        return qsyncServer;
    }

    /**
     * Loads the qsync target from server.xml and sets its auto-upload flag. Returns null when no
     * ID is stored or the entry is gone.
     */
    private QCL_Server getQsyncServerFromXML() {
        String qsyncServerId = getQsyncServerIdFromXML();
        QCL_Server server = null;
        if (!qsyncServerId.equals("")) {
            server = getServerFromXML(qsyncServerId);
            if (server != null) {
                server.setEnableAutoUpload(true);
            }
        }
        return server;
    }

    /**
     * Stores the qsync auto-upload target. An empty or null ID clears it.
     */
    public synchronized boolean setQsyncServerByServerID(String serverID) {
        boolean result;
        if (usingDatabase) {
            result = setQsyncServerByServerIDToDB(serverID);
        } else {
            result = setQsyncServerByServerIDToXML(serverID);
        }
        return result;
    }

    /**
     * Clearing with a null or empty ID returns false, like the QGenie setter. A non-empty ID
     * returns true even when the insert fails, because that failure is only logged.
     */
    private boolean setQsyncServerByServerIDToDB(String serverID) {
        if (serverID == null || serverID.equals("")) {
            deleteQsyncTableFromDB();
            return false;
        } else {
            try {
                deleteQsyncTableFromDB();
                ContentValues values = new ContentValues();
                values.put("QsyncServerID", serverID);
                QCL_QsyncServerDatabaseManager db = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
                db.insert(values);
                db.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return true;
        }
    }

    /**
     * Clears the auto-upload flag of the current qsync target and rewrites its row in place, then
     * empties the table. The QGenie role shares that flag, so a server that is also the QGenie
     * target loses the flag too, while the QGenie table row stays.
     */
    private boolean deleteQsyncTableFromDB() {
        try {
            String qsyncServerId = getQsyncServerIdFromDB();
            if (qsyncServerId != null && !qsyncServerId.isEmpty()) {
                QCL_Server server = getServerFromDB(qsyncServerId, QCL_ServerListDatabaseManager.class);
                if (server != null) {
                    server.setEnableAutoUpload(false);
                    updateServerToDB(qsyncServerId, server, false);
                }
            }
            QCL_QsyncServerDatabaseManager db = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
            db.deleteAll();
            db.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Same single-element rewrite as the other role writers, for qsync.xml, using QsyncServer and
     * QsyncServerID elements and a qsyncValue root for a new file. An empty ID leaves the role
     * unset for readers.
     */
    private boolean setQsyncServerByServerIDToXML(String serverID) {
        boolean isWriteFileSuccess = false;
        String xmlString;
        try {
            xmlString = QCL_FileController.read(context, "qsync.xml");
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource inputSource = new InputSource();
            Document doc;
            if (xmlString.length() > 0) {
                inputSource = new InputSource();
                StringReader stringReader = new StringReader(xmlString);
                inputSource.setCharacterStream(stringReader);
                doc = builder.parse(inputSource);
                Element root = doc.getDocumentElement();
                NodeList QsyncServerNodeList = doc.getElementsByTagName("QsyncServer");
                if (QsyncServerNodeList.getLength() > 0) {
                    for (int i = 0; i < QsyncServerNodeList.getLength(); i++) {
                        Node parentNode = QsyncServerNodeList.item(i).getParentNode();
                        parentNode.removeChild(QsyncServerNodeList.item(i));
                    }
                }
                Element root1 = doc.createElement("QsyncServer");
                Element serverIDElement = doc.createElement("QsyncServerID");
                Text text = doc.createTextNode(serverID);
                serverIDElement.appendChild(text);
                root1.appendChild(serverIDElement);
                root.appendChild(root1);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
                isWriteFileSuccess = QCL_FileController.write(context, "qsync.xml", xmlString);
            } else {
                doc = builder.newDocument();
                Element rootElement = doc.createElement("qsyncValue");
                doc.appendChild(rootElement);
                Element qsyncServerElement = doc.createElement("QsyncServer");
                Element qsyncServerIDElement = doc.createElement("QsyncServerID");
                Text text = doc.createTextNode(serverID);
                qsyncServerIDElement.appendChild(text);
                qsyncServerElement.appendChild(qsyncServerIDElement);
                rootElement.appendChild(qsyncServerElement);
                xmlString = QCL_FileController.xmltoStr(doc);
                DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
                isWriteFileSuccess = QCL_FileController.write(context, "qsync.xml", xmlString);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return isWriteFileSuccess;
    }

    /**
     * Returns the QGenie auto-upload target as a full server, or null when none is set.
     */
    public synchronized QCL_Server getQGenieAutoUploadServer() {
        QCL_Server result = null;
        if (usingDatabase) {
            result = getQGenieAutoUploadServerFromDB();
        } else {
            result = getQGenieAutoUploadServerFromXML();
        }
        return result;
    }

    /**
     * Resolves the stored QGenie ID through getServer. A stored ID that no longer matches a row
     * gives null.
     */
    private QCL_Server getQGenieAutoUploadServerFromDB() {
        QCL_Server qgenieAutoUploadServer = null;
        QCL_QgenieServerDatabaseManager db = new QCL_QgenieServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = db.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String uniqueID = cursor.getString(cursor.getColumnIndex("QgenieServerID"));
                    qgenieAutoUploadServer = getServer(uniqueID);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.close();
        return qgenieAutoUploadServer;
    }

    /**
     * Loads the QGenie target from server.xml and sets its auto-upload flag. Returns null for an
     * empty ID or a missing entry.
     */
    private QCL_Server getQGenieAutoUploadServerFromXML() {
        String qgenieServerId = getQGenieAutoUploadServerIdFromXML();
        QCL_Server server = null;
        if (!qgenieServerId.equals("")) {
            server = getServerFromXML(qgenieServerId);
            if (server != null) {
                server.setEnableAutoUpload(true);
            }
        }
        return server;
    }

    /**
     * Database only. XML storage has no monitor-folder role, so null is returned.
     */
    public synchronized QCL_Server getMonitorFolderAutoUploadServer() {
        if (usingDatabase) {
            return getMonitorFolderAutoUploadServerFromDB();
        } else {
            return null;
        }
    }

    /**
     * Reads the stored monitor-folder target ID and resolves it with getServer. Returns null when
     * the table is empty, the ID matches no server, or the read fails.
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

    /**
     * Returns the open-in upload target as a full server, or null when none is set.
     */
    public synchronized QCL_Server getOpenInUploadServer() {
        if (usingDatabase) {
            return getOpenInUploadServerFromDB();
        } else {
            return getOpenInUploadServerFromXML();
        }
    }

    /**
     * Same lookup as the monitor-folder reader, against the open-in table.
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
     * Loads the open-in target from server.xml and sets its open-in flag. Returns null for an
     * empty ID or a missing entry.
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
     * Rewrites the row without moving it in the list order. XML mode has no in-place update, so it
     * writes nothing and returns false, but the shared profile sync below still runs.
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
        // The XML path replaces the entry by deleting it and appending it again with a fresh
        // modified time. The shared profile sync runs after either path, even when the update
        // failed.
        boolean result = false;
        if (usingDatabase) {
            result = updateServerToDB(uniqueID, server, true);
        } else {
            result = updateServerToXML(uniqueID, server);
        }
        syncSharedServerInfo();
        return result;
    }

    /**
     * Returns false without writing for a null or empty ID, a null server, or an ID with no
     * existing row. Otherwise nearly every field is written over the row identified by uniqueID,
     * and updateOrder is handed to the manager's update. Each role whose flag is set on the server
     * is then registered again for this ID. Any exception, including a non-numeric port, returns
     * false.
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

            // The qsync version is written only when it is known, so updating from a server object
            // that never learned it keeps the stored value instead of blanking it.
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

            // The password is kept, encoded with the current security version, only when remember
            // password is "1". Any other value stores an empty string, which getServerInfo later
            // decodes into the server's password.
            if (server.getDoRememberPassword().equals("1")) {
                values.put("login_password", QCL_DatabaseUtil.passwordEncode(password, getSecurityVersion()));
            } else {
                values.put("login_password", "");
            }

            // Booleans go into ContentValues as Boolean values, which SQLite stores as 1 or 0.
            // getServerInfo reads them back by comparing the text with "1".
            values.put("remember_password", server.getDoRememberPassword().equals("1"));
            values.put("ssl_login", server.getSSL().equals("1"));
            // Port fields are parsed from strings. A non-numeric or empty port throws
            // NumberFormatException, which the catch below turns into a false result with nothing
            // written.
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

            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(this.context, databaseName, null, this.databaseVersion);
            manager.update(values, uniqueID, updateOrder);
            manager.close();

            // For one app package, the same values are also written to the monitor server table,
            // matched by unique ID, NAS UID and NAS user ID.
            String packageName = QCL_HelperUtil.getVlinkAppPackageName(context);
            if(packageName.equalsIgnoreCase("com.zendavel.qsync")){
                QCL_MonitorServerDatabaseManager monitorServerdbManager = new QCL_MonitorServerDatabaseManager(this.context, databaseName, null, this.databaseVersion);
                monitorServerdbManager.update(values, server.getUniqueID(), server.getNASUid(), server.getNasUserId());
                monitorServerdbManager.close();
            }

            // Roles are registered only for flags that are set; a false flag does not clear a role
            // this server held. When the server already holds a role, that setter's delete step
            // reloads this same row, clears the flag on it and rewrites it before inserting the
            // role row again.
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
     * Applies a profile received from another app. The uniqueID argument is the group UID passed
     * by updateAppServerInfo, and it is also written into group_uid. The stored row is looked up
     * by group UID first. A found row with an empty group UID, or a query with no cursor, is
     * updated by unique ID only if a row with that ID exists. A cursor without rows updates
     * nothing. Returns true unless an exception occurs.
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
            // group_uid is set to the identifier passed in, so the row joins the group of the
            // received profile.
            values.put("group_uid", uniqueID);
            // Unlike updateServerToDB, this also writes time_used from the received modified time,
            // so the local row takes the other app's timestamp.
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
                        tempInfo = getServerInfo(c);
                        // The stored entry decides the upload server settings below.
                        server = tempInfo;
                        // 檢查一下資料來源若是group uid是沒有的表示是個新手機的資料, 不要暴力覆蓋掉新手機的
                        // 資料, 請使用unique id來確保只有一筆資料是更新的.
                        if (tempInfo.getGroupUID().equals("")) {
                            // 確認一下該server是否存在, 避免group uid被覆蓋, 否則會找不到該server.
                            if (hasRow(manager.queryByUniqueId(uniqueID))) {
                                manager.update(values, uniqueID, false);
                            }
                        } else {
                            // Rows that already carry a group UID are updated through
                            // updateByGroupUID, keyed by that group UID rather than by one row's
                            // unique ID.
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
                if (hasRow(manager.queryByUniqueId(uniqueID))) {
                    manager.update(values, uniqueID, false);
                }
            }
            // When the group query found no row, the flags of the server passed in decide these
            // registrations. The role tables receive the identifier passed in, which is the group
            // UID value, not a row's unique_id unless the two are the same.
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
     * Replaces an XML entry. It copies the server, blanks the password unless remember password is
     * "1", deletes the element whose ID equals targetID, and appends the copy through
     * newServerById, which stamps a new modified time. The appended element's ID and uniqueID come
     * from the copy's unique ID, not from targetID.
     */
    private boolean updateServerToXML(String uniqueID, QCL_Server server) {
        QCL_Server newServer;
        String targetID = uniqueID;
        try {
            newServer = new QCL_Server(server);
            // Servers that do not remember their password are stored without one, the same
            // blanking rule the database update follows.
            if (!newServer.getDoRememberPassword().equals("1")) {
                newServer.setPassword("");
            }
            boolean delResult = deleteServer(targetID);
            // The append runs only after the delete reports success, so a failed delete never
            // leaves two elements for the same server.
            if (delResult) {
                return newServerById(targetID, newServer);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Database only. Writes the pair columns and passes true as the manager's order argument. XML
     * mode returns false.
     */
    public synchronized boolean updateServerPairInfo(String uniqueID, QCL_Server server) {
        if (usingDatabase) {
            return updateServerPairInfoToDB(uniqueID, server, true);
        }
        return false;
    }

    /**
     * Writes just pair_id, pair_status, unpair_status and need_to_update_pair_at_next_login, and
     * leaves every other column as stored. Unlike updateServerToDB, it makes no existence check.
     */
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
     * Database only. Writes just the mycloudnas column, without changing the list order.
     */
    public synchronized boolean updateServerMyqnapcloudDDNS(String uniqueID, QCL_Server server) {
        if (usingDatabase) {
            return updateServerMyqnapcloudDDNSToDB(uniqueID, server, false);
        }
        return false;
    }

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
     * Database only. XML mode stores nothing and returns false.
     */
    public synchronized boolean updateServerTryDefaultPort(String uniqueID, boolean tryDefaultPort) {
        if (usingDatabase) {
            return updateServerTryDefaultPortToDB(uniqueID, tryDefaultPort);
        }

        return false;
    }
	
	

	/**
	 * Writes the single try_default_port column for the given ID without changing order. A null or
	 * empty ID returns false, and so does any exception.
	 */
	private boolean updateServerTryDefaultPortToDB(String serverID, boolean isTryDefaultPort) {

		try {
			if (serverID != null && !serverID.equals("")) {

				ContentValues cv = new ContentValues();
				cv.put("try_default_port", isTryDefaultPort);
				QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
				dbManager.update(cv, serverID, false);
				dbManager.close();

				return true;
			}
			else {
				return false;
			}

		}
		catch (Exception e) {
			DebugLog.log(e);
		}
		return false;
	}
	
	
	/**
	 * Database only. true is passed as the third argument of the manager's update, the slot other
	 * callers use for the order flag.
	 */
	public synchronized boolean updateServerDomainList(String serverID, QCL_Server server)
	{
		boolean isSuccess = false;
		
		if (this.usingDatabase)
		{
			return updateServerDomainListToDB(serverID, server, true);
		}
		
		return isSuccess;
	}

	
	
	
	
	/**
	 * Writes the address-related columns and the password. As in updateServerToDB, the password is
	 * stored encoded only when remember password is "1" and blanked otherwise, so calling this for
	 * a server that does not remember its password erases the stored one.
	 */
	private boolean updateServerDomainListToDB(String serverID, QCL_Server server, boolean isUseEncodePwd)
	{
		boolean result = false;
		
		
		
		try
		{
			if (serverID != null && !serverID.equals("") && server != null)
			{
				ContentValues cv = new ContentValues();
				String password = server.getPassword();
				if (server.getDoRememberPassword().equals("1"))
				{
					cv.put("login_password", QCL_DatabaseUtil.passwordEncode(password, this.getSecurityVersion()));
				}
				else
				{
					cv.put("login_password", "");
				}
				cv.put("unknown_domainip", server.isUnknownDomainIP());
				cv.put("login_refresh", server.getLoginRefresh());
				cv.put("internetip", server.getExternalIP());
				cv.put("localip", server.getLocalIPstring());
				cv.put("mycloudnas", server.getMycloudnas());
				cv.put("ddns", server.getDdnsListString());			
				
				QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
				dbManager.update(cv, serverID, isUseEncodePwd);
				dbManager.close();
				
				result = true;
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		
		
		
		return result;
	}
	
	
	
	/**
	 * Database only. Forwards to the private overload of the same name with true as the order
	 * argument.
	 */
	public synchronized boolean updateServerIsSupportSleepMode(String serverID, QCL_Server server)
	{
		boolean result = false;
		
		if (this.usingDatabase)
		{
			return updateServerIsSupportSleepMode(serverID, server, true);
		}
		
		return result;
	}

	/**
	 * Writes only is_support_sleep_mode for the ID, after logging the value. Returns true once the
	 * update call completes.
	 */
	private boolean updateServerIsSupportSleepMode(String serverID, QCL_Server server, boolean isUseEncodePwd)
	{
		boolean result = false;
		
		
		
		try
		{
			if (serverID != null && !serverID.equals("") && server != null)
			{
				ContentValues cv = new ContentValues();
				boolean isSupportSleepMode = server.isSupportSleepMode();
				DebugLog.log("isSupportSleepMode = " + isSupportSleepMode);
				cv.put("is_support_sleep_mode", isSupportSleepMode);	
				
				QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
				dbManager.update(cv, serverID, isUseEncodePwd);
				dbManager.close();
				
				result = true;
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		
		
		
		return result;
	}
	

	/**
	 * Walks the saved list and erases the stored password of every server that does not remember
	 * it, then pushes the list to the shared profile controller.
	 */
	public synchronized boolean updateServerList()
	{
		boolean isSuccess = false;
		
		if (this.usingDatabase)
		{
			isSuccess = updateServerListToDB();
		}
		else
		{
			isSuccess = updateServerListToXML();
		}
		syncSharedServerInfo();
		
		return isSuccess;
	}
	
	/**
	 * Servers whose remember flag is "0" or empty get a blank password and have their row
	 * rewritten in place. An empty list returns false even though nothing needed doing. True means
	 * the walk finished, not that every rewrite succeeded.
	 */
	private boolean updateServerListToDB()
	{
		boolean result = false;
		
		try
		{
			// getServerList() takes this instance's lock, which updateServerList already holds. In
			// database mode it returns every row with decoded passwords.
			ArrayList<QCL_Server> serverList = getServerList();
			
			if (serverList != null && serverList.size() > 0)
			{
				String id = "";				
				String rememberPassword = "";
				
				for (QCL_Server server : serverList)
				{
					id = server.getUniqueID();
					rememberPassword = server.getDoRememberPassword();
					
					if (rememberPassword.equals("0") || rememberPassword.equals(""))
					{
						DebugLog.log("QBW_ServerController - rememberPassword = false, ServerID = " + id);
						
						server.setPassword("");
						
						updateServerToDB(id, server, false);
					}	
				}
				
				result = true;
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		
		return result;
	}
	
	/**
	 * The XML twin deletes and re-appends each affected entry. newServerById is told not to touch
	 * the modified time, so the time-sorted order stays the same even though the elements move to
	 * the end of the file.
	 */
	private boolean updateServerListToXML()
	{
		boolean result = false;
		
		try
		{
			ArrayList<QCL_Server> serverList = getServerList();
			
			if (serverList != null && serverList.size() > 0)
			{
				String id = "";				
				String rememberPassword = "";
				
				for (QCL_Server server : serverList)
				{
					id = server.getUniqueID();
					rememberPassword = server.getDoRememberPassword();
					
					if (rememberPassword.equals("0") || rememberPassword.equals(""))
					{
						DebugLog.log("QBW_ServerController - rememberPassword = false, ServerID = " + id);
						
						server.setPassword("");
						
						// Each entry is removed and appended again. When the delete reports
						// failure, the entry is left as it was and an error is logged.
						if (deleteServer(id))
						{
							newServerById(id, server, false);							
						}		
						else
						{
							DebugLog.logE("QBW_ServerController - Delete server failed");
						}
					}	
				}
				
				result = true;
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		
		return result;
	}
	
	/**
	 * Database only. Removes every row the manager matches for the qid. XML mode returns false.
	 */
	public synchronized boolean deleteServerByQid(String qid)
	{
		boolean isSuccess = false;
		if (this.usingDatabase)
		{
			isSuccess = deleteServerByQidFromDB(qid);
		}
		
		return isSuccess;
	}
	
	/**
	 * Always reads the database and returns the manager's list of unique IDs for the qid.
	 */
	public synchronized ArrayList<String> queryServerUniqueIdByQid(String qid)
	{
		QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
		ArrayList<String> serverUniqueIdList = dbManager.queryServerUniqueIdListByQid(qid);
		dbManager.close();
		
		return serverUniqueIdList;
	}
	
	private boolean deleteServerByQidFromDB(String qid)
	{
		boolean result = false;
		
		try
		{
			QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
			dbManager.deleteByQid(qid);
			dbManager.close();
			result = true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		
		return result;
	}
	
	/**
	 * Removes one saved server from the active back end. The database path does not touch the role
	 * tables.
	 */
	public synchronized boolean deleteServer(String id)
	{
		boolean isSuccess = false;
		
		if (this.usingDatabase)
		{
			isSuccess = deleteServerFromDB(id);
		}
		else
		{
			isSuccess = deleteServerFromXML(id);
		}
		
		return isSuccess;
	}
	
	/**
	 * Always works on the monitor server table in the database. Returns true unless the delete
	 * throws.
	 */
	public synchronized boolean deleteMonitorServer(String id)
	{
		boolean isSuccess = false;
		try
		{
			QCL_MonitorServerDatabaseManager dbManager = new QCL_MonitorServerDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
			dbManager.delete(id);
			dbManager.close();
			isSuccess = true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}

		return isSuccess;
	}
	
	/**
	 * Deletes the row from the main list and, for one app package, from the monitor server table
	 * too. Role tables that name this ID are left as they are.
	 */
	private boolean deleteServerFromDB(String id)
	{
		boolean result = false;
		
		try
		{
			QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
			dbManager.delete(id);
			dbManager.close();
			
			// Only this package keeps monitor copies of servers, so only it deletes the matching
			// monitor row.
			if(QCL_HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qsync")){
				deleteMonitorServer(id);
			}
			
			result = true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		
		return result;
	}
	
	/**
	 * Removes the rows the manager matches for a group UID; this is used when another app deletes
	 * a shared profile.
	 */
	private boolean deleteCopyServerFromDB(String groupUID)
	{
		boolean result = false;
		
		try
		{
			QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
			dbManager.deleteByGroupUID(groupUID);
			dbManager.close();
			result = true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		
		return result;
	}
	
	/**
	 * Finds the first Server element whose trimmed ID text equals id, removes it, writes the file
	 * and returns the write result. The match uses the ID element, not uniqueID. A null or empty
	 * id returns false, and a logged parser or I/O failure also returns false.
	 */
	private boolean deleteServerFromXML(String id)
	{
		boolean result = false;
		
		if (id != null && !id.equals(""))
		{
			try
			{
				String xml = QCL_FileController.read(this.context, "server.xml");
				String curServerID = "";
				
				if (xml.length() > 0)
				{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(xml));
					Document doc = db.parse(is);
					
					NodeList serverList = doc.getElementsByTagName("Server");
					NodeList childNodeList = null;
					if (serverList.getLength() > 0)
					{
						for (int i = 0; i < serverList.getLength(); i++)
						{
							if (serverList.item(i).getNodeType() == Node.ELEMENT_NODE)
							{
								childNodeList = serverList.item(i).getChildNodes();
								curServerID = "";
								for (int j = 0; j < childNodeList.getLength(); j++)
								{
									if (childNodeList.item(j).getNodeName().equals("ID"))
									{
										if (childNodeList.item(j).hasChildNodes())
										{
											if (childNodeList.item(j).getFirstChild().getNodeValue().length() != 0)
											{
												curServerID = childNodeList.item(j).getFirstChild().getNodeValue().trim();
											}
										}
									}
								}
								
								if (curServerID.equals(id))
								{
									serverList.item(i).getParentNode().removeChild(serverList.item(i));
									
									xml = QCL_FileController.xmltoStr(doc);
									return QCL_FileController.write(this.context, "server.xml", xml);
								}
							}
						}					
					}
						
					
				}
				
				// Each role whose stored ID equals id is reset by writing an empty ID, which the
				// role readers then report as unset. This block is reached when the scan ends
				// without returning.
				String autoLoginServerId = getAutoLoginServerIdFromXML();
				if (autoLoginServerId != null)
				{
					if (id.equals(autoLoginServerId))
						setAutoLoginServerByServerIDToXML("");
				}
				
				String qsyncSerId = getQsyncServerId();
				if (qsyncSerId != null)
				{
					if (id.equals(qsyncSerId))
						setQsyncServerByServerIDToXML("");		
				}
				
				String qgenieAutoUploadServerId = getQGenieAutoUploadServerIdFromXML();
				if (qgenieAutoUploadServerId != null)
				{
					if (id.equals(qgenieAutoUploadServerId))
						setQGenieAutoUploadServerByServerIDToXML("");		
				}
				
				String serverId  = getTVRemoteServerIdFromXML();
				if(serverId != null){
					if(id.equals(serverId)){
						setTVRemoteServerByServerIDToXML("");
					}
				}
				
				
				String openinServerId = getOpenInUploadServerIdFromXML();
				if (openinServerId != null)
				{					
					if (id.equals(openinServerId))
					{
						setOpenInUploadServerByServerIDToXML("");
					}			
				}
				
				result = true;					
				
			}
			catch (SAXException e)
			{
				DebugLog.log(e);
			}
			catch (IOException e)
			{
				DebugLog.log(e);
			}
			catch (ParserConfigurationException e)
			{
				DebugLog.log(e);
			}
		}
		
		return result;
	}
	
	/**
	 * Removes the first Server element whose groupUID text equals groupUID and remembers its
	 * uniqueID. The write result is not checked, and true is returned unless a checked exception
	 * occurs. If the removed server was the auto-login server, auto login is cleared through the
	 * public setter, which dispatches by back end.
	 */
	private boolean deleteCopyServerFromXML(String groupUID)
	{
		boolean result = false;
		
		if (groupUID != null && !groupUID.equals(""))
		{
			try
			{
				String xml = QCL_FileController.read(this.context, "server.xml");
				String curGroupUID = "";
				String curServerID = "";
				String serverID = "";
				
				if (xml.length() > 0)
				{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(xml));
					Document doc = db.parse(is);
					
					NodeList serverList = doc.getElementsByTagName("Server");
					NodeList childNodeList = null;
					if (serverList.getLength() > 0)
					{
						for (int i = 0; i < serverList.getLength(); i++)
						{
							if (serverList.item(i).getNodeType() == Node.ELEMENT_NODE)
							{
								childNodeList = serverList.item(i).getChildNodes();
								curGroupUID = "";
								curServerID = "";
								for (int j = 0; j < childNodeList.getLength(); j++)
								{
									if (childNodeList.item(j).getNodeName().equals("groupUID"))
									{
										if (childNodeList.item(j).hasChildNodes())
										{
											if (childNodeList.item(j).getFirstChild().getNodeValue().length() != 0)
											{
												curGroupUID = childNodeList.item(j).getFirstChild().getNodeValue().trim();
											}
										}
									}
									else if (childNodeList.item(j).getNodeName().equals("uniqueID"))
									{
										if (childNodeList.item(j).hasChildNodes())
										{
											if (childNodeList.item(j).getFirstChild().getNodeValue().length() != 0)
											{
												curServerID = childNodeList.item(j).getFirstChild().getNodeValue().trim();
											}
										}
									}
								}
								
								if (curGroupUID.equals(groupUID))
								{								
									serverList.item(i).getParentNode().removeChild(serverList.item(i));
									
									xml = QCL_FileController.xmltoStr(doc);
									QCL_FileController.write(this.context, "server.xml", xml);
									
									// remember which server was removed so its auto-login setting can be cleared
									serverID = curServerID;
									break;
								}
								
								
							}
						}					
					}
					
					// With no match, serverID stays empty. The clear then fires only when the
					// stored auto-login ID is also empty, and it just writes an empty ID again.
					String autoLoginServerId = getAutoLoginServerIdFromXML();
					if (autoLoginServerId != null)
					{
						if (serverID.equals(autoLoginServerId))
							setAutoLoginServerByServerID("");
					}
				}
				
				
				
				result = true;					
				
			}
			catch (SAXException e)
			{
				DebugLog.log(e);
			}
			catch (IOException e)
			{
				DebugLog.log(e);
			}
			catch (ParserConfigurationException e)
			{
				DebugLog.log(e);
			}
		}
		
		return result;
	}
	
	/**
	 * Adds a server to the active back end. The database path can give it a random unique ID, and
	 * the XML path gives it a random ID element.
	 */
	public synchronized boolean newServer(QCL_Server server)
	{
		boolean isSuccess = false;
		
		if (this.usingDatabase)
		{
			isSuccess = newServerToDB(server);
		}
		else
		{
			isSuccess = newServerToXML(server);
		}
		
		return isSuccess;
	}
	
	/**
	 * Inserts into the monitor server table under the server's own unique ID. Any monitor row
	 * already stored under that ID is deleted first, so the table keeps one copy.
	 */
	public synchronized boolean newMonitorServer(QCL_Server server)
	{
		boolean isSuccess = false;
		String serverUniqueId = server.getUniqueID();

		// getMonitorServer receives the folder sync ordinal as its type argument, and that number
		// chooses between the monitor table and the main list.
		if(getMonitorServer(serverUniqueId, QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())!=null){
			deleteMonitorServer(serverUniqueId);
		}

		// The insert passes the monitor manager class, so newServerToDB also writes qsync_ver for
		// this row.
		isSuccess = newServerToDB(server,serverUniqueId,QCL_MonitorServerDatabaseManager.class);

		return isSuccess;
	}
	
	/**
	 * With an empty unique ID, the general insert below generates a random UUID for the new row.
	 */
	@SuppressWarnings("rawtypes")
	private boolean newServerToDB(QCL_Server server)
	{
		return newServerToDB(server, "", QCL_ServerListDatabaseManager.class);
	}
	
	/**
	 * Inserts one row into the chosen table. Unlike the update path, it always stores the password
	 * encoded, whatever the remember flag. Every insert gets a new group UID, so two inserts of
	 * the same device form separate groups. After the insert, roles are registered for every flag
	 * set on the server. Returns true on success and false after any exception, such as a
	 * non-numeric port.
	 */
	@SuppressWarnings("rawtypes")
	private boolean newServerToDB(QCL_Server server, String serverUniqueId,Class table)
	{
		String serverUniqueID = serverUniqueId;
		String macList = "";
		String macAddress0 = "";
		
		
		if (server == null)
			return false;
		
		try
		{
			ContentValues cv = new ContentValues();
			
			// A null or empty ID is replaced with a random UUID. A given ID is inserted unchanged,
			// which init() relies on to keep the XML IDs when migrating.
			if (serverUniqueID == null || serverUniqueID.isEmpty())
				serverUniqueID = UUID.randomUUID().toString();
			
			cv.put("unique_id", serverUniqueID);	
			cv.put("pair_id", server.getPairID());
			cv.put("name", server.getName());
			cv.put("hostip", server.getHost());
			cv.put("internetip", server.getExternalIP());
			cv.put("localip", server.getLocalIPstring());
			cv.put("mycloudnas", server.getMycloudnas());
			cv.put("ddns", server.getDdnsListString());
			cv.put("login_id", server.getUsername());
			// The stored password is the encoded form. getServerInfo decodes it with the security
			// version current at read time, so changing that version requires re-encoding the
			// stored passwords.
			cv.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), this.getSecurityVersion()));
			cv.put("remember_password", (server.getDoRememberPassword().equals("1") ? true : false));
			cv.put("ssl_login", (server.getSSL().equals("1") ? true : false));
			cv.put("port", Integer.parseInt(server.getPort()));
			cv.put("system_port", Integer.parseInt(server.getSystemPort()));
			cv.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
			cv.put("web_port", Integer.parseInt(server.getWebPort()));
			cv.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
			cv.put("webdav_port", server.getWebDavPort());
			cv.put("login_refresh", server.getLoginRefresh());
			cv.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
			cv.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
			cv.put("nas_uid", server.getNASUid());
			cv.put("fw_version", server.getFWversion());
			cv.put("fw_number", server.getFirmwareNumber());
			cv.put("fw_build", server.getFirmwareBuild());
			
			macAddress0 = server.getMAC0();
			cv.put("mac0", macAddress0);
			
			macList = ConverMacListToString(server.getMacList());
			cv.put("mac_list", macList);		
			
			cv.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
			cv.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
			cv.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
			cv.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
			
			cv.put("last_connect_address", server.getLastConnectAddr());
			cv.put("last_connect_port", server.getLastConnectPort());
			cv.put("already_try_address_list", server.getAlreadyTryListString());
			cv.put("connect_list", server.getConnectListString());
			cv.put("last_connect_type", String.valueOf(server.getLastConnectType()));
			cv.put("remember_login_first_priority", (server.isRememberLoginFirstPriority() ? "1" : "0"));
			cv.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
			cv.put("use_auto_port", server.isUseAutoPort());
			cv.put("user_input_internal_port", server.getUserInputInternalPort());
			cv.put("user_input_external_port", server.getUserInputExternalPort());
			cv.put("user_input_port_mode", server.getHostUseInputPortMode());
			cv.put("model_name", server.getModelName());
			cv.put("internal_model_name", server.getInternalModelName());
			cv.put("display_model_name", server.getDisplayModelName());
			
			cv.put("is_qgenie", server.isQGenie());
			
			cv.put("is_guest_login", server.isGuestLogin());
			cv.put("unknown_domainip", server.isUnknownDomainIP());
			
			cv.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
			cv.put("user_home", server.isUserHome());
			cv.put("qsync", server.isEnableAutoUpload());
			cv.put("qsync_folder", server.isQsyncFolderEnable());
			cv.put("ssl_certificate_stored", server.isSslCertificatePass());
			
			cv.put("pair_status", server.getPairStatus());
			cv.put("unpair_status", server.getUnpairStatus());
			cv.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
			cv.put("qtoken", server.getQtoken());
			
			// group_uid is the MD5 of MAC0 followed by the current GMT time in milliseconds. With
			// MAC0 "AA" and a time of 12345, the digest input is the bytes of "AA12345", so the
			// value changes with every insert.
			cv.put("group_uid", QCL_MD5.getMD5((macAddress0 + Long.toString(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis())).getBytes()));
			
			cv.put("tv_remote_devices", server.isTVRemoteServer());
			
			cv.put("is_openin_nas", server.isOpeninServer());
			cv.put("openin_upload_path", server.getOpeninUploadPath());
			cv.put("has_ssl_login_pass", server.isHasSSLLoginPass());
			cv.put("NasUserUid", server.getNasUserId());
			cv.put("is_newserver", server.isNewServer());
			
			cv.put("is_support_sleep_mode", server.isSupportSleepMode());
			
			cv.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());
			
			cv.put("is_monitorfolder_nas", server.isMonitorFolderServer());
			cv.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
			cv.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
			
			cv.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
			cv.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());

			cv.put("cloud_qid", server.getQid());
			cv.put("cloud_device_id", server.getDeviceId());
			cv.put("cloud_device_type",server.getCloudDeviceBelongType());

			cv.put("func_bit", server.getFunctionBit());

			cv.put("cuid", server.getCuid());
			cv.put("recycle", server.isRecycle());

			cv.put("metadata", server.getBytesFromMetaData());

			cv.put("try_default_port", server.getTryDefaultPort());
			cv.put("is_qts_hero_server", server.isQtsHeroServer());
			cv.put("host_type", server.getHostType());

			QCL_ServerListDatabaseManager dbManager=null;
			if(table==QCL_ServerListDatabaseManager.class){
				dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
			}
			else if(table==QCL_MonitorServerDatabaseManager.class){
				cv.put("qsync_ver", server.getQsyncVersion());
				dbManager = new QCL_MonitorServerDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
			}
			dbManager.insert(cv);
			dbManager.close();

			// A server flagged for auto upload becomes the QGenie target when isQGenie is set and
			// the qsync target otherwise, so a new server takes that role from whichever server
			// held it.
			if (server.isEnableAutoUpload()) {
				if (server.isQGenie()) {
					setQGenieAutoUploadServerByServerIDToDB(serverUniqueID);
				} else {
					setQsyncServerByServerIDToDB(serverUniqueID);
				}
			}

			if (server.isOpeninServer())
			{
				setOpenInUploadServerByServerIDToDB(serverUniqueID);
			}
			
			if (server.isMonitorFolderServer())
			{
				setMonitorFolderUploadServerByServerID(serverUniqueID);
			}
			
			return true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		
		return false;
	}

    /**
     * New copy server to db.
     *
     * @param server the server
     * @return true, if successful
     */
    private boolean newCopyServerToDB(QCL_Server server) {
        // Inserts a profile received from another app under a fresh random unique ID, keeps its
        // group UID, and passes its modified time to the manager's insert. If a row with that
        // group UID already exists, the insert is skipped and false is returned, so each profile
        // is copied in once. Roles are registered for the flags set on the server.
        if (server == null)
            return false;

        try {
            ContentValues newRow = new ContentValues();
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

            newRow.put("remember_password",
                    server.getDoRememberPassword().equals("1"));
            newRow.put("ssl_login", server.getSSL().equals("1"));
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

            // This local holds the server's group UID. It is stored in group_uid and also used for
            // the duplicate query below.
            String uniqueId = server.getGroupUID();
            newRow.put("group_uid", uniqueId);

            newRow.put("tv_remote_devices",
                    server.isTVRemoteServer());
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
            // A null cursor skips the duplicate check and goes straight to the insert.
            if (duplicateResult != null) {
                try {
                    if (duplicateResult.moveToFirst()) {
                        // The group UID read back from the row is compared again, so a query that
                        // returned a different row does not count as a duplicate.
                        String uniqueIdOfDuplicate =
                                getServerInfo(duplicateResult).getGroupUID();

                        if (uniqueIdOfDuplicate.equals(uniqueId)) {
                            // we already have this server
                            hasDuplicate = true;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    duplicateResult.close();
                }

                // the server already exists, do not insert it again
                if (hasDuplicate == true) {
                    manager.close();
                    return false;
                }
            }

            manager.insert(newRow, serverModifiedTime);

            manager.close();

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
        // Appends a new Server element whose ID is a fresh random UUID. The uniqueID element gets
        // the server's unique ID, or its ID when that is empty. A server with neither is found
        // through the readers' fallback to the new ID element. Exceptions other than the three
        // caught types are not caught here and reach the caller.
        try {
            String fileName = "server.xml";
            String xmlStr = QCL_FileController.read(context, fileName);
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
                // success first holds the result of writing the server file. When auto upload is
                // set, it is replaced by the role file write result. The TV remote and open-in
                // writes do not affect it.
                boolean success = QCL_FileController.write(context, fileName, xmlStr);
                if (server.isEnableAutoUpload()) {
                    if (server.isQGenie()) {
                        success = setQGenieAutoUploadServerByServerIDToXML(uniqueID.toString());
                    } else {
                        success = setQsyncServerByServerIDToXML(uniqueID.toString());
                    }
                }

                // The TV remote role here follows isTVRemoteByAuto, not isTVRemoteServer.
                if (server.isTVRemoteByAuto()) {
                    setTVRemoteServerByServerIDToXML(uniqueID.toString());
                }

                if (server.isOpeninServer()) {
                    setOpenInUploadServerByServerIDToXML(uniqueID.toString());
                }

                return success;
            } else {
                // An empty file is not parsed; createServer builds a whole new document instead.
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
        // Builds server.xml from scratch with a ServerList root holding one Server element, then
        // registers the same roles as newServerToXML. Only ParserConfigurationException is caught.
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
        // The ID argument only gates the call: a null or empty ID, or a null server, returns
        // false. The element is written under the server's own unique ID, after its modified time
        // is set to now so that it sorts as the newest.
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

        // Same gate as the public overload, but callers can keep the existing modified time.
        // updateServerListToXML and the security version rewrites pass false so that rewriting
        // does not reorder servers.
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
        // Appends the server under its own unique ID, used for both the ID and uniqueID elements,
        // then brings each role file in line. A set flag makes this server the target; a cleared
        // flag clears the role only when this server currently holds it. The TV remote file is not
        // touched. Returns the server file write result regardless of the role writes.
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

                // rc is the server file write result and is what the method returns.
                rc = QCL_FileController.write(context, fileName, xmlStr);
                DebugLog.log("QBW_ServerController - xmlString length: " + xmlStr.length());

                if (server.isEnableAutoUpload()) {
                    if (server.isQGenie()) {
                        setQGenieAutoUploadServerByServerIDToXML(server.getUniqueID());
                    } else {
                        setQsyncServerByServerIDToXML(server.getUniqueID());
                    }
                } else {
                    // A cleared flag is checked against the role the server would hold: a QGenie
                    // server against the QGenie target, any other server against the qsync target.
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
                // An empty file is rebuilt from scratch by createServerById.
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
        // Creates server.xml with a ServerList root and this single Server element, keyed by the
        // server's unique ID. It then registers the roles whose flags are set, with TV remote
        // decided by isTVRemoteByAuto. No role is cleared, because the file held no servers.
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
                setTVRemoteServerByServerIDToXML(server.getUniqueID());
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
        // Not synchronized. The database path asks the manager for a count; the XML path builds
        // the full list through getServerList and counts it.
        int listCount = 0;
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
        // The where and group-by clauses are used only by the database count. In XML mode they are
        // ignored and the total number of servers is returned.
        int listCount = 0;
        if (usingDatabase) {
            QCL_ServerListDatabaseManager manager =
                    new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);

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

	/**
	 * Sorts servers newest first by comparing lower-cased modified time strings in reverse. The
	 * comparison is textual, so digit strings of equal length sort numerically ("200" before
	 * "150"), while strings of different lengths compare character by character, putting "99"
	 * before "100". A null modified time throws NullPointerException.
	 */
	class DateModifiedComparator implements Comparator<Object> {
        @Override
        public int compare(Object obj1, Object obj2){
            QCL_Server server1=(QCL_Server)obj1;
            QCL_Server server2=(QCL_Server)obj2;
            String modifiedTime1=server1.getModifiedTime();
            String modifiedTime2=server2.getModifiedTime();
            return modifiedTime2.toLowerCase().compareTo(modifiedTime1.toLowerCase());
        }
	}

	/**
	 * Checks each versioned store against the version this code expects, runs its upgrade or
	 * downgrade step, then sets the static init flags. Which stores are checked depends on the
	 * package name. Each step that runs reassigns execResult, so the return value reflects only
	 * the last step: a failed global upgrade followed by a successful database upgrade returns
	 * true.
	 */
	public synchronized boolean init() {
		boolean execResult = true;
		initing = true;
		if (usingDatabase == true) {
			// In database mode, the global value row is initialised before any version is read
			// from it.
			QCL_GlobalValueDatabaseManager globalManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
			globalManager.initGlobalTableValue();
			globalManager.close();
		}
		// status values: 0 = same as before, 1 = upgrade, 2 = downgrade
		int previousGlobalVersion = getGlobalVersionFromDB();
		// The global version is always read from the global value table, even in XML mode. When
		// the versions are equal, everything is left as it is.
		int currentGlobalVersion = 14;
		DebugLog.log("currentGlobalVersion:" + currentGlobalVersion);
		DebugLog.log("previousGlobalVersion:" + previousGlobalVersion);
		// The literal 14 here must equal the 14 written by both global version methods, or every
		// init() would repeat the upgrade or downgrade.
		if (currentGlobalVersion > previousGlobalVersion) {
			globalStatus = 1;
			execResult = onUpgradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
			DebugLog.log("init() - global version upgrade");
		} else if (currentGlobalVersion < previousGlobalVersion) {
			globalStatus = 2;
			execResult = onDowngradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
			DebugLog.log("init() - global version downgrade");
		} else {
			globalStatus = 0;
			DebugLog.log("init() - global version is the same");
			execResult = true;
		}

		// The security version governs password encoding. A store with no recorded version reads
		// as 0 and is upgraded to 1; in XML mode, that upgrade re-encodes every saved password.
		int previousSecurityVersion = getSecurityVersion();

		int currentSecurityVersion = 1;
		DebugLog.log("currentSecurityVersion:" + currentSecurityVersion);
		DebugLog.log("previousSecurityVersion:" + previousSecurityVersion);
		if (currentSecurityVersion > previousSecurityVersion) {
			securityStatus = 1;
			execResult = onUpgradeSecurityVersion(previousSecurityVersion, currentSecurityVersion);
			DebugLog.log("init() - security version upgrade");
		} else if (currentSecurityVersion < previousSecurityVersion) {
			securityStatus = 2;
			execResult = onDowngradeSecurityVersion();
			DebugLog.log("init() - security version downgrade");
		} else {
			securityStatus = 0;
			DebugLog.log("init() - security version is the same");
		}

		// A store with no recorded database version reads as 0 and is upgraded to 23. In XML mode,
		// the upgrade only records the number in gloable.xml.
		int previousDatabaseVersion = getDatabaseVersion();
		int currentDatabaseVersion = 23;
		DebugLog.log("currentDatabaseVersion:" + currentDatabaseVersion);
		DebugLog.log("previousDatabaseVersion:" + previousDatabaseVersion);
		if (currentDatabaseVersion > previousDatabaseVersion) {
			databaseStatus = 1;
			execResult = onUpgradeDatabaseVersion(previousDatabaseVersion, currentDatabaseVersion);
			DebugLog.log("init() - database version upgrade");
		} else if (currentDatabaseVersion < previousDatabaseVersion) {
			databaseStatus = 2;
			execResult = onDowngradeDatabaseVersion();
			DebugLog.log("init() - database version downgrade");
		} else {
			databaseStatus = 0;
			DebugLog.log("init() - database version is the same");
		}

		// For this package, the monitor-folder databases are versioned, the XML server data is
		// moved into the database once, and the XML files are then deleted.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfile")) {
			DebugLog.log("init() start transfer");
			String DBStr[] = {
					"autouploadmonitorfolder_db",
					"autouploadmonitorfolderresume_db"
			};
			// The previous version is read once, so both databases in DBStr are compared against
			// the same stored value, and each pass of the loop runs the same upgrade or downgrade
			// step on its own manager.
			int previousQfileMonitorDBVersion = getDBVersionFromGlobalValueTable("qfile_monitor_version");
			int currentQfileMonitorDBVersion = 2;
			DebugLog.log("currentQfileMonitorDBVersion:" + currentQfileMonitorDBVersion);
			DebugLog.log("previousQfileMonitorDBVersion:" + previousQfileMonitorDBVersion);
			QCL_AutoUploadMonitorFolderSelectDatabaseManager manager;
			QCL_AutoUploadMonitorFolderSelectDatabase autoUploadMonitorFolderSelectDB = null;
			for (int i = 0; i < DBStr.length; i++) {
				manager = new QCL_AutoUploadMonitorFolderSelectDatabaseManager(context, DBStr[i], null, 1);
				autoUploadMonitorFolderSelectDB = new QCL_AutoUploadMonitorFolderSelectDatabase();
				if (currentQfileMonitorDBVersion > previousQfileMonitorDBVersion) {
					execResult = onUpgradeDatabaseVersionForDB(manager, autoUploadMonitorFolderSelectDB, "qfile_monitor_version", previousQfileMonitorDBVersion, currentQfileMonitorDBVersion);
					DebugLog.log("init() - QfileMonitorDatabase db version upgrade");
				} else if (currentQfileMonitorDBVersion < previousQfileMonitorDBVersion) {
					execResult = onDowngradeDatabaseVersionForDB("qfile_monitor_version", currentQfileMonitorDBVersion);
					DebugLog.log("init() - QfileMonitorDatabase db version downgrade");
				} else {

					DebugLog.log("init() - QfileMonitorDatabase db version is the same");
				}
			}
			// when the database holds no servers yet, read them from the xml files and add them to the database
			if (getSeverListCountFromDB() == 0) {
				// The files are created if missing, so every XML read below gets at least an empty
				// string. The import runs only while the database list is empty, so a later init()
				// never imports twice.
				initXMLTable();
				String tvRemoteServerId = getTVRemoteServerIdFromXML();
				ArrayList<QCL_Server> serverList = this.getServerListFromXML();
				if (serverList != null && serverList.size() > 0) {
					// Servers are inserted newest first.
					Collections.sort(serverList, new DateModifiedComparator());
				}
				if (serverList != null && serverList.size() > 0) {
					for (int i = 0; i < serverList.size(); i++) {
						QCL_Server server = serverList.get(i);
						// The ID element becomes the database unique ID and replaces any uniqueID
						// element value. That is also the value the XML writers shown here put
						// into the role files.
						server.setUniqueID(server.getID());
						if (tvRemoteServerId.equals(server.getID())) {
							server.setTVRemoteServer(true);
						}
						// Each XML server is inserted with its ID as unique ID, so newServerToDB
						// registers any role flags under that same ID.
						newServerToDB(server, server.getUniqueID(), QCL_ServerListDatabaseManager.class);
					}
				}
				DebugLog.log("init() add server done");
				// The qsync, QGenie and open-in targets are carried over from their files. The TV
				// remote role was already copied as a flag on each row above.
				String qsyncServerId = getQsyncServerIdFromXML();
				if (qsyncServerId != null && !qsyncServerId.isEmpty()) {
					DebugLog.log("init() qsyncServerId : " + qsyncServerId);
					setQsyncServerByServerIDToDB(qsyncServerId);
				}
				String qgenieServerId = getQGenieAutoUploadServerIdFromXML();
				if (qgenieServerId != null && !qgenieServerId.isEmpty()) {
					DebugLog.log("init() qgenieServerId : " + qgenieServerId);
					setQGenieAutoUploadServerByServerIDToDB(qgenieServerId);
				}
				String openinServerId = getOpenInUploadServerIdFromXML();
				if (openinServerId != null && !openinServerId.isEmpty()) {
					DebugLog.log("init() openinServerId : " + openinServerId);
					setOpenInUploadServerByServerIDToDB(openinServerId);
				}
			}
			// The XML files are deleted whether or not any server was imported. remoteserver.xml
			// is not among them.
			DebugLog.log("init() delete xml");
			String xmlPathStr;
			if (QCL_FileController.isFileExist(context, "server.xml")) {
				xmlPathStr = "server.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}
			if (QCL_FileController.isFileExist(context, "gloable.xml")) {
				xmlPathStr = "gloable.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}
			if (QCL_FileController.isFileExist(context, "qsync.xml")) {
				xmlPathStr = "qsync.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}
			if (QCL_FileController.isFileExist(context, "qgenie.xml")) {
				xmlPathStr = "qgenie.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}
			if (QCL_FileController.isFileExist(context, "openin.xml")) {
				xmlPathStr = "openin.xml";
				QCL_FileController.deleteFile(context, xmlPathStr);
			}

		}
		// Transfer status versioning applies to four of the packages only.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic") || QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo") || QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto") || QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvrproclient")) {
			int previousTransferStatusVersion = getTransferStatusVersion();
			int currentTransferStatusVersion = 1;
			DebugLog.log("currentTransferStatusVersion:" + currentTransferStatusVersion);
			DebugLog.log("previousTransferStatusVersion:" + previousTransferStatusVersion);
			if (currentTransferStatusVersion > previousTransferStatusVersion) {
				transferStatus = 1;
				execResult = onUpgradeTransferStatusVersion(previousTransferStatusVersion, currentTransferStatusVersion);
				DebugLog.log("init() - transfer status version upgrade");
			} else if (currentTransferStatusVersion < previousTransferStatusVersion) {
				transferStatus = 2;
				execResult = onDowngradeTransferStatusVersion();
				DebugLog.log("init() - transfer status version downgrade");
			} else {
				transferStatus = 0;
				DebugLog.log("init() - transfer status version is the same");
			}
		}
		// This package versions several module databases. Each one uses the generic helper with
		// its own column in the global value table, and the offline file info version has its own
		// getter.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
			int previousOfflineFileInfoDBVersion = getOfflineFileInfoDBVersion();
			int currentOfflineFileInfoDBVersion = 8;

			DebugLog.log("currentOfflineFileInfoDBVersion:" + currentOfflineFileInfoDBVersion);
			DebugLog.log("previousOfflineFileInfoDBVersion:" + previousOfflineFileInfoDBVersion);
			if (currentOfflineFileInfoDBVersion > previousOfflineFileInfoDBVersion) {
				offlineFileInfoStatus = 1;
				QCL_OfflineFileInfoDatabaseManager manager = new QCL_OfflineFileInfoDatabaseManager(context);
				QCL_OfflineFileInfoDatabase database = new QCL_OfflineFileInfoDatabase();
				execResult = onUpgradeDatabaseVersionForDB(manager, database, "offline_file_info_database_version", previousOfflineFileInfoDBVersion, currentOfflineFileInfoDBVersion);
				DebugLog.log("init() - offline file info db version upgrade");
			} else if (currentOfflineFileInfoDBVersion < previousOfflineFileInfoDBVersion) {
				offlineFileInfoStatus = 2;
				execResult = onDowngradeDatabaseVersionForDB("offline_file_info_database_version", currentOfflineFileInfoDBVersion);
				DebugLog.log("init() - offline file info db version downgrade");
			} else {
				offlineFileInfoStatus = 0;
				DebugLog.log("init() - offline file info db version is the same");
			}

			int previousQsyncLogDBVersion = getDBVersionFromGlobalValueTable("qsync_log_version");
			int currentQsyncLogDBVersion = 2;
			DebugLog.log("currentQsyncLogDBVersion:" + currentQsyncLogDBVersion);
			DebugLog.log("previousQsyncLogDBVersion:" + previousQsyncLogDBVersion);
			QCL_QsyncLogDatabaseManager qsyncLogManager = new QCL_QsyncLogDatabaseManager(context);
			QCL_QsyncLogDatabase qsyncLogDatabase = new QCL_QsyncLogDatabase();
			if (currentQsyncLogDBVersion > previousQsyncLogDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(qsyncLogManager, qsyncLogDatabase, "qsync_log_version", previousQsyncLogDBVersion, currentQsyncLogDBVersion);
				DebugLog.log("init() - qsync log db version upgrade");
			} else if (currentQsyncLogDBVersion < previousQsyncLogDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB("qsync_log_version", currentQsyncLogDBVersion);
				DebugLog.log("init() - qsync log db version downgrade");
			} else {

				DebugLog.log("init() - qsync log db version is the same");
			}

			int previousQsyncTransferStatusDBVersion = getDBVersionFromGlobalValueTable("qsync_transferStatus_version");
			int currentQsyncTransferStatusDBVersion = 3;
			DebugLog.log("currentQsyncTransferStatusDBVersion:" + currentQsyncTransferStatusDBVersion);
			DebugLog.log("previousQsyncTransferStatusDBVersion:" + previousQsyncTransferStatusDBVersion);
			QCL_QsyncTransferDatabaseManager qsyncTransferManager = new QCL_QsyncTransferDatabaseManager(context);
			QCL_QsyncTransferDatabase qsyncTransferDatabase = new QCL_QsyncTransferDatabase();
			if (currentQsyncTransferStatusDBVersion > previousQsyncTransferStatusDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(qsyncTransferManager, qsyncTransferDatabase, "qsync_transferStatus_version", previousQsyncTransferStatusDBVersion, currentQsyncTransferStatusDBVersion);
				DebugLog.log("init() - Qsync transferStatus db version upgrade");
			} else if (currentQsyncTransferStatusDBVersion < previousQsyncTransferStatusDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB("qsync_transferStatus_version", currentQsyncTransferStatusDBVersion);
				DebugLog.log("init() - Qsync transferStatus db version downgrade");
			} else {

				DebugLog.log("init() - Qsync transferStatus db version is the same");
			}

			int previousKeepFileDateTimeDBVersion = getDBVersionFromGlobalValueTable("qsync_keep_file_date_time_version");
			int currentKeepFileDateTimeDBVersion = 1;
			DebugLog.log("currentKeepFileDateTimeDBVersion:" + currentKeepFileDateTimeDBVersion);
			DebugLog.log("previousKeepFileDateTimeDBVersion:" + previousKeepFileDateTimeDBVersion);
			QCL_KeepFileDateTimeDatabaseManager keepFileDateTimeDatabaseManager = new QCL_KeepFileDateTimeDatabaseManager(context);
			QCL_KeepFileDateTimeDatabase qsyncKeepFileDateTimeDatabase = new QCL_KeepFileDateTimeDatabase();

			if (currentKeepFileDateTimeDBVersion > previousKeepFileDateTimeDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(keepFileDateTimeDatabaseManager, qsyncKeepFileDateTimeDatabase, "qsync_keep_file_date_time_version", previousKeepFileDateTimeDBVersion, currentKeepFileDateTimeDBVersion);
				DebugLog.log("init() - Qsync KeepFileDateTime db version upgrade");
			} else if (currentKeepFileDateTimeDBVersion < previousKeepFileDateTimeDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB("qsync_keep_file_date_time_version", currentKeepFileDateTimeDBVersion);
				DebugLog.log("init() - Qsync KeepFileDateTime db version downgrade");
			} else {

				DebugLog.log("init() - Qsync KeepFileDateTime db version is the same");
			}

			int previousQsyncUpdateCenterDBVersion = getDBVersionFromGlobalValueTable("qsync_update_center_version");
			int currentQsyncUpdateCenterDBVersion = 1;
			DebugLog.log("currentQsyncUpdateCenterDBVersion:" + currentQsyncUpdateCenterDBVersion);
			DebugLog.log("previousQsyncUpdateCenterDBVersion:" + previousQsyncUpdateCenterDBVersion);
			QCL_FileUpdateCenterDatabaseManager qsyncUpdateCenterDatabaseManager = new QCL_FileUpdateCenterDatabaseManager(context);
			QCL_FileUpdateCenterDatabase qsyncUpdateCenterDatabase = new QCL_FileUpdateCenterDatabase();
			if (currentQsyncUpdateCenterDBVersion > previousQsyncUpdateCenterDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(qsyncUpdateCenterDatabaseManager, qsyncUpdateCenterDatabase, "qsync_update_center_version", previousQsyncUpdateCenterDBVersion, currentQsyncUpdateCenterDBVersion);
				DebugLog.log("init() - Qsync UpdateCenter db version upgrade");
			} else if (currentQsyncUpdateCenterDBVersion < previousQsyncUpdateCenterDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB("qsync_update_center_version", currentQsyncUpdateCenterDBVersion);
				DebugLog.log("init() - Qsync UpdateCenter db version downgrade");
			} else {

				DebugLog.log("init() - Qsync UpdateCenter db version is the same");
			}

		}
		// The QID info database is checked for every package. It is opened with the default
		// database name and version from QCL_SQLiteDatabaseManager, not with databaseName.
		int previousQIDInfoDBVersion = getDBVersionFromGlobalValueTable("qid_info_version");
		int currentQIDInfoDBVersion = 5;
		DebugLog.log("currentQIDInfoDBVersion:" + currentQIDInfoDBVersion);
		DebugLog.log("previousQIDInfoDBVersion:" + previousQIDInfoDBVersion);
		QCL_QidInfoDatabaseManager qIdInfoManager = new QCL_QidInfoDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
		QCL_QidInfoDatabase qIdInfoDatabase = new QCL_QidInfoDatabase();
		if (currentQIDInfoDBVersion > previousQIDInfoDBVersion) {
			execResult = onUpgradeDatabaseVersionForDB(qIdInfoManager, qIdInfoDatabase, "qid_info_version", previousQIDInfoDBVersion, currentQIDInfoDBVersion);
			DebugLog.log("init() - QidInfoDatabase db version upgrade");
		} else if (currentQIDInfoDBVersion < previousQIDInfoDBVersion) {
			execResult = onDowngradeDatabaseVersionForDB("qid_info_version", currentQIDInfoDBVersion);
			DebugLog.log("init() - QidInfoDatabase db version downgrade");
		} else {

			DebugLog.log("init() - QidInfoDatabase db version is the same");
		}
		// Mail cache versioning, for one package.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmail")) {

			int previousQmailMailInfoDBVersion = getDBVersionFromGlobalValueTable("qmail_mailinfo_version");
			int currentQmailMailInfoDBVersion = 2;
			DebugLog.log("currentQmailMailInfoDBVersion:" + currentQmailMailInfoDBVersion);
			DebugLog.log("previousQmailMailInfoDBVersion:" + previousQmailMailInfoDBVersion);
			QCL_QMailCacheDatabaseManager qmailLogManager = new QCL_QMailCacheDatabaseManager(context);
			QCL_QMailCacheDatabase qmailLogDatabase = new QCL_QMailCacheDatabase();
			if (currentQmailMailInfoDBVersion > previousQmailMailInfoDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(qmailLogManager, qmailLogDatabase, "qmail_mailinfo_version", previousQmailMailInfoDBVersion, currentQmailMailInfoDBVersion);
				DebugLog.log("init() - Qmail log db version upgrade");
			} else if (currentQmailMailInfoDBVersion < previousQmailMailInfoDBVersion) {
				execResult = onDowngradeDatabaseVersionForDB("qmail_mailinfo_version", currentQmailMailInfoDBVersion);
				DebugLog.log("init() - Qmail log db version downgrade");
			} else {

				DebugLog.log("init() - Qmail log db version is the same");
			}

		}
		// The monitor server and server profile list stores have their own upgrade and downgrade
		// methods, which also record their versions.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {

			int previousMonitorServerDBVersion = getMonitorServerDBVersion();
			int currentMonitorServerDBVersion = 3;
			DebugLog.log("currentMonitorServerDBVersion:" + currentMonitorServerDBVersion);
			DebugLog.log("previousMonitorServerDBVersion:" + previousMonitorServerDBVersion);
			if (currentMonitorServerDBVersion > previousMonitorServerDBVersion) {
				monitorServerStatus = 1;
				execResult = onUpgradeMonitorServerDatabaseVersionForDB(previousMonitorServerDBVersion, currentMonitorServerDBVersion);
				DebugLog.log("init() - Monitor Server db version upgrade");
			} else if (currentMonitorServerDBVersion < previousMonitorServerDBVersion) {
				monitorServerStatus = 2;
				execResult = onDowngradeMonitorServerDatabaseVersionForDB();
				DebugLog.log("init() - Monitor Server db version downgrade");
			} else {

				monitorServerStatus = 0;
				DebugLog.log("init() -  Monitor Server db version is the same");
			}

		}
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {

			int previousServerProfileListDBVersion = getServerProfileListVersion();
			int currentServerProfileListDBVersion = 2;
			DebugLog.log("currentServerProfileListDBVersion:" + currentServerProfileListDBVersion);
			DebugLog.log("previousServerProfileListDBVersion:" + previousServerProfileListDBVersion);
			if (currentServerProfileListDBVersion > previousServerProfileListDBVersion) {
				serverProfileListStatus = 1;
				execResult = onUpgradeServerProfileListDatabaseVersionForDB(previousServerProfileListDBVersion, currentServerProfileListDBVersion);
				DebugLog.log("init() - ServerProfileList db version upgrade");


			} else if (currentServerProfileListDBVersion < previousServerProfileListDBVersion) {
				serverProfileListStatus = 2;
				execResult = onDowngradeServerProfileListDatabaseVersionForDB();
				DebugLog.log("init() - ServerProfileList db version downgrade");
			} else {

				serverProfileListStatus = 0;
				DebugLog.log("init() - ServerProfileList db version is the same");
			}
		}
		// Text search history versioning for one package, on the default database as with the QID
		// info store.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic")) {

			int previousTextSearchDBVersion = getDBVersionFromGlobalValueTable("qmusic_text_search_version");
			int currentTextSearchVersion = 1;
			DebugLog.log("currentTextSearchVersion:" + currentTextSearchVersion);
			DebugLog.log("previousTextSearchDBVersion:" + previousTextSearchDBVersion);
			QCL_TextSearchHistoryDatabaseManager textSearchManager = new QCL_TextSearchHistoryDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
			QCL_TextSearchHistoryDatabase textSearchDatabase = new QCL_TextSearchHistoryDatabase();
			if (currentTextSearchVersion > previousTextSearchDBVersion) {
				execResult = onUpgradeDatabaseVersionForDB(textSearchManager, textSearchDatabase, "qmusic_text_search_version", previousTextSearchDBVersion, currentTextSearchVersion);
				DebugLog.log("init() - text search db version upgrade");

			} else if (currentTextSearchVersion < previousTextSearchDBVersion) {

				execResult = onDowngradeDatabaseVersionForDB("qmusic_text_search_version", currentTextSearchVersion);
				DebugLog.log("init() - text search db version downgrade");
			} else {

				DebugLog.log("init() - text search db version is the same");
			}
		}

		// Both flags change only here, at the very end, so any controller checking isIniting sees
		// true for the whole run.
		inited = true;
		initing = false;

		return execResult;
	}


    /**
     * Runs the global value table's own upgrade steps. afterUpgradeVersion runs only when
     * beforeUpgradeVersion returns true, and the two share recordList for records carried between
     * them. The stored global version is then set to 14 whether or not the steps ran. Any
     * exception skips the version write and returns false. The manager is closed in finally.
     */
    private boolean onUpgradeGlobalVersionForDB(int oldVersion, int newVersion){
        DebugLog.log("onUpgradeGlobalVersionForDB()");
        QCL_GlobalValueDatabaseManager dataMgr= new QCL_GlobalValueDatabaseManager( context, databaseName, null, databaseVersion);
        boolean result = true;

        try{
            QCL_IDatabaseInterface dataInterface = new QCL_GlobalValueDatabase();
            SQLiteDatabase sqLiteDb = dataMgr.getWritableDatabase();
            ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();

            if(dataInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
                dataInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
            }
            // 14 is written here as a literal and compared in init() as a literal, so both must
            // change together.
            dataMgr.updateGlobalVersion( 14);
        }catch (Exception e){
            result = false;
            DebugLog.log(e);
        } finally {
            dataMgr.close();
        }

        return result;
    }

    /**
     * Records version 14 over the newer stored one, so the next init() finds them equal and does
     * not run this again. A message dialog then tells the user that existing connections cannot be
     * used with this version.
     */
    private boolean onDowngradeGlobalVersionForDB(int oldVersion, int newVersion){
        DebugLog.log("onDowngradeGlobalVersionForDB()");
        QCL_GlobalValueDatabaseManager dataMgr= new QCL_GlobalValueDatabaseManager( context, databaseName, null, databaseVersion);
        boolean result = true;

        try{
            dataMgr.updateGlobalVersion( 14);

            // a failing dialog does not make the downgrade fail
            try{
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context,appName,String
                        .format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version),appName));
            }catch (Exception e){
                DebugLog.log(e);
            }
        }catch (Exception e){
            result = false;
            DebugLog.log(e);
        } finally {
            dataMgr.close();
        }
        return result;
    }

	/**
	 * Chooses the database or XML path for the security upgrade.
	 */
	private boolean onUpgradeSecurityVersion(int oldVersion, int newVersion){
		if(usingDatabase){
			return onUpgradeSecurityVersionForDB(oldVersion, newVersion);
		}else{
			return onUpgradeSecurityVersionForXML();
		}
	}

	/**
	 * Transforms rows only when the server list has any; the security version is recorded as 1
	 * either way. Both managers are closed after the try.
	 */
	private boolean onUpgradeSecurityVersionForDB(int oldVersion, int newVersion){
		DebugLog.log("onUpgradeSecurityVersion()");
		QCL_ServerListDatabaseManager dataMgr = new QCL_ServerListDatabaseManager( context, databaseName, null, databaseVersion);
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			if(dataMgr.getServerListDataCount() > 0){
				QCL_ServerListDatabase serverListInterface = new QCL_ServerListDatabase();
				SQLiteDatabase sqLiteDb = dataMgr.getWritableDatabase();
				ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();
				if(serverListInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
					serverListInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
				}
			}

			globalDataMgr.updateSecurityVersion(1);
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		dataMgr.close();
		globalDataMgr.close();
		return result;
	}

	/**
	 * This method is upgrade securityVersion
	 * @return true/false
	 */
	private boolean onUpgradeSecurityVersionForXML(){
		// Reads the list while gloable.xml still holds the old security version, so
		// getServerInfoFromNode decodes passwords the old way. Only then is the version set to 1,
		// and each server is deleted and re-added without a new modified time, so
		// getServerNodeInfo encodes its password the new way. Swapping the first two steps would
		// decode with the new version.
		boolean result = true;

		try{
			ArrayList<QCL_Server> serverList = getServerList();

			setSecurityVersion(Integer.toString(1));

			if( serverList!=null && serverList.size() > 0 )
			{
				for( QCL_Server server: serverList ){
					String id = server.getUniqueID();
					if( this.deleteServer(id) == true ){
						newServerById(id, server, false);
					}
					else{
						DebugLog.logE("onUpgradeVersion() - deleteServer failed");
					}
				}
			}
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}

		return result;
	}

	// writes the security version into the global value XML file
	private boolean setSecurityVersion(String securityVersion){
		// Parses gloable.xml, drops its securityVersion elements and appends one securityVersion
		// element whose versionNum child holds the given text. Other children, such as AutoLogin,
		// are kept. An empty file gets a new gloableValue root. Returns the write result, or false
		// on any exception.
		try {
			String securityVersionFileName = "gloable.xml";

			String xmlString = QCL_FileController.read(context, securityVersionFileName);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			Document doc = null;
			Element rootEle = null;
			if( xmlString.length() > 0 ){
				StringReader sr = new StringReader(xmlString);
				inputSource.setCharacterStream(sr);

				doc =  dBuilder.parse(inputSource);
				rootEle = doc.getDocumentElement();
				NodeList nodeList = doc.getElementsByTagName("securityVersion");
				if(nodeList.getLength()>0){
					for(int i=0; i<nodeList.getLength(); i++){
						Node node = nodeList.item(i);
						node.getParentNode().removeChild(node);
					}
				}

				Element securityVersionEle = doc.createElement("securityVersion");
				Element versionNumEle = doc.createElement("versionNum");
				versionNumEle.appendChild(doc.createTextNode( securityVersion ));
				securityVersionEle.appendChild(versionNumEle);

				rootEle.appendChild(securityVersionEle);

				xmlString = QCL_FileController.xmltoStr( doc );
				DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
				return QCL_FileController.write( context, securityVersionFileName, xmlString);
			}else{

				doc = dBuilder.newDocument();
				rootEle = doc.createElement("gloableValue");
				doc.appendChild(rootEle);

				Element securityVersionEle = doc.createElement("securityVersion");
				Element versionNumEle = doc.createElement("versionNum");
				versionNumEle.appendChild(doc.createTextNode( securityVersion ));
				securityVersionEle.appendChild(versionNumEle);

				rootEle.appendChild(securityVersionEle);

				xmlString = QCL_FileController.xmltoStr( doc );
				DebugLog.log("QBW_ServerController - xmlString: " + xmlString);
				return QCL_FileController.write( context, securityVersionFileName, xmlString);
			}
		}catch (Exception e){
			DebugLog.log(e);
			return false;
		}
	}


	/**
	 * Chooses the database or XML path for a security downgrade.
	 */
	private boolean onDowngradeSecurityVersion(){
		if(usingDatabase){
			return onDowngradeSecurityVersionForDB();
		}else{
			return onDowngradeSecurityVersionForXML();
		}
	}

	/**
	 * Records security version 1 over the newer stored one and shows the message dialog. A failing
	 * dialog does not change the result.
	 */
	private boolean onDowngradeSecurityVersionForDB(){
		DebugLog.log("onDowngradeSecurityVersion()");
		QCL_GlobalValueDatabaseManager dataMgr= new QCL_GlobalValueDatabaseManager( context, databaseName, null, databaseVersion);
		boolean result = true;

		try{
			dataMgr.updateSecurityVersion( 1);

            try{
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context,appName,String
                        .format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version),appName));
            }catch (Exception e){
                DebugLog.log(e);
            }
		}catch (Exception e){
			result = false;
			DebugLog.log(e);
		}
		dataMgr.close();
		return result;
	}


	/**
	 * This method is downgrade securityVersion
	 * @return true/false
	 */
	private boolean onDowngradeSecurityVersionForXML(){
		// Same decode-then-re-encode sequence as the XML upgrade, followed by the message dialog
		// about unusable connections.
		boolean result = true;

		try{
			ArrayList<QCL_Server> serverList = getServerList();

			setSecurityVersion(Integer.toString(1));

			if( serverList!=null && serverList.size() > 0 )
			{
				for( QCL_Server server: serverList ){
					String id = server.getUniqueID();
					if( this.deleteServer(id) == true ){
						newServerById(id, server, false);
					}
					else{
						DebugLog.logE("onUpgradeVersion() - deleteServer failed");
					}
				}
			}


            try{
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context,appName,String
                        .format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version),appName));
            }catch (Exception e){
                DebugLog.log(e);
            }
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		return result;
	}

	/**
	 * Chooses the database or XML path for the database version upgrade.
	 */
	private boolean onUpgradeDatabaseVersion(int oldVersion, int newVersion){
		if(usingDatabase){
			return onUpgradeDatabaseVersionForDB(oldVersion, newVersion);
		}else{
			return onUpgradeDatabaseVersionForXML();
		}
	}

	/**
	 * This method is update the database version
	 * @return true/false
	 */
	private boolean onUpgradeDatabaseVersionForDB(int oldVersion, int newVersion){
		// Transforms the server list rows only when there are any, then closes that SQLiteDatabase
		// and records database version 23 in the global table.
		DebugLog.log("onUpgradeDatabaseVersion()");
		QCL_ServerListDatabaseManager dataMgr = new QCL_ServerListDatabaseManager( context, databaseName, null, databaseVersion);
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			if(dataMgr.getServerListDataCount() > 0){
				QCL_ServerListDatabase serverListInterface = new QCL_ServerListDatabase();
				SQLiteDatabase sqLiteDb = dataMgr.getWritableDatabase();
				ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();
				if(serverListInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
					serverListInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
				}
				// This handle from getWritableDatabase is closed before the global version is
				// written through a separate manager.
				sqLiteDb.close();
			}

			globalDataMgr.updateDatabaseVersion(23);
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		dataMgr.close();
		globalDataMgr.close();
		return result;
	}

	/**
	 * This method is upgrade the database version
	 * @return true/false
	 */
	private boolean onUpgradeDatabaseVersionForXML(){
		// XML storage only records the version number in gloable.xml. setDatabaseVersion catches
		// its own failures and its return value is not checked, so this reports true.
		boolean result = true;

		try{
            setDatabaseVersion(Integer.toString( 23 ));
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}

		return result;
	}

	/**
	 * Chooses the database or XML path for a database version downgrade.
	 */
	private boolean onDowngradeDatabaseVersion(){
		if(usingDatabase){
			return onDowngradeDatabaseVersionForDB();
		}else{
			return onDowngradeDatabaseVersionForXML();
		}
	}

	/**
	 * This method is downgrade the database version
	 * @return true/false
	 */
	private boolean onDowngradeDatabaseVersionForDB(){
		// Records version 23 over the newer stored one, then shows the message dialog.
		DebugLog.log("onDowngradeDatabaseVersion()");
		QCL_GlobalValueDatabaseManager dataMgr= new QCL_GlobalValueDatabaseManager( context, databaseName, null, databaseVersion);
		boolean result = true;

		try{
			dataMgr.updateDatabaseVersion( 23);

            try{
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context,appName,String
                        .format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version),appName));
            }catch (Exception e){
                DebugLog.log(e);
            }
		}catch (Exception e){
			result = false;
			DebugLog.log(e);
		}
		dataMgr.close();
		return result;
	}

	/**
	 * This method is update the database version
	 * @return true/false
	 */
	private boolean onDowngradeDatabaseVersionForXML(){
		// Writes version 23 into gloable.xml and shows the message dialog. A failing dialog is
		// logged without changing the result.
		boolean result = true;

		try{
			setDatabaseVersion(Integer.toString( 23));

            try{
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context,appName,String
                        .format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version),appName));
            }catch (Exception e){
                DebugLog.log(e);
            }
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}

		return result;
	}

	/**
	 * This method is update the transfer status version
	 * @return true/false
	 */
	private boolean onUpgradeTransferStatusVersion(int oldVersion, int newVersion){
		// Upgrades the download and upload tables through the server list's database handle,
		// giving each the unique ID of every server gathered by queryAllServerUniqueID. Both run
		// only when servers exist; the transfer status version is recorded as 1 either way. Each
		// of the two managers is created and dropped at once, so only its construction has any
		// effect here.
		QCL_ServerListDatabaseManager dataMgr = new QCL_ServerListDatabaseManager( context, databaseName, null, databaseVersion);
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			if(dataMgr.getServerListDataCount() > 0){
				SQLiteDatabase sqLiteDb = dataMgr.getWritableDatabase();
				ArrayList<HashMap<String, Object>> transferServerList = new ArrayList<HashMap<String, Object>>();
				// The server unique IDs gathered here are passed to the constructors of the
				// download and upload database helpers.
				dataMgr.queryAllServerUniqueID(sqLiteDb, transferServerList);

                DebugLog.log("Download Database upgrade");
                new QCL_DownloadDatabaseManager(context, databaseName, null, databaseVersion);// 必須
                QCL_IDatabaseInterface dataInterface = new QCL_DownloadDatabase(transferServerList);

                ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();


                if(dataInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
                    dataInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
                }

                DebugLog.log("Upload Database upgrade");
                new QCL_UploadDatabaseManager(context, databaseName, null, databaseVersion);// 必須
                dataInterface = new QCL_UploadDatabase(transferServerList);

                recordList = new ArrayList<HashMap<String, Object>>();

                if(dataInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
                    dataInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
                }

				sqLiteDb.close();
			}

			globalDataMgr.updateTransferStatusVersion(1);
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		dataMgr.close();
		globalDataMgr.close();
		return result;
	}

	/**
	 * This method is downgrade the transfer status version
	 * @return true/false
	 */
	private boolean onDowngradeTransferStatusVersion(){
		// Records transfer status version 1 over the newer stored one and shows the message
		// dialog.
		DebugLog.log("onDowngradeTransferStatusVersion()");
		QCL_GlobalValueDatabaseManager dataMgr= new QCL_GlobalValueDatabaseManager( context, databaseName, null, databaseVersion);
		boolean result = true;

		try{
			dataMgr.updateTransferStatusVersion( 1);

            try{
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context,appName,String
                        .format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version),appName));
            }catch (Exception e){
                DebugLog.log(e);
            }
		}catch (Exception e){
			result = false;
			DebugLog.log(e);
		}
		dataMgr.close();
		return result;
	}


	/**
	 * This method is update module version . If you have new version. you can update it.
	 * @param moduleDataMgr : you modify the version database.
	 * @param dataInterface : it defines the upgrade steps of the module.
	 * @param versionCol : you have new column at globalvalue  table
	 * @return true/false
	 */
	private boolean onUpgradeDatabaseVersionForDB(QCL_SQLiteDatabaseManager moduleDataMgr, QCL_IDatabaseInterface dataInterface, String versionCol, int oldVersion, int newVersion){
		// Generic module upgrade. The module's steps run on the module manager's writable
		// database, and the new version is written to the globalvalue row through that same
		// handle, keyed by the _id from the global value manager, so the globalvalue table must be
		// reachable through the module's database. With versionCol "qsync_log_version", old 0 and
		// new 2, the column ends at 2. The handle is closed in finally.
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		SQLiteDatabase sqLiteDb = moduleDataMgr.getWritableDatabase();
		boolean result = true;
		try {
			ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();
			// afterUpgradeVersion runs only when beforeUpgradeVersion reports true, and it
			// receives the records that step put into recordList.
			if(dataInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
				dataInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
			}
			String gloablId = globalDataMgr.getGlobalValueId();
			ContentValues values = new ContentValues();
			values.put(versionCol, newVersion);
			sqLiteDb.update( "globalvalue", values, "_id=?", new String[]{gloablId});
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}finally{
			sqLiteDb.close();
		}
		globalDataMgr.close();
		return result;
	}

	/**
	 * This method is update the Monitor Server version (version 3). If you have new version. you can update it.
	 * @return true/false
	 */
	private boolean onUpgradeMonitorServerDatabaseVersionForDB(int oldVersion, int newVersion){
		// Runs the monitor server table's upgrade steps, closes that handle, then records version
		// 3 in the global table.
		DebugLog.log("onUpgradeMonitorServerDatabaseVersionForDB()");
		QCL_MonitorServerDatabaseManager monitorServerDataMgr = new QCL_MonitorServerDatabaseManager( context);
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			SQLiteDatabase sqLiteDb = monitorServerDataMgr.getWritableDatabase();
			QCL_MonitorServerDatabase monitorServerInterface = new QCL_MonitorServerDatabase();
			ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();
			if(monitorServerInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
				monitorServerInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
			}
			sqLiteDb.close();

			globalDataMgr.updateMonitorServerDatabaseVersion(3);
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		globalDataMgr.close();
		return result;
	}

	/**
	 * Records monitor server version 3 over the newer stored one and shows the message dialog.
	 */
	private boolean onDowngradeMonitorServerDatabaseVersionForDB(){
		DebugLog.log("onDowngradeMonitorServerDatabaseVersionForDB()");
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			globalDataMgr.updateMonitorServerDatabaseVersion(3);

            try{
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context,appName,String
                        .format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version),appName));
            }catch (Exception e){
                DebugLog.log(e);
            }
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		globalDataMgr.close();
		return result;
	}


	/**
	 * This method is update the Server Profile List version (version 2). If you have new version. you can update it.
	 * @return true/false
	 */
	private boolean onUpgradeServerProfileListDatabaseVersionForDB(int oldVersion, int newVersion){
		// Runs the server profile list's upgrade steps, then records version 2 in the global
		// table.
		DebugLog.log("onUpgradeServerProfileListDatabaseVersionForDB()");
		QCL_ServerProfileListDatabaseManager serverProfileListDataMgr = new QCL_ServerProfileListDatabaseManager( context);
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			SQLiteDatabase sqLiteDb = serverProfileListDataMgr.getWritableDatabase();
			QCL_ServerProfileListDatabase serverProfileListInterface = new QCL_ServerProfileListDatabase();
			ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();
			if(serverProfileListInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
				serverProfileListInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
			}
			sqLiteDb.close();

			globalDataMgr.updateServerProfileListDatabaseVersion(2);
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		globalDataMgr.close();
		return result;
	}

	/**
	 * Records server profile list version 2 over the newer stored one and shows the message
	 * dialog.
	 */
	private boolean onDowngradeServerProfileListDatabaseVersionForDB(){
		DebugLog.log("onDowngradeServerProfileListDatabaseVersionForDB()");
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			globalDataMgr.updateServerProfileListDatabaseVersion(2);

            try{
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context,appName,String
                        .format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version),appName));
            }catch (Exception e){
                DebugLog.log(e);
            }
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		globalDataMgr.close();
		return result;
	}

	/**
	 * This method is downgrade the module version stored in versionCol
	 * @return true/false
	 */

	private boolean onDowngradeDatabaseVersionForDB(String versionCol, int version){
		// Writes the given version into the versionCol column of the globalvalue row through the
		// global value manager's own database, then shows the message dialog. Callers pass the
		// current version, so the next init() sees no change.
		DebugLog.log("onDowngradeMonitorServerDatabaseVersionForDB()");
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			ContentValues values = new ContentValues();
			values.put(versionCol, version);
			globalDataMgr.getWritableDatabase().update("globalvalue", values, "_id=?", new String[]{globalDataMgr.getGlobalValueId()});

            try{
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context,appName,String
                        .format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version),appName));
            }catch (Exception e){
                DebugLog.log(e);
            }
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		globalDataMgr.close();
		return result;
	}

	/**
	 * Unlike setSecurityVersion, the databaseVersion element holds the number as direct text with
	 * no child element. Inside this method, the local databaseVersion element hides the field of
	 * the same name. The rest of gloable.xml is kept; only old databaseVersion elements are
	 * dropped.
	 */
	private boolean setDatabaseVersion(String version){
		boolean ret = false;
		try{
			String xmlString = QCL_FileController.read(context, "gloable.xml");
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			
			Document doc = null;
			Element globalData = null;
			
			Element databaseVersion = null;
			if(xmlString.length() > 0){	
				is.setCharacterStream(new StringReader(xmlString));
				doc = builder.parse(is);
				globalData = doc.getDocumentElement();
				
				// Drop any existing databaseVersion entries before adding the new one
				NodeList nodeList = doc.getElementsByTagName("databaseVersion");
				if(nodeList.getLength() > 0 ){
					for(int i=0;i<nodeList.getLength();i++){
							Node node = nodeList.item(i);
							node.getParentNode().removeChild(node);
					}
				}
				
				databaseVersion = doc.createElement("databaseVersion");
				databaseVersion.appendChild(doc.createTextNode(version));
				globalData.appendChild(databaseVersion);
				
				
				xmlString = QCL_FileController.xmltoStr(doc);
				DebugLog.log("QBW_ServerController - xmlString: "+xmlString);
				ret = QCL_FileController.write(context, "gloable.xml", xmlString);
			} 
			else
			{
				doc = builder.newDocument();
				globalData = doc.createElement("gloableValue");
				doc.appendChild(globalData);
				
				databaseVersion = doc.createElement("databaseVersion");
				databaseVersion.appendChild(doc.createTextNode(version));
				globalData.appendChild(databaseVersion);
				
				xmlString = QCL_FileController.xmltoStr(doc);
				DebugLog.log("QBW_ServerController - xmlString: "+xmlString);
				ret = QCL_FileController.write(context, "gloable.xml", xmlString);
			}
		}catch(Exception exc){
			DebugLog.log(exc);
		}
		
		return ret;
	}
	
    /**
     * Reads the static flag, so the answer covers init() runs from any controller.
     */
    public synchronized boolean isInited(){
    	return inited;
    }
    
    public synchronized boolean isIniting(){
    	return initing;
    }
    
    /**
     * Returns only the security status from the last init(), one of the STATUS_ codes.
     */
    public synchronized int getStatus(){	
    	return securityStatus;
    }
    
    /**
     * Called on every password encode and decode, so each XML server parse and each database write
     * that carries a password consults the global table or gloable.xml again.
     */
    private int getSecurityVersion(){
    	int version = 0;
    	if(usingDatabase == true){
    		version = getSecurityVersionFromDB();
    	}else{
    		version = getSecurityVersionFromXML();
    	}
    	
    	return version;
    }
    
    /**
     * Opens the global value table just for this read. init() uses it in both storage modes.
     */
    private int getGlobalVersionFromDB(){
    	int version = 0;
    	QCL_GlobalValueDatabaseManager manager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
    	version = manager.getGlobalVersion();
    	manager.close();
    	return version;
    }
    
    private int getSecurityVersionFromDB(){
    	int version = 0;
    	QCL_GlobalValueDatabaseManager manager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
    	version = manager.getSecurityVersion();
    	manager.close();
    	return version;
    }
    
    /**
     * Returns the first non-empty versionNum under any securityVersion element, or 0 when the file
     * is empty or holds none. The number is parsed after the try, so non-numeric text throws
     * NumberFormatException to the caller.
     */
    private int getSecurityVersionFromXML(){
    	int version = 0;
    	String strVersion = "";
    	
    	try{
    		String xmlString = QCL_FileController.read(context, "gloable.xml");
    		DebugLog.log("QBW_ServerController - xmlString: "+xmlString);
    		
    		if(xmlString.length() > 0){
    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	    	DocumentBuilder builder = factory.newDocumentBuilder();
    	    	InputSource is = new InputSource();
    			is.setCharacterStream(new StringReader(xmlString));
    			
    			Document doc = builder.parse(is);
    			
    			NodeList nodeList = doc.getElementsByTagName("securityVersion");
    			
            	if(nodeList.getLength() > 0 ){
            		for(int i=0;i<nodeList.getLength();i++){
            			NodeList childNodeList = nodeList.item(i).getChildNodes();
            			
            			for(int j=0;j<childNodeList.getLength();j++){
            				if(childNodeList.item(j).getNodeName().equals("versionNum")){
            					String tempContent = null;
            					if(childNodeList.item(j).getFirstChild() != null){
            						tempContent = childNodeList.item(j).getFirstChild().getNodeValue();
            					}
            					
            					if(tempContent != null && tempContent.length()>0){
            						strVersion = tempContent;
                					break;
            					}
            				}
            			}
            			
            			if(strVersion.length() > 0){
            				break;
            			}
            		}
            	}
    		}
    		
    		
    	}catch(Exception exc){
    		DebugLog.log(exc);
    	}
    	
    	// An empty strVersion, meaning no value was found, leaves 0, which init() treats as older
    	// than 1.
    	if(!strVersion.equals("")){
    		 version = Integer.parseInt(strVersion);
    	}
    	return version;
    }
    
    private int getDatabaseVersion(){
    	int version = 0;
    	
    	if(usingDatabase == true){
    		version = getDatabaseVersionFromDB();
    	}else{
    		version = getDatabaseVersionFromXML();
    	}
    	
    	return version;
    }
    
    private int getDatabaseVersionFromDB(){
    	int version = 0;
    	QCL_GlobalValueDatabaseManager manager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
    	version = manager.getDatabaseVersion();
    	manager.close();
    	return version;
    }
    
    /**
     * getElementsByTagName never returns null, so the branch always runs. When the file has no
     * databaseVersion element, item(0) is null and the resulting exception is caught, leaving 0;
     * an element without text ends the same way.
     */
    private int getDatabaseVersionFromXML(){
    	int version = 0;
    	
    	try{
    		String xmlString = QCL_FileController.read(context, "gloable.xml");
    		DebugLog.log("QBW_ServerController - xmlString: "+xmlString);
    		
    		if(xmlString.length() > 0){
    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	    	DocumentBuilder builder = factory.newDocumentBuilder();
    	    	InputSource is = new InputSource();
    			is.setCharacterStream(new StringReader(xmlString));
    			
    			Document doc = builder.parse(is);
    			
    	    	NodeList nodeList = doc.getElementsByTagName("databaseVersion");
    	    	
    	    	if(nodeList != null)
            	{
    	    		String content = nodeList.item(0).getFirstChild().getNodeValue();
            		if(content != null && content.length()>0){
            			version = Integer.parseInt(content);
            		}
            		else{
            			version = 0;
            		}
            	}
    		}
	    	
    	}catch(Exception exc){
    		DebugLog.log(exc);
    	}
    	
    	return version;
    }
    
    /**
     * Like the other version getters below, this opens the global value manager just for one read
     * and closes it again.
     */
    private int getTransferStatusVersion(){
    	int version = 0;
    	QCL_GlobalValueDatabaseManager manager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
    	version = manager.getTransferStatusVersion();
    	manager.close();
    	return version;
    }

    private int getOfflineFileInfoDBVersion(){
    	int version = 0;
    	QCL_GlobalValueDatabaseManager manager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
    	version = manager.getOfflineFileInfoDatabaseVersion();
    	manager.close();
    	return version;
    }
    
    
    private int getMonitorServerDBVersion(){
    	int version = 0;
    	QCL_GlobalValueDatabaseManager manager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
    	version = manager.getMonitorServerDatabaseVersion();
    	manager.close();
    	return version;
    }
    
    private int getServerProfileListVersion(){
    	int version = 0;
    	QCL_GlobalValueDatabaseManager manager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
    	version = manager.getServerProfileListDatabaseVersion();
    	manager.close();
    	return version;
    }
    
    /**
     * Reads the version stored in the named column of the global value table. The parameter names
     * a column, the same one the generic upgrade helper writes.
     */
    private int getDBVersionFromGlobalValueTable(String table_name){
    	int version = 0;
    	QCL_GlobalValueDatabaseManager manager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
    	version = manager.getDatabaseVersion(table_name);
    	manager.close();
    	return version;
    }
    
    /**
     * Returns the unique ID of the newest server, or an empty string when there are none.
     */
    public synchronized String getLatestServerUniqueID(){
    	String id;
    	if(usingDatabase == true){
    		id = getLatestServerUniqueIDFromDB();
    	}else{
    		id = getLatestServerUniqueIDFromXML();
    	}
    	
    	return id;
    }
    
    /**
     * Returns the row ID of the newest server as text: the integer _id in database mode, the ID
     * element in XML mode.
     */
    public synchronized String getLatestServerID(){
    	String id;
    	if(usingDatabase == true){
    		id = getLatestServerIDFromDB();
    	}else{
    		id = getLatestServerIDFromXML();
    	}
    	
    	return id;
    }
    
    /**
     * Treats the first row of the manager's default query as the newest and returns its integer
     * _id as decimal text, so row 12 gives "12". Returns an empty string when there are no rows.
     */
    private String getLatestServerIDFromDB(){
    	String id = "";
    	QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
    	Cursor cursor = manager.query();
    	
    	if (cursor != null)
    	{
    		try
    		{
    			if (cursor.moveToFirst())
    			{
			        int colIdx = cursor.getColumnIndex("_id");
			        id = String.valueOf(cursor.getInt(colIdx));
    			}
    		}
    		catch(Exception exc)
    		{
    			DebugLog.log(exc);
    		}
    		finally
    		{
    			if(cursor != null){
        			cursor.close(); 
        			cursor = null;
        		}
    		}
		}
    	
    	manager.close();
    	
    	return id;
    }
    
    /**
     * Sorts the freshly built list newest first by modified time and returns the first entry's ID.
     * The stored order is not changed.
     */
    private String getLatestServerIDFromXML(){
    	String id = "";
    	
    	ArrayList<QCL_Server> list = getServerList();
    	
    	if(list != null && list.size() > 0){
    		Collections.sort(list, new DateModifiedComparator());
    		QCL_Server server = list.get(0);
    		id = server.getID();
    	}
    	
    	return id;
    }
    
    /**
     * Same as the ID version, but returns the unique ID, which for XML entries falls back to the
     * ID element when no uniqueID was stored.
     */
    private String getLatestServerUniqueIDFromXML(){
    	String id = "";
    	
    	ArrayList<QCL_Server> list = getServerList();
    	
    	if(list != null && list.size() > 0){
    		Collections.sort(list, new DateModifiedComparator());
    		QCL_Server server = list.get(0);
    		id = server.getUniqueID();
    	}
    	
    	return id;
    }
    
    /**
     * Takes the first row of the default query, as getLatestServerIDFromDB does, but reads
     * unique_id.
     */
    private String getLatestServerUniqueIDFromDB(){
    	String id = "";
    	QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
    	Cursor cursor = manager.query();
    	
    	if (cursor != null)
    	{
    		try
    		{
    			if (cursor.moveToFirst())
    			{
			        int colIdx = cursor.getColumnIndex("unique_id");
			        id = cursor.getString(colIdx);
    			}
    		}
    		catch(Exception exc)
    		{
    			DebugLog.log(exc);
    		}
    		finally
    		{
    			if(cursor != null){
        			cursor.close(); 
        			cursor = null;
        		}
    		}
		}
    	
    	manager.close();
    	
    	return id;
    }

	/**
	 * Element names read by getServerInfoFromNode. getServerNodeInfo writes the same names as
	 * literals, so changing one here without the matching literal means saved entries are no
	 * longer read back.
	 */
	private static final String SERVER_LIST_NODE_ID = "ID";
	private static final String SERVER_LIST_NODE_NAME = "ServerName";
	private static final String SERVER_LIST_NODE_HOST = "ServerHost";
	private static final String SERVER_LIST_NODE_USER = "username";
	private static final String SERVER_LIST_NODE_PWD = "password";
	private static final String SERVER_LIST_NODE_AUTOLOGIN = "autoLogin";
	private static final String SERVER_LIST_NODE_PORT = "port";
	private static final String SERVER_LIST_NODE_USESSL = "useSSL";
	private static final String SERVER_LIST_NODE_LOCALIP = "localip";
	private static final String SERVER_LIST_NODE_MYCLOUDNAS = "mycloudnas";
	private static final String SERVER_LIST_NODE_DDNS = "ddns";
	private static final String SERVER_LIST_NODE_EXTERNALIP = "externalip";
	private static final String SERVER_LIST_NODE_LOGINREFRESH = "loginRefresh";
	private static final String SERVER_LIST_NODE_SONG_CACHE_NUMBER = "SongCacheNumber";
	private static final String SERVER_LIST_NODE_WEBDAV_PORT = "WebDavPort";
	private static final String SERVER_LIST_NODE_MODIFIED_TIME = "ModifiedTime";
	private static final String SERVER_LIST_NODE_PHOTO_AUTO_UPLOAD_PATH = "PhotoAutoUploadPath";
	private static final String SERVER_LIST_NODE_NAS_UID= "NASUID";
	private static final String SERVER_LIST_NODE_FW_VERSION = "FWversion";
	private static final String SERVER_LIST_NODE_MAC0 = "MAC0";

	private static final String SERVER_LIST_NODE_INTERNAL_HTTP_PORT = "InternalHttpPort";
	private static final String SERVER_LIST_NODE_INTERNAL_HTTPS_PORT = "InternalHttpsPort";
	private static final String SERVER_LIST_NODE_EXTERNAL_HTTP_PORT = "ExternalHttpPort";
	private static final String SERVER_LIST_NODE_EXTERNAL_HTTPS_PORT = "ExternalHttpsPort";
	private static final String SERVER_LIST_NODE_LAST_CONNECT_ADDR = "LastConnectAddr";
	private static final String SERVER_LIST_NODE_LAST_CONNECT_PORT = "LastConnectPort";
	private static final String SERVER_LIST_NODE_ALREADY_TRY_ADDRESS_LIST = "AlreadyTryAddressList";
	private static final String SERVER_LIST_NODE_CONNECT_LIST = "connectList";
	private static final String SERVER_LIST_NODE_LAST_CONNECT_TYPE = "LastConnectType";
	private static final String SERVER_LIST_NODE_REMEMBER_LOGIN_FIRST_PRIORITY = "RememberLoginFirstPriority";
	private static final String SERVER_LIST_NODE_LOGIN_FIRST_PRIORITY = "LoginFirstPriority";

	/**
	 * getServerInfo reads no counterpart of FileStationAppVersion, so this value survives only in
	 * the XML format.
	 */
	private static final String SERVER_LIST_NODE_FILESTATION_APP_VERSION = "FileStationAppVersion";
	private static final String SERVER_LIST_NODE_MODEL_NAME = "ModelName";
	private static final String SERVER_LIST_NODE_INTERNAL_MODEL_NAME = "InternalModelName";

	private static final String SERVER_LIST_NODE_DISPLAY_MODEL_NAME = "DisplayModelName";
	private static final String SERVER_LIST_NODE_IS_QGENIE = "isQGenie";
	private static final String SERVER_LIST_NODE_IS_GUEST_LOGIN = "isGuestLogin";

	private static final String SERVER_LIST_NODE_USE_AUTO_PORT = "useAutoPort";
	private static final String SERVER_LIST_NODE_USER_INPUT_INTERNAL_PORT = "userInputInternalPort";
	private static final String SERVER_LIST_NODE_USER_INPUT_EXTERNAL_PORT = "userInputExternalPort";
	private static final String SERVER_LIST_NODE_USER_INPUT_PORT_MODE = "userInputPortMode";
	private static final String SERVER_LIST_NODE_SYSTEM_PORT = "SystemPort";
	private static final String SERVER_LIST_NODE_SYSTEM_SSL_PORT = "SystemSSLPort";

	private static final String SERVER_LIST_NODE_UNKNOWN_DOMAIN_IP = "unknownDomainIP";

	private static final String SERVER_LIST_NODE_OPENIN_UPLOAD_PATH = "openinUploadPath";

	private static final String SERVER_LIST_NODE_SSL_CERTIFICATE_PASS = "sslCertificatePass";

	private static final String SERVER_LIST_NODE_UNIQUE_ID = "uniqueID";

	private static final String SERVER_LIST_NODE_WEB_PORT = "webPort";
	private static final String SERVER_LIST_NODE_WEB_SSL_PORT = "webSSLPort";

	private static final String SERVER_LIST_NODE_PAIR_ID = "pairID";
	private static final String SERVER_LIST_NODE_MAC_LIST = "macList";

	private static final String SERVER_LIST_NODE_GROUP_UID = "groupUID";

	private static final String SERVER_LIST_NODE_HAS_SSL_LOGIN_PASS = "hasSSLLoginPass";

	private static final String SERVER_LIST_NODE_IS_TV_REMOTE_SERVER = "isTVRemoteServer";

	private static final String SERVER_LIST_NODE_IS_OPENIN_SERVER = "isOpeninServer";

	private static final String SERVER_LIST_NODE_QTOKEN = "qtoken";

	/**
	 * Builds a server from one Server element. Each known child overrides a default, unknown
	 * children are ignored, and missing ones keep the defaults set above. The password is decoded
	 * with the current security version. The role flags read here are later overridden by the role
	 * files in the callers. A non-element node yields a server made of defaults only.
	 */
	private QCL_Server getServerInfoFromNode(Node node) {
		String id = "";
		String serverName = "";
		String hostAddres = "";
		String userName = "";
		String password = "";
		String autoLogin = "";
		String port = "";
		String useSSL = "";
		String localIp = "";
		String myCloudNas = "";
		String ddns = "";
		String externalIp = "";
		int songCacheNumber = 0;
		String loginRefresh = "";
		String webDavPort = "80"; //if the WebDAV port node is missing, use default network port 80.
		String modifiedTime = "";
		String photoAutoUploadPath = "";
		String nasUID = "";
		String fwVersion = "";
		String mac0 = "";

		int internalHttpPort = 0;
		int internalHttpsPort = 0;
		int externalHttpPort = 0;
		int externalHttpsPort = 0;

		String lastConnectAddr = "";
		String lastConnectPort = "";
		String alreadyTryAddressList = "";
		String connectList = "";
		int lastConnectType = 0;
		boolean rememberLoginFirstPriority = false;
		int loginFirstPriority = 0;

		String fileStationAppVersion = "";
		String modelName = "";
		String internalModelName = "";
		String displayModelName = "";
		boolean isQGenie = false;
		boolean isGuestLogin = false;

		//Server register
		boolean useAutoPort = true;
		// "-1" marks user input ports that were never stored. unknownDomainIP uses "-1" the same
		// way, and after the loop that case is decided from the local IP.
		String userInputInternalPort = "-1";
		String userInputExternalPort = "-1";
		int userInputPortMode = 0;
		String systemPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		String systemSSLPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
		String unknownDomainIP = "-1";

		String openinUploadPath = "";
		boolean sslCertificatePass = false;

		String uniqueID = "";
		int webPort = 80;
		int webSSLPort = 8081;

		String pairID = "";
		String macList = "";
		String groupUID = "";

		boolean hasSSLLoginPass = false;

		QCL_Server server_info = null;

		int i;

		boolean isTvRemoteServer = false;
		boolean isOpeninServer = false;

		String qtoken = "";

		// A failure on any child, such as non-numeric text reaching Integer.parseInt or a first
		// child with no value, ends the whole scan. Children after it keep their defaults, but the
		// server is still built from what was read.
		try {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				NodeList child = node.getChildNodes ();
				// numeric values keep the last parsed text across child nodes
				String song_cache_no = "";
				String temp_no = "";
				for (i = 0; i < child.getLength (); i++) {
					if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_ID)) {
						if(child.item (i).hasChildNodes()){
							// Only the first child node's text is read, so text split across
							// several nodes, for example around a comment, keeps only its first
							// part.
							if ((child.item (i).getFirstChild () != null) && (child.item (i).getFirstChild ().getNodeValue ().length () != 0)) {
								id = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_NAME)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							serverName = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_HOST)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							hostAddres = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_USER)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							userName = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_PWD)) {
						// Unlike the other fields, the password text is not trimmed, so
						// surrounding whitespace reaches passwordDecode unchanged.
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							password = child.item (i).getFirstChild ().getNodeValue ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_AUTOLOGIN)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							autoLogin = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_PORT)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							port = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_USESSL)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							useSSL = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_LOCALIP)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							localIp = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_MYCLOUDNAS)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							myCloudNas = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_DDNS)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							ddns = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_EXTERNALIP)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							externalIp = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_LOGINREFRESH)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							loginRefresh = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					}  else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_SONG_CACHE_NUMBER)) {
						if(child.item (i).hasChildNodes()) {
							if ((child.item (i).getFirstChild () != null) && (child.item (i).getFirstChild ().getNodeValue ().length () != 0)) {
								song_cache_no = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
							if (song_cache_no != null) {
								if (!song_cache_no.equals ("")) {
									songCacheNumber = Integer.parseInt (song_cache_no);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_WEBDAV_PORT)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							webDavPort = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_MODIFIED_TIME)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							modifiedTime = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_PHOTO_AUTO_UPLOAD_PATH)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							photoAutoUploadPath = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_NAS_UID)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							nasUID = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_FW_VERSION)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							fwVersion = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_MAC0)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							mac0 = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_INTERNAL_HTTP_PORT)) {
						if(child.item (i).hasChildNodes()) {
							if ((child.item (i).getFirstChild ().getNodeValue () != null) && (child.item (i).getFirstChild ().getNodeValue ().length () != 0)) {
								temp_no = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
							if (temp_no != null) {
								if (!temp_no.equals ("")) {
									internalHttpPort = Integer.parseInt (temp_no);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_INTERNAL_HTTPS_PORT)) {
						if(child.item (i).hasChildNodes()) {
							if ((child.item (i).getFirstChild ().getNodeValue () != null) && (child.item (i).getFirstChild ().getNodeValue ().length () != 0)) {
								temp_no = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
							if (temp_no != null) {
								if (!temp_no.equals ("")) {
									internalHttpsPort = Integer.parseInt (temp_no);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_EXTERNAL_HTTP_PORT)) {
						if(child.item (i).hasChildNodes()) {
							if ((child.item (i).getFirstChild ().getNodeValue () != null) && (child.item (i).getFirstChild ().getNodeValue ().length () != 0)) {
								temp_no = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
							if (temp_no != null) {
								if (!temp_no.equals ("")) {
									externalHttpPort = Integer.parseInt (temp_no);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_EXTERNAL_HTTPS_PORT)) {
						if(child.item (i).hasChildNodes()) {
							if ((child.item (i).getFirstChild ().getNodeValue () != null) && (child.item (i).getFirstChild ().getNodeValue ().length () != 0)) {
								temp_no = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
							if (temp_no != null) {
								if (!temp_no.equals ("")) {
									externalHttpsPort =Integer.parseInt (temp_no);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_LAST_CONNECT_ADDR)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							lastConnectAddr = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_LAST_CONNECT_PORT)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							lastConnectPort = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_ALREADY_TRY_ADDRESS_LIST)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							alreadyTryAddressList = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_CONNECT_LIST)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							connectList = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_LAST_CONNECT_TYPE)) {
						if(child.item (i).hasChildNodes()) {
							if ((child.item (i).getFirstChild ().getNodeValue () != null) && (child.item (i).getFirstChild ().getNodeValue ().length () != 0)) {
								temp_no = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
							if (temp_no != null) {
								if (!temp_no.equals ("")&& temp_no.length () != 0) {
									lastConnectType = Integer.parseInt (temp_no);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_REMEMBER_LOGIN_FIRST_PRIORITY)) {
						// Flag elements follow one rule: "1" gives true, any other non-empty text
						// gives false, and an empty or missing element keeps the default.
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									if (temp.equals ("1")) {
										rememberLoginFirstPriority = true;
									} else {
										rememberLoginFirstPriority = false;
									}
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_LOGIN_FIRST_PRIORITY)) {
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									loginFirstPriority = Integer.parseInt (temp);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_FILESTATION_APP_VERSION)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							fileStationAppVersion = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_MODEL_NAME)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							modelName = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_INTERNAL_MODEL_NAME)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							internalModelName = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_DISPLAY_MODEL_NAME)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							displayModelName = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_IS_QGENIE)) {
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									if (temp.equals ("1")) {
										isQGenie = true;
									} else {
										isQGenie = false;
									}
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_IS_GUEST_LOGIN)) {
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									if (temp.equals ("1")) {
										isGuestLogin = true;
									} else {
										isGuestLogin = false;
									}
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_USE_AUTO_PORT)) {
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									if (temp.equals ("1")) {
										useAutoPort = true;
									} else {
										useAutoPort = false;
									}
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_USER_INPUT_INTERNAL_PORT)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							userInputInternalPort = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_USER_INPUT_EXTERNAL_PORT)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							userInputExternalPort = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_USER_INPUT_PORT_MODE)) {
						if(child.item (i).hasChildNodes()) {
							if ((child.item (i).getFirstChild ().getNodeValue () != null) && (child.item (i).getFirstChild ().getNodeValue ().length () != 0)) {
								temp_no = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
							if (temp_no != null) {
								if (!temp_no.equals ("")) {
									userInputPortMode = Integer.parseInt (temp_no);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_SYSTEM_PORT)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							systemPort = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_SYSTEM_SSL_PORT)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							systemSSLPort = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_UNKNOWN_DOMAIN_IP)) {
						// Stored as "1" or "0" when present. Any other non-empty text counts as
						// "0".
						String temp_value = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp_value = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp_value != null) {
								if (!temp_value.equals ("")) {
									if (temp_value.equals ("1")) {
										unknownDomainIP = "1";
									} else {
										unknownDomainIP = "0";
									}
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_OPENIN_UPLOAD_PATH)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							openinUploadPath = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_SSL_CERTIFICATE_PASS)) {
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									if (temp.equals ("1")) {
										sslCertificatePass = true;
									} else {
										sslCertificatePass = false;
									}
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_UNIQUE_ID)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							uniqueID = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_WEB_PORT)) {
						// Web ports fall back to 80 and 8081 when missing and are set back on the
						// server as strings.
						if(child.item (i).hasChildNodes()) {
							String temp_port = "";
							if ((child.item (i).getFirstChild().getNodeValue() != null) && (child.item (i).getFirstChild().getNodeValue().length() != 0)) {
								temp_port = child.item (i).getFirstChild().getNodeValue().trim();
							}
							if (temp_port != null) {
								if (!temp_port.equals("")) {
									webPort = Integer.parseInt(temp_port);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_WEB_SSL_PORT)) {
						if(child.item (i).hasChildNodes()) {
							String temp_port = "";
							if ((child.item (i).getFirstChild().getNodeValue() != null) && (child.item (i).getFirstChild().getNodeValue().length() != 0)) {
								temp_port = child.item (i).getFirstChild().getNodeValue().trim();
							}
							if (temp_port != null) {
								if (!temp_port.equals("")) {
									webSSLPort = Integer.parseInt(temp_port);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_PAIR_ID)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							pairID = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_MAC_LIST)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							macList = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_GROUP_UID)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							groupUID = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_HAS_SSL_LOGIN_PASS)) {
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									if (temp.equals ("1")) {
										hasSSLLoginPass = true;
									} else {
										hasSSLLoginPass = false;
									}
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_IS_TV_REMOTE_SERVER)) {
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									if (temp.equals ("1")) {
										isTvRemoteServer = true;
									} else {
										isTvRemoteServer = false;
									}
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_IS_OPENIN_SERVER)) {
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									if (temp.equals ("1")) {
										isOpeninServer = true;
									} else {
										isOpeninServer = false;
									}
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_QTOKEN)) {
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							qtoken = child.item (i).getFirstChild ().getNodeValue ().trim ();
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log (e);
		}
		// This positional constructor call puts the decoded password right after the user name,
		// unlike the call in getServerInfo. Most arguments are plain strings the compiler cannot
		// tell apart, so their order must match QCL_Server's parameter list exactly.
		server_info = new QCL_Server (id, serverName, hostAddres, userName, QCL_DatabaseUtil.passwordDecode (password, getSecurityVersion()), autoLogin, port, useSSL, localIp, myCloudNas, ddns, externalIp, songCacheNumber, loginRefresh, webDavPort, modifiedTime, false, photoAutoUploadPath, nasUID, fwVersion, mac0, internalHttpPort,
				internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort, alreadyTryAddressList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);
		server_info.setFileStationAppVersion (fileStationAppVersion);
		server_info.setModelName (modelName);
		server_info.setInternalModelName (internalModelName);
		server_info.setDisplayModelName (displayModelName);
		server_info.setIsQGenie (isQGenie);
		server_info.setIsGuestLogin (isGuestLogin);

		//Server register
		server_info.setUseAutoPort (useAutoPort);
		server_info.setUserInputInternalPort (userInputInternalPort);
		server_info.setUserInputExternalPort (userInputExternalPort);
		server_info.setHostUseInputPortMode (userInputPortMode);
		server_info.setSystemPort (systemPort);
		server_info.setSystemSSLPort (systemSSLPort);
		server_info.setSslCertificatePass (sslCertificatePass);

		server_info.setHasSSLLoginPass (hasSSLLoginPass);

		// An entry without a uniqueID element leaves the unique ID empty, and getServerFromXML and
		// getServerListFromXML replace it with the ID element value.
		server_info.setUniqueID (uniqueID);
		server_info.setWebPort (String.valueOf(webPort));
		server_info.setWebSSLPort (String.valueOf(webSSLPort));

		server_info.setPairID (pairID);
		// Stored text such as "a;b;" becomes the list [a, b] again.
		server_info.setMacList (ConverStringToMacArrayList(macList));
		server_info.setGroupUID (groupUID);

		// without a stored value, an empty local IP means an unknown domain IP
		if (unknownDomainIP.equals ("-1")) {
			boolean unknownDomain;
			if (localIp.isEmpty ()) {
				unknownDomain = true;
			} else {
				unknownDomain = false;
			}
			server_info.setUnknownDomainIP (unknownDomain);
		} else {
			server_info.setUnknownDomainIP (!unknownDomainIP.equals ("0"));
		}

		server_info.setOpeninUploadPath (openinUploadPath);

		server_info.setTVRemoteServer(isTvRemoteServer);

		server_info.setOpeninServer(isOpeninServer);

		server_info.setQtoken(qtoken);
		return server_info;
	}

    /**
     * Builds a detached Server element for doc, with every field in a fixed child order. The Id
     * argument fills the ID element, and uniqueID takes the server's unique ID, or its ID when
     * that is empty. The password is always encoded with the current security version, so callers
     * that should not keep it blank it first. A null server gives an empty Server element. The
     * caller must still append the element.
     */
    private Element getServerNodeInfo(Document doc, QCL_Server server, String Id) {
        Element root = doc.createElement("Server");
        if (server != null) {
            //get all parameter here
            String name = server.getName();
            String host = server.getHost();
            String userName = server.getUsername();
            String password = server.getPassword();
            String security = QCL_DatabaseUtil.passwordEncode(password, getSecurityVersion());
            String autoLogin = server.getDoRememberPassword();
            String port = server.getPort();
            String useSSL = server.getSSL();
            String localIP = server.getLocalIPstring();
            String mycloudnas = server.getMycloudnas();
            String ddnsList = server.getDdnsListString();
            String externalIP = server.getExternalIP();
            String loginRefresh = server.getLoginRefresh();
            String webDivPort = server.getWebDavPort();
            String ModifyTime = server.getModifiedTime();
            String PhotoAutoUpload = server.getPhotoAutoUploadPath();
            String NASUID = server.getNASUid();
            String FWVersion = server.getFWversion();
            String MAC0 = server.getMAC0();
            int InternalHttpPort = server.getInternalHttpPort();
            int InternalHttpsPort = server.getInternalHttpsPort();
            int ExternalHttpPort = server.getExternalHttpPort();
            int ExternalHttpsPort = server.getExternalHttpsPort();
            String LastConnectAddr = server.getLastConnectAddr();
            String LastConnectPort = server.getLastConnectPort();
            String AlreadyTryAddressList = ConverIPListToString(server.getAlreadytryList());
            String connectList = ConverIPListToString(server.getConnectList());
            int LastConnectType = server.getLastConnectType();
            boolean LoginFirstPriority = server.isRememberLoginFirstPriority();
            int LastLoginAddrType = server.getLoginFirstPriority();
            String FileStationAppVersion = server.getFileStationAppVersion();
            String ModelName = server.getModelName();
            String InternalModelName = server.getInternalModelName();
            String DisplayModelName = server.getDisplayModelName();
            boolean isQGenie = server.isQGenie();
            boolean isGuestLogin = server.isGuestLogin();
            boolean useAutoPort = server.isUseAutoPort();
            String userInputInternalPort = server.getUserInputInternalPort();
            String userInputExternalPort = server.getUserInputExternalPort();
            int userInputPortMode = server.getHostUseInputPortMode();
            String systemPort = server.getSystemPort();
            String systemSSLPort = server.getSystemSSLPort();
            boolean unknownDomainIP = server.isUnknownDomainIP();
            String openinUploadPath = server.getOpeninUploadPath();
            boolean isSSLCertPass = server.isSslCertificatePass();
            String uniqueID = server.getUniqueID();
            if (uniqueID.equals("")) {
                uniqueID = server.getID();
            }
            // Web ports are parsed and written back as numbers, so a non-numeric web port throws
            // NumberFormatException out of this method.
            int webPort = Integer.parseInt(server.getWebPort());
            int webSSLPort = Integer.parseInt(server.getWebSSLPort());
            String pairID = String.valueOf(server.getSongCacheNumber());
            pairID = server.getPairID();
            String macList = ConverMacListToString(server.getMacList());
            // An existing group UID is kept. Only a server without one gets the MD5 of MAC0 plus
            // the current GMT milliseconds, the same rule newServerToDB uses.
            String gmt = Long.toString(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis());
            String md5 = QCL_MD5.getMD5((MAC0 + gmt).getBytes());
            String groupUID = server.getGroupUID();
            if (groupUID.equals(""))
                groupUID = md5;
            boolean hasSSLLoginPass = server.isHasSSLLoginPass();
            boolean isTVRemoteServer = server.isTVRemoteServer();
            boolean isOpeninAdmin = server.isOpeninServer();
            String qtoken = server.getQtoken();

            //store parameter into related tag
            Element Id2 = doc.createElement("ID");
            Element name2 = doc.createElement("ServerName");
            Element host2 = doc.createElement("ServerHost");
            Element username2 = doc.createElement("username");
            Element password2 = doc.createElement("password");
            Element rememberMe2 = doc.createElement("autoLogin");
            Element port2 = doc.createElement("port");
            Element useSSL2 = doc.createElement("useSSL");
            Element localIP2 = doc.createElement("localip");
            Element mycloudnas2 = doc.createElement("mycloudnas");
            Element ddnsList2 = doc.createElement("ddns");
            Element externalIP2 = doc.createElement("externalip");
            Element loginRefresh2 = doc.createElement("loginRefresh");
            Element songCacheNumber2 = doc.createElement("SongCacheNumber");
            Element webDivPort2 = doc.createElement("WebDavPort");
            Element ModifyTime2 = doc.createElement("ModifiedTime");
            Element PhotoAutoUpload2 = doc.createElement("PhotoAutoUploadPath");
            Element NASUID2 = doc.createElement("NASUID");
            Element FWVersion2 = doc.createElement("FWversion");
            Element MAC02 = doc.createElement("MAC0");
            Element InternalHttpPort2 = doc.createElement("InternalHttpPort");
            Element InternalHttpsPort2 = doc.createElement("InternalHttpsPort");
            Element ExternalHttpPort2 = doc.createElement("ExternalHttpPort");
            Element ExternalHttpsPort2 = doc.createElement("ExternalHttpsPort");
            Element LastConnectAddr2 = doc.createElement("LastConnectAddr");
            Element LastConnectPort2 = doc.createElement("LastConnectPort");
            Element AlreadyTryAddressList2 = doc.createElement("AlreadyTryAddressList");
            Element connectList2 = doc.createElement("connectList");
            Element LastConnectType2 = doc.createElement("LastConnectType");
            Element LoginFirstPriority2 = doc.createElement("RememberLoginFirstPriority");
            Element LastLoginAddrType2 = doc.createElement("LoginFirstPriority");
            Element FileStationAppVersion2 = doc.createElement("FileStationAppVersion");
            Element ModelName2 = doc.createElement("ModelName");
            Element InternalModelName2 = doc.createElement("InternalModelName");
            Element DisplayModelName2 = doc.createElement("DisplayModelName");
            Element isQGenie2 = doc.createElement("isQGenie");
            Element isGuestLogin2 = doc.createElement("isGuestLogin");
            Element useAutoPort2 = doc.createElement("useAutoPort");
            Element userInputInternalPort2 = doc.createElement("userInputInternalPort");
            Element userInputExternalPort2 = doc.createElement("userInputExternalPort");
            Element userInputPortMode2 = doc.createElement("userInputPortMode");
            Element systemPort2 = doc.createElement("SystemPort");
            Element systemSSLPort2 = doc.createElement("SystemSSLPort");
            Element unknownDomainIP2 = doc.createElement("unknownDomainIP");
            Element openinUploadPath2 = doc.createElement("openinUploadPath");
            Element isSSLCertPass2 = doc.createElement("sslCertificatePass");
            Element uniqueID2 = doc.createElement("uniqueID");
            Element webPort2 = doc.createElement("webPort");
            Element webSSLPort2 = doc.createElement("webSSLPort");
            Element pairID2 = doc.createElement("pairID");
            Element macList2 = doc.createElement("macList");
            Element groupUID2 = doc.createElement("groupUID");
            Element hasSSLLoginPass2 = doc.createElement("hasSSLLoginPass");
            Element isTVRemoteServer2 = doc.createElement("isTVRemoteServer");
            Element isOpeninAdmin2 = doc.createElement("isOpeninServer");
            Element qtoken2 = doc.createElement("qtoken");

            //save value into node
            Id2.appendChild(doc.createTextNode(Id));
            name2.appendChild(doc.createTextNode(name));
            host2.appendChild(doc.createTextNode(host));
            username2.appendChild(doc.createTextNode(userName));
            password2.appendChild(doc.createTextNode(security));
            rememberMe2.appendChild(doc.createTextNode(autoLogin));
            port2.appendChild(doc.createTextNode(port));
            useSSL2.appendChild(doc.createTextNode(useSSL));
            localIP2.appendChild(doc.createTextNode(localIP));
            mycloudnas2.appendChild(doc.createTextNode(mycloudnas));
            ddnsList2.appendChild(doc.createTextNode(ddnsList));
            externalIP2.appendChild(doc.createTextNode(externalIP));
            loginRefresh2.appendChild(doc.createTextNode(loginRefresh));
            // SongCacheNumber is always written as 500, whatever the server holds.
            songCacheNumber2.appendChild(doc.createTextNode("500"));
            webDivPort2.appendChild(doc.createTextNode(webDivPort));
            ModifyTime2.appendChild(doc.createTextNode(ModifyTime));
            PhotoAutoUpload2.appendChild(doc.createTextNode(PhotoAutoUpload));
            NASUID2.appendChild(doc.createTextNode(NASUID));
            FWVersion2.appendChild(doc.createTextNode(FWVersion));
            MAC02.appendChild(doc.createTextNode(MAC0));
            InternalHttpPort2.appendChild(doc.createTextNode(String.valueOf(InternalHttpPort)));
            InternalHttpsPort2.appendChild(doc.createTextNode(String.valueOf(InternalHttpsPort)));
            ExternalHttpPort2.appendChild(doc.createTextNode(String.valueOf(ExternalHttpPort)));
            ExternalHttpsPort2.appendChild(doc.createTextNode(String.valueOf(ExternalHttpsPort)));
            LastConnectAddr2.appendChild(doc.createTextNode(LastConnectAddr));
            LastConnectPort2.appendChild(doc.createTextNode(LastConnectPort));
            AlreadyTryAddressList2.appendChild(doc.createTextNode(AlreadyTryAddressList));
            connectList2.appendChild(doc.createTextNode(connectList));
            LastConnectType2.appendChild(doc.createTextNode(String.valueOf(LastConnectType)));
            LoginFirstPriority2.appendChild(doc.createTextNode(LoginFirstPriority ? "1" : "0"));
            LastLoginAddrType2.appendChild(doc.createTextNode(String.valueOf(LastLoginAddrType)));
            FileStationAppVersion2.appendChild(doc.createTextNode(FileStationAppVersion));
            ModelName2.appendChild(doc.createTextNode(ModelName));
            InternalModelName2.appendChild(doc.createTextNode(InternalModelName));
            DisplayModelName2.appendChild(doc.createTextNode(DisplayModelName));
            isQGenie2.appendChild(doc.createTextNode(isQGenie ? "1" : "0"));
            isGuestLogin2.appendChild(doc.createTextNode(isGuestLogin ? "1" : "0"));
            useAutoPort2.appendChild(doc.createTextNode(useAutoPort ? "1" : "0"));
            userInputInternalPort2.appendChild(doc.createTextNode(userInputInternalPort));
            userInputExternalPort2.appendChild(doc.createTextNode(userInputExternalPort));
            userInputPortMode2.appendChild(doc.createTextNode(String.valueOf(userInputPortMode)));
            systemPort2.appendChild(doc.createTextNode(systemPort));
            systemSSLPort2.appendChild(doc.createTextNode(systemSSLPort));
            unknownDomainIP2.appendChild(doc.createTextNode(unknownDomainIP ? "1" : "0"));
            openinUploadPath2.appendChild(doc.createTextNode(openinUploadPath));
            isSSLCertPass2.appendChild(doc.createTextNode(isSSLCertPass ? "1" : "0"));
            uniqueID2.appendChild(doc.createTextNode(uniqueID));
            webPort2.appendChild(doc.createTextNode(String.valueOf(webPort)));
            webSSLPort2.appendChild(doc.createTextNode(String.valueOf(webSSLPort)));
            pairID2.appendChild(doc.createTextNode(pairID));
            macList2.appendChild(doc.createTextNode(macList));
            groupUID2.appendChild(doc.createTextNode(groupUID));
            hasSSLLoginPass2.appendChild(doc.createTextNode(hasSSLLoginPass ? "1" : "0"));
            isTVRemoteServer2.appendChild(doc.createTextNode(isTVRemoteServer ? "1" : "0"));
            isOpeninAdmin2.appendChild(doc.createTextNode(isOpeninAdmin ? "1" : "0"));
            qtoken2.appendChild(doc.createTextNode(qtoken));

            //put all node into root
            root.appendChild(Id2);
            root.appendChild(name2);
            root.appendChild(host2);
            root.appendChild(username2);
            root.appendChild(password2);
            root.appendChild(rememberMe2);
            root.appendChild(port2);
            root.appendChild(useSSL2);
            root.appendChild(localIP2);
            root.appendChild(mycloudnas2);
            root.appendChild(ddnsList2);
            root.appendChild(externalIP2);
            root.appendChild(loginRefresh2);
            root.appendChild(songCacheNumber2);
            root.appendChild(webDivPort2);
            root.appendChild(ModifyTime2);
            root.appendChild(PhotoAutoUpload2);
            root.appendChild(NASUID2);
            root.appendChild(FWVersion2);
            root.appendChild(MAC02);
            root.appendChild(InternalHttpPort2);
            root.appendChild(InternalHttpsPort2);
            root.appendChild(ExternalHttpPort2);
            root.appendChild(ExternalHttpsPort2);
            root.appendChild(LastConnectAddr2);
            root.appendChild(LastConnectPort2);
            root.appendChild(AlreadyTryAddressList2);
            root.appendChild(connectList2);
            root.appendChild(LastConnectType2);
            root.appendChild(LoginFirstPriority2);
            root.appendChild(LastLoginAddrType2);
            root.appendChild(FileStationAppVersion2);
            root.appendChild(ModelName2);
            root.appendChild(InternalModelName2);
            root.appendChild(DisplayModelName2);
            root.appendChild(isQGenie2);
            root.appendChild(isGuestLogin2);
            root.appendChild(useAutoPort2);
            root.appendChild(userInputInternalPort2);
            root.appendChild(userInputExternalPort2);
            root.appendChild(userInputPortMode2);
            root.appendChild(systemPort2);
            root.appendChild(systemSSLPort2);
            root.appendChild(unknownDomainIP2);
            root.appendChild(openinUploadPath2);
            root.appendChild(isSSLCertPass2);
            root.appendChild(uniqueID2);
            root.appendChild(webPort2);
            root.appendChild(webSSLPort2);
            root.appendChild(pairID2);
            root.appendChild(macList2);
            root.appendChild(groupUID2);
            root.appendChild(hasSSLLoginPass2);
            root.appendChild(isTVRemoteServer2);
            root.appendChild(isOpeninAdmin2);
            root.appendChild(qtoken2);
        }
        return root;
    }

    /**
     * Maps the package name from QCL_HelperUtil.getVlinkAppPackageName to a localized app name. It
     * returns an empty string when context is null or no package matches. Each branch compares the
     * whole name, ignoring case, so "com.zendavel.qphoto" and "com.zendavel.qphotohd" never match each
     * other.
     */
    private String getAppName() {
        // Package names outside these eight give an empty app name, so the version dialogs then
        // show an empty name in their title and message.
        String appName = "";
        if (context != null) {
            if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic")) {
                appName = context.getString(R.string.qmusic);
            } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto")) {
                appName = context.getString(R.string.qphoto);
            } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo")) {
                appName = context.getString(R.string.qvideo);
            } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanager")) {
                appName = context.getString(R.string.qmanager);
            } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
                appName = context.getString(R.string.qmanager_fuijitsu);
            } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.mynasapp.genericqmanager")) {
                appName = context.getString(R.string.qmanager_generic);
            } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfile")) {
                appName = context.getString(R.string.qfile);
            } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphotohd")) {
                appName = context.getString(R.string.qphotohd);
            }
        }
        return appName;
    }

	/**
	 * Builds a server from the cursor's current row. Every column is optional: a missing column
	 * keeps the default declared beside it, so older tables still load. Boolean columns hold 1 or
	 * 0 and are read as text compared with "1". If any read before the constructor call throws,
	 * for instance .equals on a NULL value, the method returns the blank QCL_Server created at the
	 * start, not null.
	 */
	private QCL_Server getServerInfo(Cursor cursor)
	{
		QCL_Server server = new QCL_Server();
		try
		{
			String id = "";
			// _id is read as an integer and turned into text, so it serves as the ID for rows
			// without a unique_id.
			if (cursor.getColumnIndex("_id") != -1)
				id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
			String uniqueID = "";
			if (cursor.getColumnIndex("unique_id") != -1)
                uniqueID = cursor.getString(cursor.getColumnIndex("unique_id"));
			String pairID = "";
			if (cursor.getColumnIndex("pair_id") != -1)
				pairID = cursor.getString(cursor.getColumnIndex("pair_id"));
			String name = "";
			if (cursor.getColumnIndex("name") != -1)
				name = cursor.getString(cursor.getColumnIndex("name"));
			String hostnameOrIP = "";
			if (cursor.getColumnIndex("hostip") != -1)
				hostnameOrIP = cursor.getString(cursor.getColumnIndex("hostip"));
			String internetIP = "";
			if (cursor.getColumnIndex("internetip") != -1)
				internetIP = cursor.getString(cursor.getColumnIndex("internetip"));
			String localIP = "";
			if (cursor.getColumnIndex("localip") != -1)
				localIP = cursor.getString(cursor.getColumnIndex("localip"));
			String myCloudNAS = "";
			if (cursor.getColumnIndex("mycloudnas") != -1)
				myCloudNAS = cursor.getString(cursor.getColumnIndex("mycloudnas"));
			String ddnsAddress = "";
			if (cursor.getColumnIndex("ddns") != -1)
				ddnsAddress = cursor.getString(cursor.getColumnIndex("ddns"));
			String login_id = "";
			if (cursor.getColumnIndex("login_id") != -1)
				login_id = cursor.getString(cursor.getColumnIndex("login_id"));
			String login_pw = "";
			if (cursor.getColumnIndex("login_password") != -1)
				login_pw = cursor.getString(cursor.getColumnIndex("login_password"));
			String remember_pw = "";
			if (cursor.getColumnIndex("remember_password") != -1)
				remember_pw = cursor.getString(cursor.getColumnIndex("remember_password"));
			String ssl_login = "0";
			// The ssl_login and port defaults apply only when the column is missing.
			if(cursor.getColumnIndex("ssl_login") != -1)
				ssl_login = cursor.getString(cursor.getColumnIndex("ssl_login"));
			String port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
			if(cursor.getColumnIndex("port") != -1)
				port = cursor.getString(cursor.getColumnIndex("port"));
			String timeUsed = "";
			if (cursor.getColumnIndex("time_used") != -1)
				timeUsed = cursor.getString(cursor.getColumnIndex("time_used"));
			String sysPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
			if (cursor.getColumnIndex("system_port") != -1)
				sysPort = cursor.getString(cursor.getColumnIndex("system_port"));
			String sysSSLPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
			if (cursor.getColumnIndex("system_ssl_port") != -1)
				sysSSLPort = cursor.getString(cursor.getColumnIndex("system_ssl_port"));
			String webPort = "80";
			if (cursor.getColumnIndex("web_port") != -1)
				webPort = cursor.getString(cursor.getColumnIndex("web_port"));
			String webSSLPort = "8081";
			if (cursor.getColumnIndex("web_ssl_port") != -1)
				webSSLPort = cursor.getString(cursor.getColumnIndex("web_ssl_port"));
			String webDAVPort = "80";
			if (cursor.getColumnIndex("webdav_port") != -1)
				webDAVPort = cursor.getString(cursor.getColumnIndex("webdav_port"));
			String loginRefresh = "";
			if (cursor.getColumnIndex("login_refresh") != -1)
				loginRefresh = cursor.getString(cursor.getColumnIndex("login_refresh"));
			// value is read but not used
			if (cursor.getColumnIndex("song_cache_number") != -1)
				cursor.getString(cursor.getColumnIndex("song_cache_number"));
			String uploadPath = "";
			if (cursor.getColumnIndex("photo_auto_upload_path") != -1)
				uploadPath = cursor.getString(cursor.getColumnIndex("photo_auto_upload_path"));
			String uid = "";
			if (cursor.getColumnIndex("nas_uid") != -1)
				uid = cursor.getString(cursor.getColumnIndex("nas_uid"));
			String fw_version = "";
			if (cursor.getColumnIndex("fw_version") != -1)
				fw_version = cursor.getString(cursor.getColumnIndex("fw_version"));
			String fw_number = "";
			if (cursor.getColumnIndex("fw_number") != -1)
				fw_number = cursor.getString(cursor.getColumnIndex("fw_number"));
			String fw_build = "";
			if (cursor.getColumnIndex("fw_build") != -1)
				fw_build = cursor.getString(cursor.getColumnIndex("fw_build"));
			String mac0 = "";
			if (cursor.getColumnIndex("mac0") != -1)
				mac0 = cursor.getString(cursor.getColumnIndex("mac0"));
			String macList = "";
			if (cursor.getColumnIndex("mac_list") != -1)
				macList = cursor.getString(cursor.getColumnIndex("mac_list"));
			// Port columns are stored as text and parsed back. The defaults apply only when a
			// column is missing; empty text throws into the catch.
			int internal_http_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
			if (cursor.getColumnIndex("internal_http_port") != -1)
				internal_http_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_http_port")));
			int internal_https_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
			if (cursor.getColumnIndex("internal_https_port") != -1)
				internal_https_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_https_port")));
			int external_http_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
			if (cursor.getColumnIndex("external_http_port") != -1)
				external_http_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_http_port")));
			int external_https_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
			if (cursor.getColumnIndex("external_https_port") != -1)
				external_https_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_https_port")));

			String tryDDNSAddress = "";
			if (cursor.getColumnIndex("last_connect_address") != -1)
				tryDDNSAddress = cursor.getString(cursor.getColumnIndex("last_connect_address"));
			String tryDDNSPort = "";
			if (cursor.getColumnIndex("last_connect_port") != -1)
				tryDDNSPort = cursor.getString(cursor.getColumnIndex("last_connect_port"));
			String alreadyTryAddressList = "";
			if (cursor.getColumnIndex("already_try_address_list") != -1)
				alreadyTryAddressList = cursor.getString(cursor.getColumnIndex("already_try_address_list"));
			String connectList = "";
			if (cursor.getColumnIndex("connect_list") != -1)
				connectList = cursor.getString(cursor.getColumnIndex("connect_list"));
			int last_connect_type = -1;
			if (cursor.getColumnIndex("last_connect_type") != -1)
				last_connect_type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_connect_type")));
			boolean remember_login_first_priority = false;
			if (cursor.getColumnIndex("remember_login_first_priority") != -1)
				remember_login_first_priority = cursor.getString(cursor.getColumnIndex("remember_login_first_priority")).equals("1");

			boolean use_auto_port = false;
			if (cursor.getColumnIndex("use_auto_port") != -1)
				use_auto_port = cursor.getString(cursor.getColumnIndex("use_auto_port")).equals("1");
			String user_input_internal_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
			if (cursor.getColumnIndex("user_input_internal_port") != -1)
				user_input_internal_port = cursor.getString(cursor.getColumnIndex("user_input_internal_port"));
			String user_input_external_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
			if (cursor.getColumnIndex("user_input_external_port") != -1)
				user_input_external_port = cursor.getString(cursor.getColumnIndex("user_input_external_port"));

			int user_input_port_mode = 0;
			if (cursor.getColumnIndex("user_input_port_mode") != -1)
				user_input_port_mode = Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_input_port_mode")));
			String model_name = "";
			if (cursor.getColumnIndex("model_name") != -1)
				model_name = cursor.getString(cursor.getColumnIndex("model_name"));
			String internal_model_name = "";
			if (cursor.getColumnIndex("internal_model_name") != -1)
				internal_model_name = cursor.getString(cursor.getColumnIndex("internal_model_name"));
			String display_model_name = "";
			if (cursor.getColumnIndex("display_model_name") != -1)
				display_model_name = cursor.getString(cursor.getColumnIndex("display_model_name"));
			boolean is_qgenie = false;
			if (cursor.getColumnIndex("is_qgenie") != -1)
				is_qgenie = cursor.getString(cursor.getColumnIndex("is_qgenie")).equals("1");
			boolean is_guest_login = false;
			if (cursor.getColumnIndex("is_guest_login") != -1)
				is_guest_login = cursor.getString(cursor.getColumnIndex("is_guest_login")).equals("1");
			int login_first_priority = 0;
			if (cursor.getColumnIndex("login_first_priority") != -1)
				login_first_priority = Integer.parseInt(cursor.getString(cursor.getColumnIndex("login_first_priority")));
			// unknown_domainip, user_home and is_newserver default to true when their column is
			// missing. Every other flag defaults to false.
			boolean unknown_domainip = true;
			if (cursor.getColumnIndex("unknown_domainip") != -1)
				unknown_domainip = cursor.getString(cursor.getColumnIndex("unknown_domainip")).equals("1");
			boolean system_cmd_process_failed = false;
			if (cursor.getColumnIndex("system_cmd_process_failed") != -1)
				system_cmd_process_failed = cursor.getString(cursor.getColumnIndex("system_cmd_process_failed")).equals("1");
			boolean user_home = true;
			if (cursor.getColumnIndex("user_home") != -1)
				user_home = cursor.getString(cursor.getColumnIndex("user_home")).equals("1");
			boolean qsyncSrv = false;
			if (cursor.getColumnIndex("qsync") != -1)
				qsyncSrv = cursor.getString(cursor.getColumnIndex("qsync")).equals("1");
			boolean qsyncFolderEnable = false;
			if (cursor.getColumnIndex("qsync_folder") != -1)
				qsyncFolderEnable = cursor.getString(cursor.getColumnIndex("qsync_folder")).equals("1");
			String qsyncVersion = "";
			if (cursor.getColumnIndex("qsync_ver") != -1)
				qsyncVersion = cursor.getString(cursor.getColumnIndex("qsync_ver"));
			boolean ssl_certificate_stored = false;
			if (cursor.getColumnIndex("ssl_certificate_stored") != -1)
				ssl_certificate_stored = cursor.getString(cursor.getColumnIndex("ssl_certificate_stored")).equals("1");
			int pair_status = 0;
			if (cursor.getColumnIndex("pair_status") != -1)
				pair_status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("pair_status")));
			int unpair_status = 0;
			if (cursor.getColumnIndex("unpair_status") != -1)
				unpair_status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("unpair_status")));
			boolean pair_status_need_notify = false;
			if (cursor.getColumnIndex("need_to_update_pair_at_next_login") != -1)
				pair_status_need_notify = cursor.getString(cursor.getColumnIndex("need_to_update_pair_at_next_login")).equals("1");
			String groupUID = "";
			if(cursor.getColumnIndex("group_uid") != -1)
				groupUID = cursor.getString(cursor.getColumnIndex("group_uid"));
			String qtoken = "";
			// qtoken alone is guarded against NULL and falls back to an empty string.
			if (cursor.getColumnIndex("qtoken") != -1) {
				qtoken = cursor.getString(cursor.getColumnIndex("qtoken"));
				if(qtoken == null) {
					qtoken = "";
				}
			}
			boolean tvRemoteServer = false;
			if (cursor.getColumnIndex("tv_remote_devices") != -1)
				tvRemoteServer = cursor.getString(cursor.getColumnIndex("tv_remote_devices")).equals("1");
			boolean isOpeninServer = false;
			if (cursor.getColumnIndex("is_openin_nas") != -1)
				isOpeninServer = cursor.getString(cursor.getColumnIndex("is_openin_nas")).equals("1");
			String openinUploadPath = "";
			if (cursor.getColumnIndex("openin_upload_path") != -1)
				openinUploadPath = cursor.getString(cursor.getColumnIndex("openin_upload_path"));

			boolean hasSSLLoginPass = false;
			if(cursor.getColumnIndex("has_ssl_login_pass") != -1)
				hasSSLLoginPass = cursor.getString(cursor.getColumnIndex("has_ssl_login_pass")).equals("1");

			String NasUserUid = "";
			if(cursor.getColumnIndex("NasUserUid") != -1)
				NasUserUid = cursor.getString(cursor.getColumnIndex("NasUserUid"));
			boolean isNewServer = true;
			if(cursor.getColumnIndex("is_newserver") != -1)
				isNewServer = cursor.getString(cursor.getColumnIndex("is_newserver")).equals("1");
			boolean isSupportSleepMode = false;
			if(cursor.getColumnIndex("is_support_sleep_mode") != -1)
				isSupportSleepMode = cursor.getString(cursor.getColumnIndex("is_support_sleep_mode")).equals("1");
			boolean isCheckFileSystemNotShowAgain = false;
			if(cursor.getColumnIndex("is_check_file_system_not_show_again") != -1)
				isCheckFileSystemNotShowAgain = cursor.getString(cursor.getColumnIndex("is_check_file_system_not_show_again")).equals("1");
			boolean isMonitorFolderServer = false;
			if(cursor.getColumnIndex("is_monitorfolder_nas") != -1)
				isMonitorFolderServer = cursor.getString(cursor.getColumnIndex("is_monitorfolder_nas")).equals("1");
			String monitorFolderUploadPath = "";
			if(cursor.getColumnIndex("monitorfolder_upload_path") != -1)
				monitorFolderUploadPath = cursor.getString(cursor.getColumnIndex("monitorfolder_upload_path"));
			String monitorFolderUploadDisplayPath = "";
			if(cursor.getColumnIndex("monitorfolder_upload_displaypath") != -1)
				monitorFolderUploadDisplayPath = cursor.getString(cursor.getColumnIndex("monitorfolder_upload_displaypath"));
			String photoAutoUploadDisplayPath = "";
			if(cursor.getColumnIndex("photo_auto_upload_displaypath") != -1)
				photoAutoUploadDisplayPath = cursor.getString(cursor.getColumnIndex("photo_auto_upload_displaypath"));
			String openinUploadDisplayPath = "";
			if(cursor.getColumnIndex("openin_upload_displaypath") != -1)
				openinUploadDisplayPath = cursor.getString(cursor.getColumnIndex("openin_upload_displaypath"));
			String qid = "";
			if (cursor.getColumnIndex("cloud_qid") != -1)
				qid = cursor.getString(cursor.getColumnIndex("cloud_qid"));
			String deviceId = "";
			if (cursor.getColumnIndex("cloud_device_id") != -1)
				deviceId = cursor.getString(cursor.getColumnIndex("cloud_device_id"));
			int deviceType = -1;
			if (cursor.getColumnIndex("cloud_device_type") != -1)
				deviceType = cursor.getInt(cursor.getColumnIndex("cloud_device_type"));
			// token values are read but not used
			if (cursor.getColumnIndex("cloud_access_token") != -1)
				cursor.getString(cursor.getColumnIndex("cloud_access_token"));
			if (cursor.getColumnIndex("cloud_refresh_token") != -1)
				cursor.getString(cursor.getColumnIndex("cloud_refresh_token"));

			long functionBit = 0;
			if (cursor.getColumnIndex("func_bit") != -1)
				functionBit = cursor.getLong(cursor.getColumnIndex("func_bit"));
			String cuid = "";
			if(cursor.getColumnIndex("cuid") != -1)
				cuid = cursor.getString(cursor.getColumnIndex("cuid"));
			boolean isRecycle = false;
			// recycle, try_default_port and is_qts_hero_server accept NULL and read it as false.
			if(cursor.getColumnIndex("recycle") != -1)
				isRecycle = cursor.getString(cursor.getColumnIndex("recycle")) != null && cursor.getString(cursor.getColumnIndex("recycle")).equals("1");
			boolean isTryDefaultPort = false;
			if(cursor.getColumnIndex("try_default_port") != -1)
				isTryDefaultPort = cursor.getString(cursor.getColumnIndex("try_default_port")) != null && cursor.getString(cursor.getColumnIndex("try_default_port")).equals("1");
			boolean isQtsHeroServer = false;
			if (cursor.getColumnIndex("is_qts_hero_server") != -1)
				isQtsHeroServer = cursor.getString(cursor.getColumnIndex("is_qts_hero_server")) != null && cursor.getString(cursor.getColumnIndex("is_qts_hero_server")).equals("1");
			long hostType = 0;
			if (cursor.getColumnIndex("host_type") != -1)
				hostType = cursor.getLong(cursor.getColumnIndex("host_type"));
			// The metadata column holds a Java-serialized HashMap. An empty blob ends in
			// EOFException and silently leaves an empty map; other failures print a stack trace
			// and also leave it empty. A bad blob therefore never stops the server from loading.
			HashMap<String, Object> metaData = new HashMap<String, Object>();
			int metaDataIndex = cursor.getColumnIndex("metadata");
			if (metaDataIndex != -1) {
				byte[] buf = cursor.getBlob(cursor.getColumnIndex("metadata"));
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(buf);
					ObjectInputStream ois = new ObjectInputStream(bais);
					metaData = (HashMap<String, Object>) ois.readObject();
					ois.close();
					bais.close();
				} catch (EOFException ex) {
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			// The argument order here differs from the XML constructor call: the remember flag,
			// port and SSL flag come before the decoded password. The stored password is decoded
			// with the current security version.
			server = new QCL_Server(id, name, hostnameOrIP, login_id, remember_pw, port, ssl_login, QCL_DatabaseUtil.passwordDecode(login_pw, getSecurityVersion()), localIP, myCloudNAS, ddnsAddress,
					internetIP, loginRefresh, webDAVPort, timeUsed, uploadPath, uid, fw_version, mac0, internal_http_port, internal_https_port, external_http_port, external_https_port, tryDDNSAddress, tryDDNSPort, alreadyTryAddressList, connectList, last_connect_type, remember_login_first_priority, login_first_priority);
			server.setFirmwareNumber(fw_number);
			server.setFirmwareBuild(fw_build);
			server.setUniqueID(uniqueID);
			server.setPairID(pairID);
			server.setMacList(ConverStringToMacArrayList(macList));
			server.setSystemPort(sysPort);
			server.setSystemSSLPort(sysSSLPort);
			server.setWebPort(webPort);
			server.setWebSSLPort(webSSLPort);
			server.setUseAutoPort(use_auto_port);
			server.setUserInputInternalPort(user_input_internal_port);
			server.setUserInputExternalPort(user_input_external_port);
			server.setHostUseInputPortMode(user_input_port_mode);
			server.setModelName(model_name);
			server.setInternalModelName(internal_model_name);
			server.setDisplayModelName(display_model_name);
			server.setIsQGenie(is_qgenie);
            server.setIsGuestLogin(is_guest_login);
			server.setUnknownDomainIP(unknown_domainip);
			server.setSystemCmdProcessFailed(system_cmd_process_failed);
			server.setUserHome(user_home);
			server.setEnableAutoUpload(qsyncSrv);
			server.setQsyncFolderEnable(qsyncFolderEnable);
			server.setQsyncVersion(qsyncVersion);
			server.setSslCertificatePass(ssl_certificate_stored);
			server.setPairStatus(pair_status);
			server.setUnpairStatus(unpair_status);
			server.setNeedToUpdatePairAtNextLogin(pair_status_need_notify);
			server.setQtoken(qtoken);
			server.setGroupUID(groupUID);
			server.setTVRemoteServer(tvRemoteServer);
            server.setOpeninServer(isOpeninServer);
			server.setOpeninUploadPath(openinUploadPath);
			server.setHasSSLLoginPass(hasSSLLoginPass);
			server.setNasUserId(NasUserUid);
			server.setIsNewServer(isNewServer);
			server.setIsSupportSleepMode(isSupportSleepMode);
			server.setCheckFileSystemRemind(isCheckFileSystemNotShowAgain);
			server.setMonitorFolderServer(isMonitorFolderServer);
			server.setMonitorFolderUploadPath(monitorFolderUploadPath);
			server.setMonitorFolderUploadDisplayPath(monitorFolderUploadDisplayPath);
			server.setPhotoAutoUploadDisplayPath(photoAutoUploadDisplayPath);
			server.setOpeninUploadDisplayPath(openinUploadDisplayPath);
			server.setQid(qid);
			server.setDeviceId(deviceId);
			server.setCloudDeviceBelongType(deviceType);
			server.setFunctionBit(functionBit);
			server.setCuid(cuid);
			server.setRecycle(isRecycle);
			server.setMetaData(metaData);
			server.setTryDefaultPort(isTryDefaultPort);
			server.setQtsHeroServer(isQtsHeroServer);
			server.setHostType(hostType);
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		return server;
	}

	/**
	 * Fetches the shared profile controller singleton and initialises it with a configuration
	 * naming this context and this instance as callback. Both constructors call this, and every
	 * instance passes itself to the same singleton.
	 */
	private void checkShareServerProfileCtrlInit() {
		shareServerProfileCtrl = ShareServerProfileController.getInstance();
		ShareServerProfileConfiguration config = new ShareServerProfileConfiguration.Builder(context).
				setCallback(this).build();
		shareServerProfileCtrl.init(config);
	}

	/**
	 * Converts every saved server into a ServerInfo for sharing. Ports that are unset, marked -1,
	 * take the user-entered port when there is one and the system port otherwise: an internal HTTP
	 * port of -1 with no user internal port and a system port of "8080" is shared as 8080. The try
	 * surrounds the loop, so one bad number stops the conversion and only the servers before it
	 * are shared.
	 */
	private ArrayList<ServerInfo> getAppServerList() {
		ArrayList<ServerInfo> results = new ArrayList<>();
		ArrayList<QCL_Server> serverList = null;
		if(usingDatabase)
			serverList = getServerListFromDB();
		else
			serverList = getServerListFromXML();

		try {
			if (serverList != null) {
				for(QCL_Server server:serverList) {
					String hostName = server.getName();
					String hostAddress = server.getHost();
					String userName = server.getUsername();
					int rememberPassword = 0;

					// The remember and SSL flags are strings. An empty value is shared as 0, and
					// any other text must parse as an integer or the loop stops.
					if (!server.getDoRememberPassword().equals("")) {
						rememberPassword = Integer.parseInt(server.getDoRememberPassword());
					}

					int useSSL = 0;
					if (!server.getSSL().equals("")) {
						useSSL = Integer.parseInt(server.getSSL());
					}
					boolean useAutoPort = server.isUseAutoPort();
					int useAutoPort2 = 0;
					if(useAutoPort)
						useAutoPort2 = 1;

					int lanPort = server.getInternalHttpPort();
					if(lanPort == -1) {
						if(server.getUserInputInternalPort().equals("")) {
							lanPort = Integer.parseInt(server.getSystemPort());
						} else {
							lanPort = Integer.parseInt(server.getUserInputInternalPort());
						}
					}

					int lanSSLPort = server.getInternalHttpsPort();
					if(lanSSLPort == -1) {
						if(server.getUserInputInternalPort().equals("")) {
							lanSSLPort = Integer.parseInt(server.getSystemSSLPort());
						} else {
							lanSSLPort = Integer.parseInt(server.getUserInputInternalPort());
						}
					}

					int internetPort = server.getExternalHttpPort();
					if(internetPort == -1) {
						if(server.getUserInputExternalPort().equals("")){
							internetPort = Integer.parseInt(server.getSystemPort());
						} else {
							internetPort = Integer.parseInt(server.getUserInputExternalPort());
						}
					}

					int internetSSLPort = server.getExternalHttpsPort();
					if(internetSSLPort == -1) {
						if(server.getUserInputExternalPort().equals("")){
							internetSSLPort = Integer.parseInt(server.getSystemSSLPort());
						} else {
							internetSSLPort = Integer.parseInt(server.getUserInputExternalPort());
						}
					}

					String webPortString = server.getWebPort();
					String webSSLport = server.getWebSSLPort();
					// An empty web port falls back to the server's main port.
					int webPort = Integer.parseInt(webPortString.equals("")?server.getPort():webPortString);
					int webSSLPort = Integer.parseInt(webSSLport.equals("")?server.getPort():webSSLport);

					int portPolicy = server.getHostUseInputPortMode();
					String lanIP = server.getLocalIPstring();
					String mycloudnas = server.getMycloudnas();
					String ddns = server.getDdnsListString();
					String internetIP = server.getExternalIP();
					String mac = server.getMAC0();
					String modelName = server.getModelName();
					String displayModelName = server.getDisplayModelName();
					// A server without a group UID is shared under its unique ID, which
					// getServerByGroupUid can find again through its unique-ID fallback.
					String groupUID = server.getGroupUID().equals("")?server.getUniqueID():server.getGroupUID();
					String lastMTime = server.getModifiedTime();

					ServerInfo serverInfo = new ServerInfo.Builder().build();
					serverInfo.setHostName(hostName);
					serverInfo.setHostAddress(hostAddress);
					serverInfo.setUserName(userName);
					serverInfo.setRememberPassword(rememberPassword);
					serverInfo.setUseSSL(useSSL);
					serverInfo.setUseAutoPort(useAutoPort2);
					serverInfo.setLanPort(lanPort);
					serverInfo.setLanSSLPort(lanSSLPort);
					serverInfo.setInternetPort(internetPort);
					serverInfo.setInternetSSLPort(internetSSLPort);
					serverInfo.setWebPort(webPort);
					serverInfo.setWebSSLPort(webSSLPort);
					serverInfo.setPortPolicy(portPolicy);
					serverInfo.setLanIP(lanIP);
					serverInfo.setMyQNAPcloud(mycloudnas);
					serverInfo.setDDNS(ddns);
					serverInfo.setExternalIP(internetIP);
					serverInfo.setMac0(mac);
					serverInfo.setModelName(modelName);
					serverInfo.setDisplayModelName(displayModelName);
					serverInfo.setGroupUID(groupUID);
					serverInfo.setLastMTime(lastMTime);

					results.add(serverInfo);
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return results;
	}

	/**
	 * Copies only the shared fields into a new QCL_Server. Everything else, including the
	 * password, unique ID and role flags, keeps the no-argument constructor's defaults. If a
	 * setter fails, the fields after it stay unset.
	 */
	private QCL_Server transferServerInfoToServer(ServerInfo serverInfo) {
		QCL_Server server = new QCL_Server();
		try {
			server.setName(serverInfo.getHostName());
			server.setHost(serverInfo.getHostAddress());
			server.setUsername(serverInfo.getUserName());
			// The sharing format uses the integers 1 and 0 for these flags. Exactly 1 maps to "1"
			// or true, and anything else to "0" or false.
			server.setRememberPassword(serverInfo.getRememberPassword() == 1 ? "1" : "0");
			server.setSSL(serverInfo.getUseSSL() == 1 ? "1" : "0");
			server.setUseAutoPort(serverInfo.getUseAutoPort() == 1 ? true : false);
			server.setInternalHttpPort(serverInfo.getLanPort());
			server.setInternalHttpsPort(serverInfo.getLanSSLPort());
			server.setExternalHttpPort(serverInfo.getInternetPort());
			server.setExternalHttpsPort(serverInfo.getInternetSSLPort());
			server.setWebPort(String.valueOf(serverInfo.getWebPort()));
			server.setWebSSLPort(String.valueOf(serverInfo.getWebSSLPort()));
			server.setHostUseInputPortMode(serverInfo.getPortPolicy());
			server.setLocalIPstring(serverInfo.getLanIP());
			server.setMycloudnas(serverInfo.getMyQNAPcloud());
			server.setDdnsListString(serverInfo.getDDNS());
			server.setExternalIP(serverInfo.getExternalIP());
			server.setMAC0(serverInfo.getMac0());
			server.setModelName(serverInfo.getModelName());
			server.setDisplayModelName(serverInfo.getDisplayModelName());
			server.setGroupUID(serverInfo.getGroupUID());
			server.setModifiedTime(serverInfo.getLastMTime());
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return server;
	}

	/**
	 * Finds the local server for the received group UID (this lookup always queries the database),
	 * overwrites the shared fields and saves it. When no server is found, only a log line is
	 * written.
	 */
	public void updateAppServerInfo(ServerInfo serverInfo) {
		String groupUID = serverInfo.getGroupUID();
		QCL_Server server = getServerByGroupUid(groupUID);

		if(server != null) {
			try {
				server.setName(serverInfo.getHostName());
				server.setHost(serverInfo.getHostAddress());
				server.setUsername(serverInfo.getUserName());
				server.setRememberPassword(serverInfo.getRememberPassword() == 1 ? "1" : "0");
				server.setSSL(serverInfo.getUseSSL() == 1 ? "1" : "0");
				server.setUseAutoPort(serverInfo.getUseAutoPort() == 1 ? true : false);
				server.setInternalHttpPort(serverInfo.getLanPort());
				server.setInternalHttpsPort(serverInfo.getLanSSLPort());
				server.setExternalHttpPort(serverInfo.getInternetPort());
				server.setExternalHttpsPort(serverInfo.getInternetSSLPort());
				server.setWebPort(String.valueOf(serverInfo.getWebPort()));
				server.setWebSSLPort(String.valueOf(serverInfo.getWebSSLPort()));
				server.setHostUseInputPortMode(serverInfo.getPortPolicy());
				server.setLocalIPstring(serverInfo.getLanIP());
				server.setMycloudnas(serverInfo.getMyQNAPcloud());
				server.setDdnsListString(serverInfo.getDDNS());
				server.setExternalIP(serverInfo.getExternalIP());
				server.setMAC0(serverInfo.getMac0());
				server.setModelName(serverInfo.getModelName());
				server.setDisplayModelName(serverInfo.getDisplayModelName());
				server.setGroupUID(serverInfo.getGroupUID());
				server.setModifiedTime(serverInfo.getLastMTime());
			} catch (Exception e) {
				DebugLog.log(e);
			}

			// Saving uses the group UID as identifier. The database path looks rows up by it; the
			// XML path deletes the element whose ID equals it, then appends the updated server
			// under its own unique ID.
			if(usingDatabase)
				updateCopyServerToDB(serverInfo.getGroupUID(), server);
			else
				updateServerToXML(serverInfo.getGroupUID(), server);
		} else {
			DebugLog.log("QBW_ServerController - updateAppServerInfo() server == null");
		}
	}

	/**
	 * Adds a received profile as a new local server. The database path keeps its group UID and
	 * skips duplicates, while the XML path appends it under a random ID.
	 */
	public void newAppServerInfo(ServerInfo serverInfo) {
		QCL_Server server = transferServerInfoToServer(serverInfo);
		if(usingDatabase)
			newCopyServerToDB(server);
		else
			newServerToXML(server);
	}

	/**
	 * When QBW_SessionManager finds the profile's server in the current session, a yes/no dialog
	 * asks first. The first listener only reports cancellation; the second deletes the copy and
	 * posts a QCL_MessageEvent with what 1 and the server on EventBus. Otherwise the copy is
	 * deleted at once and the listener is not called.
	 */
	public void deleteAppServerInfo(final String groupUID, final ProcessListenerInterface listener) {
		if(context == null) {
			return;
		}

		// The server is looked up before anything is deleted, so it can be checked against the
		// session and carried in the event.
		final QCL_Server selectServer = getServerByGroupUid(groupUID);
		if (QBW_SessionManager.getSingletonObject().checkSession(selectServer, new QBW_CommandResultController())) {

			String dataString = context.getResources().getString(R.string.this_share_profile_has_been_deleted_by_other_app);

			QBU_DialogManagerV2.showMessageDialog( context, context.getResources().getString(R.string.app_name), dataString, false, "", null,
					R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onCancelled();
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(usingDatabase)
								deleteCopyServerFromDB(groupUID);
							else
								deleteCopyServerFromXML(groupUID);

							// Notify subscribers that the server in the current session was removed
							QCL_MessageEvent messageEvent = new QCL_MessageEvent();
							messageEvent.message = new Message();
							messageEvent.message.what = 1;
							messageEvent.message.obj = selectServer;
							EventBus.getDefault().post(messageEvent);

						}
					});

		} else {
			if(usingDatabase)
				deleteCopyServerFromDB(groupUID);
			else
				deleteCopyServerFromXML(groupUID);
		}
	}

	/**
	 * Pushes the full local list only when the boolean share_server_profile_sync is true in the
	 * share_server_profile_preferences file; otherwise nothing is sent. Failures in conversion or
	 * sync are logged, never thrown.
	 */
	public void syncSharedServerInfo() {
		try{
			if(context != null) {
				SharedPreferences sharedPreferences = context.getSharedPreferences("share_server_profile_preferences", Context.MODE_PRIVATE);
				if(sharedPreferences != null && sharedPreferences.getBoolean("share_server_profile_sync", false))
				{
					ArrayList<ServerInfo> results = getAppServerList();
					// sync receives the whole converted list each time, not just the changes.
					shareServerProfileCtrl.sync(results);
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Returns null when no row matches or a query fails. The first lookup is by group UID. A row
	 * with an empty group UID triggers a second lookup by unique ID.
	 */
	// True when the cursor holds a row; the cursor is closed.
	private static boolean hasRow(Cursor cursor) {
		// A null cursor gives false with nothing to close.
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Always queries the database, whatever usingDatabase says. The manager is closed after the
	 * lookup. Any exception is logged, and the server found so far, or null, is returned.
	 */
	private QCL_Server getServerByGroupUid(String groupUid){
		QCL_Server server = null;
		try {
			QCL_ServerListDatabaseManager serverListDatabaseManager =
					new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);

			Cursor cursor = serverListDatabaseManager.queryByGroupUID(groupUid);
			if(cursor != null) {
				try {
					if(cursor.moveToFirst()) {
						server = getServerInfo(cursor);
						// Entries without a group UID are looked up by their unique ID instead
						if(server.getGroupUID().equals("")) {
							// The first cursor is closed here before being replaced by the
							// unique-ID query, because the finally block closes only the last one.
							cursor.close();
							cursor = serverListDatabaseManager.queryByUniqueId(groupUid);
							if(cursor != null && cursor.moveToFirst()) {
								server = getServerInfo(cursor);
							}
						}
					}
				} catch (Exception e) {
					DebugLog.log(e);
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}

			serverListDatabaseManager.close();
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return server;
	}

	/**
	 * Database only. XML mode returns false.
	 */
	public synchronized boolean updateServerCheckFileSystemRemind(String groupUID, QCL_Server server) {
		if(usingDatabase)
			return updateServerCheckFileSystemRemindDB(groupUID, server, true);
		else
			return false;
	}

	/**
	 * The groupUID value goes into the identifier argument of the manager's update, the slot other
	 * callers fill with a unique ID, and notifyObservers goes into the slot they use for the order
	 * flag. Only is_check_file_system_not_show_again is written.
	 */
	private boolean updateServerCheckFileSystemRemindDB(String groupUID, QCL_Server server, boolean notifyObservers) {
		if(groupUID == null || groupUID.equals("") || server == null) {
			return false;
		}

		try {
			ContentValues values = new ContentValues();
			boolean isCheckFileSystemNoShowAgain = server.isCheckFileSystemRemind();
			DebugLog.log("Controller IS_CFS_NOT_SHOW_AGAIN = "+isCheckFileSystemNoShowAgain);
			values.put("is_check_file_system_not_show_again", Boolean.valueOf(isCheckFileSystemNoShowAgain));

			QCL_ServerListDatabaseManager serverListDatabaseManager =
					new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);

			serverListDatabaseManager.update(values, groupUID, notifyObservers);
			serverListDatabaseManager.close();
			return true;
		} catch (Exception e) {
			DebugLog.log(e);
			return false;
		}
	}
}
