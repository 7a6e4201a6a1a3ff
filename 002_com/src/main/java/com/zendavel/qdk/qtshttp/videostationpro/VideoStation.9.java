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
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Every request method first requires a logged-in session. Each one builds the base URL from the
 * session's scheme, host and port, and maps response codes 84 and 96 to QtsHttpException, 101 to
 * QtsHttpServerNotExistException and 102 to QtsHttpSSLCertificateException.
 */
public class VideoStation implements VideoStationInterface, ExtraStationInterface, Parcelable {
    private QtsHttpSession mSession = new QtsHttpSession();

    @Override
    public VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry vsMediaEntry, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String portalURL;

            // The scheme and the port are both chosen by isSecureConnection(), so https is always
            // paired with the SSL port and http with the plain port.
            if (mSession.isSecureConnection()) {
                portalURL = "https://";
            } else {
                portalURL = "http://";
            }
            int port = 0;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            portalURL += String.format("%s:%s", mSession.getHostName(), port);

            QtsHttpResponse qtsHttpResponse;
            String destUrl;
             int intStatus = -1;

                // v carries the media id of the given entry, so vsMediaEntry must not be null.
                String parameters = String.format("a=get_imdb_info&sid=%s&v=%s", mSession.getSID(), vsMediaEntry.getMediaId());

                destUrl = String.format("%s/video/api/utility.php?", portalURL) + parameters;
                // The session id is masked in the log
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getMovieImdbInfo destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
                qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
                // Only these transport codes are turned into exceptions. Any other code falls
                // through, and its content is parsed as a normal reply.
                switch (qtsHttpResponse.getResponseCode()) {
                    case 84:
                    case 96:
                        throw new QtsHttpException();
                    case 101:
                        throw new QtsHttpServerNotExistException();
                    case 102:
                        throw new QtsHttpSSLCertificateException();
                }
                String xmlstring = qtsHttpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getMovieImdbInfo xmlstring:" + xmlstring);
                QCL_CommonFunctions commonUtils = new QCL_CommonFunctions(xmlstring);

                // Get Status
                intStatus = Integer.parseInt(commonUtils.getTagValue("status"));

                VSMovieImdbInfo vsMovieImdbInfo = new VSMovieImdbInfo();

