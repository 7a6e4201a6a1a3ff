package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.zendavel.qdk.qtshttp.ExtraStationInterface;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Video Station client built on one QtsHttpSession. Each call builds a GET URL from the session's
 * scheme, host, port and SID. It then rejects the listed response codes before parsing XML or
 * JSON.
 */
public class VideoStation implements VideoStationInterface, ExtraStationInterface, Parcelable {
    /**
     * Read afresh on every call, so changes to host, port or SID take effect on the next request.
     */
    private QtsHttpSession mSession = new QtsHttpSession();

    @Override
    public VSSearchSubtitleSetting getSearchSubtitleSettings(QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=get_subtitle_config";
            String strSID = "&sid=" + mSession.getSID();
            url += "/video/api/utility.php?" + a + strSID;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleSettings destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            // Codes 84 and 96 become a generic QtsHttpException, and 101 and 102 become their
            // specific exceptions. Every other code, success included, falls through to parsing
            // the body.
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            // the reply carries the subtitle service password, so its content is not logged
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleSettings xmlstring received");
            // getBytes uses the default charset, which is UTF-8 on Android.
            ByteArrayInputStream is = new ByteArrayInputStream(xmlstring.getBytes());

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // If the parser yields no reader, nothing is parsed and the method falls through to
            // its null or empty result.
            if (null != xr) {
                // external entities are never loaded
                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                VSXmlSearchSubtitleSettingParser myXMLHandler = new VSXmlSearchSubtitleSettingParser();
                xr.setContentHandler(myXMLHandler);
                InputSource inStream = new InputSource();
                inStream.setByteStream(is);
                xr.parse(inStream);
                VSXmlSearchSubtitleSettingResult vssst = myXMLHandler.getXMLData();
                // Any status other than "0" returns null rather than throwing.
                if (vssst.getStatus().equals("0")) {
                    VSSearchSubtitleSetting vsSubtitleSettings = new VSSearchSubtitleSetting();
                    // Only "1" counts as true; any other value, including "", gives false.
                    vsSubtitleSettings.setSearchEnable(vssst.getEnable().equals("1") ? true : false);
                    vsSubtitleSettings.setLoginAccount(vssst.getLogin().equals("1") ? true : false);
                    vsSubtitleSettings.setLoginId(vssst.getId());
                    vsSubtitleSettings.setPassword(vssst.getPw());
                    // setLangs is called once per parsed language, in parse order.
                    for (int i = 0; i < vssst.getLangs().size(); i++) {
                        vsSubtitleSettings.setLangs(vssst.getLangs().get(i));
                    }
                    return vsSubtitleSettings;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // Reached when no XMLReader is available or the status is not "0".
        return null;
    }

    /**
     * Reads the saved position, subtitle and encoding for one media id. Any status other than 0
     * throws QtsHttpParameterInvalidException.
     */
    @Override
    public VSPlayProgressEntry getPlayProgress(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=recall_play_progress";
            String strSID = "&sid=" + mSession.getSID();
            String f = "&f=" + mediaEntry.getMediaId();
            url += "/video/api/video.php?" + a + strSID + f;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayProgress destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayProgress xmlstring:" + xmlstring);
            QCL_CommonFunctions xmlFunction = new QCL_CommonFunctions(xmlstring);
            // parseInt throws NumberFormatException when the status value is not an integer, and
            // it propagates to the caller.
            int status = Integer.parseInt(xmlFunction.getTagValue("status"));
            // The entry is built before the status check but is returned only when status is 0.
            VSPlayProgressEntry playProgressEntry = new VSPlayProgressEntry();
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
            // An empty progress tag reads as 0.0f; otherwise the text is parsed, e.g. "95.5" gives
            // 95.5f.
            playProgressEntry.setProgress(xmlFunction.getTagValue("progress").equals("") ? 0.0f : Float.parseFloat(xmlFunction.getTagValue("progress")));
            playProgressEntry.setSubtitle(xmlFunction.getTagValue("subtitle"));
            playProgressEntry.setEncoding(xmlFunction.getTagValue("encoding"));
            return playProgressEntry;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void setPlayProgress(VSMediaEntry mediaEntry, VSPlayProgressEntry playProgressEntry, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=save_play_progress";
            String strSID = "&sid=" + mSession.getSID();
            String f = "&f=" + mediaEntry.getMediaId();
            // Form-encoded as UTF-8, so a subtitle name "my sub.srt" is sent as "my+sub.srt".
            String filename = "&filename=" + URLEncoder.encode(playProgressEntry.getSubtitle(), "UTF-8");
            // A negative progress is sent as zero; other values are appended as they are.
            String ss = "&ss=" + (playProgressEntry.getProgress() < 0 ? 0 : playProgressEntry.getProgress());
            String e = "&e=" + playProgressEntry.getEncoding();
            url += "/video/api/video.php?" + a + strSID + f + filename + ss + e;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayProgress destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayProgress xmlstring:" + xmlstring);
            QCL_CommonFunctions xmlFunction = new QCL_CommonFunctions(xmlstring);
            // parseInt throws NumberFormatException when a tag value is not an integer, and it
            // propagates to the caller unchanged.
            int status = Integer.parseInt(xmlFunction.getTagValue("status"));
            int saveProgress = Integer.parseInt(xmlFunction.getTagValue("save_progress"));
            // Success needs both status 0 and save_progress 1; any other pair throws
            // QtsHttpParameterInvalidException.
            if (status != 0 || saveProgress != 1) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void keepHlsAlive(VSMediaEntry mediaEntry, long hlsTid, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=display";
            String strSID = "&sid=" + mSession.getSID();
            String vt = "&vt=" + "keep_HLS_alive";
            String f = "&f=" + mediaEntry.getMediaId();
            String tid = "&tid=" + hlsTid;
            url += "/video/api/video.php?" + a + strSID + vt + f + tid;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] keepHlsAlive destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] keepHlsAlive xmlstring:" + xmlstring);
            QCL_CommonFunctions xmlFunction = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlFunction.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void stopHlsAlive(VSMediaEntry mediaEntry, long hlsTid, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=display";
            String strSID = "&sid=" + mSession.getSID();
            String vt = "&vt=" + "INTERRUPT_HLS";
            String f = "&f=" + mediaEntry.getMediaId();
            String tid = "&tid=" + hlsTid;
            url += "/video/api/video.php?" + a + strSID + vt + f + tid;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopHlsAlive destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopHlsAlive xmlstring:" + xmlstring);
            QCL_CommonFunctions xmlFunction = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlFunction.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean addShareFolder(String name, boolean isVolume, int id, QtsHttpCancelController cancelController) throws Exception {
        // A null or empty name returns false without any request.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Ids below 1 are raised to 1, so 0 and -4 both send 1.
        if (id < 1) {
            id = 1;
        }
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String encodedName = URLEncoder.encode(name, "UTF-8");
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addShareFolder nsfn:" + encodedName);
            String a = "a=create_share_folder";
            String strSID = "&sid=" + mSession.getSID();
            String nsfn = "&nsfn=" + encodedName;
            String json = "&json=1";
            String idStr;
            // The same id goes out as volumeValue for a volume or as poolID otherwise, e.g. id 3
            // with isVolume false adds "&poolID=3".
            if (isVolume) {
                idStr = "&volumeValue=" + String.format("%d", id);
            } else {
                idStr = "&poolID=" + String.format("%d", id);
            }
            url += "/video/api/utility.php?" + a + strSID + nsfn + json + idStr;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addShareFolder destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String jsonString = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addShareFolder jsonString:" + jsonString);
            // An empty body falls through to false; true needs a status key whose value is "0".
            if (!TextUtils.isEmpty(jsonString)) {
                QCL_JsonParser xmlFunction = new QCL_JsonParser(jsonString);
                if (xmlFunction.hasTagValue("status") && xmlFunction.getTagValue("status").equals("0")) {
                    return true;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return false;
    }

    @Override
    public boolean setMMCSource(String path, QtsHttpCancelController cancelController) throws Exception {
        // A null or empty path returns false without any request.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String encodedPath = URLEncoder.encode(path, "UTF-8");
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMMCSource fp:" + encodedPath);
            String a = "a=add_mf";
            String strSID = "&sid=" + mSession.getSID();
            String fp = "&fp=" + encodedPath;
            // vt and aa are fixed at 0 and 1 on every call.
            String vt = "&vt=" + "0";
            String aa = "&aa=" + "1";
            String json = "&json=1";
            url += "/video/api/utility.php?" + a + strSID + fp + vt + aa + json;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMMCSource destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String jsonString = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMMCSource jsonString:" + jsonString);
            // An empty body falls through to false; true needs a status key whose value is "0".
            if (!TextUtils.isEmpty(jsonString)) {
                QCL_JsonParser xmlFunction = new QCL_JsonParser(jsonString);
                if (xmlFunction.hasTagValue("status") && xmlFunction.getTagValue("status").equals("0")) {
                    return true;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return false;
    }

    @Override
    public VSVolumeInfo getVolumeList(QtsHttpCancelController cancelController) throws Exception {
        // Stays null unless the body is non-empty and maps onto VSVolumeInfo; callers must treat
        // null as failure.
        VSVolumeInfo vsVolumeInfo = null;
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=get_volume_info";
            String strSID = "&sid=" + mSession.getSID();
            String json = "&json=1";
            url += "/video/api/utility.php?" + a + strSID + json;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getVolumeList destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String jsonString = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getVolumeList jsonString:" + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    // A mapping failure is only logged, leaving the result null.
                    vsVolumeInfo = getConfiguredObjectMapper().readValue(jsonString, VSVolumeInfo.class);
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getVolumeList vsVolumeInfo:" + vsVolumeInfo);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vsVolumeInfo;
    }

    @Override
    public VSShareFolderInfo getShareFolderList(QtsHttpCancelController cancelController) throws Exception {
        // Stays null unless the body is non-empty and maps onto VSShareFolderInfo; callers must
        // treat null as failure.
        VSShareFolderInfo vsShareFolderInfo = null;
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=get_af";
            String strSID = "&sid=" + mSession.getSID();
            // dir is always sent with an empty value.
            String dir = "&dir=";
            String json = "&json=1";
            url += "/video/api/utility.php?" + a + strSID + dir + json;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getShareFolderList destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String jsonString = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getShareFolderList jsonString:" + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    vsShareFolderInfo = getConfiguredObjectMapper().readValue(jsonString, VSShareFolderInfo.class);
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getShareFolderList vsShareFolderInfo:" + vsShareFolderInfo);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log(e);
        }
        return vsShareFolderInfo;
    }

    /**
     * Returns null when no XMLReader is available or the status is not "0"; transport and parse
     * exceptions propagate.
     */
    @Override
    public ArrayList<VSBookmarkEntry> getBookmarkList(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) throws Exception {
        try {
            String url = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            url = String.format("%s%s:%s", url, mSession.getHostName(), port);
            String a = "a=get_bookmark";
            String strSID = "&sid=" + mSession.getSID();
            String f = "&f=" + mediaEntry.getMediaId();
            url += "/video/api/video.php?" + a + strSID + f;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getBookmarkList destUrl:" + url);
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, url, cancelController);
            switch (httpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = httpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getBookmarkList xmlstring:" + xmlstring);
            ByteArrayInputStream is = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            if (null != xr) {
                // external entities are never loaded
                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                VSXmlBookmarkListParser myXMLHandler = new VSXmlBookmarkListParser();
                xr.setContentHandler(myXMLHandler);
                InputSource inStream = new InputSource();
                inStream.setByteStream(is);
                xr.parse(inStream);

                VSXmlBookmarkListResult vsXmlBookmarkListResult = myXMLHandler.getXMLData();
                if (vsXmlBookmarkListResult.getStatus().equals("0")) {
                    ArrayList<VSBookmarkEntry> bookmarkEntries = new ArrayList<>();
                    // The item count drives the loop, so status "0" with zero items returns an
                    // empty list, not null.
                    int size = vsXmlBookmarkListResult.getItemCount();
                    for (int i = 0; i < size; i++) {
                        VSBookmarkEntry bookmarkEntry = new VSBookmarkEntry();
                        // Each of the bid, position and mark-name lists is indexed only when it is
                        // non-empty. An empty list gives "" or 0 for that field on every bookmark.
                        bookmarkEntry.setBid(vsXmlBookmarkListResult.getBid().size() > 0 ?
                                vsXmlBookmarkListResult.getBid().get(i) : "");
                        bookmarkEntry.setPosition(vsXmlBookmarkListResult.getPosition().size() > 0 ?
                            vsXmlBookmarkListResult.getPosition().get(i) : 0);
                        bookmarkEntry.setMarkName(vsXmlBookmarkListResult.getMarkName().size() > 0 ?
                            vsXmlBookmarkListResult.getMarkName().get(i) : "");
                        bookmarkEntries.add(bookmarkEntry);
                    }
                    return bookmarkEntries;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
