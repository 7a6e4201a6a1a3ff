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
import com.zendavel.qdk.qtshttp.exception.QtsHttpPlayOnAirplayException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A client for the video station's DMC playlist API. Each call checks the login first and then
 * builds a URL on the session's host. It uses the SSL port when the connection is secure and the
 * plain port otherwise.
 */
public class VideoStation implements VideoStationInterface,ExtraStationInterface,Parcelable
{
    private QtsHttpSession mSession = new QtsHttpSession();

    /**
     * The timeout that createPlaylistOnDMCPlayer restores after its longer request.
     */
    private int mTimeout;

    @Override
    public String createPlaylistOnDMCPlayer(VSDMCEntry dmcInfo, ArrayList<VSMediaEntry> mediaList, int startIndex, QtsHttpCancelController cancelController) throws Exception{
        // Checked before any network work, so a logged-out session throws without sending a
        // request.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            updateStationInfo(cancelController);

            QtsHttpResponse response;
            // The scheme and the port are chosen from the same flag, so an https URL always
            // carries the SSL port.
            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=playItems";

            //dmcinfo
		    urlString += "&d=" + dmcInfo.getDeviceID();

            //media list
            String media = "";
            // Only entries of media type 2 are sent, and that is the value getPlaylistOnDMCPlayer
            // gives to "video" items. index counts every entry, not just the sent ones, so the
            // separator is left off only when the list's last entry is itself a video. For
            // example, three videos with ids a, b and c give
            // "f[]=video|a&f[]=video|b&f[]=video|c".
            for(int i = 0, index = 0; i < mediaList.size(); i++){
                index++;

                if(mediaList.get(i).getMediaType() == 2) {
                    if (index != mediaList.size()) {
                        media += "f[]=video|" + mediaList.get(i).getMediaId() + "&";
                    } else {
                        media += "f[]=video|" + mediaList.get(i).getMediaId();
                    }
                }
            }

            // The media part is always appended after a separator, even when no entry qualifies.
            urlString += "&" + media;
            // A negative startIndex leaves out the t parameter altogether.
            if(startIndex >= 0 )
                urlString += "&t="+startIndex;

            // The regex masks the session id up to the next '&', so the logged URL never holds the
            // sid value.
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] createPlaylistOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            // The DMC play request gets an 80000 ms timeout for this call only. The finally block
            // puts back mTimeout, so the session's other calls keep their normal timeout even when
            // this one throws.
            mSession.setTimeOutMilliseconds(80000);
            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            // These response codes are turned into exceptions before the body is read. Every other
            // code falls through and is treated as XML content.
            switch (response.getResponseCode())
            {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] createPlaylistOnDMCPlayer xmlstring:" + xmlstring);

