/*
 * Commands a player fragment exposes to its host: starting or changing the played location,
 * reading the play time, and switching next/previous, multi-zone mode and seek controls.
 * QnapMiniPlayer implements it and forwards most calls to its child player.
 */
package com.zendavel.media;

public interface IPlayerFunc {
    void playLocation(String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam);
    void playLocation(String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam, long playOffset);
    long getPlayTime();
    void setImportSubtitle(String subtitleName, String itemLocation,boolean isImportSubtitle);
    void changeLocation(String newItemLocation, long length, boolean notifyMediaStatus);
    void changeLocation(String newItemLocation);
    void enableNextPrevious(boolean enable);
    void dismissAllSettingDlg();
    void enableMultiZoneMode(MultiZoneParam multiZoneParam);
    void disableMultiZoneMode();
    void updateSeekOffset(long offset);
    void updateMultiZonePlayTime(long playTime);
    void updateSeekControl(boolean playpause, boolean enable);
}
