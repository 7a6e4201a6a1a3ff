/*
 * Holds the Context and server handed to the OperationAsyncTask constructor; the task uses the
 * context for listing calls and error toasts.
 */
package com.zendavel.qsyncpro.operation;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_Server;

public class OperationTaskInitInfo {
    private Context context = null;
    private QCL_Server server = null;
    public OperationTaskInitInfo(Context context, QCL_Server server) {
        this.context = context;
        this.server = server;
    }

    public Context getContext() {
        return this.context;
    }

    public QCL_Server getServer() {
        return this.server;
    }
}
