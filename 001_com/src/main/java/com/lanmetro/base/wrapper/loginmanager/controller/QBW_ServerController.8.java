package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.QCL_DownloadDatabase;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabase;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabase;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabase;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabase;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.database.QCL_UploadDatabase;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_FileController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs the upgrade and downgrade steps for the stored global, security, database, transfer-status,
 * monitor-server and server-profile-list versions. Each step logs any Exception and returns false
 * instead of throwing, so callers learn of failures only through the returned boolean.
 */
public class QBW_ServerController implements ShareServerProfileCallback{

    private boolean usingDatabase;
    private String databaseName;
    private int databaseVersion;
    private Context context;


    private boolean onUpgradeGlobalVersionForDB(int oldVersion, int newVersion){
        DebugLog.log("onUpgradeGlobalVersionForDB()");
        // The manager is created before the try, so a failing constructor propagates instead of
        // returning false.
        QCL_GlobalValueDatabaseManager dataMgr= new QCL_GlobalValueDatabaseManager( context, databaseName, null, databaseVersion);
        boolean result = true;

        try{
            QCL_IDatabaseInterface dataInterface = new QCL_GlobalValueDatabase();
            SQLiteDatabase sqLiteDb = dataMgr.getWritableDatabase();
            ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();

            // afterUpgradeVersion runs only when beforeUpgradeVersion returns true. recordList
            // carries whatever the first call gathered into the second, so both calls must get the
            // same list.
            if(dataInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
                dataInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
            }
            // Reached only if the upgrade calls did not throw. On an exception the stored version
            // keeps its old value and the method returns false.
            dataMgr.updateGlobalVersion( 14);
        }catch (Exception e){
            result = false;
            DebugLog.log(e);
        } finally {
            dataMgr.close();
        }

        return result;
    }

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

	private boolean onUpgradeSecurityVersion(int oldVersion, int newVersion){
		// usingDatabase picks the store. The XML branch takes no version arguments.
		if(usingDatabase){
			return onUpgradeSecurityVersionForDB(oldVersion, newVersion);
		}else{
			return onUpgradeSecurityVersionForXML();
		}
	}

	private boolean onUpgradeSecurityVersionForDB(int oldVersion, int newVersion){
		DebugLog.log("onUpgradeSecurityVersion()");
		QCL_ServerListDatabaseManager dataMgr = new QCL_ServerListDatabaseManager( context, databaseName, null, databaseVersion);
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			// With no server rows the table upgrade is skipped, but the security version is still
			// recorded below.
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
		// The managers are closed outside the try; the catch swallows every Exception, so these
		// lines still run after a failed upgrade.
		dataMgr.close();
		globalDataMgr.close();
		return result;
	}

