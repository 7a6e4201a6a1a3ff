/*
 * Runs one video transcode queue request for a single file off the UI thread and reports the
 * outcome on the activity. The operation code picks either adding the file to the queue at the
 * given resolution, or removing it from the queue and then deleting its transcoded output; any
 * other code does nothing and leaves the result as failure. doInBackground records success in a
 * field that onPostExecute reads on the UI thread, where it shows a toast, sets the activity
 * result and finishes the activity unless it is a NasFileListHD.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.controller.VideoTranscodeController;
import com.zendavel.qsyncpro.nasfilelist.NasFileListHD;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundVideoTranscodeTask extends AsyncTask<Void, Void, Void> {

    /**
     * Operation codes given to the constructor; doInBackground switches on them.
     */
    public static final int ADD_TO_QUEUE = 3;
    public static final int REMOVE_FROM_QUEUE = 5;
    /**
     * Result codes passed to Activity.setResult in onPostExecute.
     */
    public static final int RESULT_SUCCESS = 2;
    public static final int RESULT_FAILED = 3;

    private Activity mActivity = null;
    private QCL_Session mSession = null;
    private int mOperation = 0;
    private String mPath = "";
    private String mFilename = "";
    private boolean mSuccess = false;
    /**
     * Used only when adding to the queue; the five-argument constructor leaves it at 0.
     */
    private int mResolution = 0;

    public BackgroundVideoTranscodeTask(Activity activity, QCL_Session session, int operation, String path, String filename) {
        mActivity = activity;
        mSession = session;
        mOperation = operation;
        mPath = path;
        mFilename = filename;
    }

    public BackgroundVideoTranscodeTask(Activity activity, QCL_Session session, int operation, String path, String filename, int resolution) {
        this(activity, session, operation, path, filename);
        mResolution = resolution;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (null == mActivity) return;
        if (mActivity.isFinishing()) return;
    }

    @Override
    protected Void doInBackground(Void... backgrounds) {
        DebugLog.log("doInBackground called");
        // The controller calls take a list, so the single file name is wrapped in a one-element
        // list.
        ArrayList<String> tmpList = new ArrayList<String>();
        NasDaemonTaskState taskState = new NasDaemonTaskState();
        switch (mOperation){
            case ADD_TO_QUEUE:
                tmpList.add(mFilename);
                taskState = VideoTranscodeController.addToQueue(mActivity, mSession, mPath, tmpList, mResolution);
                mSuccess = taskState.isSuccess();
                break;
            case REMOVE_FROM_QUEUE:
                tmpList.add(mFilename);
                taskState = VideoTranscodeController.deleteFromQueue(mActivity, mSession, mPath, tmpList);
                // Remove the transcoded file only once it has left the queue.
                if (taskState.isSuccess()) {
                    taskState = VideoTranscodeController.deleteTransCode(mActivity, mSession, mPath, tmpList);
                }
                // Success here reflects the delete-transcode call when dequeuing worked, otherwise
                // the failed dequeue call.
                mSuccess = taskState.isSuccess();
                break;
            default:
                break;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        // If the activity is gone or closing, no toast, result or finish happens.
        if (null == mActivity) return;
        if (mActivity.isFinishing()) return;

        if (mSuccess) {
            Toast.makeText(mActivity, mActivity.getString(R.string.str_message_succeeded), Toast.LENGTH_SHORT).show();
            mActivity.setResult(RESULT_SUCCESS);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.str_message_failed), Toast.LENGTH_SHORT).show();
            mActivity.setResult(RESULT_FAILED);
        }

        // A NasFileListHD host stays open; any other activity is closed after its result is set.
        if (!(mActivity instanceof NasFileListHD)) {
            mActivity.finish();
        }
    }

}
