package com.zendavel.qdk.qtshttp.photostation;

import android.content.Context;

import com.zendavel.qdk.qtshttpapi.photostation.ResultController;

/** Hands each PhotoStation a ResultController of its own, so its TV-remote flag is not shared. */
public class PhotoStationResultController {
    public static ResultController getResultController(Context context) {
        return new ResultController(context == null ? null : context.getApplicationContext());
    }
}
