/*
 * Hosts a folder selector dialog fragment inside a dialog-themed activity that is started for a
 * result. openDialog stores the caller's callback in a static field, then starts the activity with
 * the dialog type as an ordinal and the server id as extras. onCreate picks the remote or local
 * fragment from that ordinal, hands it the stored callback and shows it. On recreation it only
 * reattaches the callback to the restored fragment. The fragments read the server id back from
 * this activity's intent.
 */
package com.zendavel.qsyncpro.common.FolderSelector;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zendavel.qsyncpro.R;
import com.lanmetro.debugtools.DebugLog;

public class FolderSelectorActivity extends FragmentActivity {
    public final static String INTENT_RESULT_SELECT_FOLDER = "SELECT_FOLDER";
    public final static String INTENT_DIALOG_TYPE = "intent_dialog_type";
    public final static String INTENT_SERVER_UNIQUE_ID = "intent_server_unique_id";

    private FolderSelectorFragmentAbs dialogFragment = null;
    /**
     * Static, so it outlives recreation of the activity, and each openDialog call replaces the
     * callback for any selector still open.
     */
    private static FolderSelectorFragmentAbs.ISelectFolder mSelectFolderCallback = null;

    public enum DIALOG_TYPE{
        TYPE_REMOTE,
        TYPE_LOCAL
    }

    public final static int REQUEST_CODE_FOLDER_SELECTOR = 309;
    /**
     * @param activity
     * @param type  0: FolderSelectorFragmentRemote; 1: FolderSelectorFragmentLocal
    * */
    public static void openDialog(@NonNull Activity activity, DIALOG_TYPE type, String serverUniqueId, FolderSelectorFragmentAbs.ISelectFolder onSelectFolderCallback){
        mSelectFolderCallback = onSelectFolderCallback;
        Intent in = new Intent(activity, FolderSelectorActivity.class);
        // The enum travels as its ordinal and is turned back with DIALOG_TYPE.values() in
        // onCreate; an intent without this extra falls back to TYPE_REMOTE.
        in.putExtra(INTENT_DIALOG_TYPE, type.ordinal());
        in.putExtra(INTENT_SERVER_UNIQUE_ID, serverUniqueId);
        // The caller's onActivityResult receives the outcome under REQUEST_CODE_FOLDER_SELECTOR
        // (309), with the chosen FolderInfo under INTENT_RESULT_SELECT_FOLDER.
        activity.startActivityForResult(in, REQUEST_CODE_FOLDER_SELECTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // API levels above 20, that is 21 and up, get the Material dialog theme; older ones get
        // Holo.
        if (Build.VERSION.SDK_INT > 20) {

            setTheme(android.R.style.Theme_Material_Light_Dialog);
        } else {
            setTheme(android.R.style.Theme_Holo_Light_Dialog);
        }
        setContentView(R.layout.qbu_activity_dialog_frag);

        // On a recreation the fragment manager has restored the shown selector: it gets the
        // callback again, and no second one is shown.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FolderSelectorFragmentAbs) {
                    ((FolderSelectorFragmentAbs) fragment).setISelectFolder(mSelectFolderCallback);
                }
            }
            return;
        }

        Intent in = getIntent();
        if (in != null) {
            int defaultValue = DIALOG_TYPE.TYPE_REMOTE.ordinal();
            int type = in.getIntExtra(INTENT_DIALOG_TYPE, defaultValue);
            // Ordinal 0 gives TYPE_REMOTE and 1 gives TYPE_LOCAL.
            DIALOG_TYPE dialogType = DIALOG_TYPE.values()[type];
            try {
                switch (dialogType) {
                    case TYPE_REMOTE: {
                         dialogFragment = new FolderSelectorFragmentRemote();
                        break;
                    }
                    case TYPE_LOCAL:
                    default: {
                        dialogFragment = new FolderSelectorFragmentLocal();
                    }
                }
            }catch(Exception e){
                DebugLog.log(e);
                dialogFragment = new FolderSelectorFragmentLocal();
            }
        }

        // The callback must be set before show so that a confirm in the fragment can report back
        // to the caller.
        dialogFragment.setISelectFolder(mSelectFolderCallback);
        // The current time in milliseconds serves as the fragment tag, so each show gets a
        // distinct tag.
        dialogFragment.show(getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
    }

}
