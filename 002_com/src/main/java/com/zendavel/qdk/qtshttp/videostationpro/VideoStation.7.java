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
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client for the Video Station collection API. Each call builds a GET URL from the current session
 * (scheme, host, port, sid), sends it through QtsHttpConnection, maps the numeric response codes
 * to exceptions, and then reads the XML "status" tag.
 */
public class VideoStation implements VideoStationInterface, ExtraStationInterface, Parcelable {
    /**
     * The host, ports, secure flag and sid are read from this session on every call, so changes to
     * it apply to the next request.
     */
    private QtsHttpSession mSession = new QtsHttpSession();

    @Override
    public VSMediaCount getCollectionCount(int xAlbumType, QtsHttpCancelController cancelController) throws Exception {
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            // The scheme and port must be chosen together: the SSL port goes with https and the
            // plain port with http.
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            String Parameters = String.format("t=summary&sid=%s" , mSession.getSID() );
            destUrl = String.format("%s%s:%s", protocol,  mSession.getHostName(), port) + "/video/api/list.php?";
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getCollectionCount destUrl:"+ destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            // Response codes are checked before the body is read. 84 and 96 both become a plain
            // QtsHttpException, while 101 and 102 get their own exception types. Any other code
            // falls through to XML parsing.
            if (responseCode == 84 ) {
                throw new QtsHttpException();
            } else if (responseCode == 96 ) {
                throw new QtsHttpException();
            } else if (responseCode == 101 ) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102 ) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getCollectionCount xmlstring:"+ xmlstring);
            xmlparser =  new QCL_CommonFunctions(xmlstring);
            // The status is compared as a string. Any value other than "0" returns null instead of
            // throwing, unlike the album.php calls below.
            String status = xmlparser.getTagValue("status");
            VSMediaCount videoRes = null;
            int count = 0;
            if(status.equals("0"))
            {
                videoRes = new VSMediaCount();
                switch( xAlbumType ) {
                    case 0:
                        // A missing or empty tag counts as 0, and "12" gives 12. A non-numeric
                        // value throws NumberFormatException, which reaches the caller.
                        count = (xmlparser.getTagValue("album") == null || xmlparser.getTagValue("album").equals("") )? 0 : Integer.parseInt(xmlparser.getTagValue("album"));
                        videoRes.setCollectionCount(count);
                        break;
                    case 1:
                        // Type 1 reads the "smart" tag, while type 0 reads "album".
                        count = (xmlparser.getTagValue("smart") == null || xmlparser.getTagValue("smart").equals("") )? 0 : Integer.parseInt(xmlparser.getTagValue("smart"));
                        videoRes.setCollectionCount(count);
                        break;
                    // For any other xAlbumType the result is still non-null, but
                    // setCollectionCount is never called on it.
                    default:
                        break;
                }
            }
            return videoRes;
        }catch (Exception e)
        {
            // The catch blocks in this class rethrow unchanged, so callers see the original
            // exception type.
            throw e;
        }

    }

    @Override
    public ArrayList<VSCollectionEntry> getSearchCollectionList(int xAlbumType, int xListType, int xOffset, int xCount, String xSearchText, int xSearchType, int exactly, QtsHttpCancelController cancelController) throws Exception {
        try {
            ArrayList<VSCollectionEntry> tmpList = null;
            // Search results reuse the general collection list. The two true flags are fixed here,
            // and everything else comes from the caller.
            tmpList = getGeneralCollectionList(xAlbumType,true, true, xListType, xOffset, xCount, xSearchText, xSearchType, exactly, cancelController);
            return tmpList;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getSearchCollectionCount(int xAlbumType, int xListType, String xSearchText, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount;
            // Only album type, list type and search text come from the caller. The remaining
            // arguments are fixed, so the count does not follow the offset, search type or
            // exactness used for a list.
            tmpVSMediaCount = getGeneralCollectionCount(xAlbumType, false, true, 1, 1, xListType, xSearchText, 1, 1, cancelController);
            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSCollectionEntry createCollection(VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        // The login check runs before any URL is built, so no request is sent without a session.
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol,  mSession.getHostName(), port) + "/video/api/album.php?";
            // Collection type 0 is sent as "default" and 1 as "smart". The two format strings
            // differ only in that value. Any other type throws before any request is made.
            if (videoStationInfo.getCollectionType() == 0) {
                Parameters = String.format("a=createAlbum&sid=%s&type=%s&name=%s&editbyo=%s&shared=%s&opened=%s&expire=%s",
                        mSession.getSID(), "default", URLEncoder.encode(videoStationInfo.getCollectionName(),"UTF-8")
                        , (videoStationInfo.isHasEditRightByOwner() ? 1 : 0)
                        , (videoStationInfo.isShared() ? 1 : 0)
                        , (videoStationInfo.isOpened() ? 1 : 0)
                        , URLEncoder.encode(videoStationInfo.getExpire(),"UTF-8"));
            } else if(videoStationInfo.getCollectionType() == 1) {
                Parameters = String.format("a=createAlbum&sid=%s&type=%s&name=%s&editbyo=%s&shared=%s&opened=%s&expire=%s",
                        mSession.getSID(), "smart", URLEncoder.encode(videoStationInfo.getCollectionName(),"UTF-8")
                        , (videoStationInfo.isHasEditRightByOwner() ? 1 : 0)
                        , (videoStationInfo.isShared() ? 1 : 0)
                        , (videoStationInfo.isOpened() ? 1 : 0)
                        , URLEncoder.encode(videoStationInfo.getExpire(),"UTF-8"));
            } else {
                throw new QtsHttpParameterInvalidException();
            }

            // The config parameter is added only when it is non-null and non-empty, so leaving it
            // blank creates the collection without one.
            if( videoStationInfo.getConfig() != null && !videoStationInfo.getConfig().isEmpty() )
            {
                Parameters = Parameters + "&config=" + URLEncoder.encode(videoStationInfo.getConfig(),"UTF-8");
            }
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] createCollection destUrl:"+ destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == 84 ) {
                throw new QtsHttpException();
            } else if (responseCode == 96 ) {
                throw new QtsHttpException();
            } else if (responseCode == 101 ) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102 ) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] createCollection xmlstring:"+ xmlstring);
            xmlparser =  new QCL_CommonFunctions(xmlstring);
            // The status must be numeric, because Integer.parseInt throws NumberFormatException
            // otherwise. A non-zero status is reported as an invalid parameter.
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            VSCollectionEntry collectEntry = new VSCollectionEntry();
            if(status == 0)
            {
                // The "output" tag carries the new collection id, and the id is the only field set
                // on the returned entry.
                collectEntry.setCollecionId(xmlparser.getTagValue("output"));
                return collectEntry;
            }else{
                throw new QtsHttpParameterInvalidException();
            }
        }catch (Exception e)
        {
            throw e;
        }


    }

    /**
     * Sends only the name. A non-zero status throws QtsHttpParameterInvalidException.
     */
    private void upgradeCollectionName(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol, mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=setAlbumName";
            // The id is appended as given, without encoding, so it must already be valid in a
            // query string. The same applies in every method below that takes an id.
            Parameters = Parameters + "&f=" + id;
            Parameters = Parameters + "&name=" + URLEncoder.encode(videoStationInfo.getCollectionName(), "UTF-8");
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionName destUrl:" + destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == 84) {
                throw new QtsHttpException();
            } else if (responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionName xmlstring:" + xmlstring);
            xmlparser = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends only the expiration value, which must be non-null for URLEncoder.encode.
     */
    private void upgradeCollectionExpiration(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin()){
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol,  mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=setExpiration";
            Parameters = Parameters + "&f=" + id;
            Parameters = Parameters + "&expire=" +URLEncoder.encode(videoStationInfo.getExpire(),"UTF-8");
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionExpiration destUrl:"+ destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == 84 ) {
                throw new QtsHttpException();
            } else if (responseCode == 96 ) {
                throw new QtsHttpException();
            } else if (responseCode == 101 ) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102 ) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionExpiration xmlstring:"+ xmlstring);
            xmlparser =  new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if(status != 0)
            {
                throw new QtsHttpParameterInvalidException();
            }
        }catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Sends type, shared and opened in a single request.
     */
    private void upgradeCollectionType(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol, mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=setAlbumType";
            Parameters = Parameters + "&f=" + id;

            // A type other than 0 or 1 adds no type parameter, and the request still goes out with
            // the sharing flags.
            if (videoStationInfo.getCollectionType() == 0) {
                Parameters = Parameters + "&type=default";
            } else if (videoStationInfo.getCollectionType() == 1) {
                Parameters = Parameters + "&type=smart";
            }
            if (videoStationInfo.isShared()) {
                Parameters = Parameters + "&shared=1";
            } else {
                Parameters = Parameters + "&shared=0";
            }
            if (videoStationInfo.isOpened()) {
                Parameters = Parameters + "&opened=1";
            } else {
                Parameters = Parameters + "&opened=0";
            }
            // editbyo is sent only when the collection is shared or opened. Otherwise the edit
            // right is left out of the request.
            if (videoStationInfo.isShared() || videoStationInfo.isOpened()) {
                if (videoStationInfo.isHasEditRightByOwner()) {
                    Parameters = Parameters + "&editbyo=1";
                } else {
                    Parameters = Parameters + "&editbyo=0";
                }
            }

            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionType destUrl:" + destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == 84) {
                throw new QtsHttpException();
            } else if (responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionType xmlstring:" + xmlstring);
            xmlparser = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * getConfig() must be non-null here. Unlike createCollection, this call always sends the
     * config parameter, even when it is empty.
     */
    private void upgradeCollectionConfig(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse  response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol, mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=setAlbumConfig";
            Parameters = Parameters + "&f=" + id;
            Parameters = Parameters + "&config=" + URLEncoder.encode(videoStationInfo.getConfig(), "UTF-8");
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionConfig destUrl:" + destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == 84) {
                throw new QtsHttpException();
            } else if (responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionConfig xmlstring:" + xmlstring);
            xmlparser = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void upgradeCollectionSetting(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception {
        try {
            // The name is always sent first.
            upgradeCollectionName(id, videoStationInfo, cancelController);

            if(videoStationInfo != null)
            {
                // Expiration is sent only when it is non-empty, so an empty string keeps the
                // server's current value.
                if (!videoStationInfo.getExpire().isEmpty()) {
                    upgradeCollectionExpiration(id,videoStationInfo,cancelController);
                }
            }

            // Type and sharing flags, then config, are always sent, in this order.
            upgradeCollectionType(id, videoStationInfo, cancelController);

            upgradeCollectionConfig(id, videoStationInfo, cancelController);

        }catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void addMediasToCollection(VSCollectionEntry collectionEntry, ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        try {
            // Mode 0 adds media items, and the TV show list is passed as null.
            generalAddRemoveMediaToCollection(0,collectionEntry,mediaList,null, cancelController);
        }catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void addTVshowToCollection(VSCollectionEntry collectionEntry, ArrayList<VSTVshowEntry> tvshowList, QtsHttpCancelController cancelController) throws Exception {
        try {
            // Mode 2 adds TV shows, and the media list is passed as null.
            generalAddRemoveMediaToCollection(2,collectionEntry,null ,tvshowList, cancelController );
        }catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void removeMediasFromCollection(VSCollectionEntry collectionEntry, ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        try {
            // Mode 1 removes media items. The collection's add and remove paths share
            // generalAddRemoveMediaToCollection.
            generalAddRemoveMediaToCollection(1,collectionEntry,mediaList,null, cancelController);
        }catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void removeCollection(String id, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            QtsHttpResponse response;
            QCL_CommonFunctions xmlparser;
            String xmlstring;
            String destUrl;
            String Parameters;
            String protocol = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            destUrl = String.format("%s%s:%s", protocol, mSession.getHostName(), port) + "/video/api/album.php?";
            Parameters = "sid=" + mSession.getSID();
            Parameters = Parameters + "&a=removeAlbum";
            Parameters = Parameters + "&f=" + id;
            destUrl = destUrl + Parameters;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removeCollection destUrl:" + destUrl);
            response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = response.getResponseCode();
            if (responseCode == 84) {
                throw new QtsHttpException();
            } else if (responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }
            xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removeCollection xmlstring:" + xmlstring);
            xmlparser = new QCL_CommonFunctions(xmlstring);
            int status = Integer.parseInt(xmlparser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getCollectionMediaListByTimeline(String xCollectionId, String xTimelineType, int xSortType, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaInfo tmpVSMediaInfo = null;
            // Every collection view passes 3 as the first argument. The second argument is 0 for
            // timeline views and 2 for grid/list views. The media-type slot is derived from the
            // id: "-2" gives 2, and any other id, including null, gives 7, because the check is a
            // string equals on Integer.toString(-2).
            tmpVSMediaInfo = getGeneralMediaList(
                    3,

                    0,
                    true,
                    false,

                    "",
                    "",

                    xCollectionId,
                    xTimelineType,
                    "",

                    Integer.toString(-2).equals(xCollectionId) ? 2 : 7,
                    xSortType,

                    0,

                    "",
                    "",
                    "",
                    "",
                    "",
                    "",

                    xOffset,
                    xCount,
                    cancelController
            );

            return tmpVSMediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getCollectionMediaCountByTimeline(String xCollectionId, String xTimelineType, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount = null;
            // Same arguments as the timeline list, except that sort is fixed at 1. The trailing 1,
            // 1 take the places where the list call passes offset and count.
            tmpVSMediaCount = getGeneralMediaCount(
                    3,

                    0,
                    true,
                    false,

                    "",
                    "",

                    xCollectionId,
                    xTimelineType,
                    "",

                    Integer.toString(-2).equals(xCollectionId) ? 2 : 7,

                    1,

                    0,

                    "",

                    1,
                    1,

                    cancelController
            );

            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public ArrayList<VSTimeLineEntry> getCollectionTimelineList(String xCollectionId, int xTimeLineType, QtsHttpCancelController cancelController) throws Exception {
        try {
            ArrayList<VSTimeLineEntry> tmpArrayList = null;
            // The non-search timeline passes search type 0 and empty text, so only the collection
            // id and timeline type affect the result.
            tmpArrayList = getGeneralTimelineList(
                    3,
                    //Is Search
                    false,
                    xCollectionId,
                    xTimeLineType,
                    0,
                    "",

                    cancelController
            );
            return tmpArrayList;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getCollectionSearchMediaListByTimeline(String xCollectionId, String xTimelineType, int xSortType, int xSearchType, String xSearchText, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaInfo tmpVSMediaInfo = null;
            // This is the same as the non-search timeline list, except that the search flag is
            // true and the search type and text are passed through.
            tmpVSMediaInfo = getGeneralMediaList(
                    3,

                    0,
                    true,
                    true,

                    "",
                    "",

                    xCollectionId,
                    xTimelineType,
                    "",

                    Integer.toString(-2).equals(xCollectionId) ? 2 : 7,
                    xSortType,

                    xSearchType,

                    xSearchText,
                    "",
                    "",
                    "",
                    "",
                    "",

                    xOffset,
                    xCount,
                    cancelController
            );

            return tmpVSMediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getCollectionSearchMediaCountByTimeline(String xCollectionId, String xTimelineType, int xSearchType, String xSearchText, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount = null;
            // Search count with the same media-type rule as the list. Sort is fixed at 1, and the
            // trailing 1, 1 sit in the offset and count places.
            tmpVSMediaCount = getGeneralMediaCount(
                    3,

                    0,
                    true,
                    true,

                    "",
                    "",

                    xCollectionId,
                    xTimelineType,
                    "",

                    Integer.toString(-2).equals(xCollectionId) ? 2 : 7,

                    1,

                    xSearchType,

                    xSearchText,

                    1,
                    1,
                    cancelController
            );

            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public ArrayList<VSTimeLineEntry> getCollectionSearchTimelineList(String xCollectionId, int xTimeLineType, int xSearchType, String xSearchText, QtsHttpCancelController cancelController) throws Exception {
        try {
            ArrayList<VSTimeLineEntry> tmpArrayList = null;
            // The only differences from getCollectionTimelineList are the search flag and the
            // search type and text.
            tmpArrayList = getGeneralTimelineList(
                    3,
                    //Is Search
                    true,
                    xCollectionId,
                    xTimeLineType,
                    xSearchType,
                    xSearchText,
                    cancelController
            );
            return tmpArrayList;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getCollectionMediaListByGridListView(String xCollectionId, int xMediaType, int xSortType, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaInfo tmpVSMediaInfo = null;
            // The grid view passes an empty timeline string and takes the media type directly from
            // the caller, instead of deriving it from the collection id.
            tmpVSMediaInfo = getGeneralMediaList(
                    3,

                    2,
                    true,
                    false,

                    "",
                    "",

                    xCollectionId,
                    "",
                    "",

                    xMediaType,
                    xSortType,

                    0,

                    "",
                    "",
                    "",
                    "",
                    "",
                    "",

                    xOffset,
                    xCount,
                    cancelController
            );

            return tmpVSMediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getCollectionMediaCountByGridListView(String xCollectionId, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount = null;
            // Where the grid list passes xMediaType, the count passes 1. The count therefore does
            // not change with the media type a list call uses.
            tmpVSMediaCount = getGeneralMediaCount(
                    3,

                    2,
                    true,
                    false,

                    "",
                    "",

                    xCollectionId,
                    "",
                    "",

                    1,

                    0,

                    0,

                    "",

                    1,
                    1,

                    cancelController
            );

            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaInfo getCollectionSearchMediaListByGridListView(String xCollectionId, int xMediaType, int xSortType, int xSearchType, String xSearchText, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaInfo tmpVSMediaInfo = null;
            // Grid search with the caller's media type, sort type, search type and text, and no
            // timeline string.
            tmpVSMediaInfo = getGeneralMediaList(
                    3,

                    2,
                    true,
                    true,

                    "",
                    "",

                    xCollectionId,
                    "",
                    "",

                    xMediaType,
                    xSortType,

                    xSearchType,

                    xSearchText,
                    "",
                    "",
                    "",
                    "",
                    "",

                    xOffset,
                    xCount,
                    cancelController
            );

            return tmpVSMediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public VSMediaCount getCollectionSearchMediaCountByGridListView(String xCollectionId, int xSearchType, String xSearchText, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSMediaCount tmpVSMediaCount = null;
            // Grid search count: the media type is fixed at 1 and sort at 0, and only the search
            // type and text come from the caller.
            tmpVSMediaCount = getGeneralMediaCount(
                    3,

                    2,
                    true,
                    true,

                    "",
                    "",

                    xCollectionId,
                    "",
                    "",

                    1,

                    0,

                    xSearchType,

                    xSearchText,

                    1,
                    1,
                    cancelController
            );

            return tmpVSMediaCount;
        } catch (Exception e) {
            throw e;
        }
    }

}
