package com.zendavel.qdk.qtshttpapi.photostation;

import android.content.Context;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Runs list.php queries for the session's server and reports through the listener: 1 with data on
 * success, 6 when no XML reader is available, 7 when the response lacks QDocRoot, 8 on request
 * failure or any exception, and 9 when the XML status is not "0".
 */
public class ResultController {

    private Context context;
    /**
     * When true, queries carry show_all=1, and the QTS_HOST check can pass true as the last
     * execution argument.
     */
    private boolean isTVRemoteServer = false;

    /**
     * Lists one folder's items, sorted by type in direction listSortDirection. share must be
     * non-null; a null share throws and is reported as 8.
     */
    @Deprecated
    public void getFileListXML(QCL_Session session, ResultEventObjectListener listener, String type, String listSortDirection, String share, String hash, QBW_CommandResultController cmdController) {
        // Every cancellation check returns without calling the listener, so a cancelled request
        // never reports any result code.
        if(cmdController != null && cmdController.isCancelled()){
            return;
        }

        String result[];
        String DocKey="QDocRoot";
        XMLReader xmlReader;
        try
        {
            // UTF-8 URL encoding stops characters such as &, = or ? in the folder name from
            // splitting the query string.
            share= replaceBlank(URLEncoder.encode(share,"UTF-8"));
            // s: sort field, sd: sort direction, p: first page, dir: starting folder,
            // h: hash value, c: item count to return
            boolean https = false;

            if (session.getSSL().equals("https://")) {
                https = true;
            }
            // Only page 1 is requested, with c=10000, so one call returns at most that many items
            // per the paging the query asks for.
            String strCMD = "://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=folderItems&sid="+session.getSid()+"&s="
                    +type+"&sd="+listSortDirection+"&p=1&dir="+share+"&from=gphone&h="+hash + "&c=10000";

            if(cmdController != null && cmdController.isCancelled()){
                return;
            }
            // show_all=1 is appended only for a TV remote server, and the last argument is true
            // only when that server's host also equals QCL_Server.QTS_HOST.
            result = HelperFunction.Command_Execution(isTVRemoteServer?strCMD+"&show_all=1":strCMD, https, context, 30000, cmdController, session.getServer(),session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }

            if (result != null) {
                // A non-null result counts as success only when the controller's error code is 81;
                // any other code is reported to the listener as 8, the same as a null result.
                if(cmdController.getErrorCode()!= 81){
                    listener.executeFinished(8, null);
                    return;
                }
            }else {
                listener.executeFinished(8, null);
                return;
            }

            // Only a response containing the QDocRoot marker is parsed; anything else, including a
            // null first element, is reported as 7.
            if (result[0] != null && result[0].contains(DocKey))
            {
                // convert String into InputStream
                ByteArrayInputStream is = new ByteArrayInputStream(result[0].getBytes());
                XMLGetListData getListData = new XMLGetListData();
                XMLHandlerListV3 XMLHandler = new XMLHandlerListV3();

                // Parsing the XML from InputStream
                try
                {
                    // A null reader is reported as 6, separately from parse failures.
                    xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    if(xmlReader == null){
                        listener.executeFinished(6, null);
                        return;
                    }
                    try {
                        // Turning off external entities keeps XML from the server from pulling in
                        // outside files or URLs during parsing; a parser that rejects these
                        // features is still used as is.
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // the parser does not support switching these features
                    }
                    xmlReader.setContentHandler(XMLHandler);
                    InputSource inSrc=new InputSource();
                    inSrc.setByteStream(is);
                    xmlReader.parse(inSrc);
                    // Status must be exactly "0"; any other value is reported as 9. A null status
                    // throws and reaches the outer catch as 8.
                    if(!XMLHandler.getStatus().equals("0")){
                        listener.executeFinished(9, null);
                        return;
                    }
                    getListData.fillItemWith(XMLHandler);
                }
                catch (ParserConfigurationException pce){
                    pce.printStackTrace();
                }
                catch (SAXException se){
                    se.printStackTrace();
                }
                catch (IOException ie){
                    ie.printStackTrace();
                }
                // Parser and I/O exceptions are only printed, so the listener still gets code 1
                // with whatever getListData held when parsing stopped.
                listener.executeFinished(1, getListData);
            }
            else {
                listener.executeFinished(7, null);
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }
    }

    /**
     * Builds a timeline-count query and reports 1 with the sorted timeline list. A non-empty
     * faceID overrides timelineType and albumID. Type 0 uses the -p queries, type 1 the -v
     * queries, and any other value the plain ones. faceID, albumID and hash must be non-null; a
     * null faceID or albumID throws into the outer catch and is reported as 8.
     */
    public void getTimelineCountListXML(QCL_Session session, ResultEventObjectListener listener, int timelineType, String albumID, String faceID, String hash, QBW_CommandResultController cmdController) {

        if(cmdController != null && cmdController.isCancelled()){
            return;
        }
        String result[];
        String DocKey="QDocRoot";
        XMLReader xmlReader;
        try
        {
            boolean https = false;
            String strCMD="";
            if (session.getSSL().equals("https://")) {
                https = true;
            }
            // Face timelines send the h hash and ignore timelineType and albumID.
            if (!faceID.isEmpty()) {
                strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=faceTimeline&sid="+session.getSid()+"&nid="+faceID+"&from=gphone&h="+hash;
            }else {
                if(timelineType == 0) {
                    if(albumID.isEmpty()) {
                        strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-p&sid="+session.getSid()+"&from=gphone&h="+hash;
                    }else{
                        // Albums -2 and -3 are sent without the h hash. Only -2 switches to the
                        // timeline-import query.
                        if(albumID.equals("-2")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-import-p&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else if(albumID.equals("-3")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-p&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else{
                            // validNASFWversion is checked against "4.1.0" only for ordinary
                            // albums in type 0. If the check fails, the older plain timeline query
                            // is used.
                            if( QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=timeline-p" + "&sid=" + session.getSid() + "&a=" + albumID + "&from=gphone&h=" + hash;
                            }else{
                                strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline&sid="+session.getSid()+"&a="+albumID+"&from=gphone&h="+hash;
                            }
                        }
                    }
                }else if(timelineType == 1) {
                    if(albumID.isEmpty()) {
                        strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-v&sid="+session.getSid()+"&from=gphone&h="+hash;
                    }else{
                        if(albumID.equals("-2")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-import-v&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else if(albumID.equals("-3")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-v&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else{
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-v&sid="+session.getSid()+"&a="+albumID+"&from=gphone&h="+hash;
                        }

                    }
                }else {
                    if(albumID.isEmpty()) {
                        strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline&sid="+session.getSid()+"&from=gphone&h="+hash;
                    }else{
                        if(albumID.equals("-2")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-import&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else if(albumID.equals("-3")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else{
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline&sid="+session.getSid()+"&a="+albumID+"&from=gphone&h="+hash;
                        }
                    }
                }
            }
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }
            result = HelperFunction.Command_Execution(isTVRemoteServer?strCMD+"&show_all=1":strCMD, https, context, 30000, cmdController, session.getServer(),session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }

            if (result != null) {
                if(cmdController.getErrorCode() != 81){
                    listener.executeFinished(8, null);
                    return;
                }
            }else {
                listener.executeFinished(8, null);
                return;
            }

            if (result[0] != null && result[0].contains(DocKey))
            {
                //convert String into InputStream
                ByteArrayInputStream is = new ByteArrayInputStream(result[0].getBytes());
                XMLGetTimelineListData getTimelineListData = new XMLGetTimelineListData();
                XMLHandlerTimelineList XMLHandler = new XMLHandlerTimelineList();
                //Parsing the XML from InputStream
                try
                {
                    xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    if(xmlReader == null){
                        listener.executeFinished(6, null);
                        return;
                    }
                    try {
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // the parser does not support switching these features
                    }
                    xmlReader.setContentHandler(XMLHandler);
                    InputSource inSrc=new InputSource();
                    inSrc.setByteStream(is);
                    xmlReader.parse(inSrc);

                    XMLGettersSettersTimelineList getListData = XMLHandler.getXMLData();
                    if(!getListData.getStatus().equals("0")) {
                        listener.executeFinished(9, null);
                        return;
                    }
                    int count = getListData.getTimelinelist().size();
                    // With no timeline entries, the listener still gets code 1 with an empty list.
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            if(cmdController != null)
                                cmdController.isCancelled();
                            new XMLTimelineItem().clean();
                            XMLTimelineItem createdTempTimeline = getListData.getTimeline(i);
                            if(timelineType == 2){
                                createdTempTimeline.reverseList();
                            }
                            String yearStr = createdTempTimeline.getYear().replace(" ", "");
                            String monthStr = createdTempTimeline.getMonth().replace(" ", "");
                            // only entries with both a year and a month are kept
                            if (!yearStr.equals("") && !monthStr.equals("")) {
                                createdTempTimeline.sortDateListDsc();
                                getTimelineListData.setList(createdTempTimeline);
                            }
                        }
                        // Collections.reverseOrder() inverts the items' natural ordering, so the
                        // list ends up greatest first; the items must be Comparable or sort
                        // throws, which is reported as 8.
                        Collections.sort(getTimelineListData.getTimelineList(), Collections.reverseOrder());
                    }
                }catch (ParserConfigurationException pce){
                    pce.printStackTrace();
                }
                catch (SAXException se){
                    se.printStackTrace();
                }
                catch (IOException ie){
                    ie.printStackTrace();
                }
                // Code 1 is sent even when parsing threw, carrying whatever the list held by then.
                listener.executeFinished(1, getTimelineListData);     //Finish
            }
            else {
                listener.executeFinished(7, null);
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }
    }

    /**
     * Fetches one page of 99 items, newest first. For example, with pages starting at 1,
     * currentPage 3 covers items 199 to 297. A non-empty faceID takes precedence over timelineType
     * and timelineID.
     */
    public void getTimelineItemListXML(QCL_Session session, ResultEventObjectListener listener, int currentPage, int timelineType, String timelineID, String faceID, String haveDir, String hash, QBW_CommandResultController cmdController)
    {
        if(cmdController != null && cmdController.isCancelled()){
            return;
        }

        String result[];
        String DocKey="QDocRoot";
        XMLReader xmlReader;
        try
        {
            boolean https = false;
            String strCMD;
            if (session.getSSL().equals("https://")) {
                https = true;
            }

            // haveDir is encoded only when non-empty. Encoding never empties a non-empty string,
            // so the later isEmpty checks still reflect the caller's value.
            if (!haveDir.isEmpty()) {
                haveDir = replaceBlank(URLEncoder.encode(haveDir, "UTF-8"));
            }
            // The face query adds d only when haveDir is set, and it is always sorted DESC.
            if(!faceID.equals("")) {
                if (haveDir.isEmpty()) {
                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=facePhotos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&sd=DESC&c=99&nid=" + faceID + "&from=gphone&h=" + hash;
                } else {
                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=facePhotos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&sd=DESC&c=99&d=" + haveDir + "&nid=" + faceID + "&from=gphone&h=" + hash;
                }
            }else {
                // p: page starting from 1, s: sort field, sd: sort direction,
                // c: item count per page, d: starting folder, h: hash value
                if (timelineType == 0) {
                    if (timelineID.isEmpty()) {
                        if (haveDir.isEmpty()) {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=photos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                        }else {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=photos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                        }
                    }else {
                        // Album -2 is sorted by dbtime and album -3 by timeline. Neither takes the
                        // d folder parameter even when haveDir is set.
                        if(timelineID.equals("-2")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumPhotos&a=-2" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=dbtime&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else if(timelineID.equals("-3")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumPhotos&a=-3" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else{
                            // Firmware that validNASFWversion accepts against "4.1.0" uses
                            // albumPhotos; other firmware falls back to allMedia with the same
                            // album filter.
                            if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()))
                            {
                                if (haveDir.isEmpty()) {
                                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumPhotos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                                }else {
                                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumPhotos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                                }
                            }else {
                                if (haveDir.isEmpty()) {
                                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                                }else {
                                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                                }
                            }
                        }
                    }
                } else if (timelineType == 1) {
                    if (timelineID.isEmpty()) {
                        if (haveDir.isEmpty()) {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=videos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                        }else {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=videos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                        }
                    }else{
                        // Videos use the same -2/-3 album rules as photos, but without the
                        // firmware check.
                        if(timelineID.equals("-2")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumVideos&a=-2" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=dbtime&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else if(timelineID.equals("-3")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumVideos&a=-3" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else {
                            if (haveDir.isEmpty()) {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumVideos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                            }else {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumVideos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                            }
                        }
                    }
                }else{
                    // Any timelineType other than 0 or 1 queries allMedia. Its -2/-3 albums still
                    // follow the dbtime/timeline sort rule.
                    if (timelineID.isEmpty()) {
                        if (haveDir.isEmpty()) {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                        }else {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                        }
                    }else{
                        if(timelineID.equals("-2")) {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia&a=-2" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=dbtime&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else if(timelineID.equals("-3")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia&a=-3" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else {
                            if (haveDir.isEmpty()) {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                            }else {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                            }
                        }
                    }
                }
            }
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }
            result = HelperFunction.Command_Execution(isTVRemoteServer?strCMD+"&show_all=1":strCMD, https, context, 30000, cmdController, session.getServer(),session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }

            if (result != null) {
                if (cmdController.getErrorCode() != 81) {
                    listener.executeFinished(8, null);
                    return;
                }
            } else {
                listener.executeFinished(8, null);
                return;
            }

            if (result[0] != null && result[0].contains(DocKey))
            {
                // convert String into InputStream
                ByteArrayInputStream is = new ByteArrayInputStream(result[0].getBytes());
                XMLGetListData SRL = new XMLGetListData();
                XMLHandlerListV3 XMLHandler = new XMLHandlerListV3();

                // Parsing the XML from InputStream
                try
                {
                    xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    if(xmlReader == null){
                        listener.executeFinished(6, null);
                        return;
                    }
                    try {
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // the parser does not support switching these features
                    }
                    xmlReader.setContentHandler(XMLHandler);
                    InputSource inSrc=new InputSource();
                    inSrc.setByteStream(is);
                    xmlReader.parse(inSrc);
                    // The same rule as elsewhere: only status "0" fills the list, and anything
                    // else is reported as 9.
                    if(XMLHandler.getStatus().equals("0")){
                        SRL.fillItemWith(XMLHandler);
                    }else{
                        listener.executeFinished(9, null);
                        return;
                    }
                }catch (ParserConfigurationException pce){
                    pce.printStackTrace();
                }
                catch (SAXException se){
                    se.printStackTrace();
                }
                catch (IOException ie){
                    ie.printStackTrace();
                }
                listener.executeFinished(1, SRL);         //Finish
            }
            else {
                listener.executeFinished(7, null);
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }
    }

}
