/*
 * Wraps a logged-in session with calls to two CGI endpoints of the NAS, one for app packages and
 * one for storage lists. Each call to the NAS builds a query string, passes it through request,
 * and maps tags of the XML answer onto fresh entry objects. The session, system info and the admin
 * and emergency values are fixed at construction and only read afterwards.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.util.XmlParser;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The NAS system calls of a logged-in session: App Center package state, install and enable,
 * the apps on offer, storage pools and volumes. Every call sends the session's sid; an answer
 * with authPassed 0 means the sid is no longer valid and throws QtsHttpNotAuthorizedException.
 */
public class QtsHttpSystem {
    /**
     * Prefix for every log line written by request.
     */
    private static final String TAG = "[QNAP-QDK]---";
    private static final String APP_CGI = "/cgi-bin/application/appRequest.cgi";
    private static final String DISK_CGI = "/cgi-bin/disk/disk_manage.cgi";

    private final QtsHttpSession session;
    private final SYSSystemInfo systemInfo;
    private final String isAdmin;
    private final String emergencyTryCount;
    private final String emergencyTryLimit;

    public QtsHttpSystem(QtsHttpSession session, SYSSystemInfo systemInfo, String isAdmin, String emergencyTryCount, String emergencyTryLimit) {
        this.session = session;
        this.systemInfo = systemInfo;
        // A null admin value is stored as "0", so getIsAdmin never returns null; the two emergency
        // values are kept as given, null included.
        this.isAdmin = isAdmin == null ? "0" : isAdmin;
        this.emergencyTryCount = emergencyTryCount;
        this.emergencyTryLimit = emergencyTryLimit;
    }

    public String getSid() {
        // Read from the session on each call, so it follows whatever sid the session holds now.
        return session.getSID();
    }

    /** "1" when the user is an administrator of the NAS. */
    public String getIsAdmin() {
        return isAdmin;
    }

    public String getEmergencyTryCount() {
        return emergencyTryCount;
    }

    public String getEmergencyTryLimit() {
        return emergencyTryLimit;
    }

    public String getModelName() {
        return systemInfo.getModelName();
    }

    public String getDisPlayModelName() {
        return systemInfo.getDisplayModelName();
    }

    public SYSSystemInfo getSystemInfo() {
        return systemInfo;
    }

    public boolean isZfsSupport() {
        return systemInfo.isZfsSupport();
    }

    /** The current state of the package that entry's type names, as a new entry of that type. */
    public SYSAppCenterQPKGEntry getQPKGStatus(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancelController) throws Exception {
        XmlParser xml = request(APP_CGI, "func=get_qpkg_status&name=" + encode(entry.getQpkgName()), cancelController);
        // A new entry is returned rather than the argument being updated; setQpkgType also fills
        // in the package name from the type.
        SYSAppCenterQPKGEntry status = new SYSAppCenterQPKGEntry();
        status.setQpkgType(entry.getQpkgType());
        status.setVersion(xml.getTagValue("version"));
        // Only a value of 1 counts as true; 0, 2 or any other number gives false.
        status.setInstalled(xml.getIntValue("installed", 0) == 1);
        status.setEnabled(xml.getIntValue("enabled", 0) == 1);
        status.setQpkgStatus(xml.getIntValue("status", -1));
        status.setQpkgDownloadPercent(xml.getIntValue("download_percent", -1));
        status.setQpkgInstallPercent(xml.getIntValue("install_percent", -1));
        return status;
    }

    /**
     * Asks the NAS to download and install the package, on volumePath when it is given. True when
     * the NAS started it; getQPKGStatus then follows its progress.
     */
    public boolean installQPKG(SYSAppCenterQPKGEntry entry, String volumePath, QtsHttpCancelController cancelController) throws Exception {
        String params = "func=install_qpkg&name=" + encode(entry.getQpkgName());
        if (volumePath != null && !volumePath.isEmpty()) {
            // Both null and an empty path send no volume parameter. Example: type
            // QPKG_TYPE_QSYNC_SERVER with volume "Vol 1" gives
            // func=install_qpkg&name=QsyncServer&volume=Vol+1.
            params += "&volume=" + encode(volumePath);
        }
        // Only result 1 returns true; any other result value returns false without throwing.
        return request(APP_CGI, params, cancelController).getIntValue("result", 0) == 1;
    }