            // Integer.parseInt throws NumberFormatException when the status text isn't an integer.
            // That exception reaches the caller through the rethrowing catch.
            final int statusCode = Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status"));
            if(statusCode != 0){
                // Only status codes from -28 to -22 reach the caller unchanged. Any other non-zero
                // status becomes -1, so callers can rely on that range or -1.
                if(statusCode >= -28 && statusCode <= -22)
                    throw new QtsHttpPlayOnAirplayException(statusCode);
                else
                    throw new QtsHttpPlayOnAirplayException(-1);
            }
            else{
                // Once the server accepts the play request, a second request reads the player
                // status. The playlistTitle it returns is the name the other DMC methods expect as
                // playlistName.
                xmlstring = getPlayerStatusOnDMCPlayerResponse(dmcInfo, cancelController);
                QCL_CommonFunctions xmlParser =  new QCL_CommonFunctions(xmlstring);
                if (Integer.parseInt(xmlParser.getTagValue("status"))== 0){
                    return xmlParser.getTagValue("playlistTitle");
                } else {
                    throw new QtsHttpParameterInvalidException();
                }
            }
        }catch(Exception e)
        {
            throw e;
        }finally {
            // This runs on success, on failure and on cancellation alike. The raised timeout never
            // outlives the call.
            mSession.setTimeOutMilliseconds(mTimeout);
        }
    }

    /**
     * Deletes a playlist on the DMC player by name. Any non-zero status throws
     * QtsHttpParameterInvalidException.
     */
    @Override
    public void removePlaylistOnDMCPlayer(String playlistName, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=removePlaylist";

            //title
            urlString += "&t=" + playlistName;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode())
            {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistOnDMCPlayer xmlstring:" + xmlstring);

            if(Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status")) != 0)
                throw new QtsHttpParameterInvalidException();
        }catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Appends videos to a named playlist. Only type 2 entries are sent, built the same way as in
     * createPlaylistOnDMCPlayer.
     */
    @Override
    public void addPlaylistItemOnDMCPlayer(String playlistName, ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=batch_append_video";

            //playlist
            urlString += "&t=" + playlistName;

            //media list
            String media = "";
            for(int i = 0, index = 0; i < mediaList.size(); i++){
                index++;

                if(mediaList.get(i).getMediaType() == 2) {
                    if (index != mediaList.size()) {
                        media += "f[]=video|" + mediaList.get(i).getMediaId() + "&";
                    } else {
                        media += "f[]=video|" + mediaList.get(i).getMediaId();
                    }
                }
            }
            urlString += "&" + media;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addPlaylistItemOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode())
            {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] addPlaylistItemOnDMCPlayer xmlstring:" + xmlstring);

            if(Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status")) != 0)
                throw new QtsHttpParameterInvalidException();
        }catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Removes one item by its position in the named playlist. A non-zero status throws.
     */
    @Override
    public void removePlaylistItemOnDMCPlayer(String playlistName, int playIndex, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=removeVideoFromPlaylist";

            //playlist
            urlString += "&t=" + playlistName;

            //index
            urlString += "&p=" + playIndex;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistItemOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode())
            {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistItemOnDMCPlayer xmlstring:" + xmlstring);

            if(Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status")) != 0)
                throw new QtsHttpParameterInvalidException();
        }catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Moves an item from oldPlayIndex to newPlayIndex. Both indexes are sent as given, with no
     * range check here.
     */
    @Override
    public void reorderPlaylistItemOnDMCPlayer(String playlistName, int oldPlayIndex, int newPlayIndex, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try{
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=reOrderContentPos";

            //playlist
            urlString += "&t=" + playlistName;

            //old play index
            urlString += "&op=" + oldPlayIndex;

            //new play index
            urlString += "&np=" + newPlayIndex;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] reorderPlaylistItemOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode())
            {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] reorderPlaylistItemOnDMCPlayer xmlstring:" + xmlstring);

            if(Integer.parseInt(new QCL_CommonFunctions(xmlstring).getTagValue("status")) != 0)
                throw new QtsHttpParameterInvalidException();
        }catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Reads one page of a playlist, with itemsPerPage entries per page. It returns an empty list
     * when the server reports no records or a non-zero status.
     */
    @Override
    public  ArrayList<VSMediaEntry> getPlaylistOnDMCPlayer(String playlistName, int page, int itemsPerPage, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        try {
            QtsHttpResponse response;

            String httpString = mSession.isSecureConnection() ? "https://" : "http://";
            String portString = String.format("%s%s:%s", httpString, mSession.getHostName(), (mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum()));

            String urlString = String.format("%s/video/api/dmc.php?", portString)
                    + "sid=" + mSession.getSID();

            //action
            urlString += "&a=list_contents_detail";

            //playlist
            urlString += "&t=" + playlistName;

            //page
            urlString += "&p=" + page;

            //items per page
            urlString += "&c=" + itemsPerPage;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlaylistOnDMCPlayer destUrl:" + urlString.replaceAll("sid=[^&]*", "sid=***"));

            response = QtsHttpConnection.setRequest(mSession, urlString, cancelController);

            switch (response.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
            }

            String xmlstring = response.getContent();

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlaylistOnDMCPlayer xmlstring:" + xmlstring);

            ArrayList<VSMediaEntry> mediaList = new ArrayList<>();

            // getBytes() uses the platform default charset, and the parser reads the bytes back
            // with that charset.
            ByteArrayInputStream input = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // With no reader the method returns an empty list without parsing.
            if (xr != null) {
                // external entities are never loaded
                xr.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // Any external entity resolves to an empty reader, so references expand to
                        // no text and nothing is fetched.
                        return new InputSource(new StringReader(""));
                    }
                });
                VSXmlMediaListParser detailsHandler = new VSXmlMediaListParser();
                xr.setContentHandler(detailsHandler);
                InputSource xmlinsrc = new InputSource();
                xmlinsrc.setByteStream(input);
                xr.parse(xmlinsrc);
                VSXmlMediaListResult xmlresult = detailsHandler.getXMLData();

                // A non-zero status here gives an empty list rather than an exception, unlike the
                // other DMC methods.
                if (xmlresult.getStatus().equals("0")) {
                    int recordCount = xmlresult.getItemCount();

                    if (recordCount > 0) {

                        for (int i = 0; i < recordCount; i++) {
                            VSMediaEntry entry = new VSMediaEntry();
                            // Each field list is used only when it is non-empty. A non-empty list
                            // must hold at least recordCount values, or get(i) throws
                            // IndexOutOfBoundsException.
                            entry.setAddToDbTime((xmlresult.getAddToDbTime().size() > 0) ? xmlresult.getAddToDbTime().get(i) : "");
                            // The numeric fields color level, file size, height and width are
                            // parsed without an empty check, so an empty value throws
                            // NumberFormatException. Rating is the only one where an empty string
                            // maps to 0.
                            entry.setColorLevel((xmlresult.getColorLevel().size() > 0) ? Integer.parseInt(xmlresult.getColorLevel().get(i)) : 0);
                            entry.setComment((xmlresult.getComment().size() > 0) ? xmlresult.getComment().get(i) : "");
                            entry.setDateCreated((xmlresult.getDateCreated().size() > 0) ? xmlresult.getDateCreated().get(i) : "");
                            entry.setDateModified((xmlresult.getDateModified().size() > 0) ? xmlresult.getDateModified().get(i) : "");
                            entry.setDateTime((xmlresult.getDateTime().size() > 0) ? xmlresult.getDateTime().get(i) : "");
                            entry.setDuration((xmlresult.getDuration().size() > 0) ? xmlresult.getDuration().get(i) : "");
                            entry.setFilename((xmlresult.getFileName().size() > 0) ? xmlresult.getFileName().get(i) : "");
                            entry.setFileSize((xmlresult.getFileSize().size() > 0) ? Long.parseLong(xmlresult.getFileSize().get(i)) : 0);
                            entry.setHeight((xmlresult.getHeight().size() > 0) ? Integer.parseInt(xmlresult.getHeight().get(i)) : 0);
                            entry.setMediaId((xmlresult.getId().size() > 0) ? xmlresult.getId().get(i) : "");
                            entry.setImportYearMonthDay((xmlresult.getImportYearMonthDay().size() > 0) ? xmlresult.getImportYearMonthDay().get(i) : "");
                            entry.setKeywords((xmlresult.getKeywords().size() > 0) ? xmlresult.getKeywords().get(i) : "");

                            // "folder" maps to 1 and "video" maps to 2. Any other type leaves the
                            // entry's default media type, so the DMC methods skip that entry.
                            if(xmlresult.getMediaType().size() > 0 && xmlresult.getMediaType().get(i).equals("folder")) {
                                entry.setMediaType(1);
                            }
                            else if(xmlresult.getMediaType().size() > 0 && xmlresult.getMediaType().get(i).equals("video")) {
                                entry.setMediaType(2);
                            }

                            entry.setMime((xmlresult.getMime().size() > 0) ? xmlresult.getMime().get(i) : "");
                            entry.setOrientation((xmlresult.getOrientation().size() > 0) ? xmlresult.getOrientation().get(i) : "");
                            // The path is the prefix joined directly to the file name, with no
                            // separator added. For example, "dir/" plus "clip.mp4" gives
                            // "dir/clip.mp4". The path is empty if either list is empty.
                            entry.setPath((xmlresult.getPrefix().size() > 0 && xmlresult.getFileName().size() > 0) ? xmlresult.getPrefix().get(i) + xmlresult.getFileName().get(i) : "");
                            entry.setPictureTitle((xmlresult.getPictureTitle().size() > 0) ? xmlresult.getPictureTitle().get(i) : "");
                            entry.setPrefix((xmlresult.getPrefix().size() > 0) ? xmlresult.getPrefix().get(i) : "");
                            entry.setRating((xmlresult.getRating().size() > 0 && !xmlresult.getRating().get(i).equals("")) ? Integer.parseInt(xmlresult.getRating().get(i)) : 0);
                            entry.setUid((xmlresult.getUid().size() > 0) ? xmlresult.getUid().get(i) : "");
                            entry.setWidth((xmlresult.getWidth().size() > 0) ? Integer.parseInt(xmlresult.getWidth().get(i)) : 0);
                            entry.setYearMonth((xmlresult.getYearMonth().size() > 0) ? xmlresult.getYearMonth().get(i) : "");
                            entry.setYearMonthDay((xmlresult.getYearMonthDay().size() > 0) ? xmlresult.getYearMonthDay().get(i) : "");

                            // An absent resolution list counts as available. Only the exact value
                            // "0" marks a resolution as missing.
                            entry.setHasV240p(xmlresult.getV240P().size() <= 0 || !xmlresult.getV240P().get(i).equals("0"));
                            entry.setHasV240p(xmlresult.getV360P().size() <= 0 || !xmlresult.getV360P().get(i).equals("0"));
                            entry.setHasV240p(xmlresult.getV480P().size() <= 0 || !xmlresult.getV480P().get(i).equals("0"));
                            entry.setHasV240p(xmlresult.getV720P().size() <= 0 || !xmlresult.getV720P().get(i).equals("0"));
                            entry.setHasV240p(xmlresult.getV1080P().size() <= 0 || !xmlresult.getV1080P().get(i).equals("0"));

                            entry.setRealPath((xmlresult.getRealPath().size() > 0) ? xmlresult.getRealPath().get(i) : "");
                            // Projection follows the same rule. A missing list or any value other
                            // than "0" gives true.
                            entry.setProjectionType((xmlresult.getProjectionType().size() <= 0 || !xmlresult.getProjectionType().get(i).equals("0")));

                            mediaList.add(entry);
                        }
                    }
                }
            }

            return mediaList;
        } catch(Exception e)
        {
            throw e;
        }
    }
}
