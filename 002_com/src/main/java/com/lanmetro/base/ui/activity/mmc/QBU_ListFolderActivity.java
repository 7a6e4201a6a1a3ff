/*
 * Toolbar activity that hosts the file-list fragment its subclass provides. It passes the
 * launching Intent to the fragment as an argument and forwards activity results to it.
 */
package com.lanmetro.base.ui.activity.mmc;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public abstract class QBU_ListFolderActivity extends QBU_Toolbar {
    private Fragment fileListFragment;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        fileListFragment = getFileListFragment();
        // With no fragment, setup reports failure and nothing is placed in the main container.
        if (null == fileListFragment)
            return false;

        Intent intent = getIntent();
        Bundle b = new Bundle();
        // The fragment can read the launching Intent from its arguments under the key "Intent".
        b.putParcelable("Intent", intent);
        if (null != fileListFragment) {
            fileListFragment.setArguments(b);
            replaceFragmentToMainContainer(fileListFragment);
        }
        setActionBarDisplayHomeAsUpEnabled(true);

        return true;
    }

    protected abstract Fragment getFileListFragment();

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fileListFragment != null) {
            // Forwarded by hand, so the hosted fragment sees results for requests that reached
            // this activity.
            fileListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
