package com.lanmetro.base.wrapper.loginmanager.controller;

import android.database.Cursor;

import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class QBW_ServerController implements ShareServerProfileCallback
{

	/**
	 * Builds a QCL_Server from the cursor's current row. Every column is optional, so rows from
	 * tables that lack newer columns still load with defaults. Any exception is logged and
	 * swallowed, and the method never returns null.
	 */
	private QCL_Server getServerInfo(Cursor cursor)
	{
		// This empty server is what the caller gets if any read before the constructor call below
		// throws. In that case not one field from the row survives.
		QCL_Server server = new QCL_Server();
		try
		{
			String id = "";
			// getColumnIndex returns -1 for a column the cursor does not have, and only then does
			// the default stay. A column that exists but holds NULL replaces the default with
			// whatever getString returns for NULL.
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
			// With no ssl_login column the server is treated as "0", paired with the SSL-off
			// system port default just below.
			String ssl_login = "0";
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
			// Integer.parseInt throws on a NULL, empty or non-numeric value. The outer catch then
			// drops the whole row, not just this port.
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
			// -1 means no recorded connect type, and is used only when the column is absent.
			int last_connect_type = -1;
			if (cursor.getColumnIndex("last_connect_type") != -1)
				last_connect_type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_connect_type")));
			boolean remember_login_first_priority = false;
			// Flags are stored as text, and only exactly "1" counts as true. Calling equals on a
			// NULL value throws, which also drops the whole row.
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
			// Unlike most flags, an absent unknown_domainip column means true. A present value
			// other than "1" still means false.
			boolean unknown_domainip = true;
			if (cursor.getColumnIndex("unknown_domainip") != -1)
				unknown_domainip = cursor.getString(cursor.getColumnIndex("unknown_domainip")).equals("1");
			boolean system_cmd_process_failed = false;
			if (cursor.getColumnIndex("system_cmd_process_failed") != -1)
				system_cmd_process_failed = cursor.getString(cursor.getColumnIndex("system_cmd_process_failed")).equals("1");
			// An absent user_home column defaults to true, the same way as unknown_domainip.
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
			// This column feeds the pair-notify flag; its name differs from the local variable and
			// the setter.
			if (cursor.getColumnIndex("need_to_update_pair_at_next_login") != -1)
				pair_status_need_notify = cursor.getString(cursor.getColumnIndex("need_to_update_pair_at_next_login")).equals("1");
			String groupUID = "";
			if(cursor.getColumnIndex("group_uid") != -1)
				groupUID = cursor.getString(cursor.getColumnIndex("group_uid"));
			String qtoken = "";
			// qtoken is the only string here whose NULL is turned into "". Other text columns may
			// reach the server as null.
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
			// An absent is_newserver column defaults to true.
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
			// This flag and the next two guard against NULL, so a NULL value reads as false
			// instead of dropping the row.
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
			// Stays an empty map when the column is absent or the blob cannot be read as a
			// HashMap.
			HashMap<String, Object> metaData = new HashMap<String, Object>();
			int metaDataIndex = cursor.getColumnIndex("metadata");
			if (metaDataIndex != -1) {
				byte[] buf = cursor.getBlob(cursor.getColumnIndex("metadata"));
				// A failure here is handled locally, so a bad metadata blob never discards the
				// rest of the row.
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(buf);
					ObjectInputStream ois = new ObjectInputStream(bais);
					// The cast is unchecked. A blob that deserializes to another type throws
					// ClassCastException, lands in the generic catch, and leaves the empty map.
					metaData = (HashMap<String, Object>) ois.readObject();
					ois.close();
					bais.close();
				} catch (EOFException ex) {
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			// The constructor order differs from the order the columns are read, for example
			// remember_pw before port before ssl_login. Most arguments are Strings, so a swapped
			// position still compiles. The stored login_password goes through
			// QCL_DatabaseUtil.passwordDecode with getSecurityVersion() and is not passed as
			// stored.
			server = new QCL_Server(id, name, hostnameOrIP, login_id, remember_pw, port, ssl_login, QCL_DatabaseUtil.passwordDecode(login_pw, getSecurityVersion()), localIP, myCloudNAS, ddnsAddress,
					internetIP, loginRefresh, webDAVPort, timeUsed, uploadPath, uid, fw_version, mac0, internal_http_port, internal_https_port, external_http_port, external_https_port, tryDDNSAddress, tryDDNSPort, alreadyTryAddressList, connectList, last_connect_type, remember_login_first_priority, login_first_priority);
			// The constructor does not take these fields, so they are set afterwards. If a setter
			// throws, the server is returned with only the fields set before it.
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
			// The qsync column drives setEnableAutoUpload.
			server.setEnableAutoUpload(qsyncSrv);
			server.setQsyncFolderEnable(qsyncFolderEnable);
			server.setQsyncVersion(qsyncVersion);
			// ssl_certificate_stored maps to setSslCertificatePass.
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
			// is_check_file_system_not_show_again maps to setCheckFileSystemRemind.
			server.setCheckFileSystemRemind(isCheckFileSystemNotShowAgain);
			server.setMonitorFolderServer(isMonitorFolderServer);
			server.setMonitorFolderUploadPath(monitorFolderUploadPath);
			server.setMonitorFolderUploadDisplayPath(monitorFolderUploadDisplayPath);
			server.setPhotoAutoUploadDisplayPath(photoAutoUploadDisplayPath);
			server.setOpeninUploadDisplayPath(openinUploadDisplayPath);
			server.setQid(qid);
			server.setDeviceId(deviceId);
			// cloud_device_type maps to setCloudDeviceBelongType. It is read with getInt and
			// defaults to -1 when absent.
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
			// The error does not reach the caller. They get the empty server if this happened
			// before the constructor call, or a partly filled one if it happened after.
			DebugLog.log(e);
		}
		return server;
	}

}
