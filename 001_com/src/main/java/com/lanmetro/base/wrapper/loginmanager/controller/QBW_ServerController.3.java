package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_AutoLoginServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QgenieServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_FileController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps the saved server list and the ids of the auto-login, Qsync and QGenie auto-upload servers.
 * These live either in database tables or in XML files, chosen by usingDatabase. Public methods
 * are synchronized, so calls on one instance never overlap.
 */
public class QBW_ServerController implements ShareServerProfileCallback {

    private Context context;
    private String databaseName;
    private int databaseVersion;
    /**
     * Starts false, so unless it is set elsewhere every public call reads and writes the XML
     * files.
     */
    private boolean usingDatabase = false;

    /**
     * Builds the list from every Server element in server.xml and marks each entry with flags from
     * the other id stores. Returns an empty list when the file is empty, cannot be parsed, or has
     * no Server elements. Errors are logged, never thrown.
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
                // All four ids are read once, before the loop, because each read parses its own
                // file again.
                String qsyncServerID = getQsyncServerIdFromXML();
                String qgenieServerID = getQGenieAutoUploadServerIdFromXML();
                String tvRemoteServerID = getTVRemoteServerIdFromXML();
                String openInServerID = getOpenInUploadServerIdFromXML();
                NodeList nodeList = doc.getElementsByTagName("Server");
                if (nodeList.getLength() > 0) {
                    serverList = new ArrayList<>();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        QCL_Server server = getServerInfoFromNode(nodeList.item(i));
                        // Entries without a unique id fall back to their plain id, so the id
                        // matches below compare against getID() for those entries.
                        if (server.getUniqueID().isEmpty()) {
                            server.setUniqueID(server.getID());
                        }
                        // Matching either the Qsync id or the QGenie id turns auto-upload on. A
                        // server that is both is simply marked once.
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
                        // A new QCL_Server built from the parsed one is added, not the parsed
                        // object itself.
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
     * Returns 0 when the source is empty or reading fails.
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

    private int getSeverListCountFromXML() {
        int count = 0;
        String xmlString;
        try {
            xmlString = QCL_FileController.read(context, "server.xml");
            if (xmlString.length() > 0) {
                // Counts every Server element at any depth, as getServerListFromXML does. When
                // parsing succeeds, the count therefore matches that list's size.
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
     * Reads the first row of the auto-login table and looks that id up in the server list table.
     * Returns null when the table is empty, the cursor is null, or reading fails.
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
     * gloable.xml takes precedence, and server.xml is read only when gloable.xml is empty. Across
     * all AutoLogin elements, the first non-empty AutoLoginID wins.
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
        // The lookup runs even when no id was found or parsing failed. What it returns then is up
        // to getServerFromXML.
        return getServerFromXML(currentNodeName);
    }

    /**
     * Returns "" when the table is empty or the cursor is null.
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
     * Same file order and first-non-empty rule as getAutoLoginServerFromXML, but the id itself is
     * returned. The result is "" when nothing is found or reading fails.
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
                                // The null check lets an empty AutoLoginID element be skipped, so
                                // the search moves on to later elements.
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
     * In database mode a null or empty id clears auto-login. In XML mode the id is written as
     * given.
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

    private boolean setAutoLoginServerByServerIDToDB(String serverID) {
        // A null or empty id clears auto-login. The result is then the outcome of the delete.
        if (serverID == null || serverID.equals("")) {
            boolean isSuccess = deleteAutoLoginTableFromDB();
            return isSuccess;
        } else {
            try {
                // The table is emptied before the insert so it holds at most one row. The readers
                // only look at the first row through moveToFirst.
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

    /**
     * Returns false only when opening or clearing the table throws.
     */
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
     * Only gloable.xml is written. Readers fall back to server.xml only while gloable.xml is
     * empty, so after the first write server.xml no longer decides the auto-login id. With an
     * existing file, the AutoLogin elements are removed and one new one is appended to the
     * document root. Otherwise a new document with root gloableValue is created. Returns whether
     * the file write reported success, and false on any exception.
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
     * Returns "" when no Qsync id is stored.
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
     * qsync.xml takes precedence, and server.xml is read only when qsync.xml is empty. The first
     * non-empty QsyncServerID across all QsyncServer elements wins. The result is "" when none is
     * found or on any error.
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
                                // An empty QsyncServerID element has no child, so it is skipped
                                // instead of stopping the search.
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
     * Reads the first stored Qsync id and resolves it through getServer. Returns null when the
     * table is empty, the cursor is null, or reading fails.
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
     * The returned server is marked for auto-upload here, matching what getServerListFromXML does
     * for the same id. Returns null when no Qsync id is stored.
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
     * Clearing with null or "" empties the table but returns false. Setting an id returns true.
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
     * Before the table is emptied, the stored Qsync server has auto-upload switched off in the
     * server list, so the flag does not stay set on a server that is no longer the Qsync target.
     * The id must be read before deleteAll, because afterwards the table holds nothing to read.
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
     * Same shape as the auto-login XML writer, using qsync.xml, QsyncServer and a new root
     * qsyncValue. After the first write, server.xml is no longer consulted for the Qsync id. The
     * result stays false unless the file write itself reports success.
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
     * Returns null when no QGenie server is stored or reading fails.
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
     * Same pattern as getQsyncServerFromDB, reading the QgenieServerID column.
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
     * Same as the Qsync lookup, using the QGenie id. A found server is marked for auto-upload, and
     * null is returned when no id is stored.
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

}
