/*
 * Shows summary panels for upload, offline upload, offline download and background tasks, and
 * hides the download and auto photo upload panels. Transfer callbacks store counts and speed in
 * per-type SummaryInfo caches and post throttled messages to summaryInfoHandler, which copies
 * cached values into the panel TextViews. Incomplete counts are read from the transfer database by
 * ProcessTask jobs on a thread pool, and the results are written back through runOnUiThread.
 * onStart builds the views, onResume queues count queries and schedules a full refresh that
 * registers the listeners, and onDestroy unregisters them, drops pending messages and shuts the
 * pool down.
 */
package com.zendavel.qsyncpro.transferstatus;

import static com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD;
import static com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD;
import static com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD;
import static com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode.TYPE_UPLOAD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qsyncpro.common.component.SummaryInfo;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.BaseFileListFragment;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

public class TransferStatusSummaryFragment extends BaseFileListFragment {

    /**
     * Set in init from the singleton, so it stays null until the first onStart;
     * registerProcessListener and refreshBackgroundTaskStatus check it for null.
     */
    private BackgroundTaskManager mBackgroundTaskManager;

    /**
     * Message codes for summaryInfoHandler, one per panel, so hasMessages and removeMessages can
     * collapse repeated refresh requests for a single panel without touching the others.
     */
    private static final int MSG_REFRESH_DOWNLOAD = 1;
    private static final int MSG_REFRESH_UPLOAD = 2;
    private static final int MSG_REFRESH_AUTO_PHOTO_UPLOAD = 3;
    private static final int MSG_REFRESH_BACKGROUND_TASK = 4;
    private static final int MSG_REFRESH_OFFLINE_DOWNLOAD = 5;
    private static final int MSG_REFRESH_OFFLINE_UPLOAD = 6;
    /**
     * Handled by re-registering every listener and refreshing all visible panels;
     * startProcessSummaryInfo posts it 500 ms after start.
     */
    private static final int MSG_REFRESH_ALL = 0;

    /**
     * Per-type caches of the latest counts and speed as strings. They are created lazily with null
     * checks in the listener, onResume and init, because any of these may run first.
     */
    private SummaryInfo mSummaryInfoUpload = null;
    private SummaryInfo mSummaryInfoOfflineUpload = null;
    private SummaryInfo mSummaryInfoDownload = null;
    private SummaryInfo mSummaryInfoOfflineDownload = null;
    private SummaryInfo mSummaryInfoAutoPhotoUpload = null;
    private SummaryInfo mSummaryInfoBackgroundTask = null;

    private TextView mTextViewTransferRate_Upload;
    private TextView mTextViewIncompleteCount_Upload;

    private TextView mTextViewTransferRate_OfflineUpload;
    private TextView mTextViewIncompleteCount_OfflineUpload;

    private TextView mTextViewTransferRate_Download;
    private TextView mTextViewIncompleteCount_Download;

    private TextView mTextViewTransferRate_OfflineDownload;
    private TextView mTextViewIncompleteCount_OfflineDownload;

    private TextView mTextViewTransferRate_AutoPhotoUpload;
    private TextView mTextViewIncompleteCount_AutoPhotoUpload;

    private TextView mTextViewIncompleteCount_BackgroundTask;
    private TextView mTextViewRunningCount_BackgroundTask;

    /**
     * Root views of the included summary panels, found in init. Each may be null if the layout
     * lacks it, and the setup code checks most of them for null.
     */
    private View mRelativeLayoutSummaryInfo_OfflineUpload;
    private View mRelativeLayoutSummaryInfo_Upload;
    private View mRelativeLayoutSummaryInfo_OfflineDownload;
    private View mRelativeLayoutSummaryInfo_Download;
    private View mRelativeLayoutSummaryInfo_AutoPhotoUpload;

    private View mRelativeLayoutSummaryInfo_BackgroundTask;

