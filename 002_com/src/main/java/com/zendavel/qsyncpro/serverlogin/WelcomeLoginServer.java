/*
 * Decides where the user goes when this screen opens, using the folder-sync server id kept in the
 * "qsync_preferences" file. When that id resolves to a stored server, startPage fills in missing
 * Qid data, asks for all-files access where the build flag and Android version require it, then
 * opens FolderSyncActivity. Otherwise it clears stored Qid and server data and opens
 * SearchNasActivity. onActivityResult reacts to each returning page by request code and can loop
 * back into startPage, open the Qid server list or finish this activity. selectedServer, set in
 * startPage, is the state shared with the bottom navigation listener, which passes it to most
 * pages it opens.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.IFDEF;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonModule.SearchNasActivity;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsActivity;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.PairFolderSelectSyncActivity;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WelcomeLoginServer extends CommonActionBarActivity {

    /**
     * Result for this code finishes the activity whatever the result code, so leaving the folder
     * sync page also leaves this screen.
     */
    private static final int REQUEST_CODE_FOLDER_SYNC_PAGE = 10300;
    /**
     * Used only by startChooseServerByQidPage; when that list page returns, startPage runs again
     * with whatever server id is now stored.
     */
    private static final int REQUEST_CODE_ONLY_SHOW_SERVER_LIST_BY_QID = 10301;
    /**
     * Only the presence of this extra is checked in onCreate; its value is ignored.
     */
    public static final String SET_BACKGROUND_SERVICE = "SET_BACKGROUND_SERVICE";

    private TextView mTextMessage;
    /**
     * Stays null when no server id is stored, so the search page and navigation intents can carry
     * a null "server" extra.
     */
    private QCL_Server selectedServer = null;

    private BottomNavigationView navigation = null;
    /**
     * Each handled item returns true so the bar marks it selected; an unknown id returns false and
     * the selection does not change.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Intent intent = null;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Home reruns the full startup decision rather than only showing a page, so it
                    // can reopen folder sync or the search page.
                    mTextMessage.setText(R.string.title_home);
                    startPage();
                    return true;
                case R.id.navigation_setting:
                    intent = new Intent();
                    intent.putExtra("server",selectedServer);
                    intent.setClass(WelcomeLoginServer.this, GlobalSettingsActivity.class);
                    // 10201: global settings page
                    startActivityForResult(intent, SystemConfig.REQUEST_CODE_SYSTEMSETTING);
                    return true;
                case R.id.navigation_sync_file_list:
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("server", selectedServer);
                    // Starts the pair-folder picker at the fixed Qsync folder under the NAS home
                    // directory.
                    intent.putExtra("PairFolderSelectSyncActivity.start_path", "/home/.Qsync/");
                    intent.setClass(WelcomeLoginServer.this, PairFolderSelectSyncActivity.class);
                    startActivity(intent);
                    return true;
                case R.id.navigation_sign_in:
                    intent = new Intent();
                    intent.putExtra("server", selectedServer);
                    intent.setClass(WelcomeLoginServer.this, SearchNasActivity.class);
                    // 10200: search NAS page
                    startActivityForResult(intent, 10200);
                    return true;
                case R.id.navigation_server_list:
                    intent = new Intent();
                    intent.setClass(getApplicationContext(), ServerLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("only_show_server_list", true);
                    // Started without a request code, so, unlike startChooseServerByQidPage, no
                    // result comes back here when that list closes.
                    startActivity(intent);
                    return true;
            }
            return false;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Presence of the extra switches the transfer service through changeService with false
            // before the action bar is set up.
            if (intent.hasExtra(SET_BACKGROUND_SERVICE)) {
                TransferManager.getInstance().changeService(getApplicationContext(), false);
            }
        }
        setActionBarTitle(R.string.appName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SystemConfig.REQUEST_CODE_SYSTEMSETTING:

                // Settings results need no handling here; they still reach the visible fragment
                // below.
                break;
            case 10200:
                // OK means a NAS was chosen or signed in, so the Qid server list is checked next;
                // cancel finishes this screen; any other result code leaves it as is.
                if (resultCode == RESULT_OK) {
                    startChooseServerByQidPage();
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            case REQUEST_CODE_FOLDER_SYNC_PAGE:
                finish();
                break;
            case REQUEST_CODE_ONLY_SHOW_SERVER_LIST_BY_QID:
                startPage();
                break;
            case 10302:
                // returning from the "all files access" system settings page
                if (IFDEF.ENABLE_MANAGE_EXTERNAL_STORAGE && android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (!DynamicPermissionManager.isGetScopedStoragePermission()) {
                        QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.str_note), getString(R.string.need_manage_external_storage_permission, getString(R.string.appName)), R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                            }
                        });
                    } else {
                        launchMainActivity();
                    }
                }
                break;
        }
        // Runs after the switch for every request code, so the visible QBU_BaseFragment also sees
        // results this activity already acted on.
        Fragment currentFragment = getVisibleFragmentFromMainContainer();
        if (currentFragment instanceof QBU_BaseFragment) {
            ((QBU_BaseFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_welcome_login_server;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.fragment_container;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        boolean result = super.initMainFrameControl(savedInstanceState);
        // startPage runs before the views are looked up; it does not touch mTextMessage, and the
        // listener that does is only attached afterwards.
        startPage();
        mTextMessage = (TextView) findViewById(R.id.message);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        if (navigation != null) {
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            // Called only when the layout contains the navigation view.
            disableShiftMode(navigation);//remove every menu move effect
        }
        return result;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startPage() {
        SharedPreferences settings = mActivity.getSharedPreferences("qsync_preferences",
                MODE_PRIVATE);
        // A null or empty id sends control to the else branch below, which clears Qid data and
        // opens the search page.
        String folderSyncServerUniqueId = settings.getString("folder_sync_server_uniqueid", null);
        if (SyncUtils.isStringNotEmpty(folderSyncServerUniqueId)) {
            QBW_ServerController qbw_serverController = new QBW_ServerController(getApplicationContext());
            selectedServer = qbw_serverController.getServer(folderSyncServerUniqueId);
            // A stored id with no matching server in the database is treated like no id at all.
            if(selectedServer == null) {
                backToSearchNasActivity();
                return;
            }
            try{
                QBW_QidController qidController = new QBW_QidController(getApplicationContext());
                // For a server reached through a Qid sign-in whose own Qid field is null or empty,
                // the Qid is copied from a matching cloud device and saved back without changing
                // the server list order.
                if(qidController.isServerLoginQid(selectedServer.getMycloudnas(), selectedServer.getMAC0())) {
                    if (selectedServer.getQid() == null || selectedServer.getQid().isEmpty()) {
                        selectedServer = qidController.updateSimilarCloudDeviceQidInfoToServer(selectedServer);
                        qbw_serverController.updateServerNoChangeOrderToDB(selectedServer.getUniqueID(), selectedServer);
                    }
                }
            }catch (Exception e){
                DebugLog.log(e);
            }
            // On builds with the flag off or on Android Q and below, folder sync opens straight
            // away with no permission check.
            if (IFDEF.ENABLE_MANAGE_EXTERNAL_STORAGE && android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if(!DynamicPermissionManager.isGetScopedStoragePermission()) {
                    QBU_DialogManagerV2.showMessageDialog(mActivity,getString(R.string.str_note),getString(R.string.need_manage_external_storage_permission_message, getString(R.string.appName)),R.string.str_ok,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The settings action is looked up by name at runtime and read as
                                // a static String with field.get(null); lookup or access failures
                                // are printed and the dialog closes without opening anything.
                                Field field = Settings.class.getField("ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                                if(field != null) {
                                    // The package URI makes the system page open on this app's own
                                    // entry.
                                    Uri uri = Uri.parse("package:com.zendavel.qsyncpro");
                                    String intentStr = (String) field.get(null);
                                    Intent intent = new Intent(intentStr, uri);
                                    // 10302: "all files access" system settings page
                                    startActivityForResult(intent, 10302);
                                }
                            } catch (NoSuchFieldException | IllegalAccessException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }else{
                    launchMainActivity();
                }
            } else {
                launchMainActivity();
            }
        } else {
            // Cloud device lists are removed per Qid here, before backToSearchNasActivity empties
            // the Qid info table.
            if (isSigninQid()) {
                QBW_QidController qidController = new QBW_QidController(mActivity);
                ArrayList<String> allSigninQids = qidController.getQidListFromDB();
                for (String qid : allSigninQids) {
                    qidController.deleteCloudDeviceListFromDB(qid);
                }
            }
            backToSearchNasActivity();
        }
    }

    /**
     * CLEAR_TOP plus the folder-sync request code means that when FolderSyncActivity returns, this
     * activity finishes too.
     */
    private void launchMainActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("server", selectedServer);
        intent.setClass(this, FolderSyncActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOLDER_SYNC_PAGE);
    }

    /**
     * Wipes the Qid info table (only when a Qid is signed in) and the whole server list table, so
     * the search page starts from no saved servers.
     */
    private void backToSearchNasActivity() {
        if (isSigninQid()) {
            QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(
                    getApplicationContext(),
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseName(getApplicationContext()),
                    null,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(getApplicationContext())
            );
            // isSigninQid is checked before this delete, since afterwards it would report false.
            qidInfoDatabaseManager.deleteAll();
        }
        new QCL_ServerListDatabaseManager(getApplicationContext()).deleteAll();
        Intent intent = new Intent();
        intent.putExtra("server", selectedServer);
        intent.setClass(this, SearchNasActivity.class);
        startActivityForResult(intent, 10200);
    }

    /**
     * After a successful search: with a Qid signed in and at least one server stored, the server
     * list opens; with a Qid but no servers, a note is shown and startPage reruns on OK; without a
     * Qid, startPage reruns directly.
     */
    private void startChooseServerByQidPage() {
        if(isSigninQid()){
            QBW_ServerController serverController = new QBW_ServerController(getApplicationContext());
            int serverCount = serverController.getSeverListCount();
            if (serverCount > 0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ServerLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("only_show_server_list", true);
                startActivityForResult(intent, REQUEST_CODE_ONLY_SHOW_SERVER_LIST_BY_QID);
            } else {
                QBU_DialogManagerV2.showMessageDialog(mActivity,"", getString(R.string.message_not_bound_to_any_nas), false, android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPage();
                    }
                });
            }
        }else{
            startPage();
        }
    }

    /**
     * Returns true only when the Qid table query yields a non-null cursor with at least one row; a
     * null cursor or any exception gives false, and the cursor is closed in finally on every path,
     * including the early return.
     */
    private boolean isSigninQid(){
        boolean isSigninQid = false;
        QCL_QidInfoDatabaseManager qidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(
                getApplicationContext(),
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(getApplicationContext()),
                null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(getApplicationContext())
        );
        Cursor c = null;
        try {
            c = qidInfoDatabaseManager.query();
            if (null == c) {
                return isSigninQid;
            }
            isSigninQid = c.getCount() > 0;
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isSigninQid;
    }


    /**
     * Uses reflection to set the menu view's private mShiftingMode field to false, then reapplies
     * each item's checked state so the items redraw with it. getChildAt(0) is cast as the menu
     * view, and if the field is missing or not accessible the exceptions are swallowed and the bar
     * keeps its default behaviour.
     */
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Restores the field's accessibility flag after the write.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
