package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_MonitorFolderServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QgenieServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_FileController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Keeps the selected servers either in SQLite tables or in small XML files under the app context,
 * depending on usingDatabase. Most public entry points are synchronized on this instance, but
 * getServerByUniqueID, getServerByCuid and getTVRemoteServer are not.
 */
public class QBW_ServerController implements ShareServerProfileCallback {

    private String databaseName;

    private int databaseVersion;

    private Context context;

    private boolean usingDatabase;

    /**
     * Returns the first non-empty OpenInUploadServerID text found under any OpenInUploadServer
     * element in openin.xml. An empty file, no match, or a parse error all give "".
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
                                // An element with no child, such as an empty tag, has no first
                                // child, so it is skipped and the search continues.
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
     * Routes to the table or to qgenie.xml according to usingDatabase. The XML path does not
     * special-case a null or empty id.
     */
    public synchronized boolean setQGenieAutoUploadServerByServerID(String serverID){
        if(usingDatabase){
            return setQGenieAutoUploadServerByServerIDToDB(serverID);

        } else {
            return setQGenieAutoUploadServerByServerIDToXML(serverID);
        }
    }
    /**
     * A non-empty id replaces the stored QGenie server and returns true. A null or empty id only
     * clears the table and returns false. Failures while inserting are logged, not reported.
     */
    private boolean setQGenieAutoUploadServerByServerIDToDB(String serverID){
        QCL_QgenieServerDatabaseManager qgeniemanager;
        if (serverID != null && !serverID.isEmpty()){
            try {
                // Clearing first keeps the QGenie table to a single row, which matters because the
                // getter reads only the first row. It also switches off auto-upload on the server
                // that was chosen before.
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
     * Turns off auto-upload on the server currently stored in the QGenie table, then empties the
     * table. The stored id must be read before deleteAll, or the server whose flag needs clearing
     * can no longer be found. Returns false if any step throws; the table may then be left
     * untouched.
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
     * Rewrites qgenie.xml so it holds the given id in a QGenieAutoUploadServer entry. A missing or
     * empty file gets a new document with root qgenieValue. Returns false on any exception or when
     * the write fails.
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
                // The new entry is appended under whatever root element the existing file has.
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
     * Only the database mode stores a monitor-folder server. In XML mode this is always an empty
     * string.
     */
    public synchronized String getMonitorFolderAutoUploadServerId(){
        if (usingDatabase) {
            return getMonitorFolderAutoUploadServerIdFromDB();
        } else {
            return "";
        }
    }

    /**
     * Reads MonitorFolderServerID from the first row only. Returns "" when the cursor is null, the
     * table is empty, or the column lookup throws.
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

    public synchronized String getQGenieAutoUploadServerId(){
        if (usingDatabase) {
            return getQGenieAutoUploadServerIdFromDB();
        } else {
            return getQGenieAutoUploadServerIdFromXML();
        }
    }

    /**
     * Same single-row read as the monitor-folder getter, on the QgenieServerID column. Returns ""
     * when nothing is stored.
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
     * Same lookup as the open-in reader, applied to qgenie.xml with the QGenieAutoUploadServer and
     * QGenieAutoUploadServerID tags. Returns "" when nothing usable is found.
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
     * Null or empty input returns null without opening the database. Only the first row of the
     * query is considered, and it is returned only if its id equals the input.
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
                    // Older tables without a unique_id column fall back to _id for the comparison.
                    if (cs.getColumnIndex("unique_id") != -1) {
                        ssid = cs.getString(cs.getColumnIndex("unique_id"));
                    }else{
                        ssid = cs.getString(cs.getColumnIndex("_id"));
                    }
                    // The query result is checked again against the requested id, so a near match
                    // from the query is not returned.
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
     * isShare selects the monitor-server table instead of the server list, and it is also passed
     * to queryByCuid. Otherwise this behaves like getServerByUniqueID, keyed on cuid with _id as
     * the fallback column.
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

    public QCL_Server getTVRemoteServer(){
        if (usingDatabase) {
            return getTVRemoteServerFromDB();
        } else {
            return getTVRemoteServerFromXML();
        }
    }

    /**
     * Uses only the first id returned by the TV-remote query and returns null when there is none.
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
     * The XML reader returns "" rather than null when no id is stored, and that value is passed on
     * to getServer unchanged.
     */
    private QCL_Server getTVRemoteServerFromXML(){
        String serverID = getTVRemoteServerIdFromXML();
        return getServer(serverID);
    }

    /**
     * Collects unique_id from every row that queryTVRemoteServer returns, in cursor order. A null
     * cursor or a missing unique_id column ends in the catch and yields an empty list, never null.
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
            databaseManager.close();
        }catch(Exception e){
            DebugLog.log(e);
        } finally {
            if(cs!=null){
                cs.close();
            }
        }
        return serverList;
    }

    /**
     * Reads the first non-empty QLiveBoxServerID under QLiveBoxServer in remoteserver.xml. Returns
     * "" when there is none or parsing fails.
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
     * Always writes remoteserver.xml, even when usingDatabase is set. An empty file is created
     * with root qLiveBoxValue. Returns false on any exception or failed write.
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

    public synchronized ArrayList<QCL_Server> getServerList() {
        return getServerList(false);
    }
    /**
     * With isSync set, shared server info is synced before the list is read, so the result
     * reflects the synced data. The source is the database or XML according to usingDatabase.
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

    public synchronized ArrayList<QCL_Server> getServerList(String qid) {
        return getServerList(qid, false);
    }

    /**
     * Unlike getServerListFromDB, this returns null when the query gives no cursor. An exact match
     * compares the qid strings with equals; otherwise QCL_CloudUtil.compareTwoQidInfo decides. An
     * exception mid-scan is logged, and the rows matched so far are returned.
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
     * Always returns a list, empty when there is no cursor or no rows. If reading a row throws,
     * the servers read before it are still returned.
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



}
