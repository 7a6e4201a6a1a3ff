package com.zendavel.qsyncpro.nasfilelist;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;

/**
 * The NAS file browser with the drawer. It opens on the NAS share list of the server passed in
 * the "server" extra, and keeps the player managers of the three media types for its fragments.
 */
public class NasFileListHD extends BaseNasFileListHD {

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);

        // The same type keys that BaseNasFileListHD.onDestroy releases.
        mPhotoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "photo");
        mVideoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "video");
        mAudioPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "audio");

        openStartScreen();
        return true;
    }

    /**
     * Places the first screen. Here it is the NAS share list.
     */
    protected void openStartScreen() {
        setActionBarTitle(R.string.my_nas);
        replaceFragmentToMainContainer(createNasFileListFragment(null));
    }

    /**
     * A NasFileListFragment for this activity's intent. A null path lists the share root, any
     * other path (like "/Public/docs") opens that folder.
     */
    protected NasFileListFragment createNasFileListFragment(String folderPath) {
        NasFileListFragment fragment = new NasFileListFragment();
        Bundle args = new Bundle();
        args.putParcelable("Intent", getIntent());
        args.putBoolean("DoRootList", folderPath == null);
        fragment.setArguments(args);
        if (folderPath != null) {
            // Not attached yet: this only sets the folder stack that the fragment lists first.
            fragment.showPath(folderPath);
        }
        return fragment;
    }

    public int getGridViewNumColumns() {
        Configuration config = getResources().getConfiguration();
        int resId = R.style.DownloadFileListGridItemNumColumns;
        if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
            resId = R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer;
            if (!SystemConfig.PIN_THE_LEFT_PANEL) {
                resId = R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose;
            }
        }

        TypedArray ta = obtainStyledAttributes(resId, new int[]{android.R.attr.numColumns});
        int numColumns = ta.getInt(0, 4);
        ta.recycle();
        return numColumns;
    }
}
