/*
 * Collects the NAS and station details through setters. start then packs them, with the page type,
 * into an Intent for QCP_SupportActivity and launches it.
 */
package com.lanmetro.customerportallibrary.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the support form (page type 2: contact support, any other: feedback) with the NAS that the
 * case is about.
 */
public class QCP_CustomerPortal {
    private final int mPageType;
    /**
     * Details never set stay null but are still put as extras, so the support page reads null for
     * them.
     */
    private String mFirmware = null;
    private String mNasModel = null;
    private String mNasDisplay = null;
    private String mStationName = null;
    private String mStationVersion = null;

    public QCP_CustomerPortal(int pageType) {
        mPageType = pageType;
    }

    public void setFirmware(String firmware) {
        mFirmware = firmware;
    }

    public void setNasModel(String nasModel) {
        mNasModel = nasModel;
    }

    public void setNasDisplay(String nasDisplay) {
        mNasDisplay = nasDisplay;
    }

    public void setStationName(String stationName) {
        mStationName = stationName;
    }

    public void setStationVersion(String stationVersion) {
        mStationVersion = stationVersion;
    }

    public void start(Context context) {
        Intent intent = new Intent(context, QCP_SupportActivity.class);
        intent.putExtra("key_page_type", mPageType);
        intent.putExtra("key_firmware_version", mFirmware);
        intent.putExtra("key_nas_model", mNasModel);
        intent.putExtra("key_nas_display", mNasDisplay);
        intent.putExtra("key_station_name", mStationName);
        intent.putExtra("key_station_version", mStationVersion);
        // A context that is not an activity has no task to start in. Android requires
        // FLAG_ACTIVITY_NEW_TASK then, and startActivity throws without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
