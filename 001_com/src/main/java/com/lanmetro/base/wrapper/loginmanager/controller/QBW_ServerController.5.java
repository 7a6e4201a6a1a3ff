package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_FileController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_MD5;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps saved server profiles either in the database or in the "server.xml" file, depending on
 * usingDatabase. Public entry points are synchronized, and Java monitors are reentrant, so one of
 * them may call another on the same thread.
 */
public class QBW_ServerController implements ShareServerProfileCallback
{
	private Context context;
	private String databaseName;
	private int databaseVersion;
	private boolean usingDatabase;
	
	

	/**
	 * Returns false for a null or empty ID, or when the update throws.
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
	 * Only the database is updated. In XML mode this returns false and changes nothing.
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

	
	
	
	
	private boolean updateServerDomainListToDB(String serverID, QCL_Server server, boolean isUseEncodePwd)
	{
		boolean result = false;
		
		
		
		try
		{
			// Null or empty IDs and a null server return false without touching the database.
			if (serverID != null && !serverID.equals("") && server != null)
			{
				ContentValues cv = new ContentValues();
				String password = server.getPassword();
				// Throws on a null remember flag; that is caught and returns false. Any value
				// other than "1" overwrites the stored password with an empty string.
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
	 * Database only. In XML mode this returns false.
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

	private boolean updateServerIsSupportSleepMode(String serverID, QCL_Server server, boolean isUseEncodePwd)
	{
		boolean result = false;
		
		
		
		try
		{
			// Null or empty IDs and a null server return false without touching the database.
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
		// Shared server info is synced whether or not the update succeeded.
		syncSharedServerInfo();
		
		return isSuccess;
	}
	
	private boolean updateServerListToDB()
	{
		boolean result = false;
		
		try
		{
			ArrayList<QCL_Server> serverList = getServerList();
			
			// An empty or null list returns false even though nothing needed changing. A non-empty
			// list returns true even if no server was rewritten.
			if (serverList != null && serverList.size() > 0)
			{
				String id = "";				
				String rememberPassword = "";
				
				for (QCL_Server server : serverList)
				{
					id = server.getUniqueID();
					rememberPassword = server.getDoRememberPassword();
					
					// Only servers whose remember flag is "0" or empty are rewritten, with their
					// password cleared. Other servers are left untouched.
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
						
						// XML profiles have no in-place update, so the entry is deleted and
						// re-added under the same ID. If the delete fails, the entry is left as it
						// was rather than duplicated.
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
	 * Database only. In XML mode this returns false without deleting anything.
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
	
	public synchronized ArrayList<String> queryServerUniqueIdByQid(String qid)
	{
		// Reads the database even when the controller is in XML mode.
		QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
		ArrayList<String> serverUniqueIdList = dbManager.queryServerUniqueIdListByQid(qid);
		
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
	
	private boolean deleteServerFromDB(String id)
	{
		boolean result = false;
		
		try
		{
			QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
			dbManager.delete(id);
			dbManager.close();
			
			// The server-list row is already deleted when this runs. An exception here, such as a
			// null package name, still makes the method return false. The monitor-server row is
			// removed only when the package name matches this literal, ignoring case.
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
	
	private boolean deleteServerFromXML(String id)
	{
		boolean result = false;
		
		if (id != null && !id.equals(""))
		{
			// Only parse, I/O and parser-configuration exceptions are caught here. Any other
			// runtime exception reaches the caller.
			try
			{
				String xml = QCL_FileController.read(this.context, "server.xml");
				String curServerID = "";
				
				// An empty file is not parsed.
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
											// Empty ID text leaves curServerID as "", which never
											// equals id because id was checked to be non-empty. If
											// several ID children exist, the last non-empty one
											// wins.
											if (childNodeList.item(j).getFirstChild().getNodeValue().length() != 0)
											{
												curServerID = childNodeList.item(j).getFirstChild().getNodeValue().trim();
											}
										}
									}
								}
								
								// The first Server element whose trimmed ID matches is removed,
								// and the result of writing the file is returned at once.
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
								
								// Matching is by group UID. The uniqueID found in the same element
								// is kept so the auto-login setting can be compared below.
								if (curGroupUID.equals(groupUID))
								{								
									serverList.item(i).getParentNode().removeChild(serverList.item(i));
									
									xml = QCL_FileController.xmltoStr(doc);
									// The result of this write is not checked.
									QCL_FileController.write(this.context, "server.xml", xml);
									
									// remember which server was removed so its auto-login setting can be cleared
									serverID = curServerID;
									// getElementsByTagName returns a live NodeList, so removing an
									// item shifts later items down. Stopping after the first match
									// avoids skipping entries, and only one element is ever
									// removed per call.
									break;
								}
								
								
							}
						}					
					}
					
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
	
	public synchronized boolean newMonitorServer(QCL_Server server)
	{
		boolean isSuccess = false;
		String serverUniqueId = server.getUniqueID();

		// The monitor record reuses the server's own unique ID. An existing folder-sync record
		// with that ID is deleted first so the insert replaces it.
		if(getMonitorServer(serverUniqueId, QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())!=null){
			deleteMonitorServer(serverUniqueId);
		}

		isSuccess = newServerToDB(server,serverUniqueId,QCL_MonitorServerDatabaseManager.class);

		return isSuccess;
	}
	
	@SuppressWarnings("rawtypes")
	private boolean newServerToDB(QCL_Server server)
	{
		// The empty ID makes the next overload generate a new UUID.
		return newServerToDB(server, "", QCL_ServerListDatabaseManager.class);
	}
	
	@SuppressWarnings("rawtypes")
	private boolean newServerToDB(QCL_Server server, String serverUniqueId,Class table)
	{
		String serverUniqueID = serverUniqueId;
		String macList = "";
		String macAddress0 = "";
		
		
		// A null server returns false before anything is written.
		if (server == null)
			return false;
		
		try
		{
			ContentValues cv = new ContentValues();
			
			// A null or empty ID means a new profile, so every call through newServerToDB(server)
			// gets a fresh random UUID.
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
			// The password is always stored encoded here, whatever the remember flag says. The
			// domain-list update instead blanks it when remember is not "1".
			cv.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), this.getSecurityVersion()));
			// Only "1" counts as true, and a null flag throws and is caught.
			cv.put("remember_password", (server.getDoRememberPassword().equals("1") ? true : false));
			cv.put("ssl_login", (server.getSSL().equals("1") ? true : false));
			// A non-numeric or empty port string throws NumberFormatException. It is caught below,
			// nothing is inserted, and the method returns false.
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
			
			// The group UID is the MD5 of MAC0 followed by the current GMT time in milliseconds.
			// For example, mac0 "AA" at time 1234 hashes "AA1234". Servers added in different
			// milliseconds therefore get different group IDs, and deleteCopyServerFromDB removes
			// rows by this value. getBytes uses the platform default charset.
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

			// Only these two manager classes are handled. Any other class leaves dbManager null,
			// so insert throws and the method returns false. The "qsync_ver" column is written
			// only for the monitor table.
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

			// These settings are written after the insert. If one of them throws, the row stays
			// inserted but the method returns false.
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
	
	

}
