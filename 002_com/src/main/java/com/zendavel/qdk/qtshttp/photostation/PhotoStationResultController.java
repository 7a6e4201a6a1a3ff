package com.zendavel.qdk.qtshttp.photostation;

import android.content.Context;

import com.zendavel.qdk.qtshttpapi.photostation.ResultController;

/** Hands every PhotoStation the one ResultController of the program. */
public class PhotoStationResultController {
    private static ResultController resultController = null;

    public static synchronized ResultController getResultController(Context context) {
        if (resultController == null) {
            resultController = new ResultController(context == null ? null : context.getApplicationContext());
        }
        return resultController;
    }
}
