/*
 * Copies renderer state elements, matched by name at any depth and in any letter case, into one
 * QCL_DmcPlayerStatus; the status from XMLHandlerBase is added when the object is asked for.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;

/** Reads a renderer's player state as the photo station reports it. */
public class XMLHandlerDmcPlayerStatus extends XMLHandlerBase {
    private final QCL_DmcPlayerStatus playerStatus = new QCL_DmcPlayerStatus();

    /**
     * Sets the status on each call from the top-level status element read so far, and every call
     * returns the same object.
     */
    public QCL_DmcPlayerStatus getPlayerStatus() {
        playerStatus.setStatus(status);
        return playerStatus;
    }

    @Override
    protected void onEnd(String tag, String value) {
        // A repeated element calls its setter again with the later value; other names, and a
        // status not at depth 2, are ignored.
        if (tag.equalsIgnoreCase("deviceName")) {
            playerStatus.setDeviceName(value);
        } else if (tag.equalsIgnoreCase("playerState")) {
            playerStatus.setPlayerState(value);
        } else if (tag.equalsIgnoreCase("playlistTitle")) {
            playerStatus.setPlaylistTitle(value);
        } else if (tag.equalsIgnoreCase("currTrack")) {
            playerStatus.setCurrTrack(value);
        } else if (tag.equalsIgnoreCase("totalTracks")) {
            playerStatus.setTotalTracks(value);
        } else if (tag.equalsIgnoreCase("currTime")) {
            playerStatus.setCurrTime(value);
        } else if (tag.equalsIgnoreCase("totalTime")) {
            playerStatus.setTotalTime(value);
        } else if (tag.equalsIgnoreCase("volume")) {
            playerStatus.setVolume(value);
        } else if (tag.equalsIgnoreCase("repeatMode")) {
            playerStatus.setRepeatMode(value);
        }
    }
}
