/*
 * Host-activity contract supplying NAS and station details for feedback mail headers.
 */
package com.lanmetro.base.ui.activity.userfeedback;

public interface QBU_INASDetailInfo {

    String getNASDisplay();

    String getNASModel();

    String getFirmwareVersion();

    String getStationVersion();

    String getStationName();
}
