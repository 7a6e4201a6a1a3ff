/*
 * Lets the user pick a network render device and stream selected photo, video or audio files to
 * it. showDMCListDlg stores the caller's activity, session, server, items and start index in
 * static fields, shows a waiting dialog and fetches the device list on a background thread. That
 * thread posts the result to showDMClistHandler, which builds the picker dialog. Picking a device
 * resets the media player manager for the file type, switches its output to that device, queues
 * the items, starts playback and opens the matching player activity. All of this state is static
 * and shared, so a new call replaces fields that a still-pending run reads later.
 */
package com.zendavel.qsyncpro.multizone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.VideoPlayerActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiZoneUtil {
    /**
     * Prefix put in front of this class's log lines.
     */
    public static final String TAG = "MultiZoneUtil - ";
    /**
     * Filled by the background fetch and read by the handler, where a clicked row's position
     * indexes into it, so its order must match the rows in the picker.
     */
    protected static ArrayList<QCL_RenderDeviceInfo> mRenderDeviceList = new ArrayList<>();
    /**
     * Set by the waiting dialog's key listener. It is read only after the device fetch returns, so
     * it cannot interrupt the fetch itself.
     */
    private static boolean mCancelClickItemGetDMCListProcess = false;
    /**
     * Handler of the waiting dialog; it shows the dialog on message 1 and hides it on message 2.
     */
    private static Handler mGetDMCListProgressHandler;
    /**
     * Private copy of the caller's items, so later changes to the caller's list do not affect what
     * gets queued.
     */
    private static ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    private static Activity mActivity = null;
    private static QCL_Session mSession = null;
    private static QCL_Server mServer = null;
    /**
     * Index of the item to play first; the click handler resets it to 0 when it is outside the
     * list.
     */
    private static int mCurrentIdx = 0;

    /**
     * Sets the "off" icon: the dark variant when isDark is true, otherwise the action-bar variant;
     * a null menu item is ignored.
     */
    public static void menuItemIconChange(MenuItem renderDeviceItem, int MultiZoneStatus, boolean isDark) {
        if (renderDeviceItem != null) {
            if (isDark) {
                DebugLog.log(TAG + "menuItemIconChange off darkIcon == true");
                renderDeviceItem.setIcon(R.drawable.ic_action_multizone_dark);
            } else {
                DebugLog.log(TAG + "menuItemIconChange off darkIcon == false");
                renderDeviceItem.setIcon(R.drawable.qbu_ic_actionbar_multizone_off);
            }
        }
    }

    /**
     * Matching ignores case, so "NAS DLNA DEVICE" also gets the DLNA icon; any other type,
     * Chromecast included, yields 0. A null type throws, which the handler's catch absorbs and
     * then no picker is shown.
     */
    private static int getIconId(String renderDeviceType) {
        int iconID = 0;
        if (renderDeviceType.equalsIgnoreCase("Nas dlna device")) {
            iconID = R.drawable.icon_dlna;
        } else if (renderDeviceType.equalsIgnoreCase("Nas Airplay device")) {
            iconID = R.drawable.icon_airplay;
        }
        return iconID;
    }

    /**
     * Any key event on the waiting dialog, back included, marks the pending fetch as cancelled;
     * returning false still lets the dialog handle the key normally.
     */
    public static class GetDMCListProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            mCancelClickItemGetDMCListProcess = true;
            return false;
        }
    }

    /**
     * Entry point. It needs a non-null activity and at least one item, otherwise it returns after
     * storing the arguments and shows nothing; isMultiSelect decides whether the multi-zone screen
     * is closed once a device is picked.
     */
    public static void showDMCListDlg(final Activity activity, final QCL_Session session, final QCL_Server server, final String fileType,
                                      final boolean isMultiSelect, ArrayList<FileItem> selectedItem, int currentIdx) {
        mActivity = activity;
        mSession = session;
        mServer = server;
        selectMediaItem.clear();
        selectMediaItem.addAll(selectedItem);
        mCurrentIdx = currentIdx;

        // Reset before anything else, so a cancel left over from an earlier dialog cannot abort
        // this run.
        mCancelClickItemGetDMCListProcess = false;
        if (mActivity == null || selectMediaItem.size() == 0) {
            return;
        }

        String strProgress = mActivity.getResources().getString(R.string.connecting);
        mGetDMCListProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(
                mActivity,
                strProgress,
                false, new GetDMCListProgressDlgOnKeyListener());
        // 1 = show waiting dialog
        mGetDMCListProgressHandler.sendEmptyMessage(1);
        // The device list fetch blocks, so it runs off the caller's thread, and the UI work is
        // handed back through showDMClistHandler.
        new Thread(new Runnable() {
            public void run() {

                // With no session there is nothing to query, so the items are dropped and no
                // picker is posted.
                if (mSession == null) {
                    selectMediaItem.clear();
                    return;
                }
                // Cleared before fetching so the picker lists only this run's devices.
                mRenderDeviceList.clear();
                ArrayList<QCL_RenderDeviceInfo> renderDeviceList = ListController.getDmcRenderlist(mSession, fileType);
                // Checked only after the blocking fetch returns. A cancelled run hides the waiting
                // dialog, drops the items and shows no picker.
                if (mCancelClickItemGetDMCListProcess) {
                    mCancelClickItemGetDMCListProcess = false;
                    selectMediaItem.clear();
                    if (mGetDMCListProgressHandler != null) {
                        // 2 = hide waiting dialog
                        mGetDMCListProgressHandler.sendEmptyMessage(2);
                    }
                    return;
                }
                if (mGetDMCListProgressHandler != null) {
                    // 2 = hide waiting dialog
                    mGetDMCListProgressHandler.sendEmptyMessage(2);
                }

                // An empty fetch leaves the list empty, and the handler then shows the "no
                // supported device" message instead of a picker.
                if (renderDeviceList.size() > 0) {
                    mRenderDeviceList.addAll(renderDeviceList);
                }
                // The handler reads arg1 as the multi-select flag (1 or 0) and obj as the file
                // type string.
                Message message = Message.obtain();
                if (null == message) {
                    return;
                }
                message.arg1 = isMultiSelect ? 1 : 0;
                message.obj = fileType;
                showDMClistHandler.sendMessage(message);

            }
        }).start();
    }

    /**
     * Builds the picker on the looper this handler was created on. Any exception here is printed
     * and swallowed, so a failure simply leaves no dialog on screen.
     */
    private static Handler showDMClistHandler = new Handler() {
        public void handleMessage(Message message) {
            try {
                int arg = message.arg1;
                final String fileType = message.obj.toString();
                final int mode = arg;
                String devicesName = mActivity.getResources().getString(R.string.streaming_to);
                String deviceItemName = "";
                if (mRenderDeviceList.size() == 0) {
                    selectMediaItem.clear();
                    QBU_DialogManagerV2.showMessageDialog(mActivity, devicesName, mActivity.getResources().getString(R.string.no_support_device));
                } else {
                    // Row labels and icons are two parallel lists built in device-list order. For
                    // example, devices [A (DLNA), B (Chromecast)] give rows [A, B] and icons
                    // [icon_dlna, 0].
                    ArrayList<HashMap<String, Object>> mLmediaDeviceDlgitemList = new ArrayList<>();
                    ArrayList<Integer> mLmediaDlgItemIcon = new ArrayList<>();
                    for (int i = 0; i < mRenderDeviceList.size(); i++) {
                        deviceItemName = mRenderDeviceList.get(i).getDeviceName();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("item_master_info", deviceItemName);
                        mLmediaDeviceDlgitemList.add(map);
                        mLmediaDlgItemIcon.add(getIconId(mRenderDeviceList.get(i).getBaseDeviceType()));
                    }
                    // The first listener only closes the dialog; the second handles a tap on a
                    // device row.
                    QBU_DialogManagerV2.showMultiItemDialog(mActivity, devicesName, mLmediaDeviceDlgitemList, mLmediaDlgItemIcon, false, false, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row position comes from the tag on the view; without a holder it
                            // falls back to the first device.
                            QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                            int position = 0;
                            if (holder != null) {
                                position = holder.position;
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                            QCL_RenderDeviceInfo currentRenderDevice = mRenderDeviceList.get(position);
                            OutputDeviceInfo currentOutputDeviceInfo = new OutputDeviceInfo();
                            currentOutputDeviceInfo.setRenderDeviceID(currentRenderDevice.getDeviceID());
                            currentOutputDeviceInfo.setRenderDeviceName(currentRenderDevice.getDeviceName());
                            String deviceType = currentRenderDevice.getBaseDeviceType();
                            currentOutputDeviceInfo.setRenderDeviceType(deviceType);
                            // output mode: 0 local, 2 DLNA, 3 AirPlay, 6 Chromecast
                            int renderType = 0;
                            // For example, "Nas chromecast device" gives 6, and an unrecognised
                            // type stays 0.
                            if (deviceType.equalsIgnoreCase("Nas dlna device")) {
                                renderType = 2;
                            } else if (deviceType.equalsIgnoreCase("Nas Airplay device")) {
                                renderType = 3;
                            } else if (deviceType.equalsIgnoreCase("Nas chromecast device")) {
                                renderType = 6;
                            }
                            DebugLog.log("SystemConfig - select : " + currentRenderDevice.getDeviceName());
                            // Only in multi-select mode is the multi-zone screen asked to close
                            // once a device is chosen.
                            if (mode == 1) {
                                QCL_MessageEvent deviceUUIDEvent = new QCL_MessageEvent();
                                deviceUUIDEvent.message = new Message();
                                // 6 = close the multi-zone activity
                                deviceUUIDEvent.message.what = 6;
                                EventBus.getDefault().post(deviceUUIDEvent);

                            }

                            // Copied because the next showDMCListDlg call clears selectMediaItem,
                            // and that must not empty this queue.
                            ArrayList<FileItem> playListItems = new ArrayList<FileItem>();
                            playListItems.addAll(selectMediaItem);
                            int currentIdx = mCurrentIdx;
                            // For example, mCurrentIdx 5 with 3 items starts from index 0 instead.
                            if (currentIdx < 0 || currentIdx >= playListItems.size()) {
                                currentIdx = 0;
                            }
                            // A file type other than photo, video or audio gets no manager, so
                            // nothing is queued or played.
                            MediaPlayerManager mediaPlayerManager = null;
                            if (fileType.equals("photo")) {
                                DebugLog.log("SystemConfig - //goto photo");
                                mediaPlayerManager = MediaPlayerManager.getInstance("photo");
                            } else if (fileType.equals("video")) {
                                DebugLog.log("SystemConfig - //goto video");
                                mediaPlayerManager = MediaPlayerManager.getInstance("video");
                            } else if (fileType.equals("audio")) {
                                DebugLog.log("SystemConfig - //goto audio");
                                mediaPlayerManager = MediaPlayerManager.getInstance("audio");
                            }

                            if (mediaPlayerManager != null) {
                                // the render is driven through the NAS of this session
                                mediaPlayerManager.setSession(mSession);
                                // The old playback is stopped and its list cleared before the
                                // output switches, and the items are queued only after the switch,
                                // so play starts on the chosen device with just these items.
                                mediaPlayerManager.stop();
                                mediaPlayerManager.setCurrentPlaybackFileType(0);
                                mediaPlayerManager.clearNowPlayingList();

                                // The chosen device is stored in the shared MultiZoneManager
                                // before the output mode switches to it.
                                MultiZoneManager.getInstance().setOutputDeviceInfo(currentOutputDeviceInfo);

                                mediaPlayerManager.switchOutputMode(renderType, currentOutputDeviceInfo, -1);

                                mediaPlayerManager.addToNowPlayingList(null, playListItems, null, false);
                                mediaPlayerManager.play(playListItems.get(currentIdx), 0);
                            }

                            QCL_Server server = mServer;
                            Intent intent = new Intent();

                            // The player activity is chosen by the same file type as the manager,
                            // and dmcviewmode true is passed to it.
                            if (fileType.equals("photo")) {
                                DebugLog.log("SystemConfig - //goto photo");
                                intent.setClass(mActivity, PhotoPlayerActivity.class);
                            } else if (fileType.equals("video")) {
                                DebugLog.log("SystemConfig - //goto video");
                                intent.setClass(mActivity, VideoPlayerActivity.class);
                            } else if (fileType.equals("audio")) {
                                DebugLog.log("SystemConfig - //goto audio");
                                DebugLog.log("SystemConfig - //startActivity audio player");
                                intent.setClass(mActivity, AudioPlayerActivity.class);
                                intent.putExtra("issameaudio", false);
                            }
                            intent.putExtra("server", server);
                            intent.putExtra("session", mSession);
                            // SINGLE_TOP reuses a player activity already at the top of the stack
                            // instead of stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("dmcviewmode", true);
                            mActivity.startActivity(intent);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


}
