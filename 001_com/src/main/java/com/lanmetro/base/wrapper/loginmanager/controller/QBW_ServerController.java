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

/**
 * Storage mode is chosen once in the constructor. Database mode reads and writes SQLite tables
 * through the QCL database managers. XML mode reads and writes the small files named below in app
 * storage.
 */
public class QBW_ServerController implements ShareServerProfileCallback  {
    private static final String TAG = "QBW_ServerController - ";
    private Context context = null;
    private ShareServerProfileController shareServerProfileCtrl = null;
    private final String SERVER_LIST_PATH = "server.xml";
    private final String GLOABLE_VALUE_PATH = "gloable.xml";
    private final String QSYNC_VALUE_PATH = "qsync.xml";
    private final String QGENIE_VALUE_PATH = "qgenie.xml";
    private final String REMOTESERVER_VALUE_PATH = "remoteserver.xml";
    private final String OPENIN_VALUE_PATH = "openin.xml";
    private static final String DEFAULT_SONG_CACHE_NUMBER = "500";
    private boolean usingDatabase = false;
    private String databaseName = "";
    private int databaseVersion = 1;
    private static final int SECURITY_VERSION = 1;
    private static final int DATABASE_VERSION = 23;
    private static final int OFFLINE_FILE_INFO_DATABASE_VERSION = 8;
    public  static final int STATUS_NONE = 0;
    public  static final int STATUS_UPGRADE = 1;
    public  static final int STATUS_DOWNGRADE = 2;
    private static boolean inited = false;
    private static boolean initing = false;
    private static int globalStatus = STATUS_NONE;
    private static int securityStatus = STATUS_NONE;
    private static int databaseStatus = STATUS_NONE;
    private static int transferStatus = STATUS_NONE;
    private static int serverProfileListStatus = STATUS_NONE;
    private static int monitorServerStatus = STATUS_NONE;
    private static int offlineFileInfoStatus = STATUS_NONE;

