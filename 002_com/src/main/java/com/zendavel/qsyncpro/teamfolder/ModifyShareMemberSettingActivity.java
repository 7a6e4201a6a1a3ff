/*
 * Hosts ModifyShareMemberSettingFragment on this screen. initMainFrameControl reads the share id
 * and team folder path from the launching intent's extras and builds the fragment from them. It
 * then swaps the fragment into the layout's container and titles the action bar with up
 * navigation.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;

public class ModifyShareMemberSettingActivity extends CommonActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);

        Bundle bundle = getIntent().getExtras();


        // Both extras come from the same bundle, and a missing key hands null on to the fragment.
        String teamFolderPath = bundle.getString("share_folder_path");

        ModifyShareMemberSettingFragment meFragment = null;


        meFragment = ModifyShareMemberSettingFragment.newInstance(bundle.getString("share_id"),
                teamFolderPath, -1, null);

        // The call uses replace rather than add, so running this again still leaves a single
        // fragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.modify_share_member_setting_container, meFragment)
                .commit();


        String title = "";
        title = mActivity.getString(R.string.modify_the_team_folder);

        // Up navigation and the title are set only when the base class supplied an action bar.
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
        return R.layout.activity_modify_share_member_setting;

    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

}
