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
 * VideoStation
 *
 * This class can get all info related with Video station server
 *
 ***/
public class VideoStation implements VideoStationInterface,ExtraStationInterface,Parcelable {

    private boolean isGetListWithoutThumbIndex = false;
    /**
     * Every request here takes its scheme, host, ports and sid from this session.
     */
    private QtsHttpSession mSession = new QtsHttpSession();

    /**
     * collectMode 0, 1 and 2 map one-to-one onto videoSource. Any other value throws
     * QtsHttpParameterInvalidException before a request is made, and the catch rethrows it
     * unchanged.
     */
    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByTimeline(int collectMode, String mediaType, int dbtime, String searchKey, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // The timeline count passes 0 as the second argument. The folder-view methods pass 1
            // there and the grid-list methods pass 2.
            return getGeneralMediaCount(videoSource, 0, true, true, "", "", "", mediaType, "", 7, 1, dbtime, searchKey, 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public ArrayList<VSTimeLineEntry> getSystemCollectionSearchTimelineList(int collectMode, int startPageIndex, int pageCount, String searchKey, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // Only the search flag and the key reach the timeline query; every other filter is
            // sent empty.
            return getGeneralTimelineList(videoSource, true, "", startPageIndex, pageCount, searchKey, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getSystemCollectionMediaListByFolderView(int collectMode, String mediaType, int startIndex, int count, int startfolderIndex, int folderCount, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // Here the last two arguments are startfolderIndex and folderCount. The search variant
            // below instead passes startfolderIndex earlier and ends with folderCount and
            // selPageCollectionId.
            return getGeneralMediaList(videoSource, 1, true, false, "", "", "", "", mediaType, startIndex, count, 0, "", "", "", "", "", "", startfolderIndex, folderCount, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByFolderView(int collectMode, String mediaType, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // Non-search counts pass 0 and an empty key where the search counts pass
            // startfolderIndex and searchKey.
            return getGeneralMediaCount(videoSource, 1, true, false, "", "", "", "", mediaType, 1, 0, 0, "", 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByFolderView(int collectMode, String mediaType, int startIndex, int count, int startfolderIndex, String searchKey, int folderCount, int selPageCollectionId, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaList(videoSource, 1, true, true, "", "", "", "", mediaType, startIndex, count, startfolderIndex, searchKey, "", "", "", "", "", folderCount, selPageCollectionId, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByFolderView(int collectMode, String mediaType, int startfolderIndex, String searchKey, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaCount(videoSource, 1, true, true, "", "", "", "", mediaType, 1, 0, startfolderIndex, searchKey, 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getSystemCollectionMediaListByGridListView(int collectMode, int startIndex, int count, int selPageindex, int directoryindex, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            // In the grid-list query, selPageindex and directoryindex take the last two argument
            // positions.
            return getGeneralMediaList(videoSource, 2, true, false, "", "", "", "", "", startIndex, count, 0, "", "", "", "", "", "", selPageindex, directoryindex, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByGridListView(int collectMode, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaCount(videoSource, 2, true, false, "", "", "", "", "", 1, 0, 0, "", 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByGridListView(int collectMode, int startIndex, int count, int startfolderIndex, String searchKey, int folderCount, int selPageCollectionId, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaList(videoSource, 2, true, true, "", "", "", "", "", startIndex, count, startfolderIndex, searchKey, "", "", "", "", "", folderCount, selPageCollectionId, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByGridListView(int collectMode, int startfolderIndex, String searchKey, QtsHttpCancelController controller) throws Exception {
        try {
            int videoSource;
            switch (collectMode) {
                case 0:
                    videoSource = 0;
                    break;
                case 1:
                    videoSource = 1;
                    break;
                case 2:
                    videoSource = 2;
                    break;
                default:
                    throw new QtsHttpParameterInvalidException();
            }
            return getGeneralMediaCount(videoSource, 2, true, true, "", "", "", "", "", 1, 0, startfolderIndex, searchKey, 1, 1, controller);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public VSMediaInfo getAdvancedSearchMediaListByGridListView(int sortby, int ascOrDesc, int startIndex, int count, VSAdvancedSearchEntry searchentry, QtsHttpCancelController controller) throws Exception{

        // The login check runs before any URL is built, so a logged-out session fails without a
        // network request.
        if(!isLogin())throw new QtsHttpNotAuthorizedException();

        ByteArrayInputStream xmlData;
        XMLReader xmlReader;
        SAXParserFactory saxParserFactory;
        SAXParser saxParser;
        try {
            VSMediaInfo vsMediaInfo = new VSMediaInfo();
            String portStr;
            // Scheme and port are chosen from the same flag, so https is always paired with the
            // SSL port and http with the plain port.
            if (mSession.isSecureConnection()) {
                portStr = "https://";
            } else {
                portStr = "http://";
            }
            int port;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            String destUrl;
            String getMediaListDestUrl = String.format("%s%s:%s", portStr, mSession.getHostName(), port);
            destUrl =  getMediaListDestUrl + "/video/api/list.php?";
            destUrl = destUrl + "sid=" + mSession.getSID();

            destUrl+= "&t=videos";
            // The string getters of the search entry must not return null, since isEmpty() is
            // called on them. An empty string leaves that filter out of the URL.
            if(!searchentry.getTitle().isEmpty())
                destUrl+= "&mt=" + URLEncoder.encode(searchentry.getTitle(), "UTF-8");
            if(!searchentry.getDescription().isEmpty())
                destUrl+= "&md=" + URLEncoder.encode(searchentry.getDescription(), "UTF-8");
            // Source -1 does not drop the parameter as the other -1 fields do. It sends h=3
            // instead.
            if(searchentry.getSource()!=-1)
                destUrl+= "&h=" + searchentry.getSource();
            else
                destUrl+= "&h=3";
            // For the integer filters, -1 means the filter is not sent; any other value goes into
            // the URL unchanged.
            if(searchentry.getClassification()!=-1)
                destUrl+= "&vt=" + searchentry.getClassification();
            if(!searchentry.getDateTaken().isEmpty())
                destUrl+= "&r=" + URLEncoder.encode(searchentry.getDateTaken(), "UTF-8");
            if(!searchentry.getResolution().isEmpty())
                destUrl+= "&fh=" + URLEncoder.encode(searchentry.getResolution(), "UTF-8");
            if(!searchentry.getDuration().isEmpty())
                destUrl+= "&dur=" + URLEncoder.encode(searchentry.getDuration(), "UTF-8");
            if(!searchentry.getFileSize().isEmpty())
                destUrl+= "&fs=" + URLEncoder.encode(searchentry.getFileSize(), "UTF-8");
            if(searchentry.getColorLabel()!=-1)
                destUrl+= "&l=" + searchentry.getColorLabel();
            if(searchentry.getRating()!=-1)
                destUrl+= "&m=" + searchentry.getRating();
            if(searchentry.getWatched()!=-1)
                destUrl+= "&w=" + searchentry.getWatched();

            // Tag types other than 0, 1 and 2 add no tag parameter. For 0 and 1 the k value is
            // URL-encoded, so "//tagged" goes out as "%2F%2Ftagged".
            switch(searchentry.getTagType())
            {
                case 0:
                    destUrl+= "&k=" + URLEncoder.encode("//tagged", "UTF-8");
                    break;
                case 1:
                    destUrl+= "&k=" + URLEncoder.encode("//untagged", "UTF-8");
                    break;
                case 2:
                    // If the match type is neither 0 nor 1, this break leaves the whole switch.
                    // Neither km nor k is then sent, even when tags were entered.
                    if(searchentry.getTagMatchType() == 0)
                        destUrl+= "&km=OR";
                    else if (searchentry.getTagMatchType() == 1)
                        destUrl+= "&km=AND";
                    else
                        break;

                    if(!searchentry.getTags().isEmpty())
                        destUrl+= "&k=" + URLEncoder.encode(searchentry.getTags(), "UTF-8");

                    break;
            }

            // A sortby value outside 0 to 17 sends no s parameter, leaving the order to the
            // server.
            switch(sortby){
                case 0:
                    destUrl+= "&s=time";
                    break;

                case 1:
                    destUrl+= "&s=name";
                    break;

                case 2:
                    destUrl+= "&s=dbtime";
                    break;

                case 3:
                    destUrl+= "&s=create";
                    break;

                case 4:
                    destUrl+= "&s=modify";
                    break;

                case 5:
                    destUrl+= "&s=color";
                    break;

                case 6:
                    destUrl+= "&s=rating";
                    break;

                case 7:
                    destUrl+= "&s=timeline";
                    break;

                case 8:
                    destUrl+= "&s=filesize";
                    break;

                case 9:
                    destUrl+= "&s=mime";
                    break;

                case 10:
                    destUrl+= "&s=custom";
                    break;

                case 11:
                    destUrl+= "&s=duration";
                    break;

                case 12:
                    destUrl+= "&s=dimensions";
                    break;

                case 13:
                    destUrl+= "&s=tv_episodeOrder";
                    break;

                case 14:
                    destUrl+= "&s=watch";
                    break;

                case 15:
                    destUrl+= "&s=air_date";
                    break;

                case 16:
                    destUrl+= "&s=classification";
                    break;

                case 17:
                    destUrl+= "&s=path";
                    break;
            }

            if(sortby!=13)// no sort direction is sent when sorting by episode order
            {
                // Values other than 0 and 1 send no direction at all.
                switch (ascOrDesc) {
                    case 0:
                        destUrl += "&sd=ASC";
                        break;

                    case 1:
                        destUrl += "&sd=DESC";
                        break;

                }
            }
            // startIndex and count are passed through unchanged as p and c, with no range check
            // here.
            destUrl += "&p=" + startIndex;
            destUrl += "&c=" + count;

            // When set, every list request made through this method adds show_all=1.
            if(isGetListWithoutThumbIndex)
                destUrl += "&show_all=1";

            // Only the first sid value is masked before logging. The request itself still carries
            // the real session id.
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getAdvancedSearchMediaListByGridListView destUrl:"+destUrl.replaceFirst("sid=[^&]*", "sid=***"));
            QtsHttpResponse respData = QtsHttpConnection.setRequest(mSession, destUrl, controller);
            String xmlString;
            // Only 84, 96, 101 and 102 are turned into exceptions. Every other response code,
            // including HTTP-level failures, falls through and is parsed as XML.
            switch (respData.getResponseCode()) {
                case 84:
                case 96:
                    // session lost
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    // certificate is not proper
                    throw new QtsHttpSSLCertificateException();
                default:
                    xmlString = respData.getContent();
                    DebugLog.log("[QNAP-QDK]------[QNAP-Video] getAdvancedSearchMediaListByGridListView xmlstring:" + xmlString);

                    // getBytes() uses the platform default charset, so the parser sees the content
                    // re-encoded in that charset.
                    xmlData = new ByteArrayInputStream(xmlString.getBytes());
                    saxParserFactory = SAXParserFactory.newInstance();
                    saxParser = saxParserFactory.newSAXParser();
                    xmlReader = saxParser.getXMLReader();
                    // If no reader is available, parsing is skipped and an empty VSMediaInfo is
                    // returned without error.
                    if (xmlReader != null) {
                        // do not resolve external entities where the parser supports turning them off
                        try {
                            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (SAXException ignored) {
                        }
                        VSXmlMediaListParser xmlHandler = new VSXmlMediaListParser();
                        xmlReader.setContentHandler(xmlHandler);
                        InputSource is = new InputSource();
                        is.setByteStream(xmlData);
                        xmlReader.parse(is);

                        VSXmlMediaListResult data = xmlHandler.getXMLData();
                        // Only status "0" fills the result. Any other status returns a VSMediaInfo
                        // with no count and no list, and no exception is thrown.
                        if (data.getStatus().equals("0")) {
                            int arraysize = data.getItemCount();
                            VSMediaCount vsMediaCount = new VSMediaCount();
                            // Counts come from the first element only. A missing or empty value
                            // becomes 0, but a non-numeric value throws NumberFormatException out
                            // of this method.
                            vsMediaCount.setFolderCount(data.getFolderCount().size()>0 &&!data.getFolderCount().get(0).equals("") ? Integer.parseInt(data.getFolderCount().get(0)) : 0);
                            vsMediaCount.setVideoCount(data.getVideoCount().size()>0 && !data.getVideoCount().get(0).equals("") ? Integer.parseInt(data.getVideoCount().get(0)) : 0);
                            vsMediaInfo.setMediaCount(vsMediaCount);
                            // Each per-item list is indexed by i up to getItemCount(), so any list
                            // that is not empty must hold at least that many entries or get(i)
                            // throws IndexOutOfBoundsException. An empty list means the field is
                            // absent and falls back to its default.
                            if (arraysize > 0) {
                                ArrayList<VSMediaEntry> vsMediaEntrys = new ArrayList<VSMediaEntry>();
                                for (int i = 0; i < arraysize; i++) {
                                    VSMediaEntry vsMediaEntry = new VSMediaEntry();
                                    vsMediaEntry.setAddToDbTime(data.getAddToDbTime().size()>0 ?data.getAddToDbTime().get(i) :"");
                                    vsMediaEntry.setColorLevel(data.getColorLevel().size()>0 && !data.getColorLevel().get(i).equals("") ?Integer.parseInt(data.getColorLevel().get(i)) :0);
                                    vsMediaEntry.setComment(data.getComment().size()>0 ?data.getComment().get(i) :"");
                                    vsMediaEntry.setDateCreated(data.getDateCreated().size()>0 ?data.getDateCreated().get(i) :"");
                                    vsMediaEntry.setDateModified(data.getDateModified().size()>0 ?data.getDateModified().get(i) :"");
                                    vsMediaEntry.setDateTime(data.getDateTime().size()>0 ?data.getDateTime().get(i) :"");
                                    vsMediaEntry.setDuration(data.getDuration().size()>0 ?data.getDuration().get(i) :"");
                                    vsMediaEntry.setFilename(data.getFileName().size()>0 ?data.getFileName().get(i) :"");
                                    vsMediaEntry.setFileSize(data.getFileSize().size()>0 && !data.getFileSize().get(i).equals("") ?Long.parseLong(data.getFileSize().get(i)) :0);
                                    vsMediaEntry.setHeight(data.getHeight().size()>0 && !data.getHeight().get(i).equals("") ?Integer.parseInt(data.getHeight().get(i)) :0);
                                    vsMediaEntry.setMediaId(data.getId().size()>0 ?data.getId().get(i) :"");
                                    vsMediaEntry.setImportYearMonthDay(data.getImportYearMonthDay().size()>0 ?data.getImportYearMonthDay().get(i) :"");
                                    vsMediaEntry.setKeywords(data.getKeywords().size()>0 ?data.getKeywords().get(i) :"");
                                    // Only "folder" (1) and "video" (2) are mapped. Any other
                                    // value leaves the entry's media type at its default.
                                    if(data.getMediaType().size()>0 && data.getMediaType().get(i).equals("folder"))
                                        vsMediaEntry.setMediaType(1);
                                    else if(data.getMediaType().size()>0 && data.getMediaType().get(i).equals("video"))
                                        vsMediaEntry.setMediaType(2);

                                    vsMediaEntry.setMime(data.getMime().size()>0 ?data.getMime().get(i) :"");
                                    vsMediaEntry.setOrientation(data.getOrientation().size()>0 ?data.getOrientation().get(i) :"");
                                    vsMediaEntry.setMask(data.getMask().size()>0 && !data.getMask().get(i).equals("") ? Integer.parseInt(data.getMask().get(i)) : 0);
                                    // Path is prefix plus file name, e.g. "/Multimedia/" + "a.mp4"
                                    // gives "/Multimedia/a.mp4". Both lists must be non-empty;
                                    // otherwise the path is "".
                                    vsMediaEntry.setPath(data.getPrefix().size()>0 && data.getFileName().size()>0  ?data.getPrefix().get(i) + data.getFileName().get(i) :"");
                                    vsMediaEntry.setPictureTitle(data.getPictureTitle().size()>0 ?data.getPictureTitle().get(i) :"");
                                    vsMediaEntry.setPrefix(data.getPrefix().size()>0 ?data.getPrefix().get(i) :"");
                                    vsMediaEntry.setRating(data.getRating().size()>0 && !data.getRating().get(i).equals("") ?Integer.parseInt(data.getRating().get(i)) :0);
                                    vsMediaEntry.setUid(data.getUid().size()>0 ?data.getUid().get(i) :"");
                                    vsMediaEntry.setWidth(data.getWidth().size()>0 && !data.getWidth().get(i).equals("") ?Integer.parseInt(data.getWidth().get(i)) :0);
                                    vsMediaEntry.setYearMonth(data.getYearMonth().size()>0 ?data.getYearMonth().get(i) :"");
                                    vsMediaEntry.setYearMonthDay(data.getYearMonthDay().size()>0 ?data.getYearMonthDay().get(i) :"");
                                    // A missing list counts as available. Only the exact string
                                    // "0" turns the flag off, so an empty string or "1" both give
                                    // true.
                                    vsMediaEntry.setHasV240p(data.getV240P().size()<=0 || !data.getV240P().get(i).equals("0"));
                                    vsMediaEntry.setHasV360p(data.getV360P().size()<=0 || !data.getV360P().get(i).equals("0"));
                                    vsMediaEntry.setHasV480p(data.getV480P().size()<=0 || !data.getV480P().get(i).equals("0"));
                                    vsMediaEntry.setHasV720p(data.getV720P().size()<=0 || !data.getV720P().get(i).equals("0"));
                                    vsMediaEntry.setHasV1080p(data.getV1080P().size()<=0 || !data.getV1080P().get(i).equals("0"));
                                    vsMediaEntry.setHasVoriginalRTT(data.getVoriginalRTT().size()<=0 || !data.getVoriginalRTT().get(i).equals("0"));
                                    vsMediaEntry.setRealPath(data.getRealPath().size()>0 ?data.getRealPath().get(i) :"");
                                    vsMediaEntry.setPosterPath(data.getPosterPath().size()>0 ?data.getPosterPath().get(i) :"");
                                    vsMediaEntry.setVideoCodec(data.getVideoCodec().size()>0 ?data.getVideoCodec().get(i) :"");
                                    vsMediaEntry.setAudioCodec(data.getAudioCodec().size()>0 ?data.getAudioCodec().get(i) :"");
                                    vsMediaEntry.setEpisodeOrder(data.getEpisodeOrder().size()>0? data.getEpisodeOrder().get(i).equals("") ?0 :Integer.parseInt(data.getEpisodeOrder().get(i)):0);
                                    // An empty or missing season gives -1, unlike episode order
                                    // above, which falls back to 0. Callers can therefore tell "no
                                    // season" apart from season 0.
                                    vsMediaEntry.setExtSeason(data.getExtSeason().size()>0? data.getExtSeason().get(i).equals("")?-1:Integer.parseInt(data.getExtSeason().get(i)):-1);
                                    // Same rule as the resolution flags: a missing list or any
                                    // value other than "0" gives true.
                                    vsMediaEntry.setProjectionType(data.getProjectionType().size() <= 0 || !data.getProjectionType().get(i).equals("0"));
                                    vsMediaEntrys.add(vsMediaEntry);
                                }
                                // With zero items the list is never set, so callers see whatever
                                // VSMediaEntry list VSMediaInfo starts with.
                                vsMediaInfo.setList(vsMediaEntrys);
                            }
                        }

                    }

                    break;
            }

            return vsMediaInfo;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Unlike the methods above, collectMode is passed through without being checked against 0 to
     * 2.
     */
    @Override
    public ArrayList<VSCollectionEntry> getCollectionList(int collectMode, int startIndex, int pageCount, int rowCount, int selPageCollectionId, QtsHttpCancelController controller) throws Exception {
        try {
            ArrayList<VSCollectionEntry> vsCollectionEntrys = getGeneralCollectionList(collectMode, true,false, startIndex, pageCount, 0, "", rowCount, selPageCollectionId, controller);
            return vsCollectionEntrys;
        } catch (Exception ex) {
            throw ex;
        }
    }
}
