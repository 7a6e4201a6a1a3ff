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
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Video Station client that builds list.php query URLs from the session's scheme, host, port and
 * sid. It turns the XML replies into media and collection objects.
 */
public class VideoStation implements VideoStationInterface, ExtraStationInterface, Parcelable {
    private QtsHttpSession mSession = new QtsHttpSession();
    private boolean isGetListWithoutThumbIndex = false;

    /**
     * Builds the list.php URL for a media list and returns the raw XML body. albumId, genre, year,
     * director and actor must be non-null, since equals and isEmpty are called on them. Switch
     * values without a matching case add nothing to the URL.
     */
    private String getGeneralMediaListCountResponse(int listType, int deviceType, boolean sortMode, boolean filterMode, String hExpWithoutMediaCount, String vType, String albumId, String deviceNo, String devicePath, int sortType, int sortOrder, int OptionType, String optionValue, String genre, String year, String director, String actor, String seriesName, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        String str = this.mSession.isSecureConnection() ? "https://" : "http://";
        String str2 = "&show_all=1";
        int port = this.mSession.isSecureConnection() ? this.mSession.getSSLPortNum() : this.mSession.getPortNum();
        String requestURL2 = String.format("%s%s:%s", str, this.mSession.getHostName(), Integer.valueOf(port));
        String requestURL3 = String.format("%s/video/api/list.php?", requestURL2) + "sid=" + this.mSession.getSID();
        // Trash (listType 4) skips both the t= choice and the h= switch. Device, sort, filter,
        // paging and metadata parameters are still appended after it.
        if (listType == 4) {
            requestURL3 = requestURL3 + "&t=trash";
        } else {
            if (deviceType == 1) {
                requestURL3 = requestURL3 + "&t=folderItems";
            } else if (albumId.equals(Integer.toString(-2)) || albumId.equals(Integer.toString(-3))) {
                if (VideoStation.compareNASFWversion("4.2.0", this.mSession.getFiremwareVersion()) >= 0) {
                    requestURL3 = requestURL3 + "&t=albumVideos";
                } else {
                    requestURL3 = requestURL3 + "&t=videos";
                }
            } else {
                requestURL3 = requestURL3 + "&t=videos";
            }
            switch (listType) {
                case 0:
                    requestURL3 = requestURL3 + "&h=0";
                    break;
                case 1:
                    requestURL3 = requestURL3 + "&h=1";
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&h=2";
                    break;
                case 3:
                    // For the -2/-3 album ids, h=0 is always sent. The album id is added only when
                    // the firmware check passes, otherwise the request carries no &a= at all. Any
                    // other album id always gets &a=.
                    if (albumId.equals(Integer.toString(-2)) || albumId.equals(Integer.toString(-3))) {
                        requestURL3 = requestURL3 + "&h=0";
                        if (VideoStation.compareNASFWversion("4.2.0", this.mSession.getFiremwareVersion()) >= 0) {
                            requestURL3 = requestURL3 + "&a=" + albumId;
                            break;
                        } else {
                            break;
                        }
                    } else {
                        requestURL3 = requestURL3 + "&a=" + albumId;
                        break;
                    }
                case 5:
                    requestURL3 = (requestURL3 + "&h=3") + "&vt=" + vType;
                    break;
                case 6:
                    requestURL3 = (((requestURL3 + "&h=3") + "&vt=" + vType) + "&e=" + hExpWithoutMediaCount) + "&sn=" + seriesName;
                    break;
            }
        }
        // deviceType 0 adds the device number, and deviceType 1 adds the UTF-8 encoded folder
        // path. Any other value adds neither. deviceType 1 also selected t=folderItems above
        // unless listType is 4.
        switch (deviceType) {
            case 0:
                requestURL3 = requestURL3 + "&d=" + deviceNo;
                break;
            case 1:
                requestURL3 = requestURL3 + "&dir=" + URLEncoder.encode(devicePath, "UTF-8");
                break;
        }
        if (sortMode) {
            switch (sortType) {
                case 0:
                    requestURL3 = requestURL3 + "&s=time";
                    break;
                case 1:
                    requestURL3 = requestURL3 + "&s=name";
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&s=dbtime";
                    break;
                case 3:
                    requestURL3 = requestURL3 + "&s=create";
                    break;
                case 4:
                    requestURL3 = requestURL3 + "&s=modify";
                    break;
                case 5:
                    requestURL3 = requestURL3 + "&s=color";
                    break;
                case 6:
                    requestURL3 = requestURL3 + "&s=rating";
                    break;
                case 7:
                    requestURL3 = requestURL3 + "&s=timeline";
                    break;
                case 8:
                    requestURL3 = requestURL3 + "&s=filesize";
                    break;
                case 9:
                    requestURL3 = requestURL3 + "&s=mime";
                    break;
                case 10:
                    requestURL3 = requestURL3 + "&s=custom";
                    break;
                case 11:
                    requestURL3 = requestURL3 + "&s=duration";
                    break;
                case 12:
                    requestURL3 = requestURL3 + "&s=dimensions";
                    break;
                case 13:
                    requestURL3 = requestURL3 + "&s=tv_episodeOrder";
                    break;
                case 14:
                    requestURL3 = requestURL3 + "&s=watch";
                    break;
                case 15:
                    requestURL3 = requestURL3 + "&s=air_date";
                    break;
                case 16:
                    requestURL3 = requestURL3 + "&s=classification";
                    break;
                case 17:
                    requestURL3 = requestURL3 + "&s=path";
                    break;
                case 18:
                    requestURL3 = requestURL3 + "&s=random";
                    break;
            }
            // Episode order sorting carries no sort direction
            if (sortType != 13) {
                switch (sortOrder) {
                    case 0:
                        requestURL3 = requestURL3 + "&sd=ASC";
                        break;
                    case 1:
                        requestURL3 = requestURL3 + "&sd=DESC";
                        break;
                }
            }
        }
        if (filterMode) {
            switch (OptionType) {
                case 1:
                    // Only mt and r values are URL-encoded here. k, m and l values go into the
                    // query exactly as given, as do vt, e and sn above.
                    requestURL3 = requestURL3 + "&mt=" + URLEncoder.encode(optionValue, "UTF-8");
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&r=" + URLEncoder.encode(optionValue, "UTF-8");
                    break;
                case 3:
                    requestURL3 = requestURL3 + "&k=" + optionValue;
                    break;
                case 4:
                    requestURL3 = requestURL3 + "&m=" + optionValue;
                    break;
                case 5:
                    requestURL3 = requestURL3 + "&l=" + optionValue;
                    break;
            }
        }
        // An empty genre, year, director or actor omits that parameter. Non-empty values are UTF-8
        // URL-encoded.
        if (!genre.isEmpty()) {
            requestURL3 = requestURL3 + "&genre=" + URLEncoder.encode(genre, "UTF-8");
        }
        if (!year.isEmpty()) {
            requestURL3 = requestURL3 + "&year=" + URLEncoder.encode(year, "UTF-8");
        }
        if (!director.isEmpty()) {
            requestURL3 = requestURL3 + "&director=" + URLEncoder.encode(director, "UTF-8");
        }
        String requestURL4 = !actor.isEmpty() ? requestURL3 + "&actor=" + URLEncoder.encode(actor, "UTF-8") : requestURL3;
        // p carries pageCount and c carries pageIdx. Neither is range-checked before sending.
        String requestURL5 = (requestURL4 + "&p=" + pageCount) + "&c=" + pageIdx;
        // show_all=1 is appended only when isGetListWithoutThumbIndex is true. The field starts
        // false, so by default nothing is added.
        if (!this.isGetListWithoutThumbIndex) {
            str2 = "";
        }
        String requestURL6 = requestURL5 + str2;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralMediaListCountResponse destUrl:" + requestURL6);
        QtsHttpResponse rsp = QtsHttpConnection.setRequest(this.mSession, requestURL6, cancelCtrl);
        int responseCode = rsp.getResponseCode();
        // Codes 84 and 96 become a generic QtsHttpException before the switch. 101 and 102 map to
        // specific exceptions. Every other code returns the body unchecked, so callers parse
        // whatever content came back.
        if (responseCode == 84 || responseCode == 96) {
            throw new QtsHttpException();
        }
        switch (responseCode) {
            case 101:
                throw new QtsHttpServerNotExistException();
            case 102:
                throw new QtsHttpSSLCertificateException();
            default:
                xmlstring = rsp.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralMediaListCountResponse xmlstring:" + xmlstring);
                return xmlstring;
        }
    }

