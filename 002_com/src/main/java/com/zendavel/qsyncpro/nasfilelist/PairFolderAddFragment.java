/*
 * Drives the screen that creates or edits a pairing between a local folder and a NAS folder, plus
 * its sync method. onCreate reads the launch intent to pick add or edit mode and to load the
 * current paths. init(ViewGroup) wires the spinner, the two folder pickers, selective sync and the
 * save, cancel and delete buttons. Picker results come back through onActivityResult or a chooser
 * callback and pass the onPairFolderSelected checks before being stored in the mSelect* fields.
 * doSaveAction then resolves a server, cancels offline browsing under the remote folder on a
 * worker thread, and adds or updates the pair through FolderSyncPairManager.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.IFDEF;
import com.zendavel.qsyncpro.common.ShowCaseManager;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.controller.LocalFileListController;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.globalsettings.ChooseFolderWithPermission;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses can change its behaviour through isInitSetup, onPairFolderSelected, showErrorDialog,
 * doPairFolderAddTask and showCaseSelectLocalPath, which are protected. The mSelect* fields are
 * the state that save reads, so every path that changes a selection must update them as well as
 * the labels.
 */
public class PairFolderAddFragment extends BaseFileListFragment {

    /**
     * Codes passed back to the launching activity through setResult. The edit code is returned
     * after an existing pair is updated and the delete code when the user removes the pair.
     * RESULT_CODE_SELECT_SYNC is used as the request code when opening the selective-sync screen.
     */
    public static final int REQUEST_CODE_PAIR_FOLDER_EDIT = 5479;
    public static final int RESULT_CODE_PAIR_FOLDER_DELETE = 9575;
    public static final int RESULT_CODE_SELECT_SYNC = 13671;
    /**
     * Intent extra keys read in onCreate. Supplying the local-dir extra is what switches the
     * screen into edit mode.
     */
    public static final String INTENT_SERVER_UNIQUE_ID = "SERVER_UNIQUE_ID";
    public static final String INTENT_SET_LOCAL_DIR = "LOCAL_DIR";
    public static final String INTENT_SET_REMOTE_DIR = "REMOTE_DIR";
    public static final String INTENT_SET_NAS_REAL_PATH = "NAS_REAL_PATH";
    public static final String INTENT_IGNOREBACKKEY = "ignoreBackKey";

    private TextView mRemoteSelectedTextView;
    private ViewGroup mLocalBlock;
    private TextView mLocalSelectedTextView;
    private TextView mSelectiveSyncTextView;
    /**
     * The spinner positions index straight into EnumUtil.SyncMethod.values(), so the adapter's
     * item order must match the enum's declaration order. mSpinnerChoose keeps the last selected
     * position, and save reads it.
     */
    private Spinner mSpinner = null;
    private int mSpinnerChoose = 0;
    /**
     * Identifies the server in every FolderSyncPairManager, BlackListDatabaseManager and
     * team-folder lookup. It stays null if the launch intent lacks the extra.
     */
    private String mServerUniqueId;

    /**
     * The confirmed selections that doSaveAction sends to the add task. In edit mode they start
     * from the intent. Afterwards they change only once a picked folder passes validation, or when
     * the user presses Continue on the offline-browsing warning.
     */
    private String mSelectLocalDir;
    private String mSelectRemoteDir;
    private String mSelectNASRealPath;
    /**
     * A NAS pick is stored here before validation. The Continue handler in showErrorDialog copies
     * these values into the mSelect* fields when the only objection was offline-browsing files.
     */
    private String mPendingRemoteDir;
    private String mPendingNASRealPath;
    /**
     * The switch's row is hidden in init, but doSaveAction still reads its checked state for the
     * new pair's enabled flag.
     */
    private SwitchCompat mSwitchCompact;
    private boolean mIsEdit = false;

    private ViewGroup mRootView;
    private ViewGroup mSelectSyncBlock;
    /**
     * Set by the no-argument init so the showcase tour starts only on the first onStart of this
     * fragment instance.
     */
    private boolean mInit = false;


