package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Message;

import com.zendavel.shareserverinfo.ProcessListenerInterface;
import com.zendavel.shareserverinfo.ServerInfo;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.zendavel.shareserverinfo.controller.ShareServerProfileConfiguration;
import com.zendavel.shareserverinfo.controller.ShareServerProfileController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Bridges this app's saved servers (database or XML, chosen by usingDatabase) and the shared
 * server profile list, and receives that list's callbacks to add, update or delete local entries.
 */
public class QBW_ServerController implements ShareServerProfileCallback {

	private int databaseVersion;
	private String databaseName;
	private boolean usingDatabase;
	private Context context = null;

	/** Sorts servers by modified time, newest first. */
	class DateModifiedComparator implements Comparator<Object> {
        @Override
        public int compare(Object obj1, Object obj2){
            QCL_Server server1=(QCL_Server)obj1;
            QCL_Server server2=(QCL_Server)obj2;
            String modifiedTime1=server1.getModifiedTime();
            String modifiedTime2=server2.getModifiedTime();
            // Operands are swapped, so the order is reverse string order of the lowercased times;
            // it means newest first only while the time strings sort like the times they hold.
            return modifiedTime2.toLowerCase().compareTo(modifiedTime1.toLowerCase());
        }
    }

	/************************************** Server Sharing ***************************************/
	private ShareServerProfileController shareServerProfileCtrl = null;

	/**
	 * Each call builds a fresh configuration and runs init on the shared controller instance,
	 * registering this object as the callback. syncSharedServerInfo needs this to have run first.
	 */
	private void checkShareServerProfileCtrlInit() {
		shareServerProfileCtrl = ShareServerProfileController.getInstance();
		ShareServerProfileConfiguration config = new ShareServerProfileConfiguration.Builder(context).
				setCallback(this).build();
		shareServerProfileCtrl.init(config);
	}

	private ArrayList<ServerInfo> getAppServerList() {
		ArrayList<ServerInfo> results = new ArrayList<>();
		ArrayList<QCL_Server> serverList = null;
		if(usingDatabase)
			serverList = getServerListFromDB();
		else
			serverList = getServerListFromXML();

		// One unparsable number ends the whole loop, and the entries built so far are still
		// returned. If the third server has SSL "abc", the list holds only the first two.
		try {
			if (serverList != null) {
				for(QCL_Server server:serverList) {
					String hostName = server.getName();
					String hostAddress = server.getHost();
					String userName = server.getUsername();
					int rememberPassword = 0;

					// An empty flag counts as 0; any other text must parse as an int.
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
					// -1 means the port was never set. A typed internal port wins over the system
					// port. The SSL port below reads the same typed value, so a typed "8080" gives
					// 8080 for both lanPort and lanSSLPort.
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

					// Same fallback as the LAN ports, using the typed external port.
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
					// An empty web port, plain or SSL, falls back to getPort() for both.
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
					// Entries without a group UID are shared under their unique ID, which
					// getServerByGroupUid also accepts.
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
	 * Only the value 1 maps to "1" or true; every other value becomes "0" or false. If a getter
	 * throws, the partly filled server is still returned.
	 */
	private QCL_Server transferServerInfoToServer(ServerInfo serverInfo) {
		QCL_Server server = new QCL_Server();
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

		return server;
	}

	/**
	 * Edits the stored entry in place and writes it back under the incoming group UID. With no
	 * match it only logs.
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

			if(usingDatabase)
				updateCopyServerToDB(serverInfo.getGroupUID(), server);
			else
				updateServerToXML(serverInfo.getGroupUID(), server);
		} else {
			DebugLog.log("QBW_ServerController - updateAppServerInfo() server == null");
		}
	}

	public void newAppServerInfo(ServerInfo serverInfo) {
		QCL_Server server = transferServerInfoToServer(serverInfo);
		if(usingDatabase)
			newCopyServerToDB(server);
		else
			newServerToXML(server);
	}

	/**
	 * With no context nothing is deleted and the listener is not called. If the server has a live
	 * session, the user is asked first. Otherwise it is deleted at once.
	 */
	public void deleteAppServerInfo(final String groupUID, final ProcessListenerInterface listener) {
		if(context == null) {
			return;
		}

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
							// The session is not ended here. Subscribers get the removed server in
							// the event and must react to it.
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
	 * Runs only when the stored preference is true; it defaults to false when missing. Any
	 * failure, including an uninitialised share controller, is logged and dropped.
	 */
	public void syncSharedServerInfo() {
		try{
			if(context != null) {
				SharedPreferences sharedPreferences = context.getSharedPreferences("share_server_profile_preferences", Context.MODE_PRIVATE);
				if(sharedPreferences != null && sharedPreferences.getBoolean("share_server_profile_sync", false))
				{
					ArrayList<ServerInfo> results = getAppServerList();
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
							// The first cursor must be closed here, because the finally block only
							// closes the cursor the variable points to last.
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
	 * Synchronized so concurrent calls do not overlap their writes. In XML mode nothing is stored
	 * and false is returned.
	 */
	public synchronized boolean updateServerCheckFileSystemRemind(String groupUID, QCL_Server server) {
		if(usingDatabase)
			return updateServerCheckFileSystemRemindDB(groupUID, server, true);
		else
			return false;
	}

	private boolean updateServerCheckFileSystemRemindDB(String groupUID, QCL_Server server, boolean notifyObservers) {
		// A null or empty group UID, or a null server, returns false without opening the database.
		if(groupUID == null || groupUID.equals("") || server == null) {
			return false;
		}

		try {
			ContentValues values = new ContentValues();
			boolean isCheckFileSystemNoShowAgain = server.isCheckFileSystemRemind();
			DebugLog.log("Controller IS_CFS_NOT_SHOW_AGAIN = "+isCheckFileSystemNoShowAgain);
			// Only this one column is put in the values, so the update leaves every other field of
			// the row unchanged.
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