    public QBW_ServerController(Context context){
        this.context = context;

        // The package name picks the database file and its schema version. Every listed app uses
        // version 4 except the qgetpro package, which uses 13. Any package not listed falls back
        // to XML files.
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
            // Only XML mode creates the backing files. Database mode never touches them here.
            initXMLTable();
        }
        checkShareServerProfileCtrlInit();
    }

    /**
     * this(context) runs first, so an unlisted package has already created its XML files before
     * database mode is forced on. The name and version passed here replace whatever the package
     * lookup chose.
     */
    public QBW_ServerController(Context context, String databaseName, int databaseVersion){
        this(context);
        usingDatabase = true;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }

    /**
     * Each missing file is created empty rather than with a root element. Readers treat an empty
     * file as "no data" by checking length() before parsing. Writers build a fresh document in
     * that case.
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

    /**
     * Only the map values are joined; keys are dropped. The order follows HashMap iteration, not
     * insertion. Every value gets a trailing separator, e.g. values "a" and "b" give "a;b;". An
     * empty map gives "".
     */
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
     * Same format as the map version, in list order: ["a","b"] gives "a;b;", and an empty list
     * gives "".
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
     * This reverses the joined format. String.split drops trailing empty pieces, so "a;b;" gives
     * [a, b].
     */
    private ArrayList<String> ConverStringToMacArrayList(String ipString) {
        ArrayList<String> serverIPList = new ArrayList<>();

        // An empty string yields an empty list instead of a list holding one "".
        if (ipString.isEmpty()) {
            return serverIPList;
        }

        String[] ipArray = ipString.split(";");

        for(int i=0 ; i< ipArray.length; i++) {
            serverIPList.add(ipArray[i]);
        }


        // split returns nothing when the input is only separators. In that case the raw string is
        // kept as a single entry, e.g. ";" gives [";"].
        if (serverIPList.size() == 0) {
            serverIPList.add(ipString);
        }
        return serverIPList;
    }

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
     * This reads the main server list only. Monitor entries come from getMonitorServer.
     */
    public synchronized QCL_Server getServer(String serverUniqueID){
        if(usingDatabase) {
            return getServerFromDB(serverUniqueID,QCL_ServerListDatabaseManager.class);
        } else {
            return getServerFromXML(serverUniqueID);
        }
    }

    /**
     * Types 0, 1 and 3 read the monitor table, and type 2 reads the main server list. Any other
     * type returns null. Both paths use the database even in XML mode.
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
     * A null or empty ID returns null without opening the database.
     */
    private synchronized QCL_Server getServerFromDB(String serverUniqueID,Class databaseManagerClass){
        QCL_Server server = null;
        if(serverUniqueID!=null && !serverUniqueID.equals("")) {
            QCL_ServerListDatabaseManager databaseManager = null;
            // Both managers are held as QCL_ServerListDatabaseManager. The monitor manager must
            // stay assignable to that type.
            if(databaseManagerClass==QCL_ServerListDatabaseManager.class) {
                databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            }else if(databaseManagerClass==QCL_MonitorServerDatabaseManager.class){
                databaseManager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
            }

            Cursor cursor = databaseManager.query(serverUniqueID);

            try {
                // Only the first row of the query is examined.
                if (cursor != null && cursor.moveToFirst()) {
                    int uniqueIDColumnIndex = cursor.getColumnIndex("unique_id");
                    String getUniqueID = "";
                    // Tables without a unique_id column are matched on the numeric _id, compared
                    // as a string. The row is used only if that value equals the requested ID
                    // exactly.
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
     * This parses the whole file on each call and returns the first Server entry whose ID matches.
     * Parse and I/O errors are logged and give null.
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

                // The special-role IDs are read once before the loop. The matching entry gets its
                // role flags from them, since the flags live in separate files.
                String qSyncUploadServerId = getQsyncServerId();
                String qgenieUploadServerId = getQGenieAutoUploadServerIdFromXML();
                String tvRemoteServerId = getTVRemoteServerIdFromXML();
                String openInUploadServerId = getOpenInUploadServerIdFromXML();

                NodeList nodeList = doc.getElementsByTagName("Server");
                if(nodeList.getLength()>0) {
                    for(int i = 0; i < nodeList.getLength(); i++) {
                        QServerTemp = getServerInfoFromNode(nodeList.item(i));
                        // Entries with no unique ID are matched by their plain ID instead.
                        if(QServerTemp.getUniqueID().isEmpty()){
                            QServerTemp.setUniqueID(QServerTemp.getID());
                        }
                        if(QServerTemp.getUniqueID().equals(serverUniqueID))
                        {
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
                            // The caller receives a new QCL_Server built from the parsed one, not
                            // the parsed instance.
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
     * Monitor-folder upload exists only in database mode. XML mode always reports false.
     */
    public synchronized boolean setMonitorFolderUploadServerByServerID(String serverUniqueID) {
        if (usingDatabase) {
            return setMonitorFolderUploadServerByServerIDToDB(serverUniqueID);
        }
        return false;
    }

    /**
     * At most one monitor-folder server is kept. The previous row is cleared before inserting. A
     * null or empty ID just clears the selection.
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
     * The old ID must be read before deleteAll, because the table is the only record of which
     * server to unflag. The server's own row is updated with its flag turned off, and then the
     * table is emptied. This returns false only if an exception escapes.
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
     * The open-in upload target follows the storage mode. In XML mode it lives in its own file,
     * separate from the server list.
     */
    public synchronized boolean setOpenInUploadServerByServerID(String serverUniqueID){
        if(usingDatabase) {
            return setOpenInUploadServerByServerIDToDB(serverUniqueID);
        }else{
            return setOpenInUploadServerByServerIDToXML(serverUniqueID);
        }
    }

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
     * Same order as the monitor-folder table: unflag the old server's row, then empty the table.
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
     * A non-empty file keeps its existing root, drops old OpenInUploadServer elements and appends
     * the new one. An empty file gets a new document with root openinValue. The result is the
     * write's outcome, or false on any exception.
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
     * This returns "" when no row exists, never null from the empty case. Only the first row is
     * read.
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
     * Callers should treat "" as "no open-in server" in database mode.
     */
    public synchronized String getOpenInUploadServerId(){
        if (usingDatabase) {
            return getOpenInUploadServerIdFromDB();
        } else {
            return getOpenInUploadServerIdFromXML();
        }
    }

    /**
     * This returns "" when the table is empty. Only the first row counts, which matches the
     * single-row rule kept by the setter.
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

}