    private TransferManager mTransferManager = null;
    /**
     * True only between onStart and onStop. It gates whether transfer callbacks schedule a UI
     * refresh; the SummaryInfo caches are still updated while it is false.
     */
    private boolean mTransferStatusSummaryPageOn = false;
    /**
     * Created lazily by getTransferIncompleteCount and recreated there whenever it has been shut
     * down, so queries still work after onDestroy has called shutdownNow.
     */
    private QCL_ThreadPool mGetIncompleteCountThreadPool = null;
    /**
     * Only onTransferStatus acts; the per-item callbacks are empty because the summary needs only
     * aggregate counts.
     */
    private OnTransferStatusListener mTransferStatusListener = new OnTransferStatusListener() {
        @Override
        public void onItemInserted(TransferStatusDefineValue.TypeCode type) {

        }

        @Override
        public void onItemStart(TransferStatusDefineValue.TypeCode type, FileItem item) {

        }

        @Override
        public void onItemStatusChanged(TransferStatusDefineValue.TypeCode type, FileItem item, int itemStatus) {

        }

        @Override
        public boolean onItemProgressChanged(TransferStatusDefineValue.TypeCode type, FileItem item, String fileName, int fileSize, float percentage, long speed, long remainingTime) {
            return false;
        }

        @Override
        public void onTransferStatus(TransferStatusDefineValue.TypeCode type, int totalCount, int completedCount, int errorCount, int incompleteCount, float speed) {
            // Each of the four transfer types follows the same pattern with its own cache and
            // message code; any other type code is ignored.
            switch(type){
                case TYPE_UPLOAD:

                    // The cache may not exist yet if the callback arrives before init or onResume
                    // has run.
                    if(mSummaryInfoUpload == null){
                        mSummaryInfoUpload = new SummaryInfo(getContext());
                    }
                    // With a network, the callback's numbers are cached as strings. Without one,
                    // the incomplete count is reloaded from the database instead, and that path
                    // resets the other cached fields to "0".
                    if(QCL_NetworkCheck.isAvailable()) {
                        mSummaryInfoUpload.setSummaryInfo(getContext(), Integer.toString(totalCount), Integer.toString(completedCount), Integer.toString(errorCount), Integer.toString(incompleteCount), Float.toString(speed));
                        // Throttles UI work. If ten callbacks arrive within 250 ms, only the first
                        // posts MSG_REFRESH_UPLOAD, and the refresh then reads whatever the cache
                        // holds last, so the panel updates at most about four times a second.
                        if (mTransferStatusSummaryPageOn) {
                            if (!summaryInfoHandler.hasMessages(MSG_REFRESH_UPLOAD)) {
                                summaryInfoHandler.sendEmptyMessageDelayed(MSG_REFRESH_UPLOAD, 250);
                            }
                        }
                    }else{
                        getTransferIncompleteCount(TYPE_UPLOAD);
                    }
                    break;
                case TYPE_DOWNLOAD:
                    if(mSummaryInfoDownload == null){
                        mSummaryInfoDownload = new SummaryInfo(getContext());
                    }
                    if(QCL_NetworkCheck.isAvailable()) {
                        mSummaryInfoDownload.setSummaryInfo(getContext(), Integer.toString(totalCount), Integer.toString(completedCount), Integer.toString(errorCount), Integer.toString(incompleteCount), Float.toString(speed));
                        if (mTransferStatusSummaryPageOn) {
                            if (!summaryInfoHandler.hasMessages(MSG_REFRESH_DOWNLOAD)) {
                                summaryInfoHandler.sendEmptyMessageDelayed(MSG_REFRESH_DOWNLOAD, 250);
                            }
                        }
                    }else{
                        getTransferIncompleteCount(TYPE_DOWNLOAD);
                    }
                    break;
                case TYPE_SYNC_DOWNLOAD:
                    if(mSummaryInfoOfflineDownload == null){
                        mSummaryInfoOfflineDownload = new SummaryInfo(getContext());
                    }
                    if(QCL_NetworkCheck.isAvailable()) {
                        mSummaryInfoOfflineDownload.setSummaryInfo(getContext(), Integer.toString(totalCount), Integer.toString(completedCount), Integer.toString(errorCount), Integer.toString(incompleteCount), Float.toString(speed));
                        if (mTransferStatusSummaryPageOn) {
                            if (!summaryInfoHandler.hasMessages(MSG_REFRESH_OFFLINE_DOWNLOAD)) {
                                summaryInfoHandler.sendEmptyMessageDelayed(MSG_REFRESH_OFFLINE_DOWNLOAD, 250);
                            }
                        }
                    }else{
                        getTransferIncompleteCount(TYPE_SYNC_DOWNLOAD);
                    }
                    break;
                case TYPE_SYNC_UPLOAD:
                    if(mSummaryInfoOfflineUpload == null){
                        mSummaryInfoOfflineUpload = new SummaryInfo(getContext());
                    }
                    if(QCL_NetworkCheck.isAvailable()) {
                        mSummaryInfoOfflineUpload.setSummaryInfo(getContext(), Integer.toString(totalCount), Integer.toString(completedCount), Integer.toString(errorCount), Integer.toString(incompleteCount), Float.toString(speed));
                        if (mTransferStatusSummaryPageOn) {
                            if (!summaryInfoHandler.hasMessages(MSG_REFRESH_OFFLINE_UPLOAD)) {
                                summaryInfoHandler.sendEmptyMessageDelayed(MSG_REFRESH_OFFLINE_UPLOAD, 250);
                            }
                        }
                    }else{
                        getTransferIncompleteCount(TYPE_SYNC_UPLOAD);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts an immediate background-task refresh with no delay or hasMessages check. Any
     * duplicates still queued are dropped by removeMessages once one of them is handled.
     */
    private StatusUpdateListener mStatusUpdateListener = new StatusUpdateListener() {
        @Override
        public void onUpdate(BackgroundTask task) {
            DebugLog.log("TransferStatusSummary: onBackgroundTaskStateChanged");
            summaryInfoHandler.sendEmptyMessage(MSG_REFRESH_BACKGROUND_TASK);
        }
    };

    /**
     * Press feedback: ACTION_DOWN paints the view blue, and ACTION_UP or ACTION_MOVE restores
     * white. It returns false so the view's own click handling still runs.
     */
    private View.OnTouchListener layoutTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            DebugLog.log("v: " + v);
            DebugLog.log("event: " + event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.rgb(12, 127, 171));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    v.setBackgroundColor(Color.rgb(255, 255, 255));
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Built with no explicit Looper, so messages run on the looper of the thread that constructs
     * the fragment. This is why listener callbacks from other threads hand their UI updates to it.
     */
    private Handler summaryInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DOWNLOAD:
                    refreshDownloadStatus();
                    break;
                case MSG_REFRESH_UPLOAD:
                    refreshUploadStatus();
                    break;
                case MSG_REFRESH_OFFLINE_DOWNLOAD:
                    refreshOfflineDownloadStatus();
                    break;
                case MSG_REFRESH_OFFLINE_UPLOAD:
                    refreshOfflineUploadStatus();
                    break;
                case MSG_REFRESH_BACKGROUND_TASK:
                    refreshBackgroundTaskStatus();
                    break;
                // Listeners are registered here, not in onResume, so status callbacks begin only
                // after this delayed message runs. The refreshes that follow then fill every panel
                // from the current state.
                case MSG_REFRESH_ALL:
                    registerProcessListener(true);
                    refreshDownloadStatus();
                    refreshUploadStatus();
                    refreshBackgroundTaskStatus();
                    refreshOfflineDownloadStatus();
                    refreshOfflineUploadStatus();
                    break;
                default:
                    break;
            }
            // Removes any further queued messages with the same code once one has been handled, so
            // a burst of requests for one panel collapses into this single refresh.
            removeMessages(msg.what);
        }
    };

    /**
     * mServer is taken from the activity only when it implements IServer; otherwise it keeps
     * whatever value the base class holds. The click handlers pass it on to the activities they
     * start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
        if(mActivity instanceof IServer){
            mServer = ((IServer)mActivity).getServer();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_transfer_status_summary, container, false);

        return mRootView;
    }

    /**
     * init runs on every start and looks up the views and click listeners again; the flag is set
     * after it, so refreshes scheduled from then on find the TextViews assigned.
     */
    @Override
    public void onStart() {
        super.onStart();
        init();
        mTransferStatusSummaryPageOn = true;
    }

    /**
     * Makes sure the three visible transfer caches exist and queues database count queries for
     * them; the hidden download panel is not queried. startProcessSummaryInfo then schedules the
     * full refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mSummaryInfoOfflineDownload == null){
            mSummaryInfoOfflineDownload = new SummaryInfo(getContext());
        }
        getTransferIncompleteCount(TYPE_SYNC_DOWNLOAD);

        if(mSummaryInfoOfflineUpload == null){
            mSummaryInfoOfflineUpload = new SummaryInfo(getContext());
        }
        getTransferIncompleteCount(TYPE_SYNC_UPLOAD);

        if(mSummaryInfoUpload == null){
            mSummaryInfoUpload = new SummaryInfo(getContext());
        }
        getTransferIncompleteCount(TYPE_UPLOAD);
        startProcessSummaryInfo(true);
    }

    /**
     * Listeners stay registered until onDestroy, so while stopped the caches keep updating but no
     * transfer refresh is scheduled.
     */
    @Override
    public void onStop() {
        super.onStop();
        mTransferStatusSummaryPageOn = false;
    }

    /**
     * Unregisters listeners and clears pending messages before shutdownNow interrupts any database
     * query still running in the pool.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        startProcessSummaryInfo(false);
        if(mGetIncompleteCountThreadPool != null){
            mGetIncompleteCountThreadPool.shutdownNow();
        }
    }

    /**
     * Fixed identifier returned to the base class for this fragment.
     */
    @Override
    protected String getFragmentUniqueID() {
        return "TransferStatusSummaryFragment";
    }

    /**
     * Required by the base list fragment; this screen has no file list to react to.
     */
    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean isEmpty) {

    }

