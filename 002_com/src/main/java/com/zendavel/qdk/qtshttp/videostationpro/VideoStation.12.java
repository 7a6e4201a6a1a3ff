package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcelable;
import com.zendavel.qdk.qtshttp.ExtraStationInterface;
import com.zendavel.qdk.qtshttp.IQtsHttpTransferedProgressListener;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Every request is built from mSession's scheme, host, port and SID, so the session must be
 * configured and logged in before these calls.
 */
public class VideoStation implements VideoStationInterface, ExtraStationInterface, Parcelable {
    /**
     * One session per instance. A timeout change made here is seen by every request on it until
     * restored.
     */
    private QtsHttpSession		mSession = new QtsHttpSession();
    private int mTimeout;

    @Override
    public void showPasscodeOnAirPlay(VSDMCEntry dmcEntry, QtsHttpCancelController httpCancelCtrl) throws Exception {
        // Throws before any request is built when there is no login.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());
            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("%s/video/api/dmc.php?",requestString);
            paramsString += String.format("sid=%s", mSession.getSID());
            paramsString += "&a=start_pairing_airplay";
            paramsString += "&d=" + dmcEntry.getDeviceID();
            destUrl = paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] showPasscodeOnAirPlay destUrl:"+destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            int responseCode = response.getResponseCode();
            String xmlString;
            QCL_CommonFunctions commonFunc;

            switch (responseCode) {
                // default runs for every code other than 84, 96, 101 and 102, including a normal
                // reply; placing it first in the switch does not change that. The status tag must
                // hold an integer. 0 is success, any other value throws
                // QtsHttpParameterInvalidException, and non-numeric text makes parseInt throw
                // NumberFormatException.
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] showPasscodeOnAirPlay xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    int status = Integer.parseInt(commonFunc.getTagValue("status"));
                    if (status != 0) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    break;
                // These four codes become exceptions without the body being read.
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void verifyPasscodeOnAirPlay(VSDMCEntry dmcEntry, String passcode,
            QtsHttpCancelController httpCancelCtrl) throws Exception {
        // Throws before any request is built when there is no login.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());
            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("%s/video/api/dmc.php?",requestString);
            paramsString += String.format("sid=%s", mSession.getSID());
            paramsString += "&a=pairing_airplay";
            paramsString += "&d=" + dmcEntry.getDeviceID();
            paramsString += "&code=" + passcode;
            destUrl = paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] verifyPasscodeOnAirPlay destUrl:"+destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            int responseCode = response.getResponseCode();
            String xmlString;
            QCL_CommonFunctions commonFunc;

