/*
 * Lazily builds one shared QBW_QidController for the process from the first Context passed in;
 * every later call returns that same instance and ignores its own Context.
 */
package com.zendavel.qsyncpro.qid;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

public class QidControllerManager {
    private static QBW_QidController sQidController = null;

    /**
     * Synchronized so two threads making the first call together cannot each build a controller.
     */
    public static synchronized QBW_QidController getInstance(Context _context) {
        if (sQidController == null) {
            sQidController = new QBW_QidController( _context );
        }
        return sQidController;
    }
}
