/*
 * Keeps one shared manager that builds an activity-bound popup of output devices and refreshes its
 * DLNA&Airplay section from the NAS. Construction starts a background thread that acquires a
 * session for the server and then, through handInitDevice, fills mPopupItems and builds the popup.
 * checkDmcDeviceExist runs one query thread at a time: it marks the header as searching on the
 * main thread, fetches the render list, splices it under the header, posts the new list and sends
 * a result code to resultHandler. On the main looper, resultHandler clears the searching mark for
 * result codes and forwards every code to each registered callback handler. The adapter, the query
 * thread and the UI all share mPopupItems, which is copied under its own lock before background
 * work.
 */
package com.zendavel.qsyncpro.multizone;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Not constructed directly: getInstance creates the single instance on the first call and rebinds
 * it on later calls.
 */
public class MultiZoneManager {
    /**
     * Cleared only by destroy; while it is null, the no-argument getInstance returns null.
     */
    private static MultiZoneManager m_Instance = null;
    /**
     * Activity given at construction; handInitDevice builds the popup on it, while later rebinds
     * track mCurrentActivity instead.
     */
    private Activity mActivity = null;
    /**
     * Handlers that get a copy of each result code resultHandler handles; setCallbackHandler keeps
     * duplicates out.
     */
    private List<Handler> mResultHandlerList = new ArrayList<>();
    /**
     * Non-null while a device query thread runs; checkDmcDeviceExist returns early in that case,
     * and the thread resets it as its last step.
     */
    private Thread mCheckDmcDeviceThread = null;
    private boolean mDmcDeviceExist = false;
    /**
     * When this is false, setCanShowDeviceOutputMenu can only store false.
     */
    private boolean mCanSupportDeviceOutputMenu = true;
    private boolean mCanShowDeviceOutputMenu = true;
    private int mOutputMode = 0;
    private QCL_Server mServer = null;
    /**
     * Acquired lazily on a background thread for mServer; dropped by initDeviceOutputWindow when
     * the server's unique ID changes.
     */
    private QCL_Session mSession = null;
    // Output Device Menu
    private PopupWindow mPopupWindowDeviceOutput = null;
    /**
     * Backing list of the adapter; both update methods replace its contents under its own lock,
     * and getDeviceOutputPopupItems copies it under that lock.
     */
    private ArrayList<DeviceOutputPopupItemModel> mPopupItems = new ArrayList<>();
    private DeviceOutputAdapter mDeviceOutputAdapter = null;
    private ListView mListViewDeviceOutput = null;
    /**
     * Last non-empty render list from a query; cleared when a query returns none or fails, and
     * read by handInitDevice.
     */
    private ArrayList<QCL_RenderDeviceInfo> mRenderDeviceList = new ArrayList<>();
    private OutputDeviceInfo mOutputDeviceInfo = null;
    /**
     * Activity the current popup was built on; it starts null, so the first rebind through
     * getInstance always rebuilds the popup.
     */
    private Activity mCurrentActivity = null;
    private QBW_CommandResultController mCommandResultController = null;
    private MultiZoneManager(Activity activity, Handler resultHandler, QCL_Server server) {
        mActivity = activity;
        mServer = server;
        setCallbackHandler(true, resultHandler);
        initDeviceOutputPopupWindow(activity);
    }

    /**
     * Later calls keep the instance and rebind it to the given activity, handler and server, which
     * may rebuild the popup and, on a server change, start a new device query.
     */
    public static MultiZoneManager getInstance(Activity activity, Handler resultHandler, QCL_Server server) {
        if (m_Instance == null) {
            m_Instance = new MultiZoneManager(activity, resultHandler, server);
        } else {
            m_Instance.initDeviceOutputWindow(activity, resultHandler, server);
        }
        return m_Instance;
    }

    public static MultiZoneManager getInstance() {
        return m_Instance;
    }

    /**
     * Clears only the static reference: registered handlers and any popup stay as they are, and
     * the next getInstance with arguments builds a new manager.
     */
    public void destroy() { m_Instance = null;}

    public void release(Handler resultHandler) {
        setCallbackHandler(false, resultHandler);
    }