                // Only status 0 counts as success. Every other status is reported as
                // QtsHttpParameterInvalidException.
                if (intStatus == 0) {
                    vsMovieImdbInfo.setMediaId(commonUtils.getTagValue("id"));
                    vsMovieImdbInfo.setPrefix(commonUtils.getTagValue("prefix"));
                    vsMovieImdbInfo.setFilename(commonUtils.getTagValue("cFilename"));
                    vsMovieImdbInfo.setTitle(commonUtils.getTagValue("Title"));
                    vsMovieImdbInfo.setRating(commonUtils.getTagValue("Rating"));
                    // An empty Year tag gives 0. Any other non-numeric text throws
                    // NumberFormatException.
                    vsMovieImdbInfo.setYear(!commonUtils.getTagValue("Year").equals("") ? Integer.parseInt(commonUtils.getTagValue("Year")) : 0);
                    // The IMDb id is read from the "IDBId" tag as the server names it.
                    vsMovieImdbInfo.setImdbId(commonUtils.getTagValue("IDBId"));
                    // The Director tag is stored as the creators field.
                    vsMovieImdbInfo.setCreators(commonUtils.getTagValue("Director"));
                    vsMovieImdbInfo.setGenre(commonUtils.getTagValue("Genre"));
                    vsMovieImdbInfo.setActors(commonUtils.getTagValue("Actor"));
                    vsMovieImdbInfo.setOutline(commonUtils.getTagValue("Outline"));
                } else {
                    throw new QtsHttpParameterInvalidException();
                }
                return vsMovieImdbInfo;
        } catch (Exception e) {
            // The exception is rethrown unchanged, so callers see the original type, whether that
            // is a transport, parse or status failure.
            throw e;
        }
    }

    @Override
    public VSFilterInfo getFilterInfo(int mediaType, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String portalURL;

            if (mSession.isSecureConnection()) {
                portalURL = "https://";
            } else {
                portalURL = "http://";
            }
            int port = 0;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            portalURL += String.format("%s:%s", mSession.getHostName(), port);

            QtsHttpResponse qtsHttpResponse;
            String destUrl;

            String parameters;
            // Only 0 (movies) and 1 (TV) are accepted. Any other value fails before a request is
            // sent.
            if (mediaType == 0) {
                parameters = String.format("t=%s&sid=%s", "movie-v", mSession.getSID());
            } else if (mediaType == 1) {
                parameters = String.format("t=%s&sid=%s", "TV-v", mSession.getSID());
            } else {
                throw new QtsHttpParameterInvalidException();
            }

            destUrl = String.format("%s/video/api/list.php?", portalURL) + parameters;
            // The session id is masked in the log
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getFilterInfo destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
            qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

            switch (qtsHttpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = qtsHttpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getFilterInfo xmlstring:" + xmlstring);

            VSFilterInfo vsFilterInfo = new VSFilterInfo();

            // The response text is turned into bytes with the platform default charset before the
            // parser reads it.
            ByteArrayInputStream inStream = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // This turns off resolution of external general and parameter entities. A factory that
            // rejects either feature keeps its defaults, and parsing still goes ahead.
            try {
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // The parser does not support these features
            }
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // If no XMLReader is available, nothing is parsed and the empty result object is
            // returned without an error.
            if (xr != null) {
                VSXmlFilterParser xmlParser = new VSXmlFilterParser();
                xr.setContentHandler(xmlParser);
                InputSource inSource = new InputSource();
                inSource.setByteStream(inStream);
                xr.parse(inSource);

                VSXmlFilterResult xmlResult = xmlParser.getXMLData();

                //parse xml to list and pass to result object
                if (xmlResult.getStatus().equals("0")) {
                    //1.Genre List
                    VSFilterEntry genreEntry;
                    // Each genre id is paired with the name at the same index, so the name list
                    // must be at least as long as the id list, or get(i) throws
                    // IndexOutOfBoundsException. The same pairing holds for the year, actor and
                    // director loops below.
                    for (int i = 0; i < xmlResult.getGenreIdList().size(); i++) {
                        genreEntry = new VSFilterEntry();
                        genreEntry.setId(xmlResult.getGenreIdList().get(i));
                        genreEntry.setName(xmlResult.getGenreNameList().get(i));
                        vsFilterInfo.setGenreList(genreEntry);
                    }

                    //2.Year List
                    VSFilterEntry yearEntry;
                    for (int i = 0; i < xmlResult.getYearIdList().size(); i++) {
                        yearEntry = new VSFilterEntry();
                        yearEntry.setId(xmlResult.getYearIdList().get(i));
                        yearEntry.setName(xmlResult.getYearNameList().get(i));
                        vsFilterInfo.setYearList(yearEntry);
                    }

                    //3.Actor List
                    VSFilterEntry actorEntry;
                    for (int i = 0; i < xmlResult.getActorIdList().size(); i++) {
                        actorEntry = new VSFilterEntry();
                        actorEntry.setId(xmlResult.getActorIdList().get(i));
                        actorEntry.setName(xmlResult.getActorNameList().get(i));
                        vsFilterInfo.setActorList(actorEntry);
                    }

                    //4.Director List
                    VSFilterEntry directorEntry;
                    for (int i = 0; i < xmlResult.getDirectorIdList().size(); i++) {
                        directorEntry = new VSFilterEntry();
                        directorEntry.setId(xmlResult.getDirectorIdList().get(i));
                        directorEntry.setName(xmlResult.getDirectorNameList().get(i));
                        vsFilterInfo.setDirectorList(directorEntry);
                    }
                }
            }
            return vsFilterInfo;
        } catch (Exception e) {
            throw e;
        }

    }

    @Override
    public VSNasInfo getDomainIPList(QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String portalURL;

            if (mSession.isSecureConnection()) {
                portalURL = "https://";
            } else {
                portalURL = "http://";
            }
            int port = 0;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            portalURL += String.format("%s:%s", mSession.getHostName(), port);

            QtsHttpResponse qtsHttpResponse;
            String destUrl;
             int intStatus = -1;

                // http://HOST:PORT/video/api/utility.php?a=getAccessList&sid=SID&from=gphone
                String parameters = String.format("a=getAccessList&sid=%s&from=gphone", mSession.getSID());

                destUrl = String.format("%s/video/api/utility.php?", portalURL) + parameters;
                // The session id is masked in the log
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDomainIPList destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
                qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

                switch (qtsHttpResponse.getResponseCode()) {
                    case 84:
                    case 96:
                        throw new QtsHttpException();
                    case 101:
                        throw new QtsHttpServerNotExistException();
                    case 102:
                        throw new QtsHttpSSLCertificateException();
                }

                String xmlstring = qtsHttpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDomainIPList xmlstring:" + xmlstring);
                QCL_CommonFunctions commonUtils = new QCL_CommonFunctions(xmlstring);

                // Get Status
                intStatus = Integer.parseInt(commonUtils.getTagValue("status"));

                VSNasInfo vsNasInfo = new VSNasInfo();

                // Any status other than 0 throws QtsHttpParameterInvalidException below, and no
                // partial NAS info is returned.
                if (intStatus == 0) {
                    vsNasInfo.setNasExternalIP(commonUtils.getTagValue("EXTIP"));
                    vsNasInfo.setNasLocalIP(commonUtils.getTagValue("LANIP"));
                    vsNasInfo.setMyCloudNasName(commonUtils.getTagValue("MyCloudNAS"));
                    vsNasInfo.setSmartShareLink(commonUtils.getTagValue("CloudLink"));

                    String lanIPList = commonUtils.getTagValue("LANIP_LIST");
                    if (!lanIPList.isEmpty()) {
                        //Contains "," => NAS has more than one IP
                        ArrayList<String> ipList = new ArrayList<>();
                        // String.split drops trailing empty strings. For example, "a,b," gives [a,
                        // b], while "a,,b" keeps an empty middle entry. When LANIP_LIST is empty,
                        // the local IP list is never set.
                        String[] ips = lanIPList.split(",");
                        for (String ip : ips) {
                            ipList.add(ip);
                        }
                        vsNasInfo.setNasLocalIPList(ipList);
                    }

                    // DDNS_LIST takes priority. The single DDNS tag is read only when the list is
                    // empty, and an empty DDNS adds nothing.
                    String ddnsList = commonUtils.getTagValue("DDNS_LIST");
                    if (!ddnsList.isEmpty()) {
                        //Contains "," => NAS has more than one domain name
                        String[] ddns = ddnsList.split(",");
                        for (String domain : ddns) {
                            vsNasInfo.addDdnsToList(domain);
                        }
                    } else {
                        String ddns = commonUtils.getTagValue("DDNS");
                        if (ddns != null && !ddns.isEmpty()) {
                            vsNasInfo.addDdnsToList(ddns);
                        }
                    }

                    // An empty port tag maps to 0. A non-empty, non-numeric value throws
                    // NumberFormatException, which reaches the caller.
                    vsNasInfo.setExternalHttpPort(!commonUtils.getTagValue("EXTPORT").equals("") ? Integer.parseInt(commonUtils.getTagValue("EXTPORT")) : 0);
                    vsNasInfo.setExternalHttpsPort(!commonUtils.getTagValue("EXTPORT_SSL").equals("") ? Integer.parseInt(commonUtils.getTagValue("EXTPORT_SSL")) : 0);
                    vsNasInfo.setInternalHttpPort(!commonUtils.getTagValue("INNERPORT").equals("") ? Integer.parseInt(commonUtils.getTagValue("INNERPORT")) : 0);
                    vsNasInfo.setInternalHttpsPort(!commonUtils.getTagValue("INNERPORT_SSL").equals("") ? Integer.parseInt(commonUtils.getTagValue("INNERPORT_SSL")) : 0);
                } else {
                    throw new QtsHttpParameterInvalidException();
                }
                return vsNasInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public ArrayList<VSDMCEntry> getDMCRemoteDeviceList(QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String portalURL;

            if (mSession.isSecureConnection()) {
                portalURL = "https://";
            } else {
                portalURL = "http://";
            }
            int port = 0;
            if (mSession.isSecureConnection()) {
                port = mSession.getSSLPortNum();
            } else {
                port = mSession.getPortNum();
            }
            portalURL += String.format("%s:%s", mSession.getHostName(), port);

            // http://HOST:PORT/video/api/dmc.php?sid=SID&a=listRenderers
            QtsHttpResponse qtsHttpResponse;
            String destUrl;

            // The sid parameter comes first and the action is appended after it. The log masking
            // below relies on the "sid=" prefix being in the URL.
            destUrl = String.format("%s/video/api/dmc.php?", portalURL) + "sid=" + mSession.getSID();
            destUrl += "&a=listRenderers";
            // The session id is masked in the log
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDMCRemoteDeviceList destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
            qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

            switch (qtsHttpResponse.getResponseCode()) {
                case 84:
                case 96:
                    throw new QtsHttpException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 102:
                    throw new QtsHttpSSLCertificateException();
            }
            String xmlstring = qtsHttpResponse.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDMCRemoteDeviceList xmlstring:" + xmlstring);

            ArrayList<VSDMCEntry> vsdmcEntryList = new ArrayList<>();

            ByteArrayInputStream inStream = new ByteArrayInputStream(xmlstring.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // This turns off resolution of external general and parameter entities. A factory that
            // rejects either feature keeps its defaults, and parsing still goes ahead.
            try {
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // The parser does not support these features
            }
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // If no XMLReader is available, the empty list is returned without an error.
            if (xr != null) {
                VSXmlDmcRenderListParser xmlParser = new VSXmlDmcRenderListParser();
                xr.setContentHandler(xmlParser);
                InputSource inSource = new InputSource();
                inSource.setByteStream(inStream);
                xr.parse(inSource);

                VSXmlDmcRenderListResult xmlResult = xmlParser.getDeviceList();

                //parse xml to list and pass to result object
                if (xmlResult.getStatus().equals("0")) {
                    // The loop is bounded by the server's device count tag, not by the size of the
                    // parsed list. getDeviceList() must therefore hold at least this many entries.
                    // An empty count tag gives 0 devices, and a non-numeric one throws
                    // NumberFormatException.
                    int deviceCount = !xmlResult.getDeviceCount().equals("") ? Integer.parseInt(xmlResult.getDeviceCount()) : 0;

                    // These variables are reused across iterations. The player status variable is
                    // reassigned only for active devices.
                    VSDMCEntry vsDmcEntry = null;
                    VSDMCPlayerStatusEntry vsDMCPlayerStatusEntry = null;
                    for (int i = 0; i < deviceCount; i++) {
                        // Fresh entry objects are created on each pass, so list elements never
                        // share state even though the variables are declared outside the loop.
                        vsDmcEntry = new VSDMCEntry();
                        vsDmcEntry.setDeviceID(xmlResult.getDeviceList().get(i).getDeviceID());
                        vsDmcEntry.setDeviceName(xmlResult.getDeviceList().get(i).getDeviceName());
                        vsDmcEntry.setDeviceType(xmlResult.getDeviceList().get(i).getDeviceType());
                        vsDmcEntry.setIp(xmlResult.getDeviceList().get(i).getIp());
                        vsDmcEntry.setMac(xmlResult.getDeviceList().get(i).getMac());
                        vsDmcEntry.setMaxVolume(xmlResult.getDeviceList().get(i).getMaxVolume());
                        vsDmcEntry.setModel(xmlResult.getDeviceList().get(i).getModel());
                        vsDmcEntry.setAuthMethod(xmlResult.getDeviceList().get(i).getAuthMethod());

                        // Type is a comma-separated list. For example, "video,audio" sets the
                        // video and music flags. "audio" maps to the music flag, and unknown
                        // tokens are ignored. Flags are only ever set to true here.
                        String type = xmlResult.getDeviceList().get(i).getType();
                        if(!type.isEmpty()){
                            String typeArray[] = type.split(",");
                            for(String data : typeArray){
                                if(data.equals("video")){
                                    vsDmcEntry.setIsVideoSupported(true);
                                }else if(data.equals("photo")){
                                    vsDmcEntry.setIsPhotoSupported(true);
                                }else if(data.equals("audio")){
                                    vsDmcEntry.setIsMusicSupported(true);
                                }
                            }
                        }
                        // The comparison is case-sensitive, so only the exact string "true" marks
                        // a device active. Any other value, including "TRUE", gives false.
                        if (xmlResult.getDeviceList().get(i).getActive().equals("true")) {
                            vsDmcEntry.setIsActive(true);
                        } else {
                            vsDmcEntry.setIsActive(false);
                        }

                        // Installed follows the same rule: only the exact string "true" gives
                        // true.
                        if (xmlResult.getDeviceList().get(i).getInstalled().equals("true")) {
                            vsDmcEntry.setInstalled(true);
                        } else {
                            vsDmcEntry.setInstalled(false);
                        }

                        // A player status is built only for devices whose active flag is exactly
                        // "true". Inactive entries leave the list without one, so callers must
                        // expect it to be absent.
                        if (xmlResult.getDeviceList().get(i).getActive().equals("true")) {
                            vsDMCPlayerStatusEntry = new VSDMCPlayerStatusEntry();
                            vsDMCPlayerStatusEntry.setDeviceName(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getDeviceName());
                            vsDMCPlayerStatusEntry.setPlayerType(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayerType());
                            String playerState = xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayerState();
                            // Player state: 0 = play, 1 = stop, 2 = pause
                            if (playerState.toLowerCase().equals("play")) {
                                vsDMCPlayerStatusEntry.setPlayerState(0);
                            } else if (playerState.toLowerCase().equals("stop")) {
                                vsDMCPlayerStatusEntry.setPlayerState(1);
                            } else if (playerState.toLowerCase().equals("pause")) {
                                vsDMCPlayerStatusEntry.setPlayerState(2);
                            }
                            String playMode = xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayMode();
                            // Play mode: 0 = normal, 1 = repeat
                            if (playMode.toLowerCase().equals("normal")) {
                                vsDMCPlayerStatusEntry.setPlayMode(0);
                            } else if (playMode.toLowerCase().equals("repeat")) {
                                vsDMCPlayerStatusEntry.setPlayMode(1);
                            }
                            vsDMCPlayerStatusEntry.setPlaylistTitle(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlaylistTitle());
                            vsDMCPlayerStatusEntry.setAppType(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getAppType());
                            vsDMCPlayerStatusEntry.setTrackType(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTrackType());
                            vsDMCPlayerStatusEntry.setTrackContent(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTrackContent());
                            vsDMCPlayerStatusEntry.setTrackContentType(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTrackContentType());
                            vsDMCPlayerStatusEntry.setCurrTrack(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getCurrTrack());
                            vsDMCPlayerStatusEntry.setTotalTracks(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTotalTracks());
                            vsDMCPlayerStatusEntry.setCurrentTime(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getCurrTime());
                            vsDMCPlayerStatusEntry.setTotalTime(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getTotalTime());
                            vsDMCPlayerStatusEntry.setPlaylistOwner(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayListOwner());
                            vsDMCPlayerStatusEntry.setPlaylistTag(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getPlayListTag());
                            vsDMCPlayerStatusEntry.setVolume(xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getVolume());
                            String mute = xmlResult.getDeviceList().get(i).getDmcPlayerStatus().getMute();
                            // Only "on" and "off" are recognised, case-insensitively. Any other
                            // value leaves the mute flag unset.
                            if (mute.toLowerCase().equals("on")) {
                                vsDMCPlayerStatusEntry.setIsMute(true);
                            } else if (mute.toLowerCase().equals("off")) {
                                vsDMCPlayerStatusEntry.setIsMute(false);
                            }
                            vsDmcEntry.setPlayerStatusEntry(vsDMCPlayerStatusEntry);
                        }
                        vsdmcEntryList.add(vsDmcEntry);
                    }
                } else {
                    // A non-zero status is reported as QtsHttpParameterInvalidException rather
                    // than as an empty list.
                    throw new QtsHttpParameterInvalidException();
                }
            }
            return vsdmcEntryList;
        } catch (Exception e) {
            throw e;
        }
    }
}
