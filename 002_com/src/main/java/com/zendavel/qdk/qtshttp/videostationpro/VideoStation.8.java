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
 * Video Station client bound to one QtsHttpSession. Every request URL is built from that session's
 * host, port and SID, so the session must be logged in before any call that needs a SID.
 */
public class VideoStation implements VideoStationInterface , ExtraStationInterface, Parcelable {
    /**
     * When true, TV show list requests add show_all=1. It starts false and nothing shown here
     * changes it.
     */
    private boolean isGetListWithoutThumbIndex = false;	//Set false when we declare VideoStation instance.
    private QtsHttpSession mSession = new QtsHttpSession();


    /**
     * Moves the listed media to the trash can. This requires a logged-in session, and the media
     * ids are appended as given, without encoding.
     */
    @Override
    public void deleteMediaToTrashCan(ArrayList<VSMediaEntry> removeList, QtsHttpCancelController controller) throws Exception{
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        try {
            String prefix;
            int portNum;

            // The scheme and port follow the session's secure flag, so the SSL port is used only
            // for https.
            if(mSession.isSecureConnection()) {
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            } else {
                prefix = "http://";
                portNum = mSession.getPortNum();
            }

            String destUrl = String.format("%s%s:%s", prefix, mSession.getHostName(), portNum);
            destUrl = String.format("%s/video/api/video.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&a=trash";

            // Joins media ids as f[]=id separated by "&". For example, ids 11 and 12 give
            // "&f[]=11&f[]=12" after the action. An empty list leaves the URL ending in "&" with
            // no ids.
            String files = "";
            int count = 0;
            for(int i = 0; i < removeList.size(); i++) {
                count +=1;
                if(count != removeList.size()) {
                    files += "f[]="+ removeList.get(i).getMediaId() +"&";
                }else {
                    files += "f[]="+ removeList.get(i).getMediaId() ;
                }
            }
            destUrl += "&"+files;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] deleteMediaToTrashCan destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            int status = response.getResponseCode();
            // Transport codes 84 and 96 map to a generic failure, 101 to an unreachable server and
            // 102 to a certificate failure. Every other code is treated as a reply whose XML is
            // parsed.
            if( status == 84 || status == 96){
                throw new QtsHttpException();
            } else if (status == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (status == 102) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] deleteMediaToTrashCan xmlstring:" + xmlstring);
                QCL_CommonFunctions myFunc = new QCL_CommonFunctions(xmlstring);

                // A status tag other than 0 becomes QtsHttpParameterInvalidException. A status
                // value that is not numeric makes parseInt throw NumberFormatException instead.
                if(Integer.parseInt(myFunc.getTagValue("status")) != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }

        } catch (Exception e) {
            throw e;
        }

        return ;
    }

