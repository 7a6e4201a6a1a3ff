package com.lanmetro.base.wrapper.loginmanager.controller;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The shown part of this ShareServerProfileCallback turns one stored server element from an XML
 * document into a QCL_Server.
 */
public class QBW_ServerController implements ShareServerProfileCallback {

	/**
	 * These are the XML element names of one stored server entry. Matching uses String.equals, so
	 * it is case-sensitive: "ID" and "username" must match exactly. Changing a value stops
	 * existing entries from filling that field.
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
	 * Reads one server element. Each child element whose name matches a constant above fills one
	 * local field, and every field that is not found keeps the default declared here. The result
	 * is a fully populated QCL_Server in every case.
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

		// Numeric fields stay 0 when their element is absent or has empty text.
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
		// "-1" stays when a user-input port element is absent or empty. The value is passed on as
		// text, not parsed.
		String userInputInternalPort = "-1";
		String userInputExternalPort = "-1";
		int userInputPortMode = 0;
		// When these elements are absent, the shared constants from QCL_QNAPCommonResource are
		// used unchanged.
		String systemPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		String systemSSLPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
		// "-1" means the element was absent. Parsing stores only "1" or "0", and the check before
		// setUnknownDomainIP tells these three states apart.
		String unknownDomainIP = "-1";

		String openinUploadPath = "";
		boolean sslCertificatePass = false;

		String uniqueID = "";
		// These defaults apply when webPort or webSSLPort is absent or empty. The values are
		// parsed as int and turned back into strings when set on the server.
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

		try {
			// For a node that is not an element, the loop is skipped and a server made only of the
			// defaults below is returned.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				NodeList child = node.getChildNodes ();
				// numeric values keep the last parsed text across child nodes
				String song_cache_no = "";
				String temp_no = "";
				// Children are handled in document order. If the same element name appears twice,
				// the later non-empty value replaces the earlier one. Text, comment and other
				// nodes whose names match no constant fall through every branch and are ignored.
				for (i = 0; i < child.getLength (); i++) {
					if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_ID)) {
						if(child.item (i).hasChildNodes()){
							if ((child.item (i).getFirstChild () != null) && (child.item (i).getFirstChild ().getNodeValue ().length () != 0)) {
								id = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_NAME)) {
						// hasChildNodes is checked first so that getFirstChild is non-null, and
						// the null check comes before length(). The length test runs before trim,
						// so whitespace-only text still passes and stores "", for example "  "
						// becomes "".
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
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							// Unlike every other text field, the password is not trimmed. Leading
							// and trailing whitespace reaches passwordDecode unchanged.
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
								// song_cache_no is used only by SongCacheNumber elements and is
								// parsed right after it is read.
								song_cache_no = child.item (i).getFirstChild ().getNodeValue ().trim ();
							}
							if (song_cache_no != null) {
								if (!song_cache_no.equals ("")) {
									// Integer.parseInt throws NumberFormatException on non-numeric
									// text such as "12a". The exception leaves the loop through
									// the catch below, so every later child element is skipped and
									// keeps its default value.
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
									// lastConnectType is parsed like the port numbers, and
									// non-numeric text ends the loop the same way.
									lastConnectType = Integer.parseInt (temp_no);
								}
							}
						}
					} else if (child.item (i).getNodeName ().equals (SERVER_LIST_NODE_REMEMBER_LOGIN_FIRST_PRIORITY)) {
						// temp starts empty for each element, so nothing carries over from an
						// earlier branch.
						String temp = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp != null) {
								if (!temp.equals ("")) {
									// Only the exact text "1" turns a flag on. Any other non-empty
									// text, such as "true" or "yes", turns it off. An absent or
									// empty element leaves the default declared above.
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
									// LoginFirstPriority is parsed from its own local text, so a
									// non-numeric value here also ends the loop and leaves later
									// children unread.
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
									// Because useAutoPort defaults to true, a missing element
									// keeps automatic ports on. Only an explicit value other than
									// "1" turns them off.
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
									// userInputPortMode is parsed as an int even though the other
									// user-input port fields stay text. Non-numeric text here ends
									// the loop.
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
						String temp_value = "";
						if(child.item (i).hasChildNodes() && child.item (i).getFirstChild ().getNodeValue () != null && child.item (i).getFirstChild ().getNodeValue ().length () != 0) {
							temp_value = child.item (i).getFirstChild ().getNodeValue ().trim ();
							if (temp_value != null) {
								if (!temp_value.equals ("")) {
									if (temp_value.equals ("1")) {
										// Any non-empty value other than "1" is normalised to "0".
										// The later check therefore sees only "-1", "0" or "1".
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
						if(child.item (i).hasChildNodes()) {
							// temp_port is declared inside this branch. Empty text therefore
							// leaves webPort at its previous value and never picks up text from
							// another element.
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
			// After logging, execution falls through and builds the server from the fields read
			// before the failure. Every later field keeps its default, and this method never
			// returns null.
			DebugLog.log (e);
		}
		// The server object is built outside the try block, so it is returned even when parsing
		// stopped early. The password is decoded only here, after every child element has been
		// read. Any exception thrown by passwordDecode, by this constructor or by the setters
		// below is not caught by this method.
		server_info = new QCL_Server (id, serverName, hostAddres, userName, QCL_DatabaseUtil.passwordDecode (password, getSecurityVersion()), autoLogin, port, useSSL, localIp, myCloudNas, ddns, externalIp, songCacheNumber, loginRefresh, webDavPort, modifiedTime, false, photoAutoUploadPath, nasUID, fwVersion, mac0, internalHttpPort,
				internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort, alreadyTryAddressList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);
		// Fields that the constructor does not take are applied through setters. These calls do
		// not depend on the order of elements in the XML.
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

		server_info.setUniqueID (uniqueID);
		// The int round trip normalises the text, so a stored "0443" is set as "443".
		server_info.setWebPort (String.valueOf(webPort));
		server_info.setWebSSLPort (String.valueOf(webSSLPort));

		server_info.setPairID (pairID);
		// The macList text is converted to a list before it is set, and the raw text is not kept
		// on the server object.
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
			// Only "1" or "0" can reach this branch: "1" gives true and "0" gives false.
			server_info.setUnknownDomainIP (!unknownDomainIP.equals ("0"));
		}

		server_info.setOpeninUploadPath (openinUploadPath);

		server_info.setTVRemoteServer(isTvRemoteServer);

		server_info.setOpeninServer(isOpeninServer);

		server_info.setQtoken(qtoken);
		return server_info;
	}

}
