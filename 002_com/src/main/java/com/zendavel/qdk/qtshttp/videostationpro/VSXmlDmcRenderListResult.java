/*
 * Builds a two-level object tree while a renderer answer is parsed. startItem, reached through the
 * parser's override, creates and records a Device for each device element under this result and
 * hands back the Device's existing PlayerStatus for its playerStatus element. Scalar fields are
 * then read by key through the inherited value() on whichever object holds them, so device fields
 * come from a Device and playback fields from its PlayerStatus.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/**
 * The renderers of a video station answer: one Device per "device" element, each with the player
 * status in its "playerStatus" element, and the device count the answer gives.
 */
public class VSXmlDmcRenderListResult extends VSXmlValues {
    /**
     * deviceList is final and only ever appended to by startItem, so it holds the devices in the
     * order their elements start.
     */
    private final ArrayList<Device> deviceList = new ArrayList<Device>();

    /** One renderer. */
    public static class Device extends VSXmlValues {
        /**
         * Each Device creates its PlayerStatus up front, so getDmcPlayerStatus never returns null,
         * even when the answer has no playerStatus element.
         */
        private PlayerStatus dmcPlayerStatus = new PlayerStatus();

        public PlayerStatus getDmcPlayerStatus() {
            return dmcPlayerStatus;
        }

        public String getActive() {
            return value("active");
        }

        public String getAuthMethod() {
            return value("authMethod");
        }

        public String getDeviceID() {
            return value("deviceID");
        }

        public String getDeviceName() {
            return value("deviceName");
        }

        public String getDeviceType() {
            return value("deviceType");
        }

        public String getInstalled() {
            return value("installed");
        }

        public String getIp() {
            return value("ip");
        }

        public String getMac() {
            return value("mac");
        }

        public String getMaxVolume() {
            return value("maxVolume");
        }

        public String getModel() {
            return value("model");
        }

        public String getType() {
            return value("type");
        }
    }

    /** What a renderer is playing. */
    public static class PlayerStatus extends VSXmlValues {

        public String getAppType() {
            return value("appType");
        }

        public String getCurrTime() {
            return value("currTime");
        }

        public String getCurrTrack() {
            return value("currTrack");
        }

        public String getDeviceName() {
            return value("deviceName");
        }

        public String getMute() {
            return value("mute");
        }

        public String getPlayListOwner() {
            return value("playListOwner");
        }

        public String getPlayListTag() {
            return value("playListTag");
        }

        public String getPlayMode() {
            return value("playMode");
        }

        public String getPlayerState() {
            return value("playerState");
        }

        public String getPlayerType() {
            return value("playerType");
        }

        public String getPlaylistTitle() {
            return value("playlistTitle");
        }

        public String getTotalTime() {
            return value("totalTime");
        }

        public String getTotalTracks() {
            return value("totalTracks");
        }

        public String getTrackContent() {
            return value("trackContent");
        }

        public String getTrackContentType() {
            return value("trackContentType");
        }

        public String getTrackType() {
            return value("trackType");
        }

        public String getVolume() {
            return value("volume");
        }
    }

    /**
     * deviceCount is whatever String the answer carries and is not derived from deviceList, so the
     * two can differ.
     */
    public String getDeviceCount() {
        return value("deviceCount");
    }

    public ArrayList<Device> getDeviceList() {
        return deviceList;
    }

    /**
     * Tags match without regard to case. A device counts only when the parent passed in is this
     * result, and playerStatus counts only when the parent is a Device, which gets back its own
     * existing object rather than a new one. Any other tag returns null. For example, ("device",
     * this) appends Device 1 and returns it, and ("playerStatus", Device 1) then returns Device
     * 1's status object.
     */
    VSXmlValues startItem(String tag, VSXmlValues parent) {
        if (tag.equalsIgnoreCase("device") && parent == this) {
            Device device = new Device();
            deviceList.add(device);
            return device;
        }
        if (tag.equalsIgnoreCase("playerStatus") && parent instanceof Device) {
            // This reads the private field directly, which Java allows because Device is nested in
            // this class.
            return ((Device) parent).dmcPlayerStatus;
        }
        return null;
    }
}
