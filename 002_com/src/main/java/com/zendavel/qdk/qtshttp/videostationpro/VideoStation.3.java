package com.zendavel.qdk.qtshttp.videostationpro;
import android.os.Parcelable;
import com.zendavel.qdk.qtshttp.ExtraStationInterface;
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
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Client of the VideoStation APIs
 */
public class VideoStation implements VideoStationInterface, ExtraStationInterface, Parcelable{

    /**
     * Indexed by the degree argument of addVideoTranscode: index 0 sends -1 and indexes 1 to 4
     * send the angle itself. Any other index throws ArrayIndexOutOfBoundsException, which reaches
     * the caller.
     */
    private int[] degreeValue   = {-1, 90, 180, 270, 360};
    /**
     * Paired by index with transCodeMaskValue. Bit i of the mask selects label i, so both arrays
     * must keep the same length and order.
     */
    private int[] transCodeBitMask = {1, 2, 4, 8, 16, 32};
    private String[] transCodeMaskValue = {"240P","360P","480P","720P","1080P","original"};

    /**
     * Holds the host, both ports, the connection mode and the SID that every request below reads.
     */
    private QtsHttpSession mSession = new QtsHttpSession();

    /** Start: implementation of Interface VideoStationInterface */
    /**
     * @param mediaEntry video entry(data model)
     * @param rating rating value
     * @param cancelController for cancel-action with {@link QtsHttpConnection}
     * @throws Exception
     */
    @Override
    public void setRating(VSMediaEntry mediaEntry, String rating, QtsHttpCancelController cancelController) throws Exception {
        // Checked before the URL is built, so no request is sent without a logged-in session.
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            // Scheme and port are chosen together: https uses the SSL port and http uses the plain
            // port.
            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            // The rating and media ID go into the query as given, so they must already be
            // query-safe. Only the free-text comment and keyword below are URL-encoded.
            String script = String.format("a=setRatings&sid=%s&f=%s&rating=%s", mSession.getSID(), mediaEntry.getMediaId(), rating);
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            // Only the exact substring "sid=" plus the current SID is masked. The response body
            // logged below is not masked.
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setRating destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            // Codes 84, 96, 101 and 102 map to specific exceptions. Every other code falls to
            // default, and the body is parsed for a status tag.
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setRating xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    // A non-zero status means the server rejected the call. A tag value that is
                    // not an integer makes parseInt throw NumberFormatException instead.
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            // Rethrown unchanged, so the caller sees the original exception type.
            throw e;
        }
    }

    @Override
    public void setComment(VSMediaEntry mediaEntry, String comment, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            // Encoded as UTF-8 so that spaces, '&' and '=' in the text cannot split the query into
            // extra parameters.
            String script = String.format("a=setComment&sid=%s&f=%s&comment=%s", mSession.getSID(), mediaEntry.getMediaId(), URLEncoder.encode(comment, "UTF-8"));
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setComment destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setComment xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public void setKeyword(VSMediaEntry mediaEntry, String keyword, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            // Encoded for the same reason as the comment text in setComment.
            String script = String.format("a=setKeyword&sid=%s&f=%s&keyword=%s", mSession.getSID(), mediaEntry.getMediaId(), URLEncoder.encode(keyword, "UTF-8"));
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setKeyword destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setKeyword xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);

                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public void setColorLabel(VSMediaEntry mediaEntry, int colorFlag, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            String script = String.format("a=setColorLabel&sid=%s&f=%s&color=%s", mSession.getSID(), mediaEntry.getMediaId(), colorFlag);
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setColorLabel destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setColorLabel xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public void setClassification(VSMediaEntry mediaEntry, int classificationID, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            String script = String.format("a=setvideotype&sid=%s&f=%s&vt=%s", mSession.getSID(), mediaEntry.getMediaId(), classificationID);
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setClassification destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] setClassification xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public void addVideoTranscode(VSMediaEntry mediaEntry, int degree, int mask, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            // degree is an index into degreeValue, not an angle. For example, degree 2 sends 180.
            int degreeValue = this.degreeValue[degree];
            StringBuilder bitOR = new StringBuilder();
            // Example: mask 5 (binary 101) builds "240P|480P|". Bits above 32 have no label and
            // are ignored.
            for(int i = 0 ; i < transCodeBitMask. length ; i++){
                if((transCodeBitMask[i] & mask) > 0){
                    bitOR.append(transCodeMaskValue[i]+"|");
                }
            }
            // Drops the trailing '|'. At least one of the six known bits must be set. With none
            // set, the builder is empty and deleteCharAt(-1) throws
            // StringIndexOutOfBoundsException.
            bitOR.deleteCharAt(bitOR.length()-1);
            // The '|' separators go into the query as they are, without URL encoding.
            String script = String.format("a=transcode&sid=%s&f=%s&degree=%s&mask=%s", mSession.getSID(), mediaEntry.getMediaId(), degreeValue, bitOR.toString());
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] videoTransCode destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] videoTransCode xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    return;
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    @Override
    public long getSeekStartTime(VSMediaEntry mediaEntry, long pos, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            String script = String.format("a=get_start_second&sid=%s&f=%s&ss=%s", mSession.getSID(), mediaEntry.getMediaId(), pos);
            fullURL = String.format("%s/video/api/video.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSeekStartTime destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSeekStartTime xmlstring:"+resString);
                    QCL_CommonFunctions comTool = new QCL_CommonFunctions(resString);
                    int status = Integer.parseInt(comTool.getTagValue("status"));
                    if(status != 0)
                        throw new QtsHttpParameterInvalidException();
                    // The server may send a fractional second. "12.5" is rounded to 13, while "12"
                    // is parsed directly as a long.
                    String val = comTool.getTagValue("second");
                    if(val.contains("."))
                        return Math.round(Float.parseFloat(val));
                    else
                        return Long.parseLong(val);
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
        }catch(Exception e){
            throw e;
        }
    }

    /**
     * This method does not call isLogin first; the request uses whatever SID the session currently
     * holds.
     */
    @Override
    public ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController cancelController) throws Exception {
        try{
            String fullURL;
            String connectionType;
            int portNum;

            if(mSession.isSecureConnection()){
                connectionType = "https://";
                portNum = mSession.getSSLPortNum();
            }else{
                connectionType = "http://";
                portNum = mSession.getPortNum();
            }
            String sysInfoReqURL = String.format("%s%s:%s", connectionType, mSession.getHostName(), portNum);
            String script = String.format("a=get_full_subtype_list&sid=%s", mSession.getSID());
            fullURL = String.format("%s/video/api/utility.php?", sysInfoReqURL)+ script;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getClassificationList destUrl:"+fullURL.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse res = QtsHttpConnection.setRequest(mSession, fullURL, cancelController);

            int resCode = res.getResponseCode();
            switch(resCode){
                default:
                    String resString = res.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getClassificationList xmlstring:"+resString);
                    // getBytes without a charset encodes with the platform default charset.
                    ByteArrayInputStream bais = new ByteArrayInputStream(resString.getBytes());
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    if (xr != null) {
                        // refuse external entities where the parser supports these features
                        try {
                            // If the parser rejects either feature, the SAXException is only
                            // logged and parsing continues with the parser's defaults.
                            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (SAXException e) {
                            DebugLog.log(e);
                        }
                        // The parser's result is read back through the static getXMLData after
                        // parse, so that call must stay after xr.parse.
                        xr.setContentHandler(new VSXmlClassificationListParser());
                        InputSource inSource = new InputSource();
                        inSource.setByteStream(bais);
                        xr.parse(inSource);
                        VSXmlClassificationListResult classificationListResult = VSXmlClassificationListParser.getXMLData();
                        // Any status other than "0" breaks out of the switch, and the method then
                        // returns null rather than an empty list.
                        if (classificationListResult.getStatus().equals("0")){
                            ArrayList<VSClassificationEntry> classificationList = new ArrayList<VSClassificationEntry>();
                            int count = classificationListResult.getItemCount();

                            for (int i = 0; i < count; i++) {
                                // Entries with an empty ID are skipped, so the returned list can
                                // be shorter than getItemCount.
                                if (!classificationListResult.getId().get(i).isEmpty()) {
                                    VSClassificationEntry entry = new VSClassificationEntry();
                                    // Each field falls back to "" only when its whole list is
                                    // empty; otherwise index i is read from that list.
                                    entry.setId((classificationListResult.getId().size() > 0 ? classificationListResult.getId().get(i) : ""));
                                    entry.setName((classificationListResult.getName().size() > 0 ? classificationListResult.getName().get(i) : ""));
                                    entry.setDisplayOrder((classificationListResult.getDisplayOrder().size() > 0 ? classificationListResult.getDisplayOrder().get(i) : ""));
                                    entry.setIsHidden((classificationListResult.getIsHidden().size() > 0 ? classificationListResult.getIsHidden().get(i) : ""));
                                    entry.setDbSource((classificationListResult.getDbSource().size() > 0 ? classificationListResult.getDbSource().get(i) : ""));
                                    entry.setDbLang((classificationListResult.getDbLang().size() > 0 ? classificationListResult.getDbLang().get(i) : ""));
                                    entry.setInternalSubType((classificationListResult.getInternalSubType().size() > 0 ? classificationListResult.getInternalSubType().get(i) : ""));
                                    classificationList.add(entry);
                                }
                            }
                            return classificationList;
                        }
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
        }catch(Exception e){
            throw e;
        }
        // Reached when the XML reader is null or the status is not "0".
        return null;
    }

    /** End: implementation of Interface VideoStationInterface  */


    /**
     *
     * @param checkFirmwareVer, version string like 4.2.0
     * @param nasFirmwareVer, version string like 4.1.3
     * @return (-1/1/0/-2) when nasFirmwareVer is (less than/greater than/equal to/not readable as) checkFirmwareVer
     */
    public static int compareNASFWversion(String checkFirmwareVer, String nasFirmwareVer){
        // Any exception here, including NumberFormatException from the integer conversion, makes
        // the method return -2.
        try{
            String checkFwVerExtracted = extractNumericNASFirmwareVersion(checkFirmwareVer);
            String nasFwVerExtracted = extractNumericNASFirmwareVersion(nasFirmwareVer);
            DebugLog.log("extracted Check FW: "+checkFwVerExtracted);
            DebugLog.log("extracted Nas FW: "+nasFwVerExtracted);
            // An empty extraction means the first component was missing or not numeric, so no
            // comparison is possible.
            if(checkFwVerExtracted.equals("") || nasFwVerExtracted.equals("")){
                return -2;
            }
            // Dots become zeros and each version is compared as one integer. For example, "4.2.0"
            // becomes 40200 and "4.1.3" becomes 40103, so this pair returns -1. The order holds
            // only when matching components have the same digit count on both sides.
            checkFwVerExtracted = checkFwVerExtracted.replace(".", "0");
            nasFwVerExtracted = nasFwVerExtracted.replace(".", "0");
            // A digit string above Integer.MAX_VALUE (2147483647) throws NumberFormatException,
            // which is caught below and returns -2.
            int _checkFirmwareVer = Integer.valueOf(checkFwVerExtracted);
            int _nasFirmwareVer = Integer.valueOf(nasFwVerExtracted);
            if(_nasFirmwareVer < _checkFirmwareVer){
                return -1;
            }else if(_nasFirmwareVer > _checkFirmwareVer){
                return 1;
            }
            return 0;
        }catch (Exception e){
            DebugLog.log(e);
        }
        return -2;
    }

    /** Try to extract numeric-only firmware version components [major.minor.spmajor]. */
    private static String extractNumericNASFirmwareVersion(String firmwareVer){
        // Null or empty input returns "", which the caller treats as unreadable.
        String temp1 = "";
        if(firmwareVer == null || firmwareVer.equals("")){
            return temp1;
        }
        try{
            // Only the first three parts are used, so "4.2.0.2345" gives "4.2.0". Fewer parts
            // leave a trailing dot: "4.2" gives "4.2.", which the caller still converts to 4020.
            String[] temp = firmwareVer.split("\\.");
            for(int j=0; j<3; j++){
                // A non-numeric part throws, which ends the loop and keeps what was built so far;
                // "4.2.0 build" gives "4.2.". A negative part is skipped without a dot, and the
                // loop continues.
                if((j<temp.length) && (Integer.valueOf(temp[j])>-1)){
                    temp1+=temp[j];
                    if(j<2)
                        temp1+=".";//only add dot if it's not the end of the version.
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return temp1;
    }

}
