/*
 * Hosts the pair-folder add screen. The launching intent's InitialSetup extra picks the fragment:
 * the initial-setup variant when it is true, the regular one otherwise. Activity results go to the
 * base class and then to that fragment, after which the all-files-access request code gets its own
 * check. On newer Android with the feature flag on, a refused permission shows a note whose OK
 * closes the SD card subfolder chooser, while a granted one is reported to the fragment's
 * callback.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zendavel.qsyncpro.InitialSetup.PairFolderAddFragmentInit;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.IFDEF;
import com.zendavel.qsyncpro.common.IntentDef;
import com.zendavel.qsyncpro.globalsettings.ChooseSDCardSubFolderDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

public final class PairFolderAddActivity extends CommonActionBarActivity {
    /**
     * Set in initMainFrameControl and used again in onActivityResult to forward results.
     */
    private PairFolderAddFragment fragment = null;
    private boolean isInitialSetup = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState){
        super.initMainFrameControl(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra the flag stays false, so a plain launch gets the regular fragment.
        if(intent != null && intent.hasExtra(IntentDef.InitialSetup)){
            isInitialSetup = intent.getBooleanExtra(IntentDef.InitialSetup, false);
        }
        if(isInitialSetup) {
            fragment = new PairFolderAddFragmentInit();
        } else {
            fragment = new PairFolderAddFragment();
        }
        replaceFragmentToMainContainer(fragment);

        setActionBarDisplayHomeAsUpEnabled(true);

        setActionBarTitle(R.string.settings);
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_pair_folder_add;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.fragment_container;
    }

    @Override
    protected boolean processBackPressed(){
        // Reports Back as not handled by this activity.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result, including request 10302, to the fragment before the permission
        // check below runs.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // result of the all-files-access permission request
            case 10302:
                // Checked only when the feature flag is on and the SDK is above Q, which means
                // Android 11 and later. On older versions this request code does nothing here.
                if (IFDEF.ENABLE_MANAGE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    boolean granted = DynamicPermissionManager.isGetScopedStoragePermission();
                    if (!granted) {
                        QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.str_note),
                                getString(R.string.need_manage_external_storage_permission, getString(R.string.appName)),
                                R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the note also closes the SD card subfolder chooser.
                                ChooseSDCardSubFolderDialog.close();
                            }
                        });
                    } else {
                        // With access granted, the fragment's callback is told so that it can
                        // continue.
                        fragment.getFragmentCallback().onPermission_MAAFA_Granted();
                    }
                }
                break;
        }
    }
}
