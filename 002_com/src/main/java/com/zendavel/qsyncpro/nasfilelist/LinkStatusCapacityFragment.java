/*
 * Shows storage capacity for either the device or the paired server, depending on a flag set
 * through setLocal before the view is inflated; that flag picks the layout and suffixes the
 * listener id. onStart runs a one-time init, which registers for external storage mount and eject
 * events and then wires either the local settings link or the remote paired-folder picker.
 * onResume refreshes the data. The local side paints sizes cached in per-server shared
 * preferences, and a background thread recomputes them, caches them and repaints. The remote side
 * rebuilds the sorted list of paired root folders, and a size request to the pair manager returns
 * used and available bytes through a thread callback that fills the text views and the progress
 * arc.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.UiThread;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.broadcastreceiver.ExternalStorageReceiver;
import com.zendavel.qsyncpro.common.naturalSort.NaturalOrderComparator;
import com.zendavel.qsyncpro.commonModule.CommonDrawerActivity;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.commonType.ServerPref;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsFragment;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.view.QBU_ProgressArcView;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LinkStatusCapacityFragment extends BaseFileListFragment {
    /**
     * Starts as the simple class name, and setLocal appends "local" or "remote", so two instances
     * register under different keys with ExternalStorageReceiver. Each call to setLocal appends
     * again, so it is meant to be called once.
     */
    private String mFragmentUniqueId = LinkStatusCapacityFragment.class.getSimpleName();
    private boolean mIsLocal = false;
    /**
     * onStart runs every time the fragment starts, but this flag limits listener registration and
     * view wiring to the first start of each instance.
     */
    private boolean mIsInit = false;
    private QBU_ProgressArcView mLocalProgress = null;
    private QBU_ProgressArcView mRemoteProgress = null;
    /**
     * Static, so it serializes access to the path list across every instance of this fragment, not
     * only within one.
     */
    private static final Object mRemoteRootPathListLock = new Object();
    /**
     * Distinct remote root folders of the server's non-team pairs. When "/home/.Qsync/" is among
     * them it comes first, and the rest follow in natural order.
     */
    private List<String> mRemoteRootPathList = new ArrayList<>();

    @Override
    protected String getFragmentUniqueID() {
        return mFragmentUniqueId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();

        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }
    }

    @Override
    protected int getIdFragmentContentLayout() {
        // The flag is read when the content layout is inflated, so setLocal must run before then
        // to get the matching layout.
        return mIsLocal ? R.layout.fragment_link_status_capacity_info_local : R.layout.fragment_link_status_capacity_info_remote;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.storage);
    }

    public void onViewPageSwitch() {

    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Keeps the root view so that the prepare, update and callback code can find child views
        // later.
        mRootView = rootView;
        return super.init(rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mIsInit) {
            mIsInit = true;
            init();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRemoteRootPathList != null) {
            mRemoteRootPathList.clear();
        }
    }

    private void init() {
        // The callback is keyed by this instance's unique id, so the local and remote pages each
        // hold their own entry, and both of them refresh local data on storage events.
        ExternalStorageReceiver.getInstance().setExternalStorageListenerCallback(getFragmentUniqueID(), mExternalStorageListener);
        ExternalStorageReceiver.getInstance().init(mActivity);

        if (mIsLocal) {
            prepareLocalData();
        } else {
            prepareRemoteData();
        }
    }

    private void prepareLocalData() {
        // Kept for uiShowDeviceSize. If the layout has no such view it stays null and the progress
        // update is skipped.
        mLocalProgress = mRootView.findViewById(R.id.local_progress);
        ViewGroup gotoSetting = mRootView.findViewById(R.id.goto_setting);
        if (gotoSetting != null) {
            gotoSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires the hosting activity to be a CommonDrawerActivity. The
                    // settings page opens scrolled to its quota section.
                    GlobalSettingsFragment gsf = new GlobalSettingsFragment();
                    gsf.setBackToFinish(false);
                    gsf.setIsScrollToQuota(true);
                    ((CommonDrawerActivity) mActivity).addFragmentToMainContainer(gsf, true);
                }
            });
        }
    }

    private void prepareRemoteData() {
        mRemoteProgress = mRootView.findViewById(R.id.remote_progress);
        createPopupMenu();
        // The list must be filled before the picker can show anything. The popup reads the list
        // only when clicked, so a later refresh from onResume is picked up on the next open.
        updateUniqueRemoteRootPathList(mServer.getUniqueID());
        if (mRemoteRootPathList.size() > 0) {
            TextView paired = mRootView.findViewById(R.id.select_paired_folder_options);
            // The path saved in server preferences wins if it is still one of the current roots.
            // Otherwise the first entry is used, and this includes the "" returned when there is
            // no pref item. Example: saved "/Public" with roots ["/home/.Qsync/", "/Multimedia"]
            // gives "/home/.Qsync/".
            String remoteRootPath = getSelectiveRemotePath();
            if (!mRemoteRootPathList.contains(remoteRootPath)) {
                remoteRootPath = mRemoteRootPathList.get(0);
            }
            if (remoteRootPath.startsWith("qtf://")) {
                remoteRootPath = "/home/.Qsync/";
            }
            paired.setText(remoteRootPath);
            // Results arrive in mGetRemoteSizeInfoThreadCallback. With an empty list no request is
            // made, and the label keeps its layout text.
            FolderSyncPairManager.getInstance(getContext()).getRemoteUseAndTotalSize(getContext(), remoteRootPath, mServer, false, mGetRemoteSizeInfoThreadCallback);
        }
    }

    private void createPopupMenu() {
        mRootView.findViewById(R.id.select_paired_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is built under the shared lock so it cannot interleave with
                // updateUniqueRemoteRootPathList, which takes the same lock. An empty or null list
                // returns before the popup is shown.
                ContextThemeWrapper wrapper = new ContextThemeWrapper(mActivity, R.style.popupMenu);
                View selectPairedFolderOptions = mRootView.findViewById(R.id.select_paired_folder_options);
                PopupMenu popup = new PopupMenu(wrapper, selectPairedFolderOptions);

                synchronized (mRemoteRootPathListLock) {
                    if (mRemoteRootPathList == null || mRemoteRootPathList.size() == 0) {
                        return;
                    }
                    for (int item = 0; item < mRemoteRootPathList.size(); item++) {
                        String path = mRemoteRootPathList.get(item);
                        if (path.startsWith("qtf://")) {
                            path = "/home/.Qsync/";
                        }
                        // Item id and order are both the list index, so entries appear in list
                        // order, with "/home/.Qsync/" first when present.
                        popup.getMenu().add(0, item, item, path);
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        TextView pairedFolderOtions = mRootView.findViewById(R.id.select_paired_folder_options);
                        // The title already holds the normalized path from menu construction. The
                        // chosen path is shown, requested and then saved as the default for the
                        // next prepareRemoteData.
                        String path = item.getTitle().toString();
                        if (path.startsWith("qtf://")) {
                            path = "/home/.Qsync/";
                        }
                        pairedFolderOtions.setText(path);
                        FolderSyncPairManager.getInstance(getContext()).getRemoteUseAndTotalSize(getContext(), path, mServer, false, mGetRemoteSizeInfoThreadCallback);
                        setSelectiveRemotePath(path);
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    private void setSelectiveRemotePath(String remotePath) {
        ServerPref.PrefItem spi = SettingsManager.getInstance().getServerPrefItem(mServer.getUniqueID());
        // With no pref item for this server the choice is not persisted, and the next open falls
        // back to the first root.
        if (spi == null) {
            return;
        }
        spi.selectiveRemotePath = remotePath;
        SettingsManager.getInstance().updateServerPrefItem(mServer.getUniqueID(), spi);
    }

    private String getSelectiveRemotePath() {
        ServerPref.PrefItem spi = SettingsManager.getInstance().getServerPrefItem(mServer.getUniqueID());
        return spi != null ? spi.selectiveRemotePath : "";
    }

    private void updateUniqueRemoteRootPathList(String serverUniqueId) {
        List<PairFolderInfo> pairFolderInfoList = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfoList(serverUniqueId);
        Set<String> uniqueRemoteRootPathList = new HashSet<>();
        for (PairFolderInfo pairFolderInfo : pairFolderInfoList) {
            if (pairFolderInfo.isTeamFolder) {
                continue;
            }
            String rootFolder = SyncUtils.getRootFolder(pairFolderInfo.remotePath);
            if (rootFolder.startsWith("qtf://")) {
                rootFolder = "/home/.Qsync/";
            }
            uniqueRemoteRootPathList.add(rootFolder);
        }
        synchronized (mRemoteRootPathListLock) {
            // When "/home/.Qsync/" is present, the list object is cleared and refilled with that
            // path first, followed by the rest sorted. Otherwise a fresh sorted list replaces the
            // field. Example: {"/Public", "/home/.Qsync/", "/Multimedia"} becomes
            // ["/home/.Qsync/", "/Multimedia", "/Public"].
            if (uniqueRemoteRootPathList.contains("/home/.Qsync/")) {
                uniqueRemoteRootPathList.remove("/home/.Qsync/");
                List<String> remoteRootPathListExceptTeamFolder = new ArrayList<>(uniqueRemoteRootPathList);
                Collections.sort(remoteRootPathListExceptTeamFolder, new NaturalOrderComparator());
                mRemoteRootPathList.clear();
                mRemoteRootPathList.add("/home/.Qsync/");
                mRemoteRootPathList.addAll(remoteRootPathListExceptTeamFolder);
            } else {
                mRemoteRootPathList = new ArrayList<>(uniqueRemoteRootPathList);
                Collections.sort(mRemoteRootPathList, new NaturalOrderComparator());
            }
        }
    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean isRefreshList) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, unlike the one-time init in onStart.
        if (mIsLocal) {
            updateLocalData();
        } else {
            updateRemoteData();
        }
    }

    @UiThread
    private void updateLocalData() {
        // Nothing is shown when there is no server or it has no unique id.
        if (mServer != null && mServer.getUniqueID() != null) {
            // Usage sizes are computed off the UI thread. Back on the UI thread they are cached
            // under "by_server_pref_" plus the server id and then painted, together with a fresh
            // available size.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final long totalQsyncUsageSize = SettingsManager.getInstance().getTotalQsyncUsageSize(mActivity, mServer);
                    final long[] qsyncUsageSizeArr = SettingsManager.getInstance().getInternalExternalQsyncUsageSizeByDu(mActivity, mServer);
                    runOnUiThread(new IRunOnUiThreadCallback() {
                        @Override
                        public void run() {
                            // commit writes synchronously, so the next cached read in this method
                            // sees these values.
                            mActivity.getSharedPreferences("by_server_pref_" + mServer.getUniqueID(), Context.MODE_PRIVATE).edit()
                                    .putLong("preferences_local_use_total", totalQsyncUsageSize)
                                    .putLong("preferences_local_use_value1", qsyncUsageSizeArr[0])
                                    .putLong("preferences_local_use_value2", qsyncUsageSizeArr[1])
                                    .commit();
                            final long totalQsyncAvailableSize = SettingsManager.getInstance().getTotalQsyncAvailableSize(mActivity);
                            uiShowDeviceSize(totalQsyncUsageSize, totalQsyncAvailableSize, qsyncUsageSizeArr);
                        }
                    });
                }
            }).start();
            // Paints the cached values right away so the page is not empty while the thread works.
            // Missing keys leave zeros, so on a first run the usage shows 0 until the thread
            // reports.
            long totalQsyncUsageSize = 0, totalQsyncAvailableSize = 0;
            long[] qsyncUsageSizeArr = new long[2];
            SharedPreferences serverPref = mActivity.getSharedPreferences("by_server_pref_" + mServer.getUniqueID(), Context.MODE_PRIVATE);
            if (serverPref.contains("preferences_local_use_total")) {
                totalQsyncUsageSize = serverPref.getLong("preferences_local_use_total", 0L);
            }
            if (serverPref.contains("preferences_local_use_value1")) {
                qsyncUsageSizeArr[0] = serverPref.getLong("preferences_local_use_value1", 0L);
            }
            if (serverPref.contains("preferences_local_use_value2")) {
                qsyncUsageSizeArr[1] = serverPref.getLong("preferences_local_use_value2", 0L);
            }
            totalQsyncAvailableSize = SettingsManager.getInstance().getTotalQsyncAvailableSize(mActivity);
            uiShowDeviceSize(totalQsyncUsageSize, totalQsyncAvailableSize, qsyncUsageSizeArr);
        }
    }

    /**
     * The available total arrives as a float, so the percentage division is floating-point.
     * Example: 2,000,000,000 used of 8,000,000,000 available gives 25.0, which floatForm formats
     * and which is then parsed back and truncated to 25 for the arc.
     */
    private void uiShowDeviceSize(final long totalQsyncUsageSize, final float totalQsyncAvailableSize, final long[] qsyncUsageSizeArr) {
        runOnUiThread(new IRunOnUiThreadCallback() {
            @Override
            public void run() {
                TextView textView = mRootView.findViewById(R.id.local_use_total_size);
                if (textView != null) {
                    textView.setText(QCL_FileSizeConvert.bytesToHuman(mActivity, totalQsyncUsageSize));
                }
                String usedPercent = LinkStatusFragment.floatForm(((totalQsyncUsageSize / totalQsyncAvailableSize) * 100f));
                if (mLocalProgress != null) {
                    mLocalProgress.setProgress(Float.valueOf(usedPercent).intValue());
                }

                // This array is parallel to labelArr: internal used, internal available, external
                // used, external available, internal remaining, external remaining. Index 0 of the
                // size arrays is internal and index 1 is external.
                int[] resids = {R.id.local_use_internal_size, R.id.local_available_internal_size, R.id.local_use_external_size, R.id.local_available_external_size, R.id.local_remain_internal_size, R.id.local_remain_external_size};
                long[] qsyncAvailableSizeArr = SettingsManager.getInstance().getInternalExternalQsyncAvailableSize(mActivity);
                // Remaining space is available minus used for each volume, and a negative result
                // is shown as "0". Example: 10 GB available and 12 GB used gives -2 GB, which
                // displays as "0".
                long[] remainSizeArr = new long[]{qsyncAvailableSizeArr[0] - qsyncUsageSizeArr[0], qsyncAvailableSizeArr[1] - qsyncUsageSizeArr[1]};
                String[] labelArr = new String[]{
                        String.valueOf(QCL_FileSizeConvert.bytesToHuman(getContext(), qsyncUsageSizeArr[0])),
                        String.valueOf(QCL_FileSizeConvert.bytesToHuman(getContext(), qsyncAvailableSizeArr[0])),
                        String.valueOf(QCL_FileSizeConvert.bytesToHuman(getContext(), qsyncUsageSizeArr[1])),
                        String.valueOf(QCL_FileSizeConvert.bytesToHuman(getContext(), qsyncAvailableSizeArr[1])),
                        remainSizeArr[0] >= 0 ? String.valueOf(QCL_FileSizeConvert.bytesToHuman(mActivity, remainSizeArr[0])) : "0"
                        ,
                        remainSizeArr[1] >= 0 ? String.valueOf(QCL_FileSizeConvert.bytesToHuman(mActivity, remainSizeArr[1])) : "0"
                };
                uiSetTextView(resids, labelArr);

                // Sums the unclamped per-volume differences. Example: 5 GB and -2 GB give 3 GB.
                long remainTotalSize = remainSizeArr[0] + remainSizeArr[1];
                TextView remainSizeTextView = mRootView.findViewById(R.id.local_available_total_size);
                if (remainSizeTextView != null) {
                    remainSizeTextView.setText(QCL_FileSizeConvert.bytesToHuman(mActivity, remainTotalSize));
                }
            }
        });
    }

    private void updateRemoteData() {
        // Only the path list is rebuilt here. The label and the sizes are not re-fetched, but the
        // picker shows any new roots the next time it opens.
        updateUniqueRemoteRootPathList(mServer.getUniqueID());
    }

    private void uiSetTextView(int[] resourceIdArr, String[] resIdLabelArr) {
        // Arrays of different lengths set nothing, and any id not found in the current layout is
        // skipped.
        if (resourceIdArr.length != resIdLabelArr.length) {
            return;
        }
        for (int i = 0; i < resourceIdArr.length; i++) {
            int id = resourceIdArr[i];
            TextView textView = mRootView.findViewById(id);
            if (textView != null) {
                textView.setText(resIdLabelArr[i]);
            }
        }
    }

    public void setLocal(boolean local) {
        mIsLocal = local;
        if (local) {
            mFragmentUniqueId += "local";
        } else {
            mFragmentUniqueId += "remote";
        }
    }

    /**
     * Both events refresh local data whatever this instance's flag is. On mount, the SD card's
     * available size is refreshed first so the new totals include it.
     */
    private ExternalStorageReceiver.ExternalStorageListener mExternalStorageListener = new ExternalStorageReceiver.ExternalStorageListener() {

        @Override
        public void onSDCardMounted(String volumeName, String volumeState, boolean isPrimaryStorage) {
            SettingsManager.getInstance().updateExternalSDAvailableSize(getContext());
            updateLocalData();
        }

        @Override
        public void onSDCardEject(String volumeState) {
            updateLocalData();
        }
    };

    /**
     * Expects a long[] with used bytes at index 0 and available bytes at index 1, matching resids.
     * The arc shows used / (used + available). Example: 3 GB used and 1 GB available gives 75.
     */
    private IThreadCallback mGetRemoteSizeInfoThreadCallback = new IThreadCallback() {
        @Override
        public void onThreadStart() {

        }

        @Override
        public void onThreadCompleted(Object returnResult, final int commandType, int result) {
            final long[] sizeInfo = (long[]) returnResult;
            // A null result or a destroyed activity updates nothing. The check is repeated on the
            // UI thread because the activity can be destroyed before the posted runnable runs.
            if (sizeInfo != null && !mActivity.isDestroyed()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            int[] resids = {R.id.remote_use_total_size, R.id.remote_available_total_size};
                            long sum = 0;
                            for (int i = 0; i < sizeInfo.length; i++) {
                                TextView textView = (TextView) mRootView.findViewById(resids[i]);
                                if (textView != null) {
                                    textView.setText(QCL_FileSizeConvert.bytesToHuman(getContext(), sizeInfo[i]));
                                }
                                sum += sizeInfo[i];
                            }
                            String usedPercent = LinkStatusFragment.floatForm(((float) sizeInfo[0] / sum) * 100f);
                            mRemoteProgress.setProgress(Float.valueOf(usedPercent).intValue());
                        }
                    }
                });
            }
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onThreadCompletedUI() {

        }
    };
}
