package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_FileController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QBW_ServerController implements ShareServerProfileCallback
{
	private int databaseVersion;
	private static int securityStatus;
	private static boolean inited = false;
	private static boolean initing = false;
	private Context context;
	private String databaseName;
	private boolean usingDatabase;

	// Sorts servers by modified time, newest first
	class DateModifiedComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			QCL_Server server1 = (QCL_Server)object1;
			QCL_Server server2 = (QCL_Server)object2;
			String data1 = server1.getModifiedTime();
			String data2 = server2.getModifiedTime();
			// Arguments are swapped so the order is descending. Modified times compare as strings,
			// so this matches time order only for fixed-width, most-significant-first formats. A
			// null time throws NullPointerException.
			return data2.toLowerCase().compareTo(data1.toLowerCase());
		}
	}

	/**
	 * Writes version as the only databaseVersion element under the root of gloable.xml. Returns
	 * true only if the write reports success. Any read, parse or write exception is logged and
	 * gives false.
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
			// An empty file gets a fresh document with a gloableValue root instead of being
			// parsed.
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
				// The new entry is appended as the last child of the root element.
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
     * The init flags and securityStatus are static, so every instance reads the same values.
     */
    public synchronized boolean isInited(){
    	return inited;
    }
    
    public synchronized boolean isIniting(){
    	return initing;
    }
    
    public synchronized int getStatus(){	
    	return securityStatus;
    }
    
    /**
     * usingDatabase picks the source. Database and XML versions are read independently and never
     * cross-checked.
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
    
    private int getGlobalVersionFromDB(){
    	int version = 0;
    	// Each helper opens its own manager for one read and closes it straight after.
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
     * Returns the first non-empty text of a versionNum child found under any securityVersion
     * element, or 0 when none is found or the file is empty or unparsable.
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
                					// Leaves only the inner loop. The check below then stops the
                					// outer loop, so the first match wins.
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
    	
    	// Parsing happens outside the try, so non-numeric text escapes as NumberFormatException
    	// rather than giving 0.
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
     * Only the first databaseVersion element's first text node is used. A missing element or an
     * empty one throws, and the catch below leaves version at 0.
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
            			// Non-numeric content throws here and is caught, returning 0.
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
     * Reads the version stored for the named table rather than the global one.
     */
    private int getDBVersionFromGlobalValueTable(String table_name){
    	int version = 0;
    	QCL_GlobalValueDatabaseManager manager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
    	version = manager.getDatabaseVersion(table_name);
    	manager.close();
    	return version;
    }
    
    /**
     * Returns "" when there is no server, whichever source is used.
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
     * Takes the _id of the first row query() returns and converts it to text. Returns "" for a
     * null cursor or no rows.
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
    	
    	// The cursor is closed first, then the manager, on every path.
    	manager.close();
    	
    	return id;
    }
    
    /**
     * Returns the ID of the server with the greatest modified time. The list from getServerList is
     * sorted in place.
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
     * Same selection as getLatestServerIDFromXML, but returns the unique ID.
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
     * Reads the unique_id column of the first row. Returns "" for a null cursor or no rows, and a
     * column value that is null is returned as is.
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
}
