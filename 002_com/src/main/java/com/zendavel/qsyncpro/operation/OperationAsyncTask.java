/*
 * Runs one operation, chosen by an ActionCode, on a background thread against a server and reports
 * through OperationTaskCallback. onPreExecute calls onPreparing. doInBackground acquires a session
 * from SessionManager with a command-result controller, dispatches the action through
 * operationMap, and packs the file list, action code, result code and session into one
 * OperationTaskResult. onPostExecute hands that result to onCompleted. Cancelling notifies the
 * callback and cancels the controller in use.
 */
package com.zendavel.qsyncpro.operation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.operation.OperationTaskDefineValue.ActionCode;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class OperationAsyncTask extends AsyncTask<ActionCode, Integer, OperationTaskResult> {
    private static final String TAG = "OperationAsyncTask - ";

    /**
     * Maps each supported action to its runner; it is filled once in the constructor and holds
     * only GET_SYNCING_FOLDER_LIST.
     */
    private HashMap<ActionCode, doOperationTask> operationMap = new HashMap<>();

    private OperationTaskCallback operationTaskCallback = null;

    private Context context = null;
    private QCL_Server server = null;
    private QCL_Session session = null;

    private OperationTaskParam param = null;
    private FileListInfo taskFileList = new FileListInfo();
    private OperationTaskResult taskResult = new OperationTaskResult();

    private QBW_CommandResultController ctx = null;
    private boolean cancel = false;

    public OperationAsyncTask(OperationTaskInitInfo initInfo, OperationTaskParam param,
                              OperationTaskCallback callback) {
        context = initInfo.getContext();
        server = initInfo.getServer();
        this.param = param;
        this.operationTaskCallback = callback;
        // The map has to be filled before execute, since doInBackground only looks actions up.
        prepareOperationMap();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (null != operationTaskCallback) {
            operationTaskCallback.onPreparing();
        }
    }

    @Override
    protected void onPostExecute(OperationTaskResult result) {
        super.onPostExecute(result);

        if (null != operationTaskCallback) {
            operationTaskCallback.onCompleted(result);
        }
    }

    @Override
    protected OperationTaskResult doInBackground(ActionCode... operationParams) {
        try {
            //login
            if (ctx == null) {
                // One controller is kept per task instance; a later run resets it instead of
                // creating another, so onCancelled reaches the one in use.
                ctx = new QBW_CommandResultController();
            } else {
                ctx.reset();
            }
            session = SessionManager.getSingletonObject().acquireSession(server, ctx);

            // Only the first parameter is read, and any further action codes are ignored.
            taskResult.actionCode = operationParams[0];
            if ((null != operationParams[0]) && (ActionCode.NONE != operationParams[0])) {
                // An action missing from the map gives null here, and the exception from invoke is
                // caught below. That leaves actionResult at -1 and fileListInfo and session unset.
                // For NONE or null nothing runs, but the file list and session are still attached.
                doOperationTask task = operationMap.get(operationParams[0]);
                task.invoke();
            } else {
                DebugLog.log("Shall not happen! OperationParams[0] is null!");
            }

            taskResult.fileListInfo = taskFileList;
            taskResult.session = session;
        } catch (Exception exception) {
            DebugLog.log(exception);
        }
        // The same result object is returned whether the action succeeded, failed or threw, so
        // callers must check getActionResult.
        return taskResult;
    }

    @Override
    protected void onCancelled() {
        if (null != operationTaskCallback) {
            operationTaskCallback.onCancelled();
        }
        if (null != ctx) {
            ctx.cancel();
        }
        cancel = true;
        super.onCancelled();
    }

    private void prepareOperationMap() {
        operationMap.put(ActionCode.GET_SYNCING_FOLDER_LIST, new GetSyncingFolderList());
    }

    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Builds a debug toast and log line from the error_generic string, the exception
            // message and, if the message data holds one, the "response" string. Messages with no
            // exception or no exception message are ignored.
            if (context == null) {
                return;
            }
            Exception exception = (Exception) msg.obj;
            if (exception != null && exception.getMessage() != null) {
                String errorMessage = context.getString(R.string.error_generic) + exception.getMessage();
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String response = bundle.getString("response");
                    if (response != null) {
                        errorMessage += " response: " + response;
                    }
                }
                ConfigDebugToast.show(context, errorMessage, Toast.LENGTH_LONG);
                DebugLog.log(errorMessage);
            }
        }
    };

    private void getSyncingFolderList() {
        int error = OperationResultValue.S_OK;

        ArrayList<FileItem> fileItems = ListController.getSyncingFolderList(session, context, requestHandler, true, ctx);
        // 81 is the controller's success code
        if (ctx.getErrorCode() == 81) {
            // The count is the list size, so an empty list stores zero. On any other controller
            // code the list stays as it was and actionResult becomes E_FAILED.
            taskFileList.setFileList(fileItems);
            taskFileList.setTotalCounts(fileItems.size());
        } else {
            error = OperationResultValue.E_FAILED;
        }
        taskResult.actionResult = error;
    }

    interface doOperationTask {
        void invoke();
    }

    /**
     * Task to get syncing folder list.
     */
    private class GetSyncingFolderList implements doOperationTask {
        @Override
        public void invoke() {
            getSyncingFolderList();
        }
    }
}
