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
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VideoStation implements VideoStationInterface, ExtraStationInterface, Parcelable {
    private QtsHttpSession mSession = new QtsHttpSession();
    private boolean isGetListWithoutThumbIndex = false;
    private int mTimeout;

    private ArrayList<VSCollectionEntry> getGeneralCollectionList(int collectionType,   boolean filterEnable, boolean includeArchive, int searchType, int searchMode,
                                                                  int searchTarget, String keywords, int pageImageNum, int pageIndex, QtsHttpCancelController controller)
            throws Exception
    {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try
        {
            ArrayList<VSCollectionEntry> bcList = new ArrayList<VSCollectionEntry>();

            String xmlString = getGeneralCollectionResponse(1, collectionType,  filterEnable, includeArchive, searchType,  searchMode,
                    searchTarget, keywords, pageImageNum, pageIndex, controller );
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader myReader = sp.getXMLReader();
            if (myReader != null) {
                VSXmlCollectionParser collectionParser = new VSXmlCollectionParser();
                myReader.setContentHandler(collectionParser);
                InputSource inStream = new InputSource();
                inStream.setByteStream(inputStream);
                myReader.parse(inStream);
                VSXmlCollectionResult vsXmlListResult = VSXmlCollectionParser.getXMLData();
                if(!vsXmlListResult.getStatus().equals("0"))
                    throw new QtsHttpParameterInvalidException();

                int dataCnt = vsXmlListResult.getDataCount();
                if(dataCnt >0)
                {
                    for(int i = 0; i < dataCnt; i++)
                    {
                        VSCollectionEntry VSbcEntry = new VSCollectionEntry();
                        VSbcEntry.setCollecionId(vsXmlListResult.getiVideoAlbumId().size() > 0 ? vsXmlListResult.getiVideoAlbumId().get(i) : "");
                        VSbcEntry.setCollectionTitle(vsXmlListResult.getcAlbumTitle().size() > 0 ? vsXmlListResult.getcAlbumTitle().get(i) : "");
                        VSbcEntry.setDateCreated(vsXmlListResult.getDateCreated().size() > 0 ? vsXmlListResult.getDateCreated().get(i) : "");
                        VSbcEntry.setDateModified(vsXmlListResult.getDateModified().size() > 0 ? vsXmlListResult.getDateModified().get(i) : "");
                        if(vsXmlListResult.getAlbumType().size() > 0 && vsXmlListResult.getAlbumType().get(i).equals("album"))
                        {
                            VSbcEntry.setCollectionType(0);
                        }
                        else if(vsXmlListResult.getAlbumType().size() > 0 && vsXmlListResult.getAlbumType().get(i).contains("smart"))
                        {
                            VSbcEntry.setCollectionType(1);
                        }

                        VSbcEntry.setCollectionCover(vsXmlListResult.getiAlbumCover().size() > 0? vsXmlListResult.getiAlbumCover().get(i) : "");
                        VSbcEntry.setInvalidFlag(vsXmlListResult.getInvalidFlag().size() > 0?vsXmlListResult.getInvalidFlag().get(i) : "");
                        VSbcEntry.setProtectionStatus(vsXmlListResult.getProtectionStatus().size() > 0?vsXmlListResult.getProtectionStatus().get(i) : "");
                        VSbcEntry.setOwner(vsXmlListResult.getOwner().size() > 0?vsXmlListResult.getOwner().get(i) : "");
                        VSbcEntry.setExpiration(vsXmlListResult.getExpiration().size() > 0?vsXmlListResult.getExpiration().get(i) : "");
                        VSbcEntry.setVideoCount( vsXmlListResult.getVideoCount().size() > 0 &&
                                !vsXmlListResult.getVideoCount().get(i).equals("")? Integer.parseInt(vsXmlListResult.getVideoCount().get(i)) : 0);
                        VSbcEntry.setCoverWidth(vsXmlListResult.getCoverWidth().size() > 0&&
                                !vsXmlListResult.getCoverWidth().get(i).equals("")? Integer.parseInt(vsXmlListResult.getCoverWidth().get(i)) : 0);
                        VSbcEntry.setCoverHeight(vsXmlListResult.getCoverHeight().size() > 0&&
                                !vsXmlListResult.getCoverHeight().get(i).equals("")? Integer.parseInt(vsXmlListResult.getCoverHeight().get(i)) : 0);
                        VSbcEntry.setCoverCode(vsXmlListResult.getCoverCode().size() > 0?vsXmlListResult.getCoverCode().get(i) : "");
                        VSbcEntry.setIsQtsWall(vsXmlListResult.getQts().size() > 0&&
                                !vsXmlListResult.getQts().get(i).equals("") &&
                                !vsXmlListResult.getQts().get(i).equals("0") &&
                                !vsXmlListResult.getQts().get(i).equals("false"));
                        VSbcEntry.setIsShared(vsXmlListResult.getShared().size() > 0&&
                                !vsXmlListResult.getShared().get(i).equals("") &&
                                !vsXmlListResult.getShared().get(i).equals("0") &&
                                !vsXmlListResult.getShared().get(i).equals("false"));
                        VSbcEntry.setIsOpened(vsXmlListResult.getOpened().size() > 0&&
                                !vsXmlListResult.getOpened().get(i).equals("")&&
                                !vsXmlListResult.getOpened().get(i).equals("0") &&
                                !vsXmlListResult.getOpened().get(i).equals("false"));
                        VSbcEntry.setHasEditRightByOwner(vsXmlListResult.getEditbyo().size() > 0&&
                                !vsXmlListResult.getEditbyo().get(i).equals("")&&
                                !vsXmlListResult.getEditbyo().get(i).equals("0"));

                        if(vsXmlListResult.getConfig().get(i) != null && !vsXmlListResult.getConfig().get(i).isEmpty()){
                            QCL_JsonParser configParser = new QCL_JsonParser(vsXmlListResult.getConfig().get(i));

                            if(configParser.hasTagValue("displayMode")){
                                String displayMode = configParser.getTagValue("displayMode");
                                if(displayMode.equals("thumb")) VSbcEntry.getConfig().setDisplayMode(0);
                                else if(displayMode.equals("poster")) VSbcEntry.getConfig().setDisplayMode(1);
                                else VSbcEntry.getConfig().setDisplayMode(0);
                            }
                            if(configParser.hasTagValue("type")){
                                int type = configParser.getTagIntegerValue("type");
                                VSbcEntry.getConfig().setVideoClassification(type);
                            }
                            if(configParser.hasTagValue("rating")){
                                int rating = configParser.getTagIntegerValue("rating");
                                VSbcEntry.getConfig().setRating(rating);
                            }
                            if(configParser.hasTagValue("ColorLevel")){
                                int colorLevel = configParser.getTagIntegerValue("ColorLevel");
                                VSbcEntry.getConfig().setColorLabel(colorLevel);
                            }
                            if(configParser.hasTagValue("keywords")){
                                String type = configParser.getTagValue("keywords");
                                VSbcEntry.getConfig().setTag(type);
                            }
                            if(configParser.hasTagValue("time")){
                                String type = configParser.getTagValue("time");
                                VSbcEntry.getConfig().setDateTaken(type);
                            }
                            if(configParser.hasTagValue("w")){
                                int type = configParser.getTagIntegerValue("w");
                                VSbcEntry.getConfig().setWatched(type);
                            }
                            if(configParser.hasTagValue("fh")){
                                String type = configParser.getTagValue("fh");
                                VSbcEntry.getConfig().setResolution(type);
                            }
                            if(configParser.hasTagValue("dur")){
                                String type = configParser.getTagValue("dur");
                                VSbcEntry.getConfig().setDuration(type);
                            }
                        }

                        bcList.add(VSbcEntry);
                    }
                }
            }
            return bcList;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private String getGeneralTimelineListResponse(int timeCondition, boolean filterEnable, String albumID, int sortOrder, int dateTarget, String keywords, QtsHttpCancelController controller)
            throws Exception {

        try {
            String prefix = mSession.isSecureConnection() ? "https://" : "http://";
            int portNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

            String apiPath = String.format("%s/video/api/list.php?",
                    String.format("%s%s:%s", prefix, mSession.getHostName(), portNum))
                    + "sid=" + mSession.getSID();

            // album id -2 selects the imported-media timeline
            if(albumID.equals(Integer.toString(-2)))
                apiPath = apiPath + "&t=timeline-import-v";
            else
                apiPath = apiPath + "&t=timeline-v";

            switch (timeCondition){
                case 0:
                    apiPath = apiPath + "&h=0";
                    break;
                case 1:
                    apiPath = apiPath + "&h=1";
                    break;
                case 2:
                    apiPath = apiPath + "&h=2";
                    break;
                case 3:
                    apiPath = apiPath + "&a=" + albumID;
                    break;
                default:
                    break;
            }

            switch (sortOrder){
                case 0:
                    apiPath = apiPath + "&sd=ASC";
                    break;
                case 1:
                    apiPath = apiPath + "&sd=DESC";
                    break;
                default:
                    break;
            }

            if(filterEnable) {
                switch (dateTarget){
                    case 1:
                        apiPath = apiPath + "&mt=" + URLEncoder.encode(keywords,"UTF-8");
                        break;
                    case 2:
                        apiPath = apiPath + "&r=" + URLEncoder.encode(keywords,"UTF-8");
                        break;
                    case 3:
                        apiPath = apiPath + "&k=" + keywords;
                        break;
                    case 4:
                        apiPath = apiPath + "&m=" + keywords;
                        break;
                    case 5:
                        apiPath = apiPath + "&l=" + keywords;
                        break;
                    default:
                        break;
                }
            }

            if(isGetListWithoutThumbIndex){
                apiPath = apiPath + "&show_all=1";
            }

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTimelineListResponse destUrl:"+apiPath.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, apiPath, controller);
            int error = response.getResponseCode();
            if(error == 84 || error == 96)
                throw new QtsHttpException();
            switch (error) {
                case 101:
                    throw new QtsHttpServerNotExistException();

                case 102:
                    throw new QtsHttpSSLCertificateException();
                default:
                    break;
            }
            String xmlString = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTimelineListResponse xmlstring:"+xmlString);
            return xmlString;
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    private ArrayList<VSTimeLineEntry> getGeneralTimelineList(int timeCondition, boolean filterEnable, String albumID, int sortOrder, int dateTarget, String keywords, QtsHttpCancelController controller)
            throws Exception
    {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try
        {
            ArrayList<VSTimeLineEntry> timeEntryList = new ArrayList<VSTimeLineEntry>();

            String xmlString = getGeneralTimelineListResponse(timeCondition,  filterEnable, albumID, sortOrder,
                    dateTarget, keywords, controller );
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader myReader = sp.getXMLReader();
            if (myReader != null) {
                VSXmlTimelineListParser timeListParser = new VSXmlTimelineListParser();
                myReader.setContentHandler(timeListParser);
                InputSource inStream = new InputSource();
                inStream.setByteStream(inputStream);
                myReader.parse(inStream);
                VSXmlTimelineListResult vsXmlListResult = VSXmlTimelineListParser.getXMLData();
                if(!vsXmlListResult.getStatus().equals("0"))
                    throw new QtsHttpParameterInvalidException();

                int timeListCnt = vsXmlListResult.getTimelinelist().size();
                if(timeListCnt > 0)
                {
                    for(int i = 0; i < timeListCnt; i++)
                    {
                        VSTimeLineEntry VSTimeEntry = new VSTimeLineEntry();
                        VSTimeEntry.setCount(vsXmlListResult.getTimelinelist().size() > 0 &&
                                !vsXmlListResult.getTimelinelist().get(i).getCount().equals("")?
                                Integer.parseInt(vsXmlListResult.getTimelinelist().get(i).getCount()) : 0);
                        VSTimeEntry.setMonth(vsXmlListResult.getTimelinelist().size() > 0 &&
                                !vsXmlListResult.getTimelinelist().get(i).getMonth().equals("")?
                                Integer.parseInt(vsXmlListResult.getTimelinelist().get(i).getMonth()) : 0);
                        VSTimeEntry.setYear(vsXmlListResult.getTimelinelist().size() > 0 ?
                                vsXmlListResult.getTimelinelist().get(i).getYear() : "");
                        VSTimeEntry.setYearMonth(vsXmlListResult.getTimelinelist().size() > 0 ?
                                vsXmlListResult.getTimelinelist().get(i).getYearMonth() : "");

                        //parse date entrylist
                        ArrayList<VSTimeLineDateEntry> dateEntryList = new ArrayList<VSTimeLineDateEntry>();
                        for(int j = 0; j < vsXmlListResult.getTimelinelist().get(i).getList().size(); j++){
                            VSTimeLineDateEntry entry = new VSTimeLineDateEntry();
                            entry.setCount(vsXmlListResult.getTimelinelist().get(i).getList().size() > 0
                                    && !vsXmlListResult.getTimelinelist().get(i).getList().get(j).getCount().equals("")?
                                    Integer.parseInt(vsXmlListResult.getTimelinelist().get(i).getList().get(j).getCount()) : 0);
                            entry.setDate(vsXmlListResult.getTimelinelist().get(i).getList().size() > 0 ?
                                    vsXmlListResult.getTimelinelist().get(i).getList().get(j).getDate() : "");
                            dateEntryList.add(entry);
                        }
                        VSTimeEntry.setDateList(dateEntryList);
                        
                        timeEntryList.add(VSTimeEntry);
                    }
                }
            }
            return timeEntryList;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void generalAddRemoveMediaToCollection(int type, VSCollectionEntry collectionEntry, ArrayList<VSMediaEntry> mediaEntryList, ArrayList<VSTVshowEntry> timvShowList, QtsHttpCancelController controller)
            throws Exception
    {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();

        try
        {
            String prefix = mSession.isSecureConnection() ? "https://" : "http://";
            int portNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

            String apiPath = String.format("%s/video/api/video.php?",
                    String.format("%s%s:%s", prefix, mSession.getHostName(), portNum))
                    + "sid=" + mSession.getSID();

            if(type == 0)
            {
                apiPath = apiPath + "&a=addToAlbum";
            }
            else if(type == 1)
            {
                apiPath = apiPath + "&a=removeFromAlbum";
            }
            else if(type == 2)
            {
                apiPath = apiPath + "&a=add_TV_to_album";
            }

            apiPath = apiPath + "&album=" + collectionEntry.getCollecionId();

            if(type == 2)
            {
                String tvFormat = "";
                int count = 0;
                for(int i = 0; i < timvShowList.size(); i++)
                {
                    count += 1;
                    if(count != timvShowList.size())
                    {
                        tvFormat += "e[]="+ timvShowList.get(i).getTvId() + "&";
                    }
                    else
                    {
                        tvFormat += "e[]="+ timvShowList.get(i).getTvId();
                    }
                }
                apiPath = apiPath + "&" + tvFormat;
            }
            else
            {
                String idFormat = "";
                int count = 0;
                for(int i = 0; i < mediaEntryList.size(); i++)
                {
                    count += 1;
                    if(count != mediaEntryList.size())
                    {
                        idFormat += "f[]="+ mediaEntryList.get(i).getMediaId() + "&";
                    }
                    else
                    {
                        idFormat += "f[]="+ mediaEntryList.get(i).getMediaId();
                    }
                }
                apiPath = apiPath + "&" + idFormat;
            }

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] generalAddRemoveMediaToCollection destUrl:"+apiPath.replace("sid=" + mSession.getSID(), "sid=***"));
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, apiPath, controller);
            int error = response.getResponseCode();
            if(error == 84 || error == 96)
                throw new QtsHttpException();
            switch (error) {
                case 101:
                    throw new QtsHttpServerNotExistException();

                case 102:
                    throw new QtsHttpSSLCertificateException();
                default:
                    break;
            }
            String xmlString = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] generalAddRemoveMediaToCollection xmlstring:"+xmlString);
            QCL_CommonFunctions tempFunc = new QCL_CommonFunctions(xmlString);
            String errorValue = tempFunc.getTagValue("status");
            int errorNum = Integer.parseInt(errorValue);
            if(errorNum != 0)
            {
                if(errorNum == -202)
                    throw new QtsHttpPermissionDeniedException();
                else
                    throw new QtsHttpParameterInvalidException();
            }
            else
            {
                return;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private String getPlayerStatusOnDMCPlayerResponse(VSDMCEntry vsdmcEntry, QtsHttpCancelController controller)
            throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try {
            String prefix = mSession.isSecureConnection() ? "https://" : "http://";
            int portNum = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

            String apiPath = String.format("%s/video/api/dmc.php?",
                    String.format("%s%s:%s", prefix, mSession.getHostName(), portNum))
                    + "sid=" + mSession.getSID();
            apiPath = apiPath + "&a=getPlayerStatus";
            apiPath = apiPath + "&d=" +vsdmcEntry.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayerStatueOnDMCPlayerResposne destUrl:" + apiPath.replace("sid=" + mSession.getSID(), "sid=***"));
            mSession.setTimeOutMilliseconds(80000);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, apiPath, controller);

            int error = response.getResponseCode();
            if(error == 84 || error == 96)
                throw new QtsHttpException();
            switch (error) {
                case 101:
                    throw new QtsHttpServerNotExistException();

                case 102:
                    throw new QtsHttpSSLCertificateException();
                default:
                    break;
            }
            String xmlString = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayerStatueOnDMCPlayerResposne xmlstring:" + xmlString);
            return xmlString;
        }catch (Exception e){
            throw e;
        }
        finally {
            mSession.setTimeOutMilliseconds(mTimeout);
        }
    }


    /**
     *  get System Collection Media List.
     * @param timelineType timeline mode: 0, 1 or 2.
     * @param timelineValue value by timelineType.
     * @param pageIndex section index of list.
     * @param controller control http callback action.
     * @return media info of the list
     * @throws Exception if error, throw Exception
     */
    @Override
    public VSMediaInfo getSystemCollectionMediaListByTimeline(int timelineType, String timelineValue, int pageIndex, int pageSize, int pageCount, QtsHttpCancelController controller) throws Exception {
        try {
            int timelineMode;
            switch (timelineType){
                case 0:
                    timelineMode = 0;
                    break;
                case 1:
                    timelineMode = 1;
                    break;
                case 2:
                    timelineMode = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }

            return getGeneralMediaList(timelineMode, 0, true, false, "" ,"" ,"", timelineValue, "", 7, pageIndex,
                    0, "" ,"" ,"" ,"" ,"" ,"", pageSize, pageCount, controller);
        }catch (Exception e){
            throw e;
        }
    }

    /**
     *  get System Collection Media Count.
     * @param timelineType timeline mode: 0, 1 or 2.
     * @param timelineValue value by timelineType.
     * @param controller control http callback action.
     * @return VSMediaCount count of media
     * @throws Exception if error, throw Exception
     */
    @Override
    public VSMediaCount getSystemCollectionMediaCountByTimeline(int timelineType, String timelineValue, QtsHttpCancelController controller) throws Exception {
        try {
            int timelineMode;
            switch (timelineType){
                case 0:
                    timelineMode = 0;
                    break;
                case 1:
                    timelineMode = 1;
                    break;
                case 2:
                    timelineMode = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }

            return getGeneralMediaCount(timelineMode, 0, true, false, "" ,"" ,"" , timelineValue, "", 7,  1, 0, "", 1, 1, controller);

        }catch (Exception e){
            throw e;
        }
    }

    /**
     *  get System Collection Timeline List For Video.
     * @param timelineType timeline mode: 0, 1 or 2.
     * @param sortbyDate 0: ascending, 1: descending.
     * @param controller control http callback action.
     * @return timeline entries
     * @throws Exception if error, throw Exception
     */
    @Override
    public ArrayList<VSTimeLineEntry> getSystemCollectionTimelineList(int timelineType, int sortbyDate, QtsHttpCancelController controller) throws Exception {
        try {
            int timelineMode;
            switch (timelineType){
                case 0:
                    timelineMode = 0;
                    break;
                case 1:
                    timelineMode = 1;
                    break;
                case 2:
                    timelineMode = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }

            return getGeneralTimelineList(timelineMode, false, "", sortbyDate, 0, "", controller);
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * get System Collection Media search Result List For Video.
     * @param timelineType timeline mode: 0, 1 or 2.
     * @param timelineValue value by timelineType.
     * @param pageIndex section index of list
     * @param keyword filter keywords
     * @param controller control http callback action.
     * @return media info of the search result
     * @throws Exception if error, throw Exception
     */
    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByTimeline( int timelineType, String timelineValue, int pageIndex,  int sortbyDate, String keyword, int pageSize, int pageCount, QtsHttpCancelController controller) throws Exception {
        try {
            int timelineMode;
            switch (timelineType){
                case 0:
                    timelineMode = 0;
                    break;
                case 1:
                    timelineMode = 1;
                    break;
                case 2:
                    timelineMode = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaList(timelineMode, 0, true, true, "" ,"" ,"" , timelineValue, "", 7, pageIndex,
                    sortbyDate, keyword ,"" ,"" ,"" ,"" ,"", pageSize, pageCount, controller);
        }catch (Exception e){
            throw e;
        }
    }
}
