package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_MD5;
import java.util.Calendar;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds XML elements describing a saved server profile and resolves the display name of the host
 * app. Serialization does not use the context field, but the app name depends on it.
 */
public class QBW_ServerController implements ShareServerProfileCallback {

    /**
     * May be null. In that case getAppName returns an empty string instead of failing.
     */
    private Context context;

    /**
     * Returns a "Server" element created by doc but not attached to it, so the caller must append
     * it. If server is null, the element comes back with no children. Otherwise it gets exactly
     * one child per field, in a fixed order, with ID first and qtoken last.
     */
    private Element getServerNodeInfo(Document doc, QCL_Server server, String Id) {
        Element root = doc.createElement("Server");
        if (server != null) {
            //get all parameter here
            String name = server.getName();
            String host = server.getHost();
            String userName = server.getUsername();
            String password = server.getPassword();
            // Only this encoded form is written to the "password" tag. The plain password from the
            // server object never reaches the XML. The result depends on the value
            // getSecurityVersion returns at call time.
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
            // An empty unique ID falls back to the server's ID, so the "uniqueID" tag is filled
            // whenever the server has an ID.
            if (uniqueID.equals("")) {
                uniqueID = server.getID();
            }
            // Both web ports must parse as decimal ints. An empty or non-numeric string throws
            // NumberFormatException, and no element is built. Because the written value is
            // re-rendered from the int, "080" is stored as "80".
            int webPort = Integer.parseInt(server.getWebPort());
            int webSSLPort = Integer.parseInt(server.getWebSSLPort());
            // Whatever this first assignment yields is replaced on the next line. The "pairID" tag
            // always carries getPairID().
            String pairID = String.valueOf(server.getSongCacheNumber());
            pairID = server.getPairID();
            String macList = ConverMacListToString(server.getMacList());
            // Epoch milliseconds are the same in every time zone, so the GMT zone does not change
            // this number. It only changes between calls.
            String gmt = Long.toString(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis());
            // The input is MAC0 followed directly by the millisecond count. For example, MAC0 "AA"
            // with time "12345" hashes the string "AA12345". The bytes come from the platform
            // default charset.
            String md5 = QCL_MD5.getMD5((MAC0 + gmt).getBytes());
            String groupUID = server.getGroupUID();
            // An empty group UID is replaced by the hash above. Since the hash includes the
            // current time, serializing the same server twice with an empty group UID gives two
            // different groupUID values.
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
            // The variable and tag names cross over here. isRememberLoginFirstPriority goes into
            // "RememberLoginFirstPriority", while getLoginFirstPriority goes into the
            // "LoginFirstPriority" tag on the next line.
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
            // Receives the encoded value from above, not the password variable.
            password2.appendChild(doc.createTextNode(security));
            rememberMe2.appendChild(doc.createTextNode(autoLogin));
            port2.appendChild(doc.createTextNode(port));
            useSSL2.appendChild(doc.createTextNode(useSSL));
            localIP2.appendChild(doc.createTextNode(localIP));
            mycloudnas2.appendChild(doc.createTextNode(mycloudnas));
            ddnsList2.appendChild(doc.createTextNode(ddnsList));
            externalIP2.appendChild(doc.createTextNode(externalIP));
            loginRefresh2.appendChild(doc.createTextNode(loginRefresh));
            songCacheNumber2.appendChild(doc.createTextNode("500"));
            webDivPort2.appendChild(doc.createTextNode(webDivPort));
            ModifyTime2.appendChild(doc.createTextNode(ModifyTime));
            PhotoAutoUpload2.appendChild(doc.createTextNode(PhotoAutoUpload));
            NASUID2.appendChild(doc.createTextNode(NASUID));
            FWVersion2.appendChild(doc.createTextNode(FWVersion));
            MAC02.appendChild(doc.createTextNode(MAC0));
            // Numeric fields are written as plain decimal text through String.valueOf. For
            // example, port 8080 becomes "8080" and -1 becomes "-1".
            InternalHttpPort2.appendChild(doc.createTextNode(String.valueOf(InternalHttpPort)));
            InternalHttpsPort2.appendChild(doc.createTextNode(String.valueOf(InternalHttpsPort)));
            ExternalHttpPort2.appendChild(doc.createTextNode(String.valueOf(ExternalHttpPort)));
            ExternalHttpsPort2.appendChild(doc.createTextNode(String.valueOf(ExternalHttpsPort)));
            LastConnectAddr2.appendChild(doc.createTextNode(LastConnectAddr));
            LastConnectPort2.appendChild(doc.createTextNode(LastConnectPort));
            AlreadyTryAddressList2.appendChild(doc.createTextNode(AlreadyTryAddressList));
            connectList2.appendChild(doc.createTextNode(connectList));
            LastConnectType2.appendChild(doc.createTextNode(String.valueOf(LastConnectType)));
            // Every boolean in this element is written as "1" for true and "0" for false, never as
            // "true" or "false".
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
            // Children are appended in the same order as they were created. Anything that reads
            // them by position relies on this sequence, so new tags belong at the end, after
            // qtoken.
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
        String appName = "";
        if (context != null) {
            // The package name is looked up again in every branch. The first branch that matches
            // decides the result.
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
        // This is an empty string when context is null or the package name matched none of the
        // branches.
        return appName;
    }

}
