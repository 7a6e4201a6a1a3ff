/*
 * Maps SAX end-element events onto one QCL_DmcPlayerStatus object that describes a player's state.
 * Each known tag name, compared case-insensitively, selects one setter and passes it the element's
 * value; unknown tags are ignored. The object is created with the parser and filled in place, so
 * getDmcPlayerStatus returns the same instance before, during and after parsing.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

public class XMLGettersSettersDmcPlayerStatus implements QCL_BaseSaxXMLParser {
    private String status = "";
    private QCL_DmcPlayerStatus dmcPlayerStatus = new QCL_DmcPlayerStatus();


    public String getStatus() {
        return status;
    }
    public QCL_DmcPlayerStatus getDmcPlayerStatus() {
        return dmcPlayerStatus;
    }

    /**
     * Nothing is prepared on start tags, because the single result object already exists and all
     * data arrives through parserEndElement.
     */
    @Override
    public void parserStartElement(String uri, String localName, String name, String value) {

    }

    @Override
    public void parserEndElement(String uri, String localName, String name, String value){
        // The status is written twice, to this parser's own field and into the status object, so
        // both getStatus and getDmcPlayerStatus report it.
        if (localName.equalsIgnoreCase("status")) {
            status = value;
            dmcPlayerStatus.setStatus(value);
        }else if (localName.equalsIgnoreCase("deviceName")) {
            dmcPlayerStatus.setDeviceName(value);
        }else if (localName.equalsIgnoreCase("playerType")) {
            dmcPlayerStatus.setPlayerType(value);
        }else if (localName.equalsIgnoreCase("playerState")) {
            dmcPlayerStatus.setPlayerState(value);
        }else if (localName.equalsIgnoreCase("playMode")) {
            dmcPlayerStatus.setPlayMode(value);
        }else if (localName.equalsIgnoreCase("playlistTitle")) {
            dmcPlayerStatus.setPlaylistTitle(value);
        }else if (localName.equalsIgnoreCase("appType")) {
            dmcPlayerStatus.setAppType(value);
        }else if (localName.equalsIgnoreCase("trackType")) {
            dmcPlayerStatus.setTrackType(value);
        }else if (localName.equalsIgnoreCase("trackContentType")) {
            dmcPlayerStatus.setTrackContentType(value);
        }else if (localName.equalsIgnoreCase("trackContent")) {
            dmcPlayerStatus.setTrackContent(value);
        }else if (localName.equalsIgnoreCase("currTrack")) {
            // Track numbers and times are stored as the raw strings received, with no numeric
            // conversion here. If a tag appears twice, the later value wins.
            dmcPlayerStatus.setCurrTrack(value);
        }else if (localName.equalsIgnoreCase("totalTracks")) {
            dmcPlayerStatus.setTotalTracks(value);
        }else if (localName.equalsIgnoreCase("currTime")) {
            dmcPlayerStatus.setCurrTime(value);
        }else if (localName.equalsIgnoreCase("totalTime")) {
            dmcPlayerStatus.setTotalTime(value);
        }else if (localName.equalsIgnoreCase("volume")) {
            dmcPlayerStatus.setVolume(value);
        }else if (localName.equalsIgnoreCase("repeatmode")) {
            dmcPlayerStatus.setRepeatMode(value);
        }else if (localName.equalsIgnoreCase("msg")) {
            dmcPlayerStatus.setMsg(value);
        }
    }
}