    public void setRenderDeviceOutputMode(int mode) {
        mOutputMode = mode;
    }

    public int getRenderDeviceOutputMode() {
        return mOutputMode;
    }

    /**
     * With support off, the flag is forced to false whatever is passed; turning support off later
     * does not reset a flag already set to true.
     */
    public void setCanShowDeviceOutputMenu(boolean isVisible) {
        if (mCanSupportDeviceOutputMenu) {
            mCanShowDeviceOutputMenu = isVisible;
        } else {
            mCanShowDeviceOutputMenu = false;
        }
    }

    public boolean isCanShowDeviceOutputMenu() {
        return mCanShowDeviceOutputMenu;
    }

    public boolean isCanSupportDeviceOutputMenu() { return mCanSupportDeviceOutputMenu; }

    public void setCanSupportDeviceOutputMenu(boolean isSupport) {
        mCanSupportDeviceOutputMenu = isSupport;
    }

    public QCL_Server getCurrentServer() {
        return mServer;
    }

    public void setCurrentServer(QCL_Server server) {
        mServer = server;
    }

    /**
     * Does nothing until a popup exists, which is only after handInitDevice or a rebind to a new
     * activity has built it.
     */
    public void deviceOutputPopupWindowsShowAsDropDown(View titleView, int xOff, int yOff) {
        if (mPopupWindowDeviceOutput != null) {
            if (mSession != null) {

                //4.2.0 support cast
                if (QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", mSession.getFirmwareVersion()) >= 0) {
                    checkDmcDeviceExist(mCurrentActivity);    //check has cast device, when show cast popupwindow
                }
            }

            // Shown at once with the current items; the query thread's posted runnables update the
            // list while it is open.
            mPopupWindowDeviceOutput.showAsDropDown(titleView, xOff, yOff);
        }
    }

    /**
     * Adding a handler already registered is ignored, and removing an unregistered one changes
     * nothing; a null handler can be stored but is skipped when forwarding.
     */
    public void setCallbackHandler(boolean isAdd, Handler resultHandler) {
        if (!isAdd) {
            mResultHandlerList.remove(resultHandler);
        } else {
            if (!mResultHandlerList.contains(resultHandler)) {
                mResultHandlerList.add(resultHandler);
            }
        }
    }