    @Override
    protected String getFragmentUniqueID() {
        return "PairFolderAddFragment";//same class name
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_pair_folder_add;
    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean topMenuForceUpdate) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The server comes from the host only if the host implements IServer. Otherwise mServer
        // keeps its inherited value, and the NAS picker's click handler loads the server by id if
        // it is still null.
        mActivity = getActivity();
        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }

        Intent intent = mActivity.getIntent();
        // Edit mode is keyed only on the local-dir extra. The remote dir and NAS real path are
        // then read without checking for them and may be null.
        if (intent.hasExtra(INTENT_SET_LOCAL_DIR)) {
            //edit
            mIsEdit = true;

            mSelectLocalDir = intent.getStringExtra(INTENT_SET_LOCAL_DIR);
            mSelectRemoteDir = intent.getStringExtra(INTENT_SET_REMOTE_DIR);
            mSelectNASRealPath = intent.getStringExtra(INTENT_SET_NAS_REAL_PATH);
        } else {
            mIsEdit = false;
        }
        if (intent.hasExtra(INTENT_SERVER_UNIQUE_ID)) {
            mServerUniqueId = intent.getStringExtra(INTENT_SERVER_UNIQUE_ID);
        }
    }


    @Override
    public String getActionBarTitleString() {
        // The title follows mIsEdit, so it reflects the mode onCreate chose.
        return getString(mIsEdit ? R.string.edit_paired_sync_folder : R.string.add_paired_sync_folder);
    }


    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_pair_folder_add_actions, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        if (getActivity() == null)
            return;
    }

    /**
     * Save in the options menu and the on-screen save button both lead to doSaveAction. Every item
     * reports as handled.
     */
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            doSaveAction();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the fragment becomes visible, and the mInit guard limits the
        // showcase tour to one run.
        if (!mInit) {
            init();
        }
    }

    private void init() {
        mInit = true;
        showCaseSelectLocalPath();
    }

    /**
     * Builds the UI once the layout is inflated. In order, it sets up the sync-method spinner,
     * restores the saved method, wires save, cancel and delete, fills in the folder labels, locks
     * or arms the two pickers, and sets up selective sync. It returns true.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        mRootView.findViewById(R.id.sync_method_layout).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.sync_method_layout_group).setVisibility(View.VISIBLE);

        // The reference to the switch is kept even though its row is hidden, because doSaveAction
        // reads it.
        mSwitchCompact = mRootView.findViewById(R.id.sync_enable_button);
        mRootView.findViewById(R.id.sync_enable_button_layout).setVisibility(View.GONE);


        View pairFolderUpload = mRootView.findViewById(R.id.pair_folder_upload);
        View pairFolderDownload = mRootView.findViewById(R.id.pair_folder_download);

        mSpinner = mRootView.findViewById(R.id.spinner);
        List<String> spinnerArray = Arrays.asList(getString(R.string.two_way)
                , getString(R.string.upload_only)
                , getString(R.string.download_only));
        //Spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerArrayAdapter);
        // The listener shows both direction arrows first and then hides the one the chosen method
        // does not use, so switching methods leaves no arrow hidden by mistake. It also swaps the
        // description text for each method.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                String item = (String) parent.getItemAtPosition(position);
                mSpinnerChoose = position;
                pairFolderUpload.setVisibility(View.VISIBLE);
                pairFolderDownload.setVisibility(View.VISIBLE);

                //edit, reset svg visible by config
                final EnumUtil.SyncMethod syncMethod = EnumUtil.SyncMethod.values()[mSpinnerChoose];
                // UploadOnly hides the download arrow and DownloadOnly hides the upload arrow.
                // Both leaves the two arrows visible.
                if (syncMethod == EnumUtil.SyncMethod.UploadOnly) {
                    pairFolderDownload.setVisibility(View.INVISIBLE);
                } else if (syncMethod == EnumUtil.SyncMethod.DownloadOnly) {
                    pairFolderUpload.setVisibility(View.INVISIBLE);
                }

                // The switch sets a description for the three methods shown, and the text is an
                // empty string for any other value.
                TextView description = (TextView) mRootView.findViewById(R.id.sync_method_description);
                if (description != null) {
                    String txt = "";
                    switch (syncMethod) {
                        case UploadOnly:
                            txt = getString(R.string.description_one_way_upload);
                            break;
                        case DownloadOnly:
                            txt = getString(R.string.description_one_way_download);
                            break;
                        case Both:
                            txt = getString(R.string.description_two_way);
                            break;
                    }
                    description.setText(txt);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The saved pair is looked up by server id and remote dir. In add mode the remote dir is
        // null, so no saved method is expected and the spinner keeps position 0.
        PairFolderInfo pfi = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfo(mServerUniqueId, mSelectRemoteDir);
        //Set
        if (pfi != null) {
            int valueIndex = pfi.syncMethod.ordinal();
            // Selecting the saved method's ordinal fires onItemSelected, so the arrows and
            // description match the stored method before the user touches anything.
            mSpinner.setSelection(valueIndex, true);
        }
        spinnerArrayAdapter.notifyDataSetChanged();


        Button saveBtn = (Button) mRootView.findViewById(R.id.pair_folder_button_save);
        if (saveBtn != null) {
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doSaveAction();
                }
            });
        }

        Button cancelBtn = (Button) mRootView.findViewById(R.id.pair_folder_button_cancel);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }

        // Delete exists only in edit mode. It returns the launching intent unchanged with the
        // delete result code, so the caller gets back the same paths it sent and knows which pair
        // to remove.
        final View deleteBtn = mRootView.findViewById(R.id.delete_pair_button);
        if (mIsEdit) {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = mActivity.getIntent();
                    if (intent != null) {
                        mActivity.setResult(RESULT_CODE_PAIR_FOLDER_DELETE, intent);
                        mActivity.finish();
                    }
                }
            });
        } else {
            deleteBtn.setVisibility(View.GONE);
        }


        // In edit mode both labels show the stored paths, and the titles show the formatted folder
        // names. The remote side goes through getRemoteDispPath so team-folder paths are shown
        // readably. In add mode the labels are empty and the titles read "- -". The empty text is
        // what doSaveAction checks to flag a missing folder.
        mRemoteSelectedTextView = (TextView) mRootView.findViewById(R.id.select_folder_remote);
        if (mRemoteSelectedTextView != null) {
            TextView title = (TextView) mRootView.findViewById(R.id.pair_folder_remote_dir);
            if (mIsEdit) {
                mRemoteSelectedTextView.setText(getRemoteDispPath(mSelectRemoteDir));
                String formattedFolderName = getFormattedFoldrName(mSelectRemoteDir);
                if (title != null) title.setText(formattedFolderName);

                ImageView icon = (ImageView) mRootView.findViewById(R.id.pic_folder_nas);
                if (icon != null) icon.setImageResource(R.drawable.pic_folder_nas_a);
            } else {
                mRemoteSelectedTextView.setText("");
                if (title != null) title.setText("- -");
            }
            mRootView.findViewById(R.id.empty_value_remote_folder).setVisibility(View.GONE);
        }

        mLocalSelectedTextView = (TextView) mRootView.findViewById(R.id.select_folder_local);
        if (mLocalSelectedTextView != null) {
            TextView title = (TextView) mRootView.findViewById(R.id.pair_folder_local_dir);
            if (mIsEdit) {
                mLocalSelectedTextView.setText(mSelectLocalDir);
                String formattedFolderName = getFormattedFoldrName(mSelectLocalDir);
                if (title != null) title.setText(formattedFolderName);

                ImageView icon = (ImageView) mRootView.findViewById(R.id.pic_folder_mobile);
                if (icon != null) icon.setImageResource(R.drawable.pic_folder_mobile_a);
            } else {
                mLocalSelectedTextView.setText("");
                if (title != null) title.setText("- -");
            }
            mRootView.findViewById(R.id.empty_value_local_folder).setVisibility(View.GONE);
        }

        // The local block starts hidden, and OpenChooseLocalFolder shows it once a local folder is
        // accepted.
        mLocalBlock = (ViewGroup) mRootView.findViewById(R.id.block_choose_local_folder);
        if (mLocalBlock != null) {
            mLocalBlock.setVisibility(View.GONE);
        }

        final View remote = mRootView.findViewById(R.id.setupnowbtn_nas);
        if (remote != null) {
            boolean initSetup = isInitSetup();
            // In edit mode both pickers are disabled and greyed out, so an existing pair's folders
            // cannot change. A subclass whose isInitSetup returns true keeps them selectable.
            if (mIsEdit && !initSetup) {
                remote.setEnabled(false);
                setTextViewDisable(new int[]{R.id.select_folder_remote_title, R.id.select_folder_remote},
                        R.color.text_color_disable_light);
            } else {
                remote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The server is loaded lazily from mServerUniqueId when the host did not
                        // supply one.
                        if (mServer == null) {
                            final QBW_ServerController mServerController = new QBW_ServerController(getContext());
                            mServer = mServerController.getServer(mServerUniqueId);//mServerUniqueId is given when startActivity.
                        }
                        OpenChooseNasFolder(mServer);
                    }
                });
            }
        }

        final View local = mRootView.findViewById(R.id.setupnowbtn_local);
        if (local != null) {
            boolean initSetup = isInitSetup();
            if (mIsEdit && !initSetup) {
                local.setEnabled(false);
                setTextViewDisable(new int[]{R.id.select_folder_local_title, R.id.select_folder_local},
                        R.color.text_color_disable_light);
            } else {
                local.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Storage permission is requested first. Once it is granted, on platform
                        // versions above Q with the IFDEF flag set, the code also needs
                        // scoped-storage permission. If that is missing, a dialog sends the user
                        // to the all-files-access settings page instead of the chooser.
                        boolean isAlreadyHavePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
                        //permission
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, 200
                                , new QBU_DynamicPermissionCallback() {
                                    @Override
                                    public void onPermissionsGranted() {
                                        if (IFDEF.ENABLE_MANAGE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                            boolean isGetScopedStoragePermission = DynamicPermissionManager.isGetScopedStoragePermission();
                                            if (!isGetScopedStoragePermission) {
                                                QBU_DialogManagerV2.showMessageDialog(mActivity, mActivity.getString(R.string.str_note), mActivity.getString(R.string.need_manage_external_storage_permission_message, mActivity.getString(R.string.appName)), R.string.str_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            // The settings action is looked up by field name
                                                            // through reflection and its value read from the
                                                            // static field. If the field cannot be found or
                                                            // read, the exception is printed and nothing opens.
                                                            Field fieldName = Settings.class.getField("ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                                                            if (fieldName != null) {
                                                                Uri uri = Uri.parse("package:com.zendavel.qsyncpro");
                                                                String action = (String) fieldName.get(null);
                                                                Intent intent = new Intent(action, uri);
                                                                mActivity.startActivityForResult(intent, 10302);
                                                            }
                                                        } catch (NoSuchFieldException | IllegalAccessException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } else {
                                                OpenChooseLocalFolder();
                                            }
                                        } else {
                                            OpenChooseLocalFolder();
                                        }
                                    }

                                    @Override
                                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList) {
                                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                        if (!isAlreadyHavePermission) {
                            return;
                        }
                    }

                });
            }
        }

        // Tapping either folder icon group runs the matching picker button's click handler. A
        // disabled picker in edit mode still has no listener set.
        View localFolderIconGroup = mRootView.findViewById(R.id.choose_local_folder_icon_group);
        if (localFolderIconGroup != null) {
            localFolderIconGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (local != null)
                        local.callOnClick();
                }
            });
        }

        View remoteFolderIconGroup = mRootView.findViewById(R.id.choose_remote_folder_icon_group);
        if (remoteFolderIconGroup != null) {
            remoteFolderIconGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (remote != null)
                        remote.callOnClick();
                }
            });
        }

        //init
        mSelectSyncBlock = (ViewGroup) mRootView.findViewById(R.id.edit_select_remote_folder);

        // Selective sync is usable only once a remote folder is known. This sets its initial
        // state, and uiSetRemotePairFolder updates it after later picks.
        if (SyncUtils.isStringNotEmpty(mSelectRemoteDir)) {
            setTextViewEnable(new int[]{R.id.selective_sync_title, R.id.selective_sync, R.id.selective_sync_text},
                    android.R.color.black);
        } else {
            setTextViewDisable(new int[]{R.id.selective_sync_title, R.id.selective_sync, R.id.selective_sync_text},
                    R.color.text_color_disable_light);
        }
        if (mSelectSyncBlock != null) {
            mSelectSyncBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selective-sync screen opens only when a remote path is chosen and no
                    // pair for this server is currently syncing. A syncing count above zero shows
                    // a note instead.
                    final String remotePath = mSelectRemoteDir;
                    if (remotePath == null || remotePath.isEmpty()) {
                        return;
                    }
                    long syncingPairFolderCount = FolderSyncPairManager.getInstance(mActivity).getPairFolderSyncingCount(mServerUniqueId);
                    if (syncingPairFolderCount > 0) {
                        QBU_DialogManagerV2.showMessageDialog(getContext(), getString(R.string.str_note), getString(R.string.has_one_paired_folder_syncing));
                    } else {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("PairFolderSelectSyncActivity.start_path", remotePath);
                        intent.setClass(getContext(), PairFolderSelectSyncActivity.class);
                        PairFolderAddFragment.this.getActivity().startActivityForResult(intent, RESULT_CODE_SELECT_SYNC);
                    }
                }
            });
        }

        // The label must be looked up before uiUpdateSelectiveSyncText runs. That method does
        // nothing while the reference is null.
        mSelectiveSyncTextView = (TextView) mRootView.findViewById(R.id.selective_sync);
        uiUpdateSelectiveSyncText();

        // A lost team folder pair in error-paused state cannot use selective sync
        if (mSelectRemoteDir != null) {
            PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(mActivity).searchPairFolderInfo(mServerUniqueId, mSelectRemoteDir);
            if (pairFolderInfo != null && pairFolderInfo.remotePath.startsWith("qtf://") && pairFolderInfo.isErrorPaused() && pairFolderInfo.isNasPairFolderLost()) {
                setTextViewDisable(new int[]{R.id.selective_sync_title, R.id.selective_sync, R.id.selective_sync_text},
                        R.color.text_color_disable_light);
            }
        }

        return true;
    }

    /**
     * The label shows the number of blacklisted entries stored for this server and remote dir, but
     * only while the label is enabled. For example, a count of 3 fills the exclusive string with
     * "3". A count of zero or a disabled label shows empty text.
     */
    @UiThread
    private void uiUpdateSelectiveSyncText() {
        if (mSelectiveSyncTextView != null) {
            if (mSelectiveSyncTextView.isEnabled()) {
                long count = BlackListDatabaseManager.getInstance().queryCount(mServerUniqueId, mSelectRemoteDir);
                mSelectiveSyncTextView.setText(count > 0 ? getString(R.string.exclusive, String.valueOf(count)) : "");
            } else {
                mSelectiveSyncTextView.setText("");
            }
        }
    }

    /**
     * Delegates to SyncUtils with this fragment's server id.
     */
    private String getFormattedFoldrName(String path) {
        return SyncUtils.getFormattedFoldrName(getContext(), mServerUniqueId, path);
    }

    String getRemoteDispPath(String remotePath) {
        String result = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPathIfQtf(mActivity, mServerUniqueId, true, remotePath);
        if (result.startsWith("qtf://")) {
            result = mActivity.getString(R.string.unknown_team_folder);
        }
        return result;
    }

    /**
     * Views are looked up in the activity's hierarchy, not in mRootView, and any id that is not
     * found there is skipped. The enable method and the disable method below differ only in the
     * enabled flag they set.
     */
    private void setTextViewEnable(int[] ids, int resId) {
        for (int id : ids) {
            TextView textView = (TextView) mActivity.findViewById(id);
            if (null != textView) {
                textView.setEnabled(true);
                textView.setTextColor(getResources().getColor(resId));
            }
        }
    }

    private void setTextViewDisable(int[] ids, int resId) {
        for (int id : ids) {
            TextView textView = (TextView) mActivity.findViewById(id);
            if (null != textView) {
                textView.setEnabled(false);
                textView.setTextColor(getResources().getColor(resId));
            }
        }
    }


    /**
     * Request code 3 is the NAS folder picker started by OpenChooseNasFolder. Its result is read
     * from shared preferences, not from the returned intent. Codes 100 and 101 are passed to
     * ChooseFolderWithPermission to check the folder permission the user granted. The
     * selective-sync code only refreshes the exclusion count label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {//NAS folder
            SharedPreferences settings = getActivity().getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            String remoteResult = settings.getString("PreferencesPhotoUploadForderPath", "");
            String newFolderPath = "";
            // A team-folder pick has its fixed prefix removed. For example,
            // "/home/.Qsync/.Qtf_TeamFolder/abc" becomes "abc" before formatDir is applied.
            if (remoteResult.contains("/.Qtf_TeamFolder")) {
                remoteResult = remoteResult.replace("/home/.Qsync/.Qtf_TeamFolder/", "");
            }
            newFolderPath = SyncUtils.formatDir(remoteResult);
            String newNasRealPath = settings.getString("preferences_select_nas_real_path", "");
            newNasRealPath = SyncUtils.formatDir(newNasRealPath);
            // Both paths are held as pending before validation. The Continue button of the
            // offline-browsing warning in showErrorDialog applies them to finish a
            // selection that onPairFolderSelected held back.
            mPendingRemoteDir = newFolderPath;
            mPendingNASRealPath = newNasRealPath;
            // The mSelect* fields are overwritten only when validation passes. A rejected or
            // warned pick leaves the earlier selection in place, with the new one held in the
            // pending fields.
            boolean isValid = onPairFolderSelected(mServerUniqueId, true, newFolderPath, newNasRealPath);
            if (isValid) {
                mSelectRemoteDir = newFolderPath;
                mSelectNASRealPath = newNasRealPath;
                // set display name
                String dispName = newFolderPath.startsWith("/home/.Qsync") ? newFolderPath.replace("/home/.Qsync", "/Qsync") : newFolderPath;
                // The display name maps the "/home/.Qsync" prefix to "/Qsync". For example,
                // "/home/.Qsync/Photos" is shown as "/Qsync/Photos", while the stored path keeps
                // its full form.
                dispName = SyncUtils.formatDir(dispName);
                uiSetRemotePairFolder(mSelectRemoteDir, dispName);
                uiUpdateSelectiveSyncText();
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // For code 100 the stored chooser callback receives the stored folder and a null
            // listener. For code 101 the add-folder listener fires once and is then cleared, so it
            // cannot run again.
            if (ChooseFolderWithPermission.identifyUserSelectFolderPermission(mActivity, ChooseFolderWithPermission.getPermissionChooseFolder(), requestCode, resultCode, data)) {
                ChooseFolderWithPermission.IChooseFolderCallback chooseFolderCallback = ChooseFolderWithPermission.getChooseFolderCallback();
                if (chooseFolderCallback != null) {
                    chooseFolderCallback.onChooseFolderResult(ChooseFolderWithPermission.getPermissionChooseFolder(), null);
                }
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (ChooseFolderWithPermission.identifyUserSelectFolderPermission(mActivity, ChooseFolderWithPermission.getPermissionChooseFolder(), requestCode, resultCode, data)) {
                View.OnClickListener callback = ChooseFolderWithPermission.getAddFolderListener();
                if (callback != null) {
                    callback.onClick(null);
                    ChooseFolderWithPermission.setAddFolderListener(null);
                }
            }
        } else if (requestCode == RESULT_CODE_SELECT_SYNC) {
            uiUpdateSelectiveSyncText(); //reload text;
        }
    }

    /**
     * The picker opens with team folders shown and subfolders selectable. Its result arrives under
     * request code 3, which onActivityResult handles.
     */
    private void OpenChooseNasFolder(QCL_Server server) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(getContext(), UploadFolderSelectorActivity.class);
        intent.putExtra("function", 3);
        intent.putExtra("openin", true);
        intent.putExtra("server", server);
        intent.putExtra("showTeamFolder", true);
        intent.putExtra("canSelectSubFolder", true);
        startActivityForResult(intent, 3);
    }

    /**
     * The chooser calls back with the picked path and an optional listener. The path is accepted
     * only if onPairFolderSelected passes, and the listener is invoked whether or not it passes.
     */
    private void OpenChooseLocalFolder() {
        ChooseFolderWithPermission.gotoChooseFolderSyncDirectory(mActivity, mServer, new ChooseFolderWithPermission.IChooseFolderCallback() {
            @Override
            public void onChooseFolderResult(String path, View.OnClickListener callback) {
                // A local pick never has a NAS real path, so an empty string is passed. Unlike NAS
                // picks, it leaves nothing pending for the Continue button.
                boolean isValid = onPairFolderSelected(mServerUniqueId, false, path, "");
                if (isValid) {
                    mSelectLocalDir = SyncUtils.formatDir(path);
                    if (mLocalSelectedTextView != null) {
                        mLocalSelectedTextView.setText(path);
                    }
                    if (mLocalBlock != null) {
                        mLocalBlock.setVisibility(View.VISIBLE);
                    }

                    ImageView icon = (ImageView) mRootView.findViewById(R.id.pic_folder_mobile);
                    if (icon != null) icon.setImageResource(R.drawable.pic_folder_mobile_a);
                    String formattedFolderName = getFormattedFoldrName(mSelectLocalDir);
                    TextView title = (TextView) mRootView.findViewById(R.id.pair_folder_local_dir);
                    if (title != null) title.setText(formattedFolderName);

                }
                if (callback != null)
                    callback.onClick(null);
            }
        });
    }

    /**
     * Returns false here, which makes edit mode lock both pickers. Subclasses may override it.
     */
    protected boolean isInitSetup() {
        return false;
    }

    /**
     * Both checks run every time. The structural check for overlapping or already-paired folders
     * is reported first as an error. The offline-browsing check is reported second as a warning.
     * An empty or null path returns false with no dialog.
     */
    protected boolean onPairFolderSelected(String uniqueID, boolean isFromNASRemoteStorage, final String path, String nasRealPath) {
        if (!SyncUtils.isStringNotEmpty(path)) {
            return false;
        }

        // The single-element array and long array serve as output slots. The first receives the
        // conflicting pair found by isPairFolderValid, and the second receives the count of
        // pending offline files.
        PairFolderInfo[] _parent_pfi = new PairFolderInfo[1];
        EnumUtil.ResultSelectPairFolder isValid = FolderSyncPairManager.getInstance(getContext()).isPairFolderValid(uniqueID, isFromNASRemoteStorage, path, _parent_pfi);
        long[] pendingFileCount = new long[1];
        EnumUtil.ResultSelectPairFolder isValid2 = FolderSyncPairManager.getInstance(getContext()).isPairFolderValidCheckOfflineBrowsing(uniqueID, isFromNASRemoteStorage, path, pendingFileCount);

        // The conflicting path shown is the one on the same side as the pick: the pair's remote
        // path for a NAS pick, or its local path for a local pick. With no conflict it is empty.
        String conflictPairFolder = _parent_pfi[0] != null ? (isFromNASRemoteStorage ? _parent_pfi[0].remotePath : _parent_pfi[0].localPath) : "";

        if (isValid != EnumUtil.ResultSelectPairFolder.RESULT_OK) {
            showErrorDialog(getString(R.string.error), isFromNASRemoteStorage, isValid, pendingFileCount[0], conflictPairFolder);
        } else if (isValid2 != EnumUtil.ResultSelectPairFolder.RESULT_OK) {
            showErrorDialog(getString(R.string.warning), isFromNASRemoteStorage, isValid2, pendingFileCount[0], conflictPairFolder);
        } else {
            return true;
        }
        return false;
    }


    /**
     * Runs on the UI thread. It does nothing while offline files are being cancelled, and flags
     * every empty folder label before returning, so both markers can show at once. Otherwise it
     * hands the work to a background thread.
     */
    private void doSaveAction() {

        boolean isDoingCancelOfflineFiles = SyncFileManager.getInstance(mActivity).isDoingCancelOfflineFiles();
        if (isDoingCancelOfflineFiles) {
            String alert_msg = getString(R.string.pause_cancel_multiple_offline);
            Toast.makeText(mActivity, alert_msg, Toast.LENGTH_LONG).show();
            return;
        }

        boolean ret = true;
        if (null != mRemoteSelectedTextView && mRemoteSelectedTextView.getText().equals("")) {
            mRootView.findViewById(R.id.empty_value_remote_folder).setVisibility(View.VISIBLE);
            ret = false;
        } else {
            mRootView.findViewById(R.id.empty_value_remote_folder).setVisibility(View.GONE);
        }
        if (null != mLocalSelectedTextView && mLocalSelectedTextView.getText().equals("")) {
            mRootView.findViewById(R.id.empty_value_local_folder).setVisibility(View.VISIBLE);
            ret = false;
        } else {
            mRootView.findViewById(R.id.empty_value_local_folder).setVisibility(View.GONE);
        }
        if (!ret)
            return;

        // The method and the enabled flag are captured as finals here on the UI thread, so the
        // worker thread uses the values as they stood when save was pressed.
        final EnumUtil.SyncMethod syncMethod = EnumUtil.SyncMethod.values()[mSpinnerChoose];
        final boolean enableSync = mSwitchCompact.isChecked();

        QCL_Server _server = null;
        {
            // The sync manager's login server is used first. Otherwise the server whose id is
            // stored under the folder-sync preference key is loaded and set as the login server
            // for later calls.
            _server = SyncFileManager.getInstance(getContext()).getLoginServer();
            if (_server == null) {
                //auto detect server
                SharedPreferences prefs = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                String uid = prefs.getString("folder_sync_server_uniqueid", "");
                QBW_ServerController mServerController = new QBW_ServerController(mActivity);
                _server = mServerController.getServer(uid);
                SyncFileManager.getInstance(getContext()).setLoginServer(_server);
            }
        }
        //use to run in Thread
        final QCL_Server finalServer = _server;

        // The database query and the pair-add work run off the UI thread. doPairFolderAddTask
        // therefore starts on this worker thread, or in doOfflineBrowsingMulti's completion
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FileItem> cancelOfflineList = new ArrayList<>();
                {
                    try {
                        OfflineFileInfoDatabaseManager offDbManager = OfflineFileInfoDatabaseManager.getInstance();
                        // Collects the offline-browsing entries at or under the chosen remote dir.
                        // If the query or parsing throws, the error is logged and the list stays
                        // empty, so saving goes on without cancelling anything.
                        Cursor cursor = offDbManager.queryOfflineBrowsingByStartWithFolder(finalServer.getUniqueID(), mSelectRemoteDir, true);
                        LocalFileListController.parseCursorDateToList(getContext(), cursor, cancelOfflineList, mSelectRemoteDir, true);
                    } catch (Exception ex) {
                        DebugLog.log(ex);
                    }
                }

                // When entries exist, offline browsing is cancelled for them first, and the pair
                // is added only in the completion callback, so the new pair does not start
                // alongside those offline files.
                if (cancelOfflineList.size() > 0) {
                    // done(cancel offline browsing)
                    doOfflineBrowsingMulti(true, finalServer, cancelOfflineList, new IThreadComplete() {
                        @Override
                        public void onCompleted(Object resultObj) {
                            doPairFolderAddTask(finalServer.getUniqueID(), finalServer.getNASUid(), mSelectRemoteDir, mSelectLocalDir, mSelectNASRealPath, syncMethod, enableSync);
                        }
                    });
                } else {
                    // don't need cancel offline browsing
                    doPairFolderAddTask(finalServer.getUniqueID(), finalServer.getNASUid(), mSelectRemoteDir, mSelectLocalDir, mSelectNASRealPath, syncMethod, enableSync);
                }

            }
        }).start();

    }

    //add <async> callback
    protected void doPairFolderAddTask(String uniqueID, String nasUid, String remoteDir, String localDir, String nasRealPath, EnumUtil.SyncMethod syncMethod, Boolean enable) {
        //Edit PairFolder
        if (FolderSyncPairManager.getInstance(mActivity).isFolderSyncRemoteFolder(uniqueID, remoteDir)) {
            // If the remote dir is already a sync folder, the existing pair is updated in place.
            // Only its sync method and enabled flag change, its paths stay as stored, and the
            // screen closes with the edit code.
            PairFolderInfo mPfi = FolderSyncPairManager.getInstance(mActivity).getPairFolderInfo(uniqueID, remoteDir);
            mPfi.syncMethod = syncMethod;
            mPfi.enabled = enable;
            FolderSyncPairManager.getInstance(mActivity).updatePairFolderInfo(uniqueID, remoteDir, mPfi);

            mActivity.setResult(REQUEST_CODE_PAIR_FOLDER_EDIT);
            getActivity().finish();
            return;
        }

        // A new pair starts not error-paused, with -1 as its pair folder id. The add call takes a
        // one-element list and reports through mThreadCallback.
        PairFolderInfo pfi = new PairFolderInfo(
                getContext(),
                uniqueID,
                nasUid,
                localDir,
                remoteDir,
                nasRealPath,
                syncMethod
                , enable
                , false//error_puased
                , -1 //dwPairFolderID
        );

        FolderSyncPairManager.getInstance(getContext()).PairFolderAdd(Arrays.asList(pfi), mThreadCallback);

    }

    /**
     * Each UI action is posted with runOnUiThread, whichever thread the add task calls back on.
     * Both the failure path and the success path check that the activity still exists before
     * showing a toast or finishing.
     */
    private IThreadCallback mThreadCallback = new IThreadCallback() {
        @Override
        public void onCancelled() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        String msg = getString(R.string.new_pair_folder_create_fail);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public void onThreadCompleted(Object o, int worked, int taskId) {
        }

        @Override
        public void onThreadStart() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onThreadCompletedUI() {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the battery-optimisation dialog is requested, a success toast is
                    // shown, and the activity closes.
                    if (getActivity() != null && !getActivity().isDestroyed()) {

                        //Check battery option
                        DynamicPermissionManager.getInstance().showBatteryOptimizeDialog(mActivity, null, null);

                        String msg = getString(R.string.new_pair_folder_create_success);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            });
        }
    };

    /**
     * Builds the message in the first switch and shows the dialog in the second. RESULT_OK returns
     * without a dialog. Folder conflicts get a dismiss-only dialog whose message includes the side
     * and the conflicting path. Offline-browsing files get a warning showing the count, for
     * example 5 pending files fills the message with "5", with Continue and Cancel buttons.
     */
    protected void showErrorDialog(String error,
                                   final boolean isFromNASRemoteStorage,
                                   EnumUtil.ResultSelectPairFolder resultSelectPairFolder,
                                   long pendingCount, String conflictingPairFolder) {
        String _title = error;
        String _msg = "";

        // The label names the side of the pick, NAS or local, and is placed before the conflicting
        // folder's path.
        final String isNAS = getString(isFromNASRemoteStorage ? R.string.nas_path : R.string.local_path);

        switch (resultSelectPairFolder) {
            case RESULT_OK: {
                //This is OK, it should be no dialog.
            }
            return;
            case CONTAIN_SYNC_THIS_FOLDER: {
                _msg = getString(R.string.this_folder_contain_sync_folder) + "\n" + isNAS + " : " + conflictingPairFolder;
            }
            break;
            case HAD_SET_AS_SYNC_FOLDER: {
                _msg = getString(R.string.this_folder_had_set_as_sync_folder) + "\n" + isNAS + " : " + conflictingPairFolder;
            }
            break;
            case CONTAIN_OFFLINE_BROWSING_FILE: {
                _msg = getString(R.string.this_folder_contain_offline_browsing_file, String.valueOf(pendingCount));
            }
            break;
        }

        switch (resultSelectPairFolder) {
            case RESULT_OK: {
                return;
            }
            case CONTAIN_SYNC_THIS_FOLDER:
            case HAD_SET_AS_SYNC_FOLDER: {
                QBU_DialogManagerV2.showMessageDialog(getActivity(), error, _msg, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
            break;
            // show an alert(warning) to tell user...
            case CONTAIN_OFFLINE_BROWSING_FILE: {
                // The Continue button completes the remote selection that onPairFolderSelected
                // held back. It applies the pending remote path and uses it with the same
                // /home/.Qsync to /Qsync display mapping.
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        //continue do CONTAIN_OFFLINE_BROWSING_FILE.
                        if (isFromNASRemoteStorage) {
                            // Pending values are applied only for a NAS pick. For a local pick the
                            // current mSelectRemoteDir is shown again unchanged.
                            mSelectRemoteDir = mPendingRemoteDir;
                            mSelectNASRealPath = mPendingNASRealPath;
                        }
                        String remotePath = mSelectRemoteDir;
                        String dispName = remotePath.startsWith("/home/.Qsync") ? remotePath.replace("/home/.Qsync", "/Qsync") : remotePath;
                        dispName = SyncUtils.formatDir(dispName);
                        uiSetRemotePairFolder(remotePath, dispName);
                    }
                };

                // The dialog cannot be cancelled by the back key but closes on a touch outside.
                // Dismissing it either way without pressing Continue leaves the pending paths
                // unapplied.
                QBU_DialogMgr.getInstance().createDialog(getContext(), QBU_DialogDef.MessageDialog)
                        .setTitle(_title).setMessage(_msg)
                        .setShowPositiveBtn(true).setPositiveBtnStringResId(R.string.continue_download).setPositiveBtnClickListener(clickListener)
                        .setShowNegativeBtn(true).setNegativeBtnStringResId(android.R.string.cancel)
                        .setShowNeutralBtn(false).setCancelable(false).setCanceledOnTouchOutside(true)
                        .show();
            }
            break;
        }
    }

    /**
     * path decides whether selective sync is enabled. folder is the display name that fills the
     * label and title, and both go through getRemoteDispPath so team-folder names resolve the same
     * way as in edit mode.
     */
    private void uiSetRemotePairFolder(String path, String folder) {
        if (mRemoteSelectedTextView != null) {
            mRemoteSelectedTextView.setText(getRemoteDispPath(folder));
            if (SyncUtils.isStringNotEmpty(path)) {
                setTextViewEnable(new int[]{R.id.selective_sync_title, R.id.selective_sync, R.id.selective_sync_text},
                        android.R.color.black);
            } else {
                setTextViewDisable(new int[]{R.id.selective_sync_title, R.id.selective_sync, R.id.selective_sync_text},
                        R.color.text_color_disable_light);
            }
            ImageView icon = (ImageView) mRootView.findViewById(R.id.pic_folder_nas);
            if (icon != null) icon.setImageResource(R.drawable.pic_folder_nas_a);

            String formattedFolderName = getFormattedFoldrName(folder);
            TextView folderTitle = (TextView) mRootView.findViewById(R.id.pair_folder_remote_dir);
            if (folderTitle != null) folderTitle.setText(getRemoteDispPath(formattedFolderName));
        }
    }


    //---All ShowCase---
    protected void showCaseSelectLocalPath() {
        // The tour steps chain through the hide callbacks: local folder, then NAS folder, then
        // selective sync, then sync method. Each step is shown by ShowCaseManager against its view
        // id, and hiding one starts the next.
        ShowCaseManager.getInstance().show(mActivity, ShowCaseManager.SHOW_CASE_ID.INIT_SELECT_LOCAL_FOLDER
                , R.id.setupnowbtn_local
                , mActivity.getString(R.string.choose_paired_local_folder)
                , mActivity.getString(R.string.showcase_choose_local_path)
                , new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        showCaseSelectNasPath();
                    }
                });

    }

    private void showCaseSelectNasPath() {
        ShowCaseManager.getInstance().show(mActivity, ShowCaseManager.SHOW_CASE_ID.INIT_SELECT_REMOTE_FOLDER
                , R.id.setupnowbtn_nas
                , mActivity.getString(R.string.choose_paired_remote_folder)
                , mActivity.getString(R.string.showcase_choose_remote_path)
                , new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        showCaseSelectiveSync();
                    }
                });
    }

    private void showCaseSelectiveSync() {
        ShowCaseManager.getInstance().show(mActivity, ShowCaseManager.SHOW_CASE_ID.INIT_SELECTIVE_SYNC
                , R.id.edit_select_remote_folder
                , mActivity.getString(R.string.selective_synchronization)
                , mActivity.getString(R.string.showcase_selective_synchronization)
                , new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        showCaseSyncMethod();
                    }
                });
    }

    /**
     * Last step of the tour. Its hide callback starts nothing further.
     */
    private void showCaseSyncMethod() {
        ShowCaseManager.getInstance().show(mActivity, ShowCaseManager.SHOW_CASE_ID.INIT_SYNC_METHOD
                , R.id.spinner
                , mActivity.getString(R.string.sync_method)
                , mActivity.getString(R.string.showcase_sync_method)
                , new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                    }
                });

    }
    //-----------------------

    private IFragmentCallback fragmentCallback = new IFragmentCallback() {
        // Opens the local folder chooser when its holder reports the permission granted.
        @Override
        public void onPermission_MAAFA_Granted() {
            OpenChooseLocalFolder();
        }
    };

    /**
     * Exposes the callback so code outside the fragment can reopen the local chooser after a
     * permission grant.
     */
    public IFragmentCallback getFragmentCallback() {
        return fragmentCallback;
    }

    interface IFragmentCallback {
        void onPermission_MAAFA_Granted();
    }


}