            switch (responseCode) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] verifyPasscodeOnAirPlay xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    int status = Integer.parseInt(commonFunc.getTagValue("status"));
                    if (status != 0) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    break;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Set auto subtitle on DMC player.
     *
     * @throws Exception error
     */
    @Override
    public void setAutoSubtitleOnDMCPlayer(VSDMCEntry dmcEntry, int actionId, boolean isAutoSubtitleOn, QtsHttpCancelController httpCancelCtrl) throws Exception {
        // Throws before the timeout is raised, so the finally block never runs on this path.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());
            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("%s/video/api/dmc.php?",requestString);
            paramsString += String.format("sid=%s", mSession.getSID());
            paramsString += "&a=set_auto_caption";
            paramsString += "&d=" + dmcEntry.getDeviceID();
            paramsString += "&s=" + actionId;
            if(isAutoSubtitleOn)
                paramsString += "&auto_caption=1"; //Enable
            else
                paramsString += "&auto_caption=0"; //Disable

            destUrl = paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setAutoSubtitleOnDMCPlayer destUrl:"+destUrl);
            // The timeout is set on the session itself, so it applies to everything sent through
            // mSession until the finally block resets it to mTimeout. 80000 ms is 80 s.
            mSession.setTimeOutMilliseconds(80000);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            int responseCode = response.getResponseCode();
            String xmlString;
            QCL_CommonFunctions commonFunc;

            switch (responseCode) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setAutoSubtitleOnDMCPlayer xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    int status = Integer.parseInt(commonFunc.getTagValue("status"));
                    if (status != 0) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    break;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // Restores the session timeout after the 80000 ms override, whether the request
            // succeeds, throws on a status or is cancelled. Without it, every later request on
            // this shared session would keep the 80 s limit.
            mSession.setTimeOutMilliseconds(mTimeout);
        }
    }

    @Override
    public void setSubtitleOnDMCPlayer(VSDMCEntry dmcEntry, VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, int actionId, int subtitlePosition, String subtitleName, int subtitleSize, String subtitleColor, QtsHttpCancelController httpCancelCtrl) throws Exception {
        // Throws before the timeout is raised, so the finally block never runs on this path.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());
            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("%s/video/api/dmc.php?",requestString);
            paramsString += String.format("sid=%s", mSession.getSID());
            paramsString += "&a=set_caption";
            paramsString += "&d=" + dmcEntry.getDeviceID();
            paramsString += "&s=" + actionId;
            paramsString += "&f=" + mediaEntry.getMediaId();
            // Only the file name is URL-encoded here; the other values go into the query as they
            // are.
            paramsString += "&filename=" + URLEncoder.encode(subtitleEntry.getFileName(),"UTF-8");
            paramsString += "&ss=" + subtitlePosition;
            paramsString += "&e=" + subtitleName;
            paramsString += "&subtitle_size=" + subtitleSize;
            paramsString += "&subtitle_color=" + subtitleColor;
            destUrl = paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setSubtitleOnDMCPlayer destUrl:"+destUrl);
            // 80000 ms (80 s) for this request only; the finally block below resets it.
            mSession.setTimeOutMilliseconds(80000);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            int responseCode = response.getResponseCode();
            String xmlString;
            QCL_CommonFunctions commonFunc;

            switch (responseCode) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setSubtitleOnDMCPlayer xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    int status = Integer.parseInt(commonFunc.getTagValue("status"));
                    if (status != 0) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    break;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // Same restore as in setAutoSubtitleOnDMCPlayer; keep the set and the reset paired if
            // either one moves.
            mSession.setTimeOutMilliseconds(mTimeout);
        }
    }

    @Override
    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry mediaEntry, QtsHttpCancelController httpCancelCtrl) throws Exception {
        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());

            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("a=captionexist&sid=%s&f=%s",mSession.getSID(),mediaEntry.getMediaId());
            destUrl = String.format("%s/video/api/video.php?",requestString) + paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSubtitleInfoList destUrl:"+destUrl);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            String xmlString = null;

            switch (response.getResponseCode()) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSubtitleInfoList xmlstring:"+xmlString);
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
                    SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
                    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                    XMLReader myXMLReader = mySAXParser.getXMLReader();

                    // A null reader is reported as null, the same as a non-zero status.
                    if (null == myXMLReader) {
                        return null;
                    }

                    // External entities in the reply are never loaded
                    myXMLReader.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            // Each external entity resolves to empty text, so the parse goes on
                            // without it instead of failing.
                            return new InputSource(new StringReader(""));
                        }
                    });
                    VSXmlSubtitleInfoListParser parser = new VSXmlSubtitleInfoListParser();
                    myXMLReader.setContentHandler(parser);
                    InputSource infoSource = new InputSource();
                    infoSource.setByteStream(inputStream);
                    myXMLReader.parse(infoSource);
                    VSXmlSubtitleInfoListResult SubtitleInfoListResult = VSXmlSubtitleInfoListParser.getXMLData();
                    // Only status "0" yields a list, which may be empty. Any other status falls
                    // through to return null, so callers must tell null (failure) apart from an
                    // empty list (no subtitles).
                    if (SubtitleInfoListResult.getStatus().equals("0"))
                    {
                        ArrayList<VSSubtitleEntry> subtitleEntryArrayList = new ArrayList<VSSubtitleEntry>();
                        VSSubtitleEntry subtitle;

                        int tListSize = SubtitleInfoListResult.getItemCount();
                        for (int i=0;i<tListSize;i++)
                        {
                            // Entries with a null or empty file name are dropped, so the returned
                            // list can be shorter than getItemCount().
                            if(SubtitleInfoListResult.getFileName().get(i) != null && !SubtitleInfoListResult.getFileName().get(i).isEmpty()) {
                                subtitle = new VSSubtitleEntry();
                                // Each per-field list is either empty, which gives the default
                                // shown here, or must hold an entry for every item up to
                                // getItemCount().
                                subtitle.setFileName(SubtitleInfoListResult.getFileName().size() > 0 ? SubtitleInfoListResult.getFileName().get(i) : "");
                                // An empty status list defaults to "1", not "".
                                subtitle.setSubtitleStatus(SubtitleInfoListResult.getSubtitleStatus().size() > 0 ? SubtitleInfoListResult.getSubtitleStatus().get(i) : "1");
                                // An empty track list defaults to track 0.
                                subtitle.setTrackId(SubtitleInfoListResult.getTrackId().size() > 0 ? SubtitleInfoListResult.getTrackId().get(i) : 0);
                                subtitle.setTrackLang(SubtitleInfoListResult.getTrackLang().size() > 0 ? SubtitleInfoListResult.getTrackLang().get(i) : "");
                                subtitle.setTrackCodec(SubtitleInfoListResult.getTrackCodec().size() > 0 ? SubtitleInfoListResult.getTrackCodec().get(i) : "");

                                // Server type strings map to "import" 2, "same_folder" 0,
                                // "embedded" 100 and "download" 1. An unknown string or an empty
                                // type list gives -1.
                                if(SubtitleInfoListResult.getType().size() > 0){
                                    switch(SubtitleInfoListResult.getType().get(i)){
                                        case "import": subtitle.setType(2);                break;
                                        case "same_folder": subtitle.setType(0);           break;
                                        case "embedded": subtitle.setType(100);            break;
                                        case "download": subtitle.setType(1);              break;
                                        default: subtitle.setType(-1);
                                    }
                                }
                                else {
                                    subtitle.setType(-1);
                                }

                                subtitleEntryArrayList.add(subtitle);
                            }
                        }
                        return subtitleEntryArrayList;
                    }

                    break;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            // Reached only for a status other than "0".
            return null;
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Composite downloadSubtitleUrl depending on the SID, entry, subtitleEntry and startTime.
     *
     */
    @Override
    public String getDownloadSubtitleUrl(VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, long startTime, String subtitleName){
        // No login, a null entry or any exception while building gives "", never null, so callers
        // check for an empty string.
        if( !isLogin() || (mediaEntry == null) || (subtitleEntry == null) ) {
            return "";
        }

        try {

            String requestString, httpString, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());

            // The file name is URL-encoded so that spaces and reserved characters survive in the
            // query.
            String filename = URLEncoder.encode(subtitleEntry.getFileName(),"UTF-8");

            // startTime goes into ss as a plain number; startTime 1500 gives "ss=1500".
            paramsString = String.format("a=caption&mode=dl&vt=srt&sid=%s&ss=%s&f=%s&filename=%s&from=gphone&e=%s", mSession.getSID(), startTime, mediaEntry.getMediaId(), filename, subtitleName);
            requestString = String.format("%s%s:%s/video/api/video.php?", httpString, mSession.getHostName(), connectionPort);

            return requestString + paramsString;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Download subtitle and store the file to destPath.
     *
     * @throws Exception error
     */
    @Override
    public File downloadSubtitle(VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, String destPath, long startTime, String subtitleName, QtsHttpCancelController httpCancelCtrl) throws Exception {
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSubtitle destPath:"+destPath);

        // destPath must contain File.separatorChar. With none, lastIndexOf gives -1 and substring
        // throws before the try is entered. For "/sdcard/sub/a.srt" the parent is "/sdcard/sub".
        String parentDir = destPath.substring(0, destPath.lastIndexOf(File.separatorChar));
        File desFile = new File(destPath);
        File parentFile = new File(parentDir);

        // Deleting first lets createNewFile succeed for a path that already held a file. Parent
        // folders are made only when the file was absent, because an existing file means they
        // already exist.
        try {
            /*delete the destination file if it exists, otherwise create its parent folders*/
            if (desFile.exists()) {
                desFile.delete();
            }
            else{
                parentFile.mkdirs();
            }
            // The download runs only when the file was created; desFile is returned either way.
            if (desFile.createNewFile()) {
                // Same query as getDownloadSubtitleUrl; change both together so the built URL and
                // this download fetch the same subtitle.
                String paramsString = String.format("a=caption&mode=dl&vt=srt&sid=%s&ss=%s&f=%s&filename=%s&from=gphone&e=%s", mSession.getSID(), startTime, mediaEntry.getMediaId(), URLEncoder.encode(subtitleEntry.getFileName(),"UTF-8"), subtitleName);
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSubtitle paramsData:"+paramsString);
                // Progress is not reported; the listener is there only to satisfy the call.
                QtsHttpConnection.doDownloadFile(mSession, destPath,"video/api/video.php",paramsString,httpCancelCtrl, new IQtsHttpTransferedProgressListener() {
                    @Override
                    public void onProgress(long transferred) {

                    }
                });
            }
            return desFile;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry mediaEntry, String subtitleName, QtsHttpCancelController httpCancelCtrl) throws Exception {
        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());

            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("a=search_caption&sid=%s&f=%s",mSession.getSID(),mediaEntry.getMediaId());
            destUrl = String.format("%s/video/api/video.php?",requestString) + paramsString;
            // An empty subtitleName leaves out the k parameter. subtitleName must not be null,
            // since equals is called on it.
            if(!subtitleName.equals(""))destUrl += "&k=" + URLEncoder.encode(subtitleName,"UTF-8");

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleInfoList destUrl:"+destUrl);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl,httpCancelCtrl);
            String xmlString = null;

            switch (response.getResponseCode()) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleInfoList xmlstring:"+xmlString);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
                    SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
                    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                    XMLReader myXMLReader = mySAXParser.getXMLReader();

                    if (null == myXMLReader) {
                        return null;
                    }

                    // External entities in the reply are never loaded
                    myXMLReader.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    VSXmlSearchSubtitleInfoListParser parser = new VSXmlSearchSubtitleInfoListParser();
                    myXMLReader.setContentHandler(parser);
                    InputSource infoSource = new InputSource();
                    infoSource.setByteStream(inputStream);
                    myXMLReader.parse(infoSource);
                    VSXmlSearchSubtitleInfoListResult SubtitleInfoListResult = VSXmlSearchSubtitleInfoListParser.getXMLData();
                    // Same status rule as getSubtitleInfoList: any status but "0" ends in null.
                    if (SubtitleInfoListResult.getStatus().equals("0"))
                    {
                        ArrayList<VSSearchSubtitleEntry> subtitleEntryArrayList = new ArrayList<VSSearchSubtitleEntry>();
                        VSSearchSubtitleEntry subtitle;

                        int tListSize = SubtitleInfoListResult.getItemCount();
                        for (int i=0;i<tListSize;i++)
                        {
                            // Unlike getSubtitleInfoList, every item is kept; there is no
                            // file-name filter.
                            subtitle = new VSSearchSubtitleEntry();
                            subtitle.setFileName(SubtitleInfoListResult.getMovieName().size()>0?SubtitleInfoListResult.getMovieName().get(i):"");
                            subtitle.setType(SubtitleInfoListResult.getType().size()>0?SubtitleInfoListResult.getType().get(i):"");
                            subtitle.setLanguage(SubtitleInfoListResult.getLanguage().size()>0?SubtitleInfoListResult.getLanguage().get(i):"");
                            subtitle.setSites(SubtitleInfoListResult.getSites().size()>0?SubtitleInfoListResult.getSites().get(i):"");
                            subtitle.setUrl(SubtitleInfoListResult.getUrl().size()>0?SubtitleInfoListResult.getUrl().get(i):"");
                            subtitleEntryArrayList.add(subtitle);
                        }
                        return subtitleEntryArrayList;
                    }
                    break;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            // Reached only for a status other than "0".
            return null;
        }
        catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void downloadSearchSubtitle(VSMediaEntry mediaEntry, VSSearchSubtitleEntry subtitleEntry, QtsHttpCancelController httpCancelCtrl) throws Exception {

        try {
            String requestString, httpString, destUrl, paramsString;
            int connectionPort;
            httpString = (mSession.isSecureConnection()?"https://":"http://");
            connectionPort = (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum());

            requestString = String.format("%s%s:%s",httpString,mSession.getHostName(),connectionPort);
            paramsString = String.format("a=download_caption&sid=%s&f=%s&url=%s",mSession.getSID(),mediaEntry.getMediaId(),subtitleEntry.getUrl());
            destUrl = String.format("%s/video/api/video.php?",requestString) + paramsString;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSearchSubtitle destUrl:"+destUrl);

            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, httpCancelCtrl);
            String xmlString;
            QCL_CommonFunctions commonFunc;

            int responseCode = response.getResponseCode();

            switch (responseCode) {
                default:
                    xmlString = response.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSearchSubtitle xmlstring:"+xmlString);
                    commonFunc = new QCL_CommonFunctions(xmlString);
                    // Same rule as the other dmc and video calls: 0 is success, anything else
                    // throws QtsHttpParameterInvalidException.
                    if(Integer.parseInt(commonFunc.getTagValue("status"))!=0){
                        throw new QtsHttpParameterInvalidException();
                    }
                break;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }
        catch (Exception e) {
            throw e;
        }

    }

}