    /** Turns the installed package on; true when the NAS did. */
    public boolean enableQPKG(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancelController) throws Exception {
        return request(APP_CGI, "func=enable_qpkg&name=" + encode(entry.getQpkgName()), cancelController).getIntValue("result", 0) == 1;
    }

    public ArrayList<SYSAvailableAppEntry> getAvailableAppsList(QtsHttpCancelController cancelController) throws Exception {
        ArrayList<SYSAvailableAppEntry> list = new ArrayList<SYSAvailableAppEntry>();
        // One SYSAvailableAppEntry per qpkg element, in answer order.
        for (XmlParser item : request(APP_CGI, "func=get_available_qpkg", cancelController).getElements("qpkg")) {
            SYSAvailableAppEntry app = new SYSAvailableAppEntry();
            app.setQpkgName(item.getTagValue("name"));
            app.setInstallToVolumeSelectable(item.getIntValue("install_to_volume_selectable", 0));
            list.add(app);
        }
        return list;
    }

    public ArrayList<StorageSnapshotsPoolInfo> getStorageSnapshotsPoolInfoList(QtsHttpCancelController cancelController) throws Exception {
        ArrayList<StorageSnapshotsPoolInfo> list = new ArrayList<StorageSnapshotsPoolInfo>();
        // Only the poolID tag of each row is read; other row tags are ignored.
        for (XmlParser row : request(DISK_CGI, "store=poolInfo", cancelController).getElements("row")) {
            StorageSnapshotsPoolInfo pool = new StorageSnapshotsPoolInfo();
            pool.setPoolID(row.getTagValue("poolID"));
            list.add(pool);
        }
        return list;
    }

    public ArrayList<SYSVolumeInfo> getVolumeInfo(QtsHttpCancelController cancelController) throws Exception {
        ArrayList<SYSVolumeInfo> list = new ArrayList<SYSVolumeInfo>();
        for (XmlParser row : request(DISK_CGI, "store=volumeList", cancelController).getElements("row")) {
            SYSVolumeInfo volume = new SYSVolumeInfo();
            volume.setVolumeNumber(row.getTagValue("vol_no"));
            volume.setVolumeLabel(row.getTagValue("vol_label"));
            volume.setVolumeStatus(row.getIntValue("vol_status", -1));
            list.add(volume);
        }
        return list;
    }

    private XmlParser request(String cgi, String params, QtsHttpCancelController cancelController) throws Exception {
        // Parameters arrive already encoded; only the sid is encoded here and it is always
        // appended last, so every request carries it.
        String url = session.getBaseUrl() + cgi + "?" + params + "&sid=" + encode(session.getSID());
        // The log text is built from cgi and params only, so the sid is not written to the log.
        DebugLog.log(TAG + "QtsHttpSystem request: " + cgi + "?" + params);
        // checkResponse runs on the raw response before any parsing.
        String content = QtsHttpConnection.checkResponse(QtsHttpConnection.setRequest(session, url, cancelController)).getContent();
        XmlParser xml;
        try {
            xml = new XmlParser(content);
        } catch (Exception e) {
            // Any parse failure becomes a QtsHttpException naming the cgi; the original exception
            // is not attached.
            throw new QtsHttpException("Unreadable answer from " + cgi);
        }
        // Only the exact text "0" throws; if getTagValue gives null or any other text, the answer
        // is returned.
        if ("0".equals(xml.getTagValue("authPassed"))) {
            throw new QtsHttpNotAuthorizedException();
        }
        return xml;
    }

    private static String encode(String value) throws Exception {
        // Null becomes the empty string before UTF-8 form encoding, so a null name sends name=
        // with no value; spaces become +.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
