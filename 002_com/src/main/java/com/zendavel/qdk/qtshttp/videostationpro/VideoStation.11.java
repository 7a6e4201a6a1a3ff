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
import com.zendavel.qdk.qtshttp.exception.QtsHttpRenderNotFoundException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

/**
 * Class for Video Station QNAP apps.
 */
public class VideoStation implements VideoStationInterface, ExtraStationInterface, Parcelable {
    /**
     * QtsHttpSession instance.
     */
    private QtsHttpSession mSession = new QtsHttpSession();

    /**
     * Get DMC media player status
     *
     * @param dmc
     * @param cancelController
     * @return
     * @throws Exception
     */
    @Override
    public VSDMCPlayerStatusEntry getPlayerStatusOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        try {
            VSDMCPlayerStatusEntry dmcPlayerStatus = new VSDMCPlayerStatusEntry();
            // Only the XML body is handled here; the request itself is made by
            // getPlayerStatusOnDMCPlayerResponse.
            String xmlString = getPlayerStatusOnDMCPlayerResponse(dmc, cancelController);
            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            // A status of -4 raises QtsHttpRenderNotFoundException and 0 is success. Any other
            // value raises QtsHttpParameterInvalidException. If the status tag is missing or not a
            // number, parseInt throws NumberFormatException before any of these checks run.
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status == -4) {
                throw new QtsHttpRenderNotFoundException();
            } else if (status == 0) {
                dmcPlayerStatus.setDeviceName(xmlParser.getTagValue("deviceName"));
                dmcPlayerStatus.setPlayerType(xmlParser.getTagValue("playerType"));
                String playerStatus = xmlParser.getTagValue("playerState");
                // The player state is matched case-insensitively: "play" gives 0, "stop" gives 1
                // and "pause" gives 2. Any other text leaves the state at whatever a new
                // VSDMCPlayerStatusEntry starts with.
                if (playerStatus.toLowerCase().equals("play")) {
                    dmcPlayerStatus.setPlayerState(0);
                } else if (playerStatus.toLowerCase().equals("stop")) {
                    dmcPlayerStatus.setPlayerState(1);
                } else if (playerStatus.toLowerCase().equals("pause")) {
                    dmcPlayerStatus.setPlayerState(2);
                }
                String playerMode = xmlParser.getTagValue("playMode");
                // "normal" maps to 0 and "repeat" to 1, the same numbers setPlayModeOnDMCPlayer
                // takes. Any other text leaves the play mode at the entry's default.
                if (playerMode.toLowerCase().equals("normal")) {
                    dmcPlayerStatus.setPlayMode(0);
                } else if (playerMode.toLowerCase().equals("repeat")) {
                    dmcPlayerStatus.setPlayMode(1);
                }
                dmcPlayerStatus.setPlaylistTitle(xmlParser.getTagValue("playlistTitle"));
                dmcPlayerStatus.setAppType(xmlParser.getTagValue("appType"));
                dmcPlayerStatus.setTrackType(xmlParser.getTagValue("trackType"));
                dmcPlayerStatus.setTrackContent(xmlParser.getTagValue("trackContent"));
                dmcPlayerStatus.setTrackContentType(xmlParser.getTagValue("trackContentType"));
                dmcPlayerStatus.setCurrTrack(xmlParser.getTagValue("currTrack"));
                dmcPlayerStatus.setTotalTracks(xmlParser.getTagValue("totalTracks"));
                dmcPlayerStatus.setCurrentTime(xmlParser.getTagValue("currTime"));
                dmcPlayerStatus.setTotalTime(xmlParser.getTagValue("totalTime"));
                dmcPlayerStatus.setPlaylistOwner(xmlParser.getTagValue("playlistOwner"));
                dmcPlayerStatus.setPlaylistTag(xmlParser.getTagValue("playlistTag"));
                dmcPlayerStatus.setVolume(xmlParser.getTagValue("volume"));
                String mute = xmlParser.getTagValue("mute");
                // Only "on" and "off" change the mute flag, matching the m=on and m=off values
                // that setMuteOnDMCPlayer sends. Anything else keeps the entry's default.
                if (mute.toLowerCase().equals("on")) {
                    dmcPlayerStatus.setIsMute(true);
                } else if (mute.toLowerCase().equals("off")) {
                    dmcPlayerStatus.setIsMute(false);
                }
                dmcPlayerStatus.setCurrentExtSubtitle(xmlParser.getTagValue("currentExternalSubtitle"));
                dmcPlayerStatus.setCurrentAutoSubtitle(xmlParser.getTagValue("currentAutoSubtitle"));
                String subtitleSize = xmlParser.getTagValue("subtitleSize");
                // An absent or empty size is skipped, so the entry keeps its default. A non-empty
                // value that is not a number still throws NumberFormatException.
                if (subtitleSize != null && !subtitleSize.isEmpty()) {
                    dmcPlayerStatus.setSubtitleSize(Integer.parseInt(subtitleSize));
                }
                dmcPlayerStatus.setSubtitleColor(xmlParser.getTagValue("subtitleColor"));
                dmcPlayerStatus.setSubtitleEncoding(xmlParser.getTagValue("subtitleEncoding"));
                String subtitleSeek = xmlParser.getTagValue("subtitleSeek");
                // Follows the same rule as subtitleSize: parsed only when present and non-empty.
                if (subtitleSeek != null && !subtitleSeek.isEmpty()) {
                    dmcPlayerStatus.setSubtitleSeek(Integer.parseInt(subtitleSeek));
                }
            } else {
                throw new QtsHttpParameterInvalidException();
            }
            // This point is reached only for status 0; every other status has already thrown.
            return dmcPlayerStatus;
        } catch (Exception e) {
            // Exceptions are rethrown unchanged, so callers can tell render-not-found, parameter
            // errors and parse failures apart by type.
            throw e;
        }
    }

    /**
     * Stop DMC media player
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void stopOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        // The login check runs before any URL is built, so a logged-out session fails with
        // QtsHttpNotAuthorizedException without a request being sent. The same guard opens every
        // DMC command below.
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            // The port has to match the scheme: a secure session uses getSSLPortNum(), a plain one
            // getPortNum(). Mixing them would send HTTPS to the HTTP port or HTTP to the SSL port.
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            // httpUrl ends with '?', so sid is appended without a leading '&' and every later
            // parameter with one.
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The final URL has the form ".../video/api/dmc.php?sid=<sid>&a=stop&d=<deviceID>".
            // The other DMC commands differ only in the a value and any extra parameter.
            destUrl = httpUrl + "&a=stop";
            destUrl += "&d=" + dmc.getDeviceID();
            // The regex replaces everything from "sid=" up to the next '&'. So "sid=abc123&a=stop"
            // is logged as "sid=***&a=stop", and this line does not write the session ID to the
            // log.
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            // Response codes are checked before the body is read. 102 becomes an SSL certificate
            // error, 101 becomes server-not-exist, and 84 and 96 become a plain QtsHttpException.
            // Any other code falls through, and the XML status in the body decides the outcome.
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            // A non-zero status means the command was rejected. On success the method returns with
            // no value.
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            // Rethrows unchanged, so callers see the specific exception type raised above.
            throw e;
        }
    }

    /**
     * Pause DMC media player.
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void pauseOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The request is the same as in stopOnDMCPlayer, with the action set to "pause".
            destUrl = httpUrl + "&a=pause";
            destUrl += "&d=" + dmc.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] pauseOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] pauseOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            // As in stopOnDMCPlayer, any non-zero status raises QtsHttpParameterInvalidException.
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Play DMC media player
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void playOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The request is the same as in stopOnDMCPlayer, with the action set to "play".
            destUrl = httpUrl + "&a=play";
            destUrl += "&d=" + dmc.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Jump to assigned media on DMC media player
     *
     * @param dmc
     * @param offset
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void jumpToMediaOnDMCPlayer(final VSDMCEntry dmc, int offset, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=jump";
            destUrl += "&d=" + dmc.getDeviceID();
            // The offset is appended as written with no range check here, so -1 becomes "&o=-1".
            destUrl += "&o=" + offset;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] jumpToMediaOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] jumpToMediaOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            // A non-zero status, for example from an offset the server does not accept, raises
            // QtsHttpParameterInvalidException.
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Seek to the assigned time of media on DMC media player
     *
     * @param dmc
     * @param seekTime
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void playSeekOnDMCPlayer(final VSDMCEntry dmc, int seekTime, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=seek";
            destUrl += "&d=" + dmc.getDeviceID();
            // seekTime is sent unchanged as s, so 90 becomes "&s=90"; no bounds are applied here.
            destUrl += "&s=" + seekTime;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playSeekOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playSeekOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Set Volume
     *
     * @param dmc
     * @param value
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void setVolumeOnDMCPlayer(final VSDMCEntry dmc, int value, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=setVolume";
            destUrl += "&d=" + dmc.getDeviceID();
            // The volume is sent unchanged as v with no clamping here, so 150 is sent as "&v=150".
            destUrl += "&v=" + value;
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setVolumeOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setVolumeOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Set mute of DMC media player
     *
     * @param dmc
     * @param isMute
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void setMuteOnDMCPlayer(final VSDMCEntry dmc, boolean isMute, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=setMute";
            destUrl += "&d=" + dmc.getDeviceID();
            // Sends "on" or "off" as m, the same words getPlayerStatusOnDMCPlayer reads back from
            // the mute tag.
            if (isMute){
                destUrl += "&m=on";
            } else {
                destUrl += "&m=off";
            }
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMuteOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMuteOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Set playing mode
     *
     * @param dmc
     * @param playMode
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void setPlayModeOnDMCPlayer(final VSDMCEntry dmc, int playMode, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            destUrl = httpUrl + "&a=setPlayMode";
            destUrl += "&d=" + dmc.getDeviceID();
            // Only 1 selects REPEAT; 0 and every other value fall back to NORMAL. These are the 0
            // and 1 that getPlayerStatusOnDMCPlayer produces from the playMode tag, so a mode read
            // from the player can be passed straight back.
            if (playMode == 1){
                destUrl += "&m=REPEAT";
            } else {
                destUrl += "&m=NORMAL";
            }
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayModeOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayModeOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Play next media
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void playNextOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The request is the same as in stopOnDMCPlayer, with the action set to "next".
            destUrl = httpUrl + "&a=next";
            destUrl += "&d=" + dmc.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playNextOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playNextOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Play previous media
     *
     * @param dmc
     * @param cancelController
     * @throws Exception
     */
    @Override
    public void playPreviousOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        try {
            String hostUrl = null;
            String destUrl = null;
            QtsHttpResponse dmcPlayerStatusQR = null;
            String httpMode = mSession.isSecureConnection() ? "https://" : "http://";
            int port = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();
            hostUrl = String.format("%s%s:%s", httpMode, mSession.getHostName(), port);
            String httpUrl = String.format("%s%s", hostUrl, "/video/api/dmc.php?");
            httpUrl +=  ("sid=" + mSession.getSID());
            // The request is the same as in stopOnDMCPlayer, with the action set to "prev".
            destUrl = httpUrl + "&a=prev";
            destUrl += "&d=" + dmc.getDeviceID();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playPreviousOnDMCPlayer destUrl:" + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            dmcPlayerStatusQR = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            switch (dmcPlayerStatusQR.getResponseCode()) {
                case 102:
                    throw new QtsHttpSSLCertificateException();
                case 101:
                    throw new QtsHttpServerNotExistException();
                case 84:
                case 96:
                    throw new QtsHttpException();
            }
            String xmlString = dmcPlayerStatusQR.getContent();
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playPreviousOnDMCPlayer xmlstring:" + xmlString);

            QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
            int status = Integer.parseInt(xmlParser.getTagValue("status"));
            if (status != 0) {
                throw new QtsHttpParameterInvalidException();
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
