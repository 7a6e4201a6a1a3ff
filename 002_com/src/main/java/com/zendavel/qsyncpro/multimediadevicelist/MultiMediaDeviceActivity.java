/*
 * Lets the user pick an Airplay or DLNA player on the NAS and control playback of the files handed
 * in through setFileList. onCreate builds only the layout for the device type named in the intent
 * extra and starts ScanDevice. ScanDevice runs on a worker thread, fills the matching device list
 * and posts a PROCESS_* code to processHandler, which updates the views on the main thread. Taps
 * on a device row, and the auto-play when exactly one device is found, become messages for
 * ControlHandler. ControlHandler runs the network commands one at a time on a HandlerThread and
 * uses mIsBusy to drop new commands while one is running.
 */
package com.zendavel.qsyncpro.multimediadevicelist;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActivity;
import com.zendavel.qsyncpro.common.uicomponent.MultiMediaDeviceAdapter;
import com.zendavel.qsyncpro.common.uicomponent.MultiMediaDeviceItem;
import com.zendavel.qsyncpro.controller.AirplayController;
import com.zendavel.qsyncpro.controller.DLNAController;
import com.zendavel.qsyncpro.controller.common.DeviceContext;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class MultiMediaDeviceActivity extends CommonActivity {

    /**
     * Compared case-sensitively with the intent extra in onCreate, and case-insensitively with
     * each DeviceContext's device type when a row action is routed; any type other than Airplay is
     * sent as a DLNA command.
     */
    public final static String DEVICE_TYPE_DLNA = "DLNA";
    public final static String DEVICE_TYPE_AIRPLAY = "Airplay";

    /**
     * Intent extra key; onCreate calls getExtras() and equals() on the value without null checks,
     * so the extra must be present.
     */
    public static final String MULTIMEDIA_DEVICE_TYPE = "MultiMediaDeviceType";

    /**
     * Result codes posted to processHandler by the scan thread and by ControlHandler; they choose
     * which views to show or which dialog to open.
     */
    private final static int PROCESS_SHOW_AIRPLAY_DEVICELIST = 1;
    private final static int PROCESS_SHOW_DLNA_DEVICELIST = 2;
    private final static int PROCESS_AIRPLAY_QPKG_NOT_INSTALL = 3;
    private final static int PROCESS_AIRPLAY_DEVICE_NOT_FOUND = 4;
    private final static int PROCESS_DLNA_DEVICE_NOT_FOUND = 5;
    private final static int PROCESS_DLNA_FAILED = 6;

    private ListView mAirplayListView = null;
    private ListView mDlnaListView = null;
    private TextView mTextView_NoAirplayDevice = null;
    private TextView mTextView_NoDLNADevice = null;
    private TextView mTextView_NoInstallAirplayQPKG = null;
    /**
     * Replaced on every refresh, so onDestroy interrupts only the most recent scan thread.
     */
    private Thread mSearchThread = null;

    private ArrayList<DeviceContext> mDLNADeviceList = null;
    private ArrayList<DeviceContext> mAirplayDeviceList;
    private MultiMediaDeviceAdapter mAirplayAdapter = null;
    private MultiMediaDeviceAdapter mDLNAAdapter = null;
    /**
     * Written by the scan thread and read by processHandler; it is set to true before the result
     * code is posted, so the handler sees a finished scan and hides the progress dialog.
     */
    private boolean mScanDeviceFinish = false;
    /**
     * Fixed in onCreate; it decides whether ScanDevice queries Airplay or DLNA, so only one of the
     * two device lists is filled in a given instance.
     */
    private boolean mAirplayDevice = false;

    /**
     * Static, so the file list outlives the activity and is shared by every instance; it is read
     * by the play commands in ControlHandler.
     */
    private static ArrayList<FileItem> mFileList = new ArrayList<FileItem>();

    /**
     * True while ControlHandler runs a command; row actions and new commands are dropped during
     * that time rather than queued.
     */
    private boolean mIsBusy = false;
    /**
     * Airplay login from the last scan or command; it is reused while its sid is non-empty and
     * logged out before a rescan and in onDestroy.
     */
    private QCL_Session mAirplaySession = null;

    /**
     * Bound to the looper of mBackgroundHandlerThread, so every control command runs off the main
     * thread and in the order it was sent.
     */
    private ControlHandler mControlHandler = null;
    private HandlerThread mBackgroundHandlerThread = null;
    private QBW_CommandResultController mCommandResultController = null;

    /**
     * Shows the progress dialog on what 1 and hides it on what 2; hiding is wrapped in try/catch,
     * and any exception is only logged.
     */
    private Handler searchDialog = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages are handled only on the main looper, because the dialog calls touch views.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 1:
                        showProgressDialog(true, false, true, null);
                        break;
                    case 2:
                        try {
                            showProgressDialog(false, false, true, null);
                        } catch (Exception e) {
                            DebugLog.log("Exception: " + e.toString());
                        }
                        break;
                }
            }
        }
    };

    /**
     * Turns PROCESS_* codes into view changes. After a finished scan it hides the progress dialog,
     * and if exactly one device was found it opens that row's menu and starts playing on it.
     */
    private Handler processHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {

                switch (msg.what) {
                    case PROCESS_SHOW_AIRPLAY_DEVICELIST:
                        mTextView_NoAirplayDevice.setVisibility(View.GONE);
                        mTextView_NoInstallAirplayQPKG.setVisibility(View.GONE);
                        // A new adapter is built on each scan result, so a refresh replaces the
                        // rows along with their listeners.
                        mAirplayAdapter = new MultiMediaDeviceAdapter(MultiMediaDeviceActivity.this, mAirplayDeviceList, new DeviceItemActionNotifyListener());
                        mAirplayAdapter.setItemSlaveMenuUpdateListener(new AirPlaySlaveMenuUpdateListener());

                        mAirplayListView.setAdapter(mAirplayAdapter);
                        mAirplayListView.setOnItemSelectedListener(new OnItemMultiMediaSelectedListener());
                        mAirplayListView.setItemsCanFocus(true);

                        mAirplayListView.setVisibility(View.VISIBLE);
                        mAirplayListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        break;
                    case PROCESS_SHOW_DLNA_DEVICELIST:
                        mTextView_NoDLNADevice.setVisibility(View.GONE);
                        mDLNAAdapter = new MultiMediaDeviceAdapter(MultiMediaDeviceActivity.this, mDLNADeviceList, new DeviceItemActionNotifyListener());
                        mDLNAAdapter.setItemSlaveMenuUpdateListener(new DLNASlaveMenuUpdateListener());
                        mDlnaListView.setAdapter(mDLNAAdapter);
                        mDlnaListView.setOnItemSelectedListener(new OnItemMultiMediaSelectedListener());
                        mDlnaListView.setItemsCanFocus(true);

                        mDlnaListView.setVisibility(View.VISIBLE);
                        mDlnaListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        break;
                    case PROCESS_AIRPLAY_QPKG_NOT_INSTALL:
                        mTextView_NoAirplayDevice.setVisibility(View.GONE);
                        mTextView_NoInstallAirplayQPKG.setVisibility(View.VISIBLE);
                        break;
                    case PROCESS_AIRPLAY_DEVICE_NOT_FOUND:
                        mTextView_NoAirplayDevice.setVisibility(View.VISIBLE);
                        mTextView_NoInstallAirplayQPKG.setVisibility(View.GONE);
                        mAirplayListView.setVisibility(View.GONE);
                        break;
                    case PROCESS_DLNA_DEVICE_NOT_FOUND:
                        mTextView_NoDLNADevice.setVisibility(View.VISIBLE);
                        mDlnaListView.setVisibility(View.GONE);
                        break;
                    case PROCESS_DLNA_FAILED:
                        // Shows an error dialog and returns, which skips the scan-finished block
                        // below; this code is sent from ControlHandler, not from a scan.
                        QBU_MessageDialog.show(MultiMediaDeviceActivity.this, R.string.str_dlna, R.string.str_process_dlna_failed);
                        return;
                }
                // Example: in Airplay mode with one device, mDLNADeviceList stays null, so
                // airplayCount = 1, deviceCount = 1, and AIRPLAY_PLAY is sent with the id of entry
                // 0.
                if (mScanDeviceFinish) {
                    searchDialog.sendEmptyMessage(2);

                    int airplayCount = 0;
                    if (mAirplayDeviceList != null)
                        airplayCount = mAirplayDeviceList.size();
                    // Either list may be null, either because it belongs to the other mode or
                    // because the scan returned null; a null list counts as zero.
                    int deviceCount = airplayCount;
                    if (mDLNADeviceList != null)
                        deviceCount += mDLNADeviceList.size();
                    // A single device found: open its menu and start playing right away
                    if (deviceCount == 1) {
                        if (airplayCount == 1) {
                            if (mAirplayAdapter != null) {
                                // Position 0 is the only row, because deviceCount is 1.
                                mAirplayAdapter.setSlaveMenuForceVisible(0);
                                mAirplayAdapter.notifyDataSetChanged();
                            }

                            if (mControlHandler != null) {
                                Message controlMsg = Message.obtain();
                                if (controlMsg != null) {
                                    controlMsg.obj = mAirplayDeviceList.get(0).getDeviceId();
                                    controlMsg.what = ControlHandler.AIRPLAY_PLAY;
                                    mControlHandler.sendMessage(controlMsg);
                                }
                            }
                        } else {
                            if (mDLNAAdapter != null) {
                                mDLNAAdapter.setSlaveMenuForceVisible(0);
                                mDLNAAdapter.notifyDataSetChanged();
                            }
                            if (mControlHandler != null) {
                                Message controlMsg = Message.obtain();
                                if (controlMsg != null) {
                                    controlMsg.obj = mDLNADeviceList.get(0).getDeviceId();
                                    controlMsg.what = ControlHandler.DLNA_PLAY;
                                    mControlHandler.sendMessage(controlMsg);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Airplay and DLNA use separate layouts. */

        String multimediaDeviceType = getIntent().getExtras().getString(MULTIMEDIA_DEVICE_TYPE);
        // Only the views of the chosen layout are looked up; the list view and text views for the
        // other type stay null, and the handlers touch only the set that matches the scan.
        if (multimediaDeviceType.equals(DEVICE_TYPE_AIRPLAY)) {
            setContentView(R.layout.activity_multi_media_device_airplay);

            mAirplayListView = ((ListView) findViewById(R.id.listView_AirplayDevices));

            mTextView_NoAirplayDevice = (TextView) findViewById(R.id.textView_NoAirplayDevice);
            mTextView_NoAirplayDevice.setVisibility(View.GONE);

            mTextView_NoInstallAirplayQPKG = (TextView) findViewById(R.id.textView_NoInstallAirplayQPKG);
            mTextView_NoInstallAirplayQPKG.setVisibility(View.GONE);
            mAirplayDevice = true;
        } else {
            setContentView(R.layout.activity_multi_media_device_dlna);

            mDlnaListView = ((ListView) findViewById(R.id.listView_DLNADevices));

            mTextView_NoDLNADevice = (TextView) findViewById(R.id.textView_NoDLNADevice);
            mTextView_NoDLNADevice.setVisibility(View.GONE);
            mAirplayDevice = false;
        }

        mCommandResultController = new QBW_CommandResultController();

        // A single background looper serializes the Airplay and DLNA network calls that
        // ControlHandler makes.
        mBackgroundHandlerThread = new HandlerThread("MultiMediaDeviceHandlerThread");
        mBackgroundHandlerThread.start();
        mControlHandler = new ControlHandler(mBackgroundHandlerThread.getLooper());

        Button BtnOK = (Button) findViewById(R.id.cancelButton);
        BtnOK.setOnClickListener(new BtnBackOnClickListner());
        // Refresh runs a new scan; it does not stop a scan that is still running.
        findViewById(R.id.button_AirplayDLNA_Refresh).setOnClickListener(new BtnRefreshDevice());
        ScanDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Interrupting only requests that the scan thread stop; it may still post results after
        // this point.
        if (mSearchThread != null) {
            mSearchThread.interrupt();
            mSearchThread = null;
        }

        // The field is cleared before its looper is quit, and quitting stops the HandlerThread and
        // discards any commands that have not yet run.
        if (mControlHandler != null && mBackgroundHandlerThread != null) {
            mControlHandler.removeCallbacks(mBackgroundHandlerThread);
            HandlerThread t = mBackgroundHandlerThread;
            mBackgroundHandlerThread = null;
            t.getLooper().quit();
        }

        // Logout is a network call, so it runs on a new thread and not on the main thread that
        // onDestroy runs on.
        if (mAirplaySession != null && mAirplaySession.getSid().length() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AirplayController.logout(getApplicationContext(), mAirplaySession);
                }
            }).start();
        }
    }

    /**
     * Shows the progress dialog first, then queries devices on a new thread. It posts exactly one
     * PROCESS_* code: the list when devices are found, not-found when the list is empty, and for
     * Airplay a not-installed code when the list is null.
     */
    private void ScanDevice() {
        searchDialog.sendEmptyMessage(1);

        mSearchThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Cleared at the start, so processHandler does not treat the result of an earlier
                // scan as the end of this one.
                mScanDeviceFinish = false;
                // Acquires the NAS session on this worker thread; the same call is made again for
                // each control command.
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);

                if (mAirplayDevice == true) {
                    // A new Airplay login is made on each scan, so the previous session is logged
                    // out first when it still has a sid.
                    if (mAirplaySession != null && mAirplaySession.getSid().length() > 0) {
                        AirplayController.logout(getApplicationContext(), mAirplaySession);
                    }
                    mAirplaySession = AirplayController.login(getApplicationContext(), session);

                    mAirplayDeviceList = AirplayController.getDeviceList(getApplicationContext(), mAirplaySession);

                    // Set before the result is posted, because processHandler checks it right
                    // after updating the views.
                    mScanDeviceFinish = true;

                    if (mAirplayDeviceList != null) {
                        if (mAirplayDeviceList.size() > 0) {
                            processHandler.sendEmptyMessage(PROCESS_SHOW_AIRPLAY_DEVICELIST);
                        } else {
                            processHandler.sendEmptyMessage(PROCESS_AIRPLAY_DEVICE_NOT_FOUND);
                        }
                    } else {
                        // A null list, as opposed to an empty one, is shown as the Airplay QPKG
                        // not being installed.
                        processHandler.sendEmptyMessage(PROCESS_AIRPLAY_QPKG_NOT_INSTALL);
                    }
                } else {
                    mDLNADeviceList = DLNAController.getDeviceList(getApplicationContext(), session);

                    mScanDeviceFinish = true;

                    if (mDLNADeviceList != null) {
                        if (mDLNADeviceList.size() > 0) {
                            processHandler.sendEmptyMessage(PROCESS_SHOW_DLNA_DEVICELIST);
                        } else {
                            processHandler.sendEmptyMessage(PROCESS_DLNA_DEVICE_NOT_FOUND);
                        }
                    } else {
                        // For DLNA, a null list and an empty list both lead to the same not-found
                        // message.
                        processHandler.sendEmptyMessage(PROCESS_DLNA_DEVICE_NOT_FOUND);
                    }
                }

            }

        });

        mSearchThread.start();
    }

    /**
     * Replaces the shared list's contents in place; a null argument leaves the current files
     * unchanged.
     */
    public static void setFileList(ArrayList<FileItem> files) {
        if (files != null) {
            mFileList.clear();
            mFileList.addAll(files);
        }
    }

    /**
     * Maps row actions 1 to 4 to play, stop, previous and next, choosing the Airplay or DLNA
     * command code from the device's type.
     */
    class DeviceItemActionNotifyListener implements MultiMediaDeviceItem.ActionNotifyListener {
        @Override
        public void actionExecuted(int action, int index, DeviceContext deviceInfo) {
            // While a command is running, the tap is ignored, not queued.
            if (mIsBusy)
                return;

            Message msg = null;

            // No message is built without a handler, so every send below is skipped when msg is
            // null; any action code outside 1 to 4 also leaves the message unsent.
            if (mControlHandler != null) {
                msg = Message.obtain();
                if (msg != null) {
                    msg.obj = deviceInfo.getDeviceId();
                }
            }
            switch (action) {
                case 1:
                    if (deviceInfo.getDeviceType().equalsIgnoreCase(DEVICE_TYPE_AIRPLAY)) {
                        if (msg != null) {
                            msg.what = ControlHandler.AIRPLAY_PLAY;
                            mControlHandler.sendMessage(msg);
                        }
                    } else {
                        if (msg != null) {
                            msg.what = ControlHandler.DLNA_PLAY;
                            mControlHandler.sendMessage(msg);
                        }
                    }
                    break;
                case 2:
                    if (deviceInfo.getDeviceType().equalsIgnoreCase(DEVICE_TYPE_AIRPLAY)) {
                        if (msg != null) {
                            msg.what = ControlHandler.AIRPLAY_STOP;
                            mControlHandler.sendMessage(msg);
                        }
                    } else {
                        if (msg != null) {
                            msg.what = ControlHandler.DLNA_STOP;
                            mControlHandler.sendMessage(msg);
                        }
                    }
                    break;
                case 3:
                    if (deviceInfo.getDeviceType().equalsIgnoreCase(DEVICE_TYPE_AIRPLAY)) {
                        if (msg != null) {
                            msg.what = ControlHandler.AIRPLAY_PREV;
                            mControlHandler.sendMessage(msg);
                        }
                    } else {
                        if (msg != null) {
                            msg.what = ControlHandler.DLNA_PREV;
                            mControlHandler.sendMessage(msg);
                        }
                    }
                    break;
                case 4:
                    if (deviceInfo.getDeviceType().equalsIgnoreCase(DEVICE_TYPE_AIRPLAY)) {
                        if (msg != null) {
                            msg.what = ControlHandler.AIRPLAY_NEXT;
                            mControlHandler.sendMessage(msg);
                        }
                    } else {
                        if (msg != null) {
                            msg.what = ControlHandler.DLNA_NEXT;
                            mControlHandler.sendMessage(msg);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs one command per message on the background looper. msg.obj carries the device id, and
     * codes below DLNA_PLAY (10), that is 0 to 3, are Airplay commands.
     */
    private class ControlHandler extends Handler {

        public static final int AIRPLAY_PLAY = 0;
        public static final int AIRPLAY_STOP = 1;
        public static final int AIRPLAY_PREV = 2;
        public static final int AIRPLAY_NEXT = 3;
        public static final int DLNA_PLAY = 10;
        public static final int DLNA_STOP = 11;
        public static final int DLNA_PREV = 12;
        public static final int DLNA_NEXT = 13;

        public ControlHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            String deviceId = (String) msg.obj;

            // Commands arrive in order on one thread, so this flag mostly tells the UI listener to
            // ignore taps while a command runs.
            if (mIsBusy)
                return;
            mIsBusy = true;

            DebugLog.log("msg.what: " + msg.what);
            if (deviceId != null && deviceId.length() > 0) {
                DebugLog.log("deviceId: " + deviceId);
            }

            QCL_Session session = SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
            QCL_Session airplaySession = null;

            // Reuses the session from the scan if it has a sid. Otherwise an Airplay command logs
            // in again, and the new session is stored in mAirplaySession.
            if (mAirplaySession != null && mAirplaySession.getSid().length() > 0) {
                airplaySession = mAirplaySession;
            } else if (msg.what < DLNA_PLAY) {
                airplaySession = AirplayController.login(getApplicationContext(), session);
                mAirplaySession = airplaySession;
            }

            switch (msg.what) {
                case AIRPLAY_PLAY:
                    // Playing needs a device id and at least one file; Airplay gets the whole
                    // list.
                    if (deviceId != null && mFileList.size() > 0) {
                        AirplayController.play(airplaySession, deviceId, mFileList);
                    }
                    break;
                case AIRPLAY_STOP:
                    if (deviceId != null) {
                        // Stop first pauses and then stops the device.
                        AirplayController.pause(getApplicationContext(), airplaySession, deviceId);
                        AirplayController.stop(getApplicationContext(), airplaySession, deviceId);
                    }
                    break;
                case AIRPLAY_PREV:
                    if (deviceId != null) {
                        AirplayController.previous(getApplicationContext(), airplaySession, deviceId);
                    }
                    break;
                case AIRPLAY_NEXT:
                    if (deviceId != null) {
                        AirplayController.next(getApplicationContext(), airplaySession, deviceId);
                    }
                    break;
                case DLNA_PLAY:
                    if (deviceId != null && mFileList.size() > 0) {
                        // DLNA uses only the first file. The device is stopped, given the file's
                        // transport URL and then told to play, and each step runs only if the
                        // previous one returned true.
                        boolean invokeResult = DLNAController.stop(getApplicationContext(), session, deviceId);
                        if (invokeResult) {
                            invokeResult = DLNAController.setTransportURL(getApplicationContext(), session, deviceId, mFileList.get(0));
                            if (invokeResult) {
                                invokeResult = DLNAController.play(getApplicationContext(), session, deviceId, mFileList.get(0));
                            }
                        }
                        // If any of the three steps fails, the main thread shows the DLNA error
                        // dialog.
                        if (!invokeResult) {
                            processHandler.sendEmptyMessage(PROCESS_DLNA_FAILED);
                        }
                    }
                    break;
                case DLNA_STOP:
                    if (deviceId != null) {
                        DLNAController.stop(getApplicationContext(), session, deviceId);
                    }
                    break;
                // Previous and next do nothing for DLNA; these codes only clear the busy flag.
                case DLNA_PREV:
                    break;
                case DLNA_NEXT:
                    break;
                default:
                    break;
            }

            // Reset after the command, so the next message or tap is accepted.
            mIsBusy = false;
        }
    }

    class BtnBackOnClickListner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Sends a back key with a null event; if that throws a NullPointerException, the
                // activity is finished directly instead.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                MultiMediaDeviceActivity.this.finish();
            }
        }
    }

    class BtnRefreshDevice implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ScanDevice();
        }
    }

    /**
     * Moves focus when the selected row changes: focus goes from the old focused child to the play
     * button if the row's menu is open, and to the row otherwise.
     */
    class OnItemMultiMediaSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            DebugLog.log("QNAP---onItemSelected - position: " + position);
            // The cast assumes every row view the adapter creates is a MultiMediaDeviceItem.
            MultiMediaDeviceItem item = (MultiMediaDeviceItem) view;

            // Making the previously focused child unfocusable keeps focus from staying on the old
            // row.
            if (parent.getFocusedChild() != null) {
                parent.getFocusedChild().setFocusable(false);
            }

            if (item != null) {
                // The same play button id is looked up for both Airplay and DLNA rows.
                if (item.getSlaveMenuVisibleStatus() == View.VISIBLE) {
                    ((ImageButton) item.findViewById(R.id.imageButton_Airplay_Play)).setFocusable(true);
                    ((ImageButton) item.findViewById(R.id.imageButton_Airplay_Play)).requestFocus();
                } else {
                    item.setFocusable(true);
                    item.requestFocus();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Hides the menu on every DLNA row now on screen except the one given; positions are compared
     * with child indices of the visible rows.
     */
    class DLNASlaveMenuUpdateListener implements MultiMediaDeviceAdapter.SlaveMenuUpdateListener {
        @Override
        public void updateSlaveMenu(int focusPosition) {
            if (mDlnaListView != null) {
                int visibleCount = mDlnaListView.getChildCount();
                for (int i = 0; i < visibleCount; i++) {
                    // Only the rows currently attached to the list view are visited; rows off
                    // screen are left unchanged.
                    if (i != focusPosition) {
                        ((MultiMediaDeviceItem) mDlnaListView.getChildAt(i)).setSlaveMenuVisibility(false);
                    }
                }
            }
        }
    }

    /**
     * Same as the DLNA listener, but for the Airplay list; only the row at focusPosition among the
     * visible children keeps its menu open.
     */
    class AirPlaySlaveMenuUpdateListener implements MultiMediaDeviceAdapter.SlaveMenuUpdateListener {
        @Override
        public void updateSlaveMenu(int focusPosition) {
            if (mAirplayListView != null) {
                int visibleCount = mAirplayListView.getChildCount();
                for (int i = 0; i < visibleCount; i++) {
                    if (i != focusPosition) {
                        ((MultiMediaDeviceItem) mAirplayListView.getChildAt(i)).setSlaveMenuVisibility(false);
                    }
                }
            }
        }
    }
}