    /**
     * Runs the query on a new thread; each popup change it makes is posted to the main looper, and
     * its result code goes through resultHandler.
     */
    public void checkDmcDeviceExist(final Context context) {
        // Only one query at a time: a call made while one runs is dropped, not queued.
        if (mCheckDmcDeviceThread != null) {
            return;
        }

        mCheckDmcDeviceThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Snapshot copied under the lock; its item objects are the same ones held in
                // mPopupItems, so setSearching on them changes the shared items.
                final ArrayList<DeviceOutputPopupItemModel> currentItems = getDeviceOutputPopupItems();
                // Passing false marks the DLNA&Airplay header as searching; resultHandler later
                // passes true to clear the mark.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateDeviceOutputPopupWindows(currentItems, "DLNA&Airplay", false);   //search all devices before update dlna device
                    }
                });

                // Same lazy acquisition as the init thread; skipped when a session is already
                // held, so that session stays in use until initDeviceOutputWindow clears it.
                if (mSession == null && mServer != null) {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    mSession = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);

                }
                ArrayList<QCL_RenderDeviceInfo> dmcList = null;
                if (mSession != null) {
                    dmcList = ListController.getDmcRenderlist(mSession,"");
                }                Message resultMsg = Message.obtain();
                // A null list, from no session or a failed query, is handled like an empty one:
                // flag false, NOT_EXIST code and stored list cleared.
                if (dmcList != null) {
                    if (dmcList.size() > 0) {
                        mDmcDeviceExist = true;
                        resultMsg.what = MultiZoneDefineValue.ACTION_RESULT_CHECK_DMC_DEVICE_EXIST;
                        mRenderDeviceList.clear();
                        mRenderDeviceList.addAll(dmcList);
                    } else {
                        mDmcDeviceExist = false;
                        resultMsg.what = MultiZoneDefineValue.ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST;
                        mRenderDeviceList.clear();
                    }
                } else {
                    mDmcDeviceExist = false;
                    resultMsg.what = MultiZoneDefineValue.ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST;
                    mRenderDeviceList.clear();
                }

                //Update device list
                if (currentItems.size() > 0) {
                    final ArrayList<DeviceOutputPopupItemModel> newPopItems = new ArrayList<>();
                    String selectItemName = "";
                    // Headers, and items before the DLNA&Airplay header, are always kept, so this
                    // index is also the header's position in newPopItems.
                    int keepIndex = -1; //Index of the DLNA header
                    for (int i = 0; i < currentItems.size(); i++) {
                        boolean isNeedToRemove = false; //remove dlna device from popupwindows list after header
                        DeviceOutputPopupItemModel item = currentItems.get(i);
                        if (item.isHeader()) {
                            if (item.getGroupHeaderTitle().equalsIgnoreCase("DLNA&Airplay")) {
                                keepIndex = i;
                            } else {
                                isNeedToRemove = false;
                            }
                        } else if (keepIndex > -1 && i > keepIndex) {
                            QCL_RenderDeviceInfo device = (QCL_RenderDeviceInfo) item.getModel();
                            if (device.getBaseDeviceType().equalsIgnoreCase("Nas Airplay device")
                                    || device.getBaseDeviceType().equalsIgnoreCase("Nas dlna device")
                                    || device.getBaseDeviceType().equalsIgnoreCase("Nas chromecast device")) {
                                isNeedToRemove = true;
                                if (item.isSelected()) {
                                    selectItemName = device.getBaseDeviceName();
                                }
                            } else {
                                isNeedToRemove = false;
                            }
                        }
                        if (isNeedToRemove == false) {
                            newPopItems.add(item);
                        }
                    }
                    //Add cast item
                    if (keepIndex != -1) {
                        if (dmcList != null && dmcList.size() > 0) {
                            // Each row is inserted right after the header, so the order reverses:
                            // a query result of A, B becomes header, B, A.
                            for (int j = 0; j < dmcList.size(); j++) {
                                boolean isSelect = false;
                                // Selection carries over when a new device's name equals the
                                // remembered base name of the dropped selected row.
                                if (!selectItemName.equals("") && selectItemName.equals(dmcList.get(j).getDeviceName())) {
                                    isSelect = true;
                                }
                                DeviceOutputPopupItemModel popupItem = new DeviceOutputPopupItemModel(dmcList.get(j), isSelect, false);
                                //Chromecast devices are not listed
                                if (! dmcList.get(j).getBaseDeviceType().equalsIgnoreCase("Nas chromecast device"))
                                    newPopItems.add(keepIndex+1, popupItem);
                            }
                        } else {
                            // An empty or failed query leaves one placeholder row under the
                            // header.
                            QCL_RenderDeviceInfo noDMCBaseDeviceInfo = new QCL_RenderDeviceInfo();
                            noDMCBaseDeviceInfo.setBaseDeviceName("Device not found");
                            noDMCBaseDeviceInfo.setBaseDeviceType("Nas dlna device");
                            DeviceOutputPopupItemModel noSelectDevice = new DeviceOutputPopupItemModel(noDMCBaseDeviceInfo, false , false);
                            newPopItems.add(keepIndex + 1, noSelectDevice);
                        }
                    }
                    // The adapter must change on the main thread, so the rebuilt list is posted
                    // there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateDeviceOutputPopupWindows(newPopItems);
                        }
                    });
                }

                // resultHandler here is the field below, not a caller's handler; it updates the
                // header and forwards the code.
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultMsg);
                }
                // Cleared last, after the result is sent, so a new check can start only once this
                // one has finished.
                mCheckDmcDeviceThread = null;
            }
        });
        mCheckDmcDeviceThread.start();
    }

    public boolean isDmcDeviceExist() {
        return  mDmcDeviceExist;
    }

    /**
     * Created with no looper, so it runs on the looper of the thread that builds the manager; it
     * ignores msg.what and rebuilds the item list from mRenderDeviceList before building the
     * popup.
     */
    private Handler handInitDevice = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mPopupItems.clear();
            // Without a session the list stays empty, and the popup is still built.
            if (mSession != null) {
                //4.2.0 support cast
                if (QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", mSession.getFirmwareVersion()) >= 0) {
                    DeviceOutputPopupItemModel headerItem = new DeviceOutputPopupItemModel("DLNA&Airplay", false);
                    mPopupItems.add(headerItem);
                    // Uses whatever the last query stored; if no query has found devices, a single
                    // "Device not found" placeholder row is added.
                    if (mDmcDeviceExist && mRenderDeviceList.size() > 0) {
                        for (QCL_RenderDeviceInfo dmcDevice : mRenderDeviceList) {
                            DeviceOutputPopupItemModel item = new DeviceOutputPopupItemModel(dmcDevice, false, false);
                            mPopupItems.add(item);
                        }
                    } else {
                        QCL_RenderDeviceInfo noDeviceFound = new QCL_RenderDeviceInfo();
                        noDeviceFound.setBaseDeviceName("Device not found");
                        noDeviceFound.setBaseDeviceType("Nas dlna device");
                        DeviceOutputPopupItemModel item = new DeviceOutputPopupItemModel(noDeviceFound, false, false);
                        mPopupItems.add(item);
                    }
                }
            }
            // Built on mActivity, the constructor's activity, not on mCurrentActivity.
            newPopupWindow(mActivity);

        }
    };

    /**
     * The popup is built only when this thread acquires a session: with a null server or a session
     * already held, no message is sent and no popup is made here.
     */
    private void initDeviceOutputPopupWindow(Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mSession == null && mServer != null) {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    mSession = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
                    handInitDevice.sendEmptyMessage(0);
                }
            }
        }).start();

    }



    /**
     * A PopupWindow and its list view belong to one activity, so a new activity gets a fresh popup
     * over the same mPopupItems; the icon-change code is sent on every call.
     */
    private void checkDeviceOutputPopupWindow(Activity activity) {
        if(mCurrentActivity != activity) {
            // activity is diff. then need to reset the cast device
            this.newPopupWindow(activity);
            mCurrentActivity = activity;
        }

        resultHandler.sendEmptyMessage(MultiZoneDefineValue.ACTION_RESULT_ICON_CHANGE);
    }

    /**
     * Replaces any earlier popup without dismissing it; the new adapter is backed by mPopupItems
     * itself.
     */
    private void newPopupWindow(Activity activity) {
        // PopupWindow
        mPopupWindowDeviceOutput = new PopupWindow(activity);
        mListViewDeviceOutput = new ListView(activity);
        mListViewDeviceOutput.setDivider(null);
        mListViewDeviceOutput.setFadingEdgeLength(0);
        // Alpha is 0, so the list draws no background of its own.
        mListViewDeviceOutput.setBackgroundColor(0x00FFFFFF);
        mDeviceOutputAdapter = new DeviceOutputAdapter(activity, mPopupItems);
        mDeviceOutputAdapter.setItemClickListener(new DeviceOutputOnItemClickListener());
        mListViewDeviceOutput.setAdapter(mDeviceOutputAdapter);

        // Focusable, so the popup takes key input such as back while it is shown.
        mPopupWindowDeviceOutput.setFocusable(true);
        int[] screenSize = QCL_ScreenUtil.getScreenSize((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        int shorterEdge = Math.min(screenSize[0], screenSize[1]);
        // Integer division runs first: a 1080x1920 screen gives 1080 / 2 = 540, times 1.4 = 756
        // pixels; an odd edge of 1081 gives the same.
        int popupWindowWidth = (int) (shorterEdge / 2 * 1.4);
        mPopupWindowDeviceOutput.setWidth(popupWindowWidth);
        mPopupWindowDeviceOutput.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        mPopupWindowDeviceOutput.setContentView(mListViewDeviceOutput);
    }

    //actually updating the view must implement on UI thread
    public void updateDeviceOutputPopupWindows(final ArrayList<DeviceOutputPopupItemModel> devices) {
        // Returns silently before the popup is built, since the adapter is still null.
        if (mPopupItems == null || mDeviceOutputAdapter == null || devices == null) {
            return;
        }
        // The lock guards only the replacement; the adapter is notified afterwards, outside it.
        synchronized (mPopupItems) {
            mPopupItems.clear();
            mPopupItems.addAll(devices);
        }
        mDeviceOutputAdapter.changeItems(mPopupItems);
        mDeviceOutputAdapter.notifyDataSetChanged();
    }

    //Sets the searching flag of the header with the given title; a true isSearching marks the search as finished
    public void updateDeviceOutputPopupWindows(final ArrayList<DeviceOutputPopupItemModel> devices,String title, boolean isSearching) {
        if (mPopupItems == null || mDeviceOutputAdapter == null || devices == null) {
            return;
        }
        synchronized (mPopupItems) {
            mPopupItems.clear();
            if(devices!=null&&devices.size()>0) {
                for (int i = 0; i < devices.size(); i++) {
                    DeviceOutputPopupItemModel item = devices.get(i);
                    // Only the first header whose title matches exactly is changed; the loop stops
                    // there.
                    if(item.isHeader()){
                        if(item.getGroupHeaderTitle().equals(title)){
                            if(isSearching==true){
                                item.setSearching(false);
                            }else{
                                item.setSearching(true);
                            }
                            break;
                        }

                    }
                }
            }
            mPopupItems.addAll(devices);
        }
        mDeviceOutputAdapter.changeItems(mPopupItems);
        mDeviceOutputAdapter.notifyDataSetChanged();
    }

    public void deviceOutputPopupWindowsDismiss() {
        if (mPopupWindowDeviceOutput != null) {
            mPopupWindowDeviceOutput.dismiss();
        }
    }

    /**
     * Returns a new list, so callers can walk it while the popup list is replaced; the items
     * themselves are shared.
     */
    public ArrayList<DeviceOutputPopupItemModel> getDeviceOutputPopupItems() {
        ArrayList<DeviceOutputPopupItemModel> devices = new ArrayList<>();
        synchronized (mPopupItems) {
            devices.addAll(mPopupItems);
        }
        return devices;
    }

    public void setOutputDeviceInfo(OutputDeviceInfo outputDeviceInfo) {
        mOutputDeviceInfo = outputDeviceInfo;
    }

    public OutputDeviceInfo getOutputDeviceInfo() {
        return mOutputDeviceInfo;
    }

    /**
     * Routes the code through resultHandler, so registered handlers get it on the main thread like
     * the other codes.
     */
    public void sendEmptyMessage(int msgType) {
        resultHandler.sendEmptyMessage(msgType);
    }

    /**
     * Like handInitDevice, bound to the building thread's looper; messages are acted on only when
     * that looper is the main one and are dropped otherwise.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(Looper.myLooper() == Looper.getMainLooper()){
                switch (msg.what){

                    // Either query result ends the search: passing true clears the header's
                    // searching mark.
                    case MultiZoneDefineValue.ACTION_RESULT_CHECK_DMC_DEVICE_EXIST:
                    case MultiZoneDefineValue.ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST:
                        updateDeviceOutputPopupWindows(getDeviceOutputPopupItems(),"DLNA&Airplay",true);
                    break;
                }

                // Only msg.what is forwarded; the message's arguments and object are not passed
                // on.
                for(Handler callback: mResultHandlerList){
                    if(callback!=null){
                        callback.sendEmptyMessage(msg.what);
                    }
                }
            }
        }
    };

    private void initDeviceOutputWindow(Activity activity, Handler resultHandler, QCL_Server server) {
        // Replaces the server. A session kept for a different server (by unique ID: each activity
        // holds its own copy of the server) is dropped, and a lookup acquires one for the new
        // server. Without a server the session is kept.
        boolean serverChanged = server != null && mSession != null && mSession.getServer() != null
                && !server.getUniqueID().equals(mSession.getServer().getUniqueID());
        // Clearing the session before the query below makes that thread acquire one for the new
        // server.
        if (serverChanged) {
            mSession = null;
        }
        mServer = server;
        setCallbackHandler(true, resultHandler);

        // Runs on every rebind, so callers get ICON_CHANGE even when the activity is unchanged.
        checkDeviceOutputPopupWindow(activity);
        if (serverChanged) {
            // Dropped if a query is already running, as checkDmcDeviceExist allows only one at a
            // time.
            checkDmcDeviceExist(activity);
        }
    }
}