    /**
     * Sends a back key with a null event to the activity. If onKeyDown throws a
     * NullPointerException, as it may when it reads the null event, the activity is finished
     * instead.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException npe) {
                mActivity.finish();
            }
        }
    };

    private void init() {
        // Any exception thrown during setup lands in the catch at the end, which logs it and skips
        // every panel set up after the step that failed.
        try {
            if(mSummaryInfoDownload == null) mSummaryInfoDownload = new SummaryInfo(getContext());
            if(mSummaryInfoUpload == null) mSummaryInfoUpload = new SummaryInfo(getContext());
            if(mSummaryInfoOfflineDownload == null) mSummaryInfoOfflineDownload = new SummaryInfo(getContext());
            if(mSummaryInfoOfflineUpload == null) mSummaryInfoOfflineUpload = new SummaryInfo(getContext());
            if(mSummaryInfoAutoPhotoUpload == null) mSummaryInfoAutoPhotoUpload = new SummaryInfo(getContext());
            if(mSummaryInfoBackgroundTask == null) mSummaryInfoBackgroundTask = new SummaryInfo(getContext());

            // Later needed by registerProcessListener and refreshBackgroundTaskStatus, both of
            // which skip their work while it is null.
            mBackgroundTaskManager = BackgroundTaskManager.getInstance();

            mRelativeLayoutSummaryInfo_Upload = mRootView.findViewById(R.id.include_summary_info_upload);
            if (mRelativeLayoutSummaryInfo_Upload != null) {

                mTextViewIncompleteCount_Upload = (TextView) mRelativeLayoutSummaryInfo_Upload.findViewById(R.id.textView_IncompleteCount);
                mTextViewTransferRate_Upload = (TextView) mRelativeLayoutSummaryInfo_Upload.findViewById(R.id.textView_TransferRate);

                if (mTextViewTransferRate_Upload != null) {
                    // Placeholder rate shown until the first refresh copies a cached value.
                    mTextViewTransferRate_Upload.setText("0KB/s");
                }

                // Opens the transfer center with type 1 for upload; the other panels use 3 for
                // offline upload, 2 for download and 4 for offline download.
                // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task.
                mRelativeLayoutSummaryInfo_Upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TransferStatusSummaryFragment.this.mActivity, TransferStatusCenterActivity.class);
                        intent.putExtra("intent_center_type", 1);
                        intent.putExtra("server", mServer);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }

            mRelativeLayoutSummaryInfo_OfflineUpload = mRootView.findViewById(R.id.include_summary_info_offline_upload);
            if (mRelativeLayoutSummaryInfo_OfflineUpload != null) {

                mTextViewIncompleteCount_OfflineUpload = (TextView) mRelativeLayoutSummaryInfo_OfflineUpload.findViewById(R.id.textView_IncompleteCount);
                mTextViewTransferRate_OfflineUpload = (TextView) mRelativeLayoutSummaryInfo_OfflineUpload.findViewById(R.id.textView_TransferRate);

                if (mTextViewTransferRate_OfflineUpload != null) {
                    mTextViewTransferRate_OfflineUpload.setText("0KB/s");
                }

                mRelativeLayoutSummaryInfo_OfflineUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TransferStatusSummaryFragment.this.mActivity, TransferStatusCenterActivity.class);
                        intent.putExtra("intent_center_type", 3);
                        intent.putExtra("server", mServer);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }

            // The download title and section are hidden
            View textViewDownload = mRootView.findViewById(R.id.textView_Download);
            // The download heading and panel are hidden, but their TextViews are still looked up,
            // so refreshDownloadStatus can write to them without a null check.
            textViewDownload.setVisibility(View.GONE);

            mRelativeLayoutSummaryInfo_Download = mRootView.findViewById(R.id.include_summary_info_download);
            if (mRelativeLayoutSummaryInfo_Download != null) {
                mRelativeLayoutSummaryInfo_Download.setVisibility(View.GONE);
                mTextViewIncompleteCount_Download = (TextView) mRelativeLayoutSummaryInfo_Download.findViewById(R.id.textView_IncompleteCount);
                mTextViewTransferRate_Download = (TextView) mRelativeLayoutSummaryInfo_Download.findViewById(R.id.textView_TransferRate);

                if (mTextViewTransferRate_Download != null) {
                    mTextViewTransferRate_Download.setText("0KB/s");
                }

                mRelativeLayoutSummaryInfo_Download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TransferStatusSummaryFragment.this.mActivity, TransferStatusCenterActivity.class);
                        intent.putExtra("intent_center_type", 2);
                        intent.putExtra("server", mServer);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }

            mRelativeLayoutSummaryInfo_OfflineDownload = mRootView.findViewById(R.id.include_summary_info_offline_download);
            if (mRelativeLayoutSummaryInfo_OfflineDownload != null) {
                mTextViewIncompleteCount_OfflineDownload = (TextView) mRelativeLayoutSummaryInfo_OfflineDownload.findViewById(R.id.textView_IncompleteCount);
                mTextViewTransferRate_OfflineDownload = (TextView) mRelativeLayoutSummaryInfo_OfflineDownload.findViewById(R.id.textView_TransferRate);

                if (mTextViewTransferRate_OfflineDownload != null) {
                    mTextViewTransferRate_OfflineDownload.setText("0KB/s");
                }

                mRelativeLayoutSummaryInfo_OfflineDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TransferStatusSummaryFragment.this.mActivity, TransferStatusCenterActivity.class);
                        intent.putExtra("intent_center_type", 4);
                        intent.putExtra("server", mServer);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }

            // The auto photo upload title and section are hidden
            TextView textView_Auto_Photo_Upload = (TextView) mRootView.findViewById(R.id.textView_Auto_Photo_Upload);
            // The auto photo upload heading and panel are hidden and get no TextViews or click
            // handler.
            mRelativeLayoutSummaryInfo_AutoPhotoUpload = mRootView.findViewById(R.id.include_summary_info_auto_photo_upload);
            if (textView_Auto_Photo_Upload != null) {
                textView_Auto_Photo_Upload.setVisibility(View.GONE);
            }
            mRelativeLayoutSummaryInfo_AutoPhotoUpload.setVisibility(View.GONE);

            // Background-task counts are read straight from the manager, so this panel shows real
            // numbers at once instead of a placeholder.
            mRelativeLayoutSummaryInfo_BackgroundTask = mRootView.findViewById(R.id.include_summary_info_background_task);
            if (mRelativeLayoutSummaryInfo_BackgroundTask != null) {
                mTextViewIncompleteCount_BackgroundTask = (TextView) mRelativeLayoutSummaryInfo_BackgroundTask.findViewById(R.id.textView_IncompleteCount);
                if (mTextViewIncompleteCount_BackgroundTask != null)
                    mTextViewIncompleteCount_BackgroundTask.setText(String.valueOf(mBackgroundTaskManager.getIncompleteTaskCount()));

                mTextViewRunningCount_BackgroundTask = (TextView) mRelativeLayoutSummaryInfo_BackgroundTask.findViewById(R.id.textView_RunningCount);
                if (mTextViewRunningCount_BackgroundTask != null)
                    mTextViewRunningCount_BackgroundTask.setText(String.valueOf(mBackgroundTaskManager.getRunningTaskCount()));

                mRelativeLayoutSummaryInfo_BackgroundTask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the background task list; unlike the transfer panels, no center
                        // type is passed.
                        Intent intent = new Intent(TransferStatusSummaryFragment.this.mActivity, BackgroundTaskListActivity.class);
                        intent.putExtra("server", mServer);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }
        }catch(Exception e){
            DebugLog.log(e);
        }

    }

    /**
     * Pool job that counts incomplete database rows for one transfer type off the UI thread, then
     * posts the number to the matching panel and cache.
     */
    private final class ProcessTask extends QCL_ThreadPool.QCL_Job {
        /**
         * Set only by interrupt and checked only before the query starts, so a job already inside
         * the query still completes and posts its result.
         */
        private boolean mCancel = false;
        private TypeCode typeCode;