    /**
     * Empties the whole trash can with a=cleanAll. No ids are sent, so every item in the trash is
     * affected.
     */
    @Override
    public void cleanTrashCan(QtsHttpCancelController controller) throws Exception {
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        try {
            String prefix;
            int portNum;

            if(mSession.isSecureConnection()) {
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            } else {
                prefix = "http://";
                portNum = mSession.getPortNum();
            }

            String destUrl = String.format("%s%s:%s", prefix, mSession.getHostName(), portNum);
            destUrl = String.format("%s/video/api/video.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&a=cleanAll";

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanTrashCan destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            int status = response.getResponseCode();
            if( status == 84 || status == 96){
                throw new QtsHttpException();
            } else if (status == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (status == 102) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanTrashCan xmlstring:" + xmlstring);
                QCL_CommonFunctions myFunc = new QCL_CommonFunctions(xmlstring);

                if(Integer.parseInt(myFunc.getTagValue("status")) != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }

        } catch (Exception e) {
            throw e;
        }

        return ;
    }

    /**
     * Permanently removes only the listed media from the trash can, using a=cleanFile. Ids are
     * joined the same way as for deletion.
     */
    @Override
    public void cleanMediaFromTrashCan(ArrayList<VSMediaEntry> removeList, QtsHttpCancelController controller) throws Exception{
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        try {
            String prefix;
            int portNum;

            if(mSession.isSecureConnection()) {
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            } else {
                prefix = "http://";
                portNum = mSession.getPortNum();
            }

            String destUrl = String.format("%s%s:%s", prefix, mSession.getHostName(), portNum);
            destUrl = String.format("%s/video/api/video.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&a=cleanFile";

            String files = "";
            int count = 0;
            for(int i = 0; i < removeList.size(); i++) {
                count +=1;
                if(count != removeList.size()) {
                    files += "f[]="+ removeList.get(i).getMediaId() +"&";
                }else {
                    files += "f[]="+ removeList.get(i).getMediaId() ;
                }
            }
            destUrl += "&"+files;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanMediaFromTrashCan destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            int status = response.getResponseCode();
            if( status == 84 || status == 96){
                throw new QtsHttpException();
            } else if (status == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (status == 102) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanMediaFromTrashCan xmlstring:" + xmlstring);
                QCL_CommonFunctions myFunc = new QCL_CommonFunctions(xmlstring);

                if(Integer.parseInt(myFunc.getTagValue("status")) != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }

        } catch (Exception ex) {
            throw ex;
        }

        return ;
    }

    /**
     * Restores the listed media from the trash can, using a=recover. An empty list sends the
     * request with no f[] entries.
     */
    @Override
    public void recoverMediaFromTrashCan(ArrayList<VSMediaEntry> removeList, QtsHttpCancelController controller) throws Exception {
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        try {
            String prefix;
            int portNum;

            if(mSession.isSecureConnection()) {
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            } else {
                prefix = "http://";
                portNum = mSession.getPortNum();
            }

            String destUrl = String.format("%s%s:%s", prefix, mSession.getHostName(), portNum);
            destUrl = String.format("%s/video/api/video.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&a=recover";

            String files = "";
            int count = 0;
            for(int i = 0; i < removeList.size(); i++) {
                count +=1;
                if(count != removeList.size()) {
                    files += "f[]="+ removeList.get(i).getMediaId() +"&";
                }else {
                    files += "f[]="+ removeList.get(i).getMediaId() ;
                }

            }
            destUrl += "&"+files;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] recoverMediaFromTrashCan destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            int status = response.getResponseCode();
            if( status == 84 || status == 96){
                throw new QtsHttpException();
            } else if (status == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (status == 102) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] recoverMediaFromTrashCan xmlstring:" + xmlstring);
                QCL_CommonFunctions myFunc = new QCL_CommonFunctions(xmlstring);

                if(Integer.parseInt(myFunc.getTagValue("status")) != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }

        } catch (Exception e) {
            throw e;
        }

        return ;
    }

    /**
     * Trash-can listing uses list type 4 with the same second argument, 2, as the other calls
     * here. Search criteria 0 and empty filters mean only sort and paging come from the caller.
     */
    @Override
    public VSMediaInfo getTrashCanMediaList(int sortType, int sortOrder, int page, int count, QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = false;
        try {
            return getGeneralMediaList(4, 2, isSorted, isSearched, "", "", "", "", "", sortType, sortOrder, 0, "", "", "", "", "", "", page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The trash-can count uses fixed sort, order and paging values, so the caller has no control
     * over them.
     */
    @Override
    public VSMediaCount getTrashCanMediaCount(QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = false;

        try {
            return getGeneralMediaCount(4, 2, isSorted, isSearched, "", "", "", "", "", 1, 0, 0, "", 1, 1, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getTrashCanSearchMediaList(int sortType, int sortOrder, int searchCriteria, String keyword, int page, int count, QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = true;
        try {
            return getGeneralMediaList(4, 2, isSorted, isSearched, "", "", "", "", "", sortType, sortOrder, searchCriteria, keyword, "", "", "", "", "", page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getTrashCanSearchMediaCount(int searchCriteria, String keyword, QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = true;

        try {
            return getGeneralMediaCount(4, 2, isSorted, isSearched, "", "", "", "", "", 1, 0, searchCriteria, keyword, 1, 1, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Classification count uses list type 5 and always ignores favorites, unlike the list calls
     * that can switch to type 6.
     */
    @Override
    public VSMediaCount getClassificationMediaCountByGridListView(String classificationType, String value, QtsHttpCancelController controller) throws Exception {
        boolean isSorted = true;
        boolean isSearched = false;

        try {
            return getGeneralMediaCount(5, 2, isSorted, isSearched, classificationType, value, "", "", "", 1, 0, 0, "", 1, 1, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getClassificationMediaListByGridListView(String classificationType, String value, int sortType, int sortOrder, int page, int count, String genre,
                                                                    String year, String director, String actor, String favStats, QtsHttpCancelController controller) throws Exception {
        int listType = 5;

        // Any non-null favStats, including "", switches to list type 6 and forces sort type 13,
        // replacing the caller's sort. The search variant below switches only for a non-empty
        // value, so "" behaves differently between the two.
        if(favStats != null){
            listType = 6;
            sortType = 13;
        }

        boolean isSorted = true;
        boolean isSearched = false;

        try {
            return getGeneralMediaList(listType, 2, isSorted, isSearched, classificationType, value, "", "", "", sortType, sortOrder, 0, "", genre, year, director, actor, favStats, page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getClassificationSearchMediaListByGridListView(String classificationType, String value, int sortType, int sortOrder, int searchCriteria, String keyword, int page, int count,
                                                                                String genre, String year, String director, String actor, String favStats, QtsHttpCancelController controller) throws Exception {
        int listType = 5;
        // Unlike the non-search list call, an empty favStats keeps list type 5 and the caller's
        // sort type.
        if(favStats != null && !favStats.isEmpty()){
            listType = 6;
            sortType = 13;
        }

        boolean isSorted = true;
        boolean isSearched = true;

        try {
            return getGeneralMediaList(listType, 2, isSorted, isSearched, classificationType, value, "", "", "", sortType, sortOrder, searchCriteria, keyword, genre, year, director, actor,favStats, page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds and sends the TV_shows list request, then maps the XML reply into a VSTVshowInfo.
     * videoType is sent only when it is non-empty.
     */
    private VSTVshowInfo getGeneralTVshowList(String videoType, boolean isSorted, boolean isSearched, int sortType, int sortOrder,
                                              int searchCriteria, String keyword, String genre, String year, String director, String actor,
                                              int page, int count, QtsHttpCancelController controller) throws Exception {
            try {
            VSTVshowInfo myVSTVshowInfo = new VSTVshowInfo();

            String prefix;
            int portNum;
            if(mSession.isSecureConnection()){
                prefix = "https://";
                portNum = mSession.getSSLPortNum();
            }
            else{
                prefix = "http://";
                portNum = mSession.getPortNum();
            }
            String destUrl = String.format("%s%s:%s",prefix, mSession.getHostName(), portNum);

            destUrl = String.format("%s/video/api/list.php?", destUrl);
            destUrl +="sid="+mSession.getSID();
            destUrl +="&t=TV_shows";

            if(videoType != null && !videoType.isEmpty()){
                destUrl += "&vt="+videoType;
            }

            if(isSorted) {
                // Sort types 11 to 13, 16, 17 and anything outside the listed cases add no s
                // parameter. Likewise, a sort order other than 0 or 1 adds no sd parameter.
                switch (sortType) {
                    case 0 :
                        destUrl += "&s=time";
                        break;
                    case 1 :
                        destUrl += "&s=name";
                        break;
                    case 2 :
                        destUrl += "&s=dbtime";
                        break;
                    case 3 :
                        destUrl += "&s=create";
                        break;
                    case 4 :
                        destUrl += "&s=modify";
                        break;
                    case 5 :
                        destUrl += "&s=color";
                        break;
                    case 6 :
                        destUrl += "&s=rating";
                        break;
                    case 7 :
                        destUrl += "&s=timeline";
                        break;
                    case 8 :
                        destUrl += "&s=filesize";
                        break;
                    case 9 :
                        destUrl += "&s=mime";
                        break;
                    case 10 :
                        destUrl += "&s=custom";
                        break;
                    case 14 :
                        destUrl += "&s=watch";
                        break;
                    case 15 :
                        destUrl += "&s=air_date";
                        break;
                    case 18 :
                        destUrl += "&s=random";
                        break;
                }

                switch (sortOrder) {
                    case 0 :
                        destUrl += "&sd=ASC";
                        break;
                    case 1 :
                        destUrl += "&sd=DESC";
                        break;
                }
            }

            if(isSearched) {
                // Criteria 1 and 2 URL-encode the keyword, so a null keyword throws there.
                // Criteria 3 to 5 append it as given, so the caller must pass text that is already
                // valid in a query string. Other values add no search parameter.
                switch (searchCriteria) {
                    case 1 :
                        destUrl += "&mt="+ URLEncoder.encode(keyword, "UTF-8");
                        break;
                    case 2 :
                        destUrl += "&r="+ URLEncoder.encode(keyword, "UTF-8");
                        break;
                    case 3 :
                        destUrl += "&k=" + keyword;
                        break;
                    case 4 :
                        destUrl += "&m=" + keyword;
                        break;
                    case 5 :
                        destUrl += "&l=" + keyword;
                        break;
                    default :
                        break;
                }
            }

            // genre, year, director and actor must be non-null, because isEmpty is called on each.
            // An empty string leaves that filter out, and other values are URL-encoded.
            if (!genre.isEmpty()){
                destUrl += "&genre="+URLEncoder.encode(genre, "UTF-8");
            }

            if (!year.isEmpty()){
                destUrl += "&year="+URLEncoder.encode(year, "UTF-8");
            }

            if (!director.isEmpty()){
                destUrl += "&director="+URLEncoder.encode(director, "UTF-8");
            }

            if (!actor.isEmpty()){
                destUrl += "&actor="+URLEncoder.encode(actor, "UTF-8");
            }

            // Page and count are sent as given, with no range check.
            destUrl += "&p="+page;
            destUrl += "&c="+count;

            if(isGetListWithoutThumbIndex){
                destUrl += "&show_all=1";
            }

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTVshowList destUrl:" + destUrl);
            QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, controller);

            int status = response.getResponseCode();
            if( status == 84 || status == 96){
                throw new QtsHttpException();
            } else if (status == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (status == 102) { // SSL verify fail
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = response.getContent();

                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTVshowList xmlstring:" + xmlstring);
                ByteArrayInputStream input = new ByteArrayInputStream(xmlstring.getBytes());
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                final XMLReader reader = parser.getXMLReader();
                // If no reader is available, nothing is parsed and an empty info object is
                // returned.
                if (null != reader) {
                    // Do not resolve external entities from the response
                    try {
                        // Turning off external entities keeps the parser from fetching resources
                        // named in the server's XML. A parser that rejects these features still
                        // goes on to parse.
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // Parser does not support these features
                    }
                    reader.setContentHandler(new VSXmlTVshowListParser());
                    InputSource inputSource = new InputSource();
                    inputSource.setByteStream(input);
                    reader.parse(inputSource);
                    // The parsed data is read through a static accessor on the parser class, not
                    // from the handler instance passed to setContentHandler.
                    VSXmlTVshowListResult result = VSXmlTVshowListParser.getXMLData();
                    // Only status "0" fills the result. Any other status, or zero items, returns
                    // an info object with no list set and no exception, unlike the trash-can
                    // calls, which throw on a non-zero status.
                    if (result.getStatus().equals("0")) {
                        int count_of_result = result.getItemCount();

                        // The show total is taken from the first TVshowCount value only. An empty
                        // list or an empty string gives 0, and any other non-numeric text makes
                        // parseInt throw.
                        myVSTVshowInfo.setTvShowCount(result.getTVshowCount().size() > 0 && !((String) result.getTVshowCount().get(0)).equals("")? Integer.parseInt((String) result.getTVshowCount().get(0)) : 0);
                        // Each per-field list is either empty, giving "" or 0 for every entry, or
                        // indexed by i. A non-empty list with fewer than itemCount values throws
                        // IndexOutOfBoundsException partway through the loop.
                        if (count_of_result > 0) {
                            ArrayList<VSTVshowEntry> list = new ArrayList<VSTVshowEntry>();
                            for (int i=0; i< count_of_result ; i++) {
                                VSTVshowEntry myStrmTVshowEntry = new VSTVshowEntry();

                                myStrmTVshowEntry.setMediaType(3);
                                myStrmTVshowEntry.setTvName( result.getTVname().size() > 0 ? (String) result.getTVname().get(i) : "");
                                myStrmTVshowEntry.setTvId(result.getId().size() > 0 ? (String) result.getId().get(i) : "");

                                if(result.getSeasonList().size() > 0) {
                                    // Season ids arrive as one comma-separated string, and each
                                    // piece is passed to setSeasonList separately. For example,
                                    // "1,2,3" makes three calls. An empty string still splits into
                                    // one "" element, so that call is made once with "".
                                    String[] seasonId = ((String) result.getSeasonList().get(i)).split(",");
                                    for(int j = 0; j < seasonId.length; j++) {
                                        myStrmTVshowEntry.setSeasonList(seasonId[j]);
                                    }
                                }

                                myStrmTVshowEntry.setImdbId(result.getImdbId().size() > 0 ? (String) result.getImdbId().get(i) : "");

                                myStrmTVshowEntry.setOutline(result.getOutline().size() >0 ? (String) result.getOutline().get(i) : "");
                                myStrmTVshowEntry.setActors(result.getActors().size() >0 ? (String) result.getActors().get(i) : "");
                                myStrmTVshowEntry.setGenre(result.getGenre().size() >0 ? (String) result.getGenre().get(i) : "");
                                myStrmTVshowEntry.setCreators(result.getCreators().size() >0 ? (String) result.getCreators().get(i) : "");
                                myStrmTVshowEntry.setRating(result.getRating().size() >0 ? (String) result.getRating().get(i) : "");
                                // Numeric fields are parsed only when the list is non-empty and
                                // the value is not "". Any other non-numeric text throws
                                // NumberFormatException out of the whole list call.
                                myStrmTVshowEntry.setMaxSeason(result.getMaxSeason().size() >0 && !((String) result.getMaxSeason().get(i)).equals("") ? Integer.parseInt((String) result.getMaxSeason().get(i)) : 0);
                                myStrmTVshowEntry.setFirstVideoMediaId(result.getFirstVideoMediaId().size() >0 ? (String) result.getFirstVideoMediaId().get(i) : "");
                                myStrmTVshowEntry.setRecentlyPlayMediaId(result.getRecentlyPlayMediaId().size() > 0 ? (String) result.getRecentlyPlayMediaId().get(i) : "");
                                myStrmTVshowEntry.setRecentlyPlaySeason(result.getRecentlyPlaySeason().size() > 0 && !((String) result.getRecentlyPlaySeason().get(i)).equals("") ? Integer.parseInt((String) result.getRecentlyPlaySeason().get(i)) : 0);
                                myStrmTVshowEntry.setRecentlyPlaySeasonOrder(result.getRecentlyPlaySeasonOrder().size() >0 && !((String) result.getRecentlyPlaySeasonOrder().get(i)).equals("") ? Integer.parseInt((String) result.getRecentlyPlaySeasonOrder().get(i)) : 0);
                                // Progress is parsed as a float, so a value like "0.35" is kept
                                // rather than truncated.
                                myStrmTVshowEntry.setRecentlyPlayProgress(result.getRecentlyPlayProgress().size() > 0 && !((String) result.getRecentlyPlayProgress().get(i)).equals("") ? Float.parseFloat((String) result.getRecentlyPlayProgress().get(i)) : 0);
                                myStrmTVshowEntry.setRecentlyPlayLastUpdate(result.getRecentlyPlayLastUpdate().size() > 0 ? (String) result.getRecentlyPlayLastUpdate().get(i) : "");
                                myStrmTVshowEntry.setVideoCount(result.getVideoCount().size() > 0 && !((String) result.getVideoCount().get(i)).equals("")? Integer.parseInt((String) result.getVideoCount().get(i)) : 0);
                                myStrmTVshowEntry.setPosterPath(result.getPosterPath().size()>0? (String) result.getPosterPath().get(i) : "");
                                myStrmTVshowEntry.setAirDate(result.getAirDate().size()>0? (String) result.getAirDate().get(i) : "");

                                list.add(myStrmTVshowEntry);
                            }

                            myVSTVshowInfo.setList(list);
                        }
                    }
                }
            }

            return myVSTVshowInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The login is checked here before any URL is built. With isSearched false, the criteria 0 and
     * empty keyword passed on are never read.
     */
    @Override
    public VSTVshowInfo getTVshowListByGridListView(String videoType, int sortType, int sortOrder, int page, int count, String genre, String year, String director, String actor, QtsHttpCancelController controller) throws Exception {
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        boolean isSorted = true;
        boolean isSearched = false;

        try {
            return getGeneralTVshowList(videoType, isSorted, isSearched, sortType, sortOrder, 0, "", genre, year, director, actor, page, count, controller);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The same login check applies. The search parameters are used only through the criteria
     * switch in getGeneralTVshowList.
     */
    @Override
    public VSTVshowInfo getTVshowSearchListByGridListView(String videoType, int sortType, int sortOrder, int searchCriteria, String keyword, int page, int count, String genre, String year, String director, String actor, QtsHttpCancelController controller) throws Exception{
        if(isLogin() == false)
            throw new QtsHttpNotAuthorizedException();

        boolean isSorted = true;
        boolean isSearched = true;

        try {
            return getGeneralTVshowList(videoType, isSorted, isSearched, sortType, sortOrder, searchCriteria, keyword, genre, year, director, actor, page, count, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }
}