	/**
	 * This method is upgrade securityVersion
	 * @return true/false
	 */
	private boolean onUpgradeSecurityVersionForXML(){
		boolean result = true;

		try{
			ArrayList<QCL_Server> serverList = getServerList();

			// The version is written before the servers are re-saved, so it is recorded even if
			// re-saving a server later throws.
			setSecurityVersion(Integer.toString(1));

			// A null or empty list writes only the version.
			if( serverList!=null && serverList.size() > 0 )
			{
				for( QCL_Server server: serverList ){
					String id = server.getUniqueID();
					// Each server is deleted and then re-added under its same unique ID. If the
					// delete fails, the old entry is left as it is and is not re-added.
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
		try {
			String securityVersionFileName = "gloable.xml";

			String xmlString = QCL_FileController.read(context, securityVersionFileName);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			Document doc = null;
			Element rootEle = null;
			// A file with empty content gets a fresh document. For version "1" the result is
			// <gloableValue><securityVersion><versionNum>1</versionNum></securityVersion></gloableValue>.
			// If read returns null, length() throws, and the catch returns false.
			if( xmlString.length() > 0 ){
				StringReader sr = new StringReader(xmlString);
				inputSource.setCharacterStream(sr);

				doc =  dBuilder.parse(inputSource);
				rootEle = doc.getDocumentElement();
				NodeList nodeList = doc.getElementsByTagName("securityVersion");
				if(nodeList.getLength()>0){
					for(int i=0; i<nodeList.getLength(); i++){
						Node node = nodeList.item(i);
						// Each node is removed from its own parent, so securityVersion elements
						// nested anywhere in the document are affected, not only those under the
						// root.
						node.getParentNode().removeChild(node);
					}
				}

				Element securityVersionEle = doc.createElement("securityVersion");
				Element versionNumEle = doc.createElement("versionNum");
				versionNumEle.appendChild(doc.createTextNode( securityVersion ));
				securityVersionEle.appendChild(versionNumEle);

				// The new element is appended after the root's existing children, so other global
				// values in the file keep their place.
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


	private boolean onDowngradeSecurityVersion(){
		// Same dispatch as the upgrade: SQLite when usingDatabase is true, the XML file otherwise.
		if(usingDatabase){
			return onDowngradeSecurityVersionForDB();
		}else{
			return onDowngradeSecurityVersionForXML();
		}
	}

	private boolean onDowngradeSecurityVersionForDB(){
		DebugLog.log("onDowngradeSecurityVersion()");
		QCL_GlobalValueDatabaseManager dataMgr= new QCL_GlobalValueDatabaseManager( context, databaseName, null, databaseVersion);
		boolean result = true;

		try{
			dataMgr.updateSecurityVersion( 1);

            // The version is stored before the dialog is attempted, so it stays recorded when the
            // dialog throws.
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


            // The dialog is shown only after every server has been processed. An exception while
            // re-saving skips it.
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
				// This closes the connection before dataMgr.close() runs below.
				sqLiteDb.close();
			}

			// The database version is recorded even when there were no server rows to upgrade.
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
		boolean result = true;

		try{
            // The XML path ignores oldVersion and newVersion and only writes the fixed value.
            setDatabaseVersion(Integer.toString( 23 ));
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}

		return result;
	}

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
		QCL_ServerListDatabaseManager dataMgr = new QCL_ServerListDatabaseManager( context, databaseName, null, databaseVersion);
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			if(dataMgr.getServerListDataCount() > 0){
				SQLiteDatabase sqLiteDb = dataMgr.getWritableDatabase();
				ArrayList<HashMap<String, Object>> transferServerList = new ArrayList<HashMap<String, Object>>();
				// The server unique IDs are collected once and given to both the download and
				// upload interfaces. Both upgrades then run on the server-list manager's
				// connection, not on one opened by the transfer managers.
				dataMgr.queryAllServerUniqueID(sqLiteDb, transferServerList);

                DebugLog.log("Download Database upgrade");
                // The manager is built and dropped at once, so only its constructor's effects
                // matter. Deleting the line as unused would change what the download upgrade below
                // runs against.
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

				// Closed only when server rows existed; the transfer-status version is recorded in
				// both cases.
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
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		// The connection is opened before the try, so a failure here propagates to the caller
		// instead of returning false.
		SQLiteDatabase sqLiteDb = moduleDataMgr.getWritableDatabase();
		boolean result = true;
		try {
			ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();
			if(dataInterface.beforeUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion)){
				dataInterface.afterUpgradeVersion(sqLiteDb, recordList, oldVersion, newVersion);
			}
			String gloablId = globalDataMgr.getGlobalValueId();
			ContentValues values = new ContentValues();
			values.put(versionCol, newVersion);
			// The version row is updated through the module's connection, in the "globalvalue"
			// table, matched on the _id read from the global manager. If no row has that _id, zero
			// rows change, no exception occurs, and the method still returns true.
			sqLiteDb.update( "globalvalue", values, "_id=?", new String[]{gloablId});
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}finally{
			// The module connection is closed in finally, so it is released on both success and
			// failure.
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
		DebugLog.log("onUpgradeMonitorServerDatabaseVersionForDB()");
		// This manager is built from the context alone, without databaseName or databaseVersion.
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

			// The version is recorded only when the table upgrade finished without an exception.
			globalDataMgr.updateMonitorServerDatabaseVersion(3);
		}catch (Exception e){
			DebugLog.log(e);
			result = false;
		}
		globalDataMgr.close();
		return result;
	}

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
	 * This method is downgrade the database version
	 * @return true/false
	 */

	private boolean onDowngradeDatabaseVersionForDB( int version){
		DebugLog.log("onDowngradeMonitorServerDatabaseVersionForDB()");
		QCL_GlobalValueDatabaseManager globalDataMgr = new QCL_GlobalValueDatabaseManager( context, databaseName,null, databaseVersion);
		boolean result = true;
		try {
			globalDataMgr.updateDatabaseVersion(version);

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

}
