/*
 * Toolbar activity for the upload screen. Its layout supplies an UploadFilesListFragment, which
 * initMainFrameControl finds by id and which then receives every back press. The same setup gives
 * the action bar an up arrow and the upload title. The grid column count is read from styles on
 * setup and again on each configuration change.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public class UploadFilesActivity extends QBU_Toolbar {

    private UploadFilesListFragment mUploadFilesListFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState){
        // The fragment is declared in the layout returned by getIdMainContentLayout, so it is
        // looked up rather than created, and processBackPressed depends on this field being set
        // here.
        mUploadFilesListFragment = (UploadFilesListFragment) getSupportFragmentManager().findFragmentById(R.id.item_upload_files_list);
        mActionBar = getSupportActionBar();
        if(mActionBar != null){
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.upload);
        }
        changeGridViewNumColumns();
        return true;
    }

    @Override
    protected boolean processBackPressed() {
        return mUploadFilesListFragment.processBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeGridViewNumColumns();
    }

    private void changeGridViewNumColumns() {
        int NumColumns = getGridViewNumColumns();
        if (0 >= NumColumns) {
            return;
        }
    }
    public int getGridViewNumColumns() {
        // Portrait always uses the base style, while landscape picks the pinned-drawer or
        // closed-drawer variant from SystemConfig.PIN_THE_LEFT_PANEL.
        TypedArray a = obtainStyledAttributes(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.style.DownloadFileListGridItemNumColumns : (SystemConfig.PIN_THE_LEFT_PANEL ? R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer : R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose), new int[]{android.R.attr.numColumns});
        // Falls back to 4 columns when the chosen style has no numColumns value, and recycle has
        // to come after this read and before returning.
        int ret = a.getInt(0, 4);
        a.recycle();
        return ret;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_upload_files;
    }
}