    /**
     * Count-only request that requires a login. Empty genre, year, director, actor and series name
     * are passed, so those parameters are never sent from here.
     */
    private VSMediaCount getGeneralMediaCount(int listType, int deviceType, boolean sortMode, boolean filterMode, String hExpWithoutMediaCount, String vType, String albumId, String deviceNo, String devicePath, int sortType, int sortOrder, int OptionType, String optionValue, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            xmlstring = getGeneralMediaListCountResponse(listType, deviceType, sortMode, filterMode, hExpWithoutMediaCount, vType, albumId, deviceNo, devicePath, sortType, sortOrder, OptionType, optionValue, "", "", "", "", "", pageCount, pageIdx, cancelCtrl);
            QCL_CommonFunctions common = new QCL_CommonFunctions(xmlstring);
            VSMediaCount MeadiaCount = new VSMediaCount();
            String videoCount = common.getTagValue("videoCount");
            String folderCount = common.getTagValue("folderCount");
            // An empty tag value leaves that count at the VSMediaCount default. Non-numeric text
            // makes parseInt throw NumberFormatException.
            if (!videoCount.isEmpty()) {
                MeadiaCount.setVideoCount(Integer.parseInt(common.getTagValue("videoCount")));
            }
            if (!folderCount.isEmpty()) {
                MeadiaCount.setFolderCount(Integer.parseInt(common.getTagValue("folderCount")));
            }
            return MeadiaCount;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Fetches one page of media and parses it with VSXmlMediaListParser. It requires a login, or
     * QtsHttpNotAuthorizedException is thrown before any request.
     */
    private VSMediaInfo getGeneralMediaList(int listType, int deviceType, boolean sortMode, boolean filterMode, String hExpWithoutMediaCount, String vType, String albumId, String deviceNo, String devicePath, int sortType, int sortOrder, int OptionType, String optionValue, String genre, String year, String director, String actor, String seriesName, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            VSMediaInfo mediaInfo = new VSMediaInfo();
            xmlstring = getGeneralMediaListCountResponse(listType, deviceType, sortMode, filterMode, hExpWithoutMediaCount, vType, albumId, deviceNo, devicePath, sortType, sortOrder, OptionType, optionValue, genre, year, director, actor, seriesName, pageCount, pageIdx, cancelCtrl);
            // getBytes() uses the platform default charset, which is UTF-8 on Android, and the
            // parser reads those bytes back.
            InputStream inputStream = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            if (reader != null) {
                VSXmlMediaListParser xmlParser = new VSXmlMediaListParser();
                reader.setContentHandler(xmlParser);
                InputSource inputSource = new InputSource();
                inputSource.setByteStream(inputStream);
                reader.parse(inputSource);
                VSXmlMediaListResult result = xmlParser.getXMLData();
                // Only status "0" fills mediaInfo. Any other status returns a VSMediaInfo with
                // neither count nor list set. The same happens when reader is null.
                if (result.getStatus().equals("0")) {
                    int itemCount = result.getItemCount();
                    VSMediaCount mediaCount = new VSMediaCount();
                    // Only the first folderCount and videoCount entries are used. A missing or
                    // empty entry becomes 0.
                    mediaCount.setFolderCount(result.getFolderCount().size() > 0 && !result.getFolderCount().get(0).equals("") ? Integer.parseInt(result.getFolderCount().get(0)) : 0);
                    mediaCount.setVideoCount(result.getVideoCount().size() > 0 && !result.getVideoCount().get(0).equals("") ? Integer.parseInt(result.getVideoCount().get(0)) : 0);
                    mediaInfo.setMediaCount(mediaCount);
                    // With zero items the counts are still set, but setList is never called, so
                    // the list stays at the VSMediaInfo default.
                    if (itemCount > 0) {
                        ArrayList<VSMediaEntry> MediaList = new ArrayList<>();
                        int i = 0;
                        // Every per-field list is indexed by i. A list of size 0 means the tag
                        // never appeared, and the field gets its default. A non-empty list must
                        // hold at least itemCount entries, or get(i) throws
                        // IndexOutOfBoundsException. Empty numeric text maps to 0, and non-numeric
                        // text makes parseInt throw.
                        while (i < itemCount) {
                            VSMediaEntry MediaEntry = new VSMediaEntry();
                            MediaEntry.setAddToDbTime(result.getAddToDbTime().size() > 0 ? result.getAddToDbTime().get(i) : "");
                            MediaEntry.setColorLevel(result.getColorLevel().size() > 0 && !result.getColorLevel().get(i).equals("") ? Integer.parseInt(result.getColorLevel().get(i)) : 0);
                            MediaEntry.setComment(result.getComment().size() > 0 ? result.getComment().get(i) : "");
                            MediaEntry.setDateCreated(result.getDateCreated().size() > 0 ? result.getDateCreated().get(i) : "");
                            MediaEntry.setDateModified(result.getDateModified().size() > 0 ? result.getDateModified().get(i) : "");
                            MediaEntry.setDateTime(result.getDateTime().size() > 0 ? result.getDateTime().get(i) : "");
                            MediaEntry.setDuration(result.getDuration().size() > 0 ? result.getDuration().get(i) : "");
                            MediaEntry.setFilename(result.getFileName().size() > 0 ? result.getFileName().get(i) : "");
                            MediaEntry.setFileSize(result.getFileSize().size() > 0 && !result.getFileSize().get(i).equals("") ? Long.parseLong(result.getFileSize().get(i)) : 0L);
                            MediaEntry.setHeight(result.getHeight().size() > 0 && !result.getHeight().get(i).equals("") ? Integer.parseInt(result.getHeight().get(i)) : 0);
                            MediaEntry.setMediaId(result.getId().size() > 0 ? result.getId().get(i) : "");
                            MediaEntry.setImportYearMonthDay(result.getImportYearMonthDay().size() > 0 ? result.getImportYearMonthDay().get(i) : "");
                            MediaEntry.setKeywords(result.getKeywords().size() > 0 ? result.getKeywords().get(i) : "");
                            // Only "folder" (1) and "video" (2) are mapped. Any other text, or a
                            // missing tag, leaves the media type at the VSMediaEntry default.
                            if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("folder")) {
                                MediaEntry.setMediaType(1);
                            } else if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("video")) {
                                MediaEntry.setMediaType(2);
                            }
                            MediaEntry.setMime(result.getMime().size() > 0 ? result.getMime().get(i) : "");
                            MediaEntry.setOrientation(result.getOrientation().size() > 0 ? result.getOrientation().get(i) : "");
                            MediaEntry.setMask(result.getMask().size() > 0 && !result.getMask().get(i).equals("") ? Integer.parseInt(result.getMask().get(i)) : 0);
                            // The path is prefix followed by file name, with no separator added.
                            // For example, "/Multimedia/" + "a.mp4" gives "/Multimedia/a.mp4". It
                            // is "" when either list is empty.
                            MediaEntry.setPath((result.getPrefix().size() <= 0 || result.getFileName().size() <= 0) ? "" : result.getPrefix().get(i) + result.getFileName().get(i));
                            MediaEntry.setPictureTitle(result.getPictureTitle().size() > 0 ? result.getPictureTitle().get(i) : "");
                            MediaEntry.setPrefix(result.getPrefix().size() > 0 ? result.getPrefix().get(i) : "");
                            MediaEntry.setRating(result.getRating().size() > 0 && !result.getRating().get(i).equals("") ? Integer.parseInt(result.getRating().get(i)) : 0);
                            MediaEntry.setUid(result.getUid().size() > 0 ? result.getUid().get(i) : "");
                            MediaEntry.setWidth(result.getWidth().size() > 0 && !result.getWidth().get(i).equals("") ? Integer.parseInt(result.getWidth().get(i)) : 0);
                            MediaEntry.setYearMonth(result.getYearMonth().size() > 0 ? result.getYearMonth().get(i) : "");
                            MediaEntry.setYearMonthDay(result.getYearMonthDay().size() > 0 ? result.getYearMonthDay().get(i) : "");
                            // The resolution flags read true when their list is empty. Only the
                            // exact text "0" gives false, so any other value, including "", counts
                            // as available.
                            MediaEntry.setHasV240p(result.getV240P().size() <= 0 || !result.getV240P().get(i).equals("0"));
                            MediaEntry.setHasV360p(result.getV360P().size() <= 0 || !result.getV360P().get(i).equals("0"));
                            MediaEntry.setHasV480p(result.getV480P().size() <= 0 || !result.getV480P().get(i).equals("0"));
                            MediaEntry.setHasV720p(result.getV720P().size() <= 0 || !result.getV720P().get(i).equals("0"));
                            MediaEntry.setHasV1080p(result.getV1080P().size() <= 0 || !result.getV1080P().get(i).equals("0"));
                            MediaEntry.setHasVoriginalRTT(result.getVoriginalRTT().size() <= 0 || !result.getVoriginalRTT().get(i).equals("0"));
                            MediaEntry.setRealPath(result.getRealPath().size() > 0 ? result.getRealPath().get(i) : "");
                            MediaEntry.setPosterPath(result.getPosterPath().size() > 0 ? result.getPosterPath().get(i) : "");
                            MediaEntry.setVideoCodec(result.getVideoCodec().size() > 0 ? result.getVideoCodec().get(i) : "");
                            MediaEntry.setAudioCodec(result.getAudioCodec().size() > 0 ? result.getAudioCodec().get(i) : "");
                            MediaEntry.setEpisodeOrder(result.getEpisodeOrder().size() > 0 && !result.getEpisodeOrder().get(i).equals("") ? Integer.parseInt(result.getEpisodeOrder().get(i)) : 0);
                            // Season defaults to -1, not 0 like the other numeric fields. A
                            // missing or empty season can therefore be told apart from a parsed
                            // season 0.
                            MediaEntry.setExtSeason(result.getExtSeason().size() > 0 && !result.getExtSeason().get(i).equals("") ? Integer.parseInt(result.getExtSeason().get(i)) : -1);
                            // The projection flag follows the same rule as the resolution flags:
                            // it is true unless the value is exactly "0", and true when the tag is
                            // absent.
                            MediaEntry.setProjectionType(result.getProjectionType().size() <= 0 || !result.getProjectionType().get(i).equals("0"));
                            MediaEntry.setExtYear(result.getExtYear().size() > 0 ? result.getExtYear().get(i) : "");
                            MediaEntry.setExtOutline(result.getExtOutline().size() > 0 ? result.getExtOutline().get(i) : "");
                            MediaEntry.setExtRating(result.getExtRating().size() > 0 ? result.getExtRating().get(i) : "");
                            MediaList.add(MediaEntry);
                            i++;
                        }
                        mediaInfo.setList(MediaList);
                    }
                }
            }
            return mediaInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds the list.php URL for albums (type 0) or smart albums (type 1). Only sort types 0 to
     * 10 are recognised here. sortOrder is always appended when sortMode is set, with no
     * episode-order exception.
     */
    private String getGeneralCollectionResponse(int countNodeItme, int colletionType, boolean sortMode, boolean filterMode, int sortType, int sortOrder, int OptionType, String optionValue, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        String str = this.mSession.isSecureConnection() ? "https://" : "http://";
        String str2 = "&show_all=1";
        int port = this.mSession.isSecureConnection() ? this.mSession.getSSLPortNum() : this.mSession.getPortNum();
        String requestURL2 = String.format("%s%s:%s", str, this.mSession.getHostName(), Integer.valueOf(port));
        String requestURL3 = String.format("%s/video/api/list.php?", requestURL2) + "sid=" + this.mSession.getSID();
        switch (colletionType) {
            case 0:
                requestURL3 = requestURL3 + "&t=albums";
                break;
            case 1:
                requestURL3 = requestURL3 + "&t=smartAlbums";
                break;
        }
        if (sortMode) {
            switch (sortType) {
                case 0:
                    requestURL3 = requestURL3 + "&s=time";
                    break;
                case 1:
                    requestURL3 = requestURL3 + "&s=name";
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&s=dbtime";
                    break;
                case 3:
                    requestURL3 = requestURL3 + "&s=create";
                    break;
                case 4:
                    requestURL3 = requestURL3 + "&s=modify";
                    break;
                case 5:
                    requestURL3 = requestURL3 + "&s=color";
                    break;
                case 6:
                    requestURL3 = requestURL3 + "&s=rating";
                    break;
                case 7:
                    requestURL3 = requestURL3 + "&s=timeline";
                    break;
                case 8:
                    requestURL3 = requestURL3 + "&s=filesize";
                    break;
                case 9:
                    requestURL3 = requestURL3 + "&s=mime";
                    break;
                case 10:
                    requestURL3 = requestURL3 + "&s=custom";
                    break;
            }
            switch (sortOrder) {
                case 0:
                    requestURL3 = requestURL3 + "&sd=ASC";
                    break;
                case 1:
                    requestURL3 = requestURL3 + "&sd=DESC";
                    break;
            }
        }
        if (filterMode) {
            switch (OptionType) {
                case 1:
                    requestURL3 = requestURL3 + "&mt=" + URLEncoder.encode(optionValue, "UTF-8");
                    break;
                case 2:
                    requestURL3 = requestURL3 + "&r=" + URLEncoder.encode(optionValue, "UTF-8");
                    break;
                case 3:
                    requestURL3 = requestURL3 + "&k=" + optionValue;
                    break;
                case 4:
                    requestURL3 = requestURL3 + "&m=" + optionValue;
                    break;
                case 5:
                    requestURL3 = requestURL3 + "&l=" + optionValue;
                    break;
            }
        }
        // Paging parameters are only sent when items are requested, not for a pure count
        if (countNodeItme != 0) {
            requestURL3 = (requestURL3 + "&p=" + pageCount) + "&c=" + pageIdx;
        }
        if (!this.isGetListWithoutThumbIndex) {
            str2 = "";
        }
        String requestURL4 = requestURL3 + str2;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralCollectionResponse destUrl:" + requestURL4);
        QtsHttpResponse rsp = QtsHttpConnection.setRequest(this.mSession, requestURL4, cancelCtrl);
        int responseCode = rsp.getResponseCode();
        if (responseCode == 84 || responseCode == 96) {
            throw new QtsHttpException();
        }
        switch (responseCode) {
            case 101:
                throw new QtsHttpServerNotExistException();
            case 102:
                throw new QtsHttpSSLCertificateException();
            default:
                xmlstring = rsp.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralCollectionResponse xmlstring:" + xmlstring);
                return xmlstring;
        }
    }