        public ProcessTask(TypeCode typeCode){
            this.typeCode = typeCode;
        }

        public void onThreadStart(long id, int count, int retryLimit) {

        }

        @Override
        public Long call() throws Exception {
            if (mCancel) return null;

            // Passes the enum ordinal as the stored type value, so the declaration order of
            // TypeCode must match the values saved in the database.
            final long itemCount = QsyncTransferDatabaseManager.getInstance().getTransferStatusIncompleteCount(null, typeCode.ordinal());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The result may arrive after the activity is gone, so views are touched only
                    // while it still exists and is not destroyed.
                    if(mActivity != null && !mActivity.isDestroyed()) {
                        // Only three types are handled here; a TYPE_DOWNLOAD result falls through
                        // to default and is discarded.
                        switch (typeCode) {
                            case TYPE_UPLOAD:
                                mTextViewIncompleteCount_Upload.setText(String.valueOf(itemCount));
                                // Replaces the whole cache entry. With itemCount 7 the panel shows
                                // "7" and the cache holds ("0","0","0","7","0"), so the transfer
                                // rate shown stays "0" until the next live callback.
                                mSummaryInfoUpload.setSummaryInfo(getContext(), "0", "0", "0", String.valueOf(itemCount), "0");
                                break;
                            case TYPE_SYNC_UPLOAD:
                                mTextViewIncompleteCount_OfflineUpload.setText(String.valueOf(itemCount));
                                mSummaryInfoOfflineUpload.setSummaryInfo(getContext(), "0", "0", "0", String.valueOf(itemCount), "0");
                                break;
                            case TYPE_SYNC_DOWNLOAD:
                                mTextViewIncompleteCount_OfflineDownload.setText(String.valueOf(itemCount));
                                mSummaryInfoOfflineDownload.setSummaryInfo(getContext(), "0", "0", "0", String.valueOf(itemCount), "0");
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

            // The result goes to the UI through runOnUiThread, so the returned value is not used.
            return null;
        }

        /**
         * The cancel flag follows mayInterruptIfRunning, so interrupt(false) leaves a job that has
         * not yet started free to run.
         */
        @Override
        public void interrupt(boolean mayInterruptIfRunning) {
            super.interrupt(mayInterruptIfRunning);
            mCancel = mayInterruptIfRunning;
        }
    }

    /**
     * Each call submits a new job, with no check for pending ones. Every upload or offline refresh
     * queues its own database query, and the job posts the count asynchronously.
     */
    public void getTransferIncompleteCount(TypeCode typeCode){

        // A pool that onDestroy has shut down cannot accept jobs, so a new one is created.
        if(mGetIncompleteCountThreadPool == null || mGetIncompleteCountThreadPool.isShutdown()){
            mGetIncompleteCountThreadPool = new QCL_ThreadPool("GetTransferIncompleteCount", true);
        }
        mGetIncompleteCountThreadPool.SubmitJob(System.currentTimeMillis(), 0, new ProcessTask(typeCode));
    }

    /**
     * Starting gets the TransferManager singleton, or initializes it with the activity and server
     * when none exists yet. Stopping unregisters the listeners and removes every message code, so
     * no refresh runs after teardown.
     */
    private void startProcessSummaryInfo(boolean start) {
        if (start) {
            mTransferManager = TransferManager.getInstance();
            if(mTransferManager == null){
                TransferManager.initialize(mActivity, mServer);
                mTransferManager = TransferManager.getInstance();
            }
            // The 500 ms delay postpones listener registration and the first full refresh until
            // after onResume returns.
            summaryInfoHandler.sendEmptyMessageDelayed(MSG_REFRESH_ALL, 500);
        } else {
            registerProcessListener(false);
            int []summaryArray = new int[]{
                    MSG_REFRESH_ALL, MSG_REFRESH_DOWNLOAD, MSG_REFRESH_UPLOAD,MSG_REFRESH_AUTO_PHOTO_UPLOAD,
                    MSG_REFRESH_BACKGROUND_TASK, MSG_REFRESH_OFFLINE_DOWNLOAD, MSG_REFRESH_OFFLINE_UPLOAD
            };
            for(int summaryItem : summaryArray){
                summaryInfoHandler.removeMessages(summaryItem);
            }
        }
    }

    /**
     * The boolean passed to each manager carries the register or unregister choice. Background
     * status polling is started and stopped together with its listener so that both stay paired.
     */
    private void registerProcessListener(boolean register) {
        if(register) {
            if(mTransferManager != null) {
                mTransferManager.setOnTransferStatusListener(mTransferStatusListener, true);
            }
            if(mBackgroundTaskManager != null) {
                mBackgroundTaskManager.setStatusUpdateListener(mStatusUpdateListener, true);
                mBackgroundTaskManager.startUpdateStatus();
            }
        }else{
            if(mTransferManager != null) {
                mTransferManager.setOnTransferStatusListener(mTransferStatusListener, false);
            }
            if(mBackgroundTaskManager != null) {
                mBackgroundTaskManager.setStatusUpdateListener(mStatusUpdateListener, false);
                mBackgroundTaskManager.stopUpdateStatus();
            }
        }
    }

    /**
     * All refreshes except the background-task one need a live transfer service. Download copies
     * both values from its cache, while the other three take only the rate from the cache and
     * reload the incomplete count from the database.
     */
    private void refreshDownloadStatus() {
        if(mTransferManager != null && mTransferManager.getTransferService() != null) {
            mTextViewIncompleteCount_Download.setText(mSummaryInfoDownload.getIncompleteCount());
            mTextViewTransferRate_Download.setText(mSummaryInfoDownload.getTransferRate());
        }
    }

    private void refreshOfflineDownloadStatus() {
        if(mTransferManager != null && mTransferManager.getTransferService() != null) {
            getTransferIncompleteCount(TYPE_SYNC_DOWNLOAD);
            mTextViewTransferRate_OfflineDownload.setText(mSummaryInfoOfflineDownload.getTransferRate());
        }
    }

    private void refreshUploadStatus() {
        if(mTransferManager != null && mTransferManager.getTransferService() != null) {
            getTransferIncompleteCount(TYPE_UPLOAD);
            mTextViewTransferRate_Upload.setText(mSummaryInfoUpload.getTransferRate());
        }
    }

    private void refreshOfflineUploadStatus() {
        if(mTransferManager != null && mTransferManager.getTransferService() != null) {
            getTransferIncompleteCount(TYPE_SYNC_UPLOAD);
            mTextViewTransferRate_OfflineUpload.setText(mSummaryInfoOfflineUpload.getTransferRate());
        }
    }

    /**
     * Reads both counts directly from the manager on every call, since no cached background-task
     * values are kept.
     */
    private void refreshBackgroundTaskStatus() {
        if(mBackgroundTaskManager == null)
            return;

        if(mTextViewIncompleteCount_BackgroundTask != null)
            mTextViewIncompleteCount_BackgroundTask.setText(String.valueOf(mBackgroundTaskManager.getIncompleteTaskCount()));

        if(mTextViewRunningCount_BackgroundTask != null)
            mTextViewRunningCount_BackgroundTask.setText(String.valueOf(mBackgroundTaskManager.getRunningTaskCount()));
    }
}
