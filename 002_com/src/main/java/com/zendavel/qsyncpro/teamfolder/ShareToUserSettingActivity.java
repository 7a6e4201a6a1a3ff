/*
 * Hosts ShareToUserSettingFragment on this screen. initMainFrameControl reads the team folder path
 * from the launching intent's extras and builds the fragment from it. It then swaps the fragment
 * into the layout's container and titles the action bar with up navigation.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;

public class ShareToUserSettingActivity extends CommonActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        ShareToUserSettingFragment shareToUserSettingFragment = null;
        String teamFolderPath = bundle.getString("share_folder_path");
        // No share id is passed here; the fragment gets only the folder path plus the fixed -1 and
        // null arguments.
        shareToUserSettingFragment = ShareToUserSettingFragment.newInstance(teamFolderPath, -1, null);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.share_to_user_setting_container, shareToUserSettingFragment)
                .commit();

        String title = "";
        title = mActivity.getString(R.string.share_with_users);

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(title);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_share_to_user_setting;

    }

    /**
     * Returns false to the base class for every back press and adds no handling of its own.
     */
    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