    /**
     * Collection count request that requires a login. It passes countNodeItme 0, so pageCount and
     * pageIdx are never sent.
     */
    private VSMediaCount getGeneralCollectionCount(int colletionType, boolean sortMode, boolean filterMode, int sortType, int sortOrder, int OptionType, String optionValue, int pageCount, int pageIdx, QtsHttpCancelController cancelCtrl) throws Exception {
        String xmlstring;
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            VSMediaCount MeadiaCount = new VSMediaCount();
            xmlstring = getGeneralCollectionResponse(0, colletionType, sortMode, filterMode, sortType, sortOrder, OptionType, optionValue, pageCount, pageIdx, cancelCtrl);
            InputStream inputStream = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            if (reader != null) {
                reader.setContentHandler(new VSXmlCollectionParser());
                InputSource inputSource = new InputSource();
                inputSource.setByteStream(inputStream);
                reader.parse(inputSource);
                // The result is read through the static VSXmlCollectionParser.getXMLData(), not
                // from the handler instance passed to setContentHandler above.
                VSXmlCollectionResult result = VSXmlCollectionParser.getXMLData();
                // Unlike getGeneralMediaList, a non-"0" status here throws
                // QtsHttpParameterInvalidException instead of returning an empty result.
                if (result.getStatus().equals("0")) {
                    int itemCount = result.getDataCount();
                    MeadiaCount.setCollectionCount(itemCount);
                } else {
                    throw new QtsHttpParameterInvalidException();
                }
            }
            return MeadiaCount;
        } catch (Exception e) {
            throw e;
        }
    }
}
