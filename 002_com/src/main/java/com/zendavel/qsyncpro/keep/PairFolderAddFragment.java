/*
 * Builds one new folder sync pair from a local folder, a remote NAS folder, a sync direction and
 * an enabled switch. The remote folder comes back from a selector activity started for result, and
 * the local folder comes back through a permission check and a chooser callback. Each chosen
 * folder is checked against existing pairs before it is stored and shown. Save requires both
 * folder labels to be filled, then builds a PairFolderInfo and hands it to FolderSyncPairManager.
 * The manager reports through mThreadCallback, which shows the progress dialog, shows a toast and
 * closes the activity.
 */
package com.zendavel.qsyncpro.keep;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.globalsettings.ChooseFolderWithPermission;
import com.zendavel.qsyncpro.nasfilelist.BaseFileListFragment;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.IThreadCallback;
import com.zendavel.qsyncpro.nasfilelist.PairFolderSelectSyncActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
@Deprecated
public final class PairFolderAddFragment extends BaseFileListFragment
{
    /**
     * Root of the inflated layout. doSaveAction finds the empty-value warnings through it, so init
     * must run before the save button can work.
     */
    private ViewGroup mRootView;
    private SwitchCompat mSwitchCompact;
    /**
     * Formatted local path, set only after onPairFolderSelected accepts it. It stays null until
     * then, while the label shows the unformatted dir.
     */
    private String mSelectLocalDir;
    /**
     * Remote path exactly as the selector returned it, after formatting. The label may show a
     * rewritten form, but save and the edit button use this value.
     */
    private String mSelectRemoteDir;
    private TextView mLocalSelectedTextView;
    private TextView mRemoteSelectedTextView;
    private ViewGroup mLocalBlock;
    private ViewGroup mRemoteBlock;

    private Spinner mSpinner=null;
    /**
     * Spinner position, later used as an index into EnumUtil.SyncMethod.values(). It starts at 0,
     * so with no selection event the first label and the first enum constant apply.
     */
    private int mSpinnerChoose=0;

    /**
     * Each callback posts its work to the UI thread and returns early if the activity is gone or
     * destroyed, so no view or dialog is touched after the screen closes.
     */
    private IThreadCallback mThreadCallback=new IThreadCallback()
    {
        @Override
        public void onThreadStart()
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getActivity()!=null && !getActivity().isDestroyed()) {
                        showProgressDialog(true, false, false, null);
                    }
                }
            });
        }

        @Override
        public void onThreadCompletedUI()
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getActivity()!=null && !getActivity().isDestroyed()) {

                        // The progress dialog is hidden only when showBatteryOptimizeDialog
                        // returns true; the success toast and finish() run either way.
                        if(DynamicPermissionManager.getInstance().showBatteryOptimizeDialog(mActivity,null,null)) {
                            showProgressDialog(false, false, false, null);
                        }

                        Toast.makeText(getContext(),getString(R.string.new_pair_folder_create_success),Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            });
        }

        // The per-item counts are ignored; success is handled only in onThreadCompletedUI.
        @Override
        public void onThreadCompleted(Object param,int doneNum,int failNum) {

        }

        // A cancelled add hides the progress dialog, shows a failure toast and leaves the screen
        // open so the user can retry.
        @Override
        public void onCancelled()
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getActivity()!=null && !getActivity().isDestroyed()) {

                        showProgressDialog(false, false, false, null);
                        Toast.makeText(getContext(),getString(R.string.new_pair_folder_create_fail),Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mServer comes from the hosting activity only when it implements IServer. Otherwise it
        // stays null until the remote or local button sets it.
        mActivity = getActivity();
        if(mActivity instanceof IServer){
            mServer = ((IServer)mActivity).getServer();
        }
    }

    @Override
    protected String getFragmentUniqueID()
    {
        return "PairFolderAddFragment";
    }

    @Override
    public String getActionBarTitleString()
    {
        return "Add new Pair Folder";
    }

    /**
     * Starts with both folder labels empty, both choice blocks hidden and both warnings hidden. A
     * block becomes visible only after a folder passes validation, and init always returns true.
     */
    @Override
    protected boolean init(ViewGroup rootView) {

        mRootView=rootView;

        mSwitchCompact=(SwitchCompat)mRootView.findViewById(R.id.sync_enable_button);

        mSpinner=(Spinner)mRootView.findViewById(R.id.spinner);

        // The order of these labels is tied to the declaration order of EnumUtil.SyncMethod
        // through mSpinnerChoose, so reordering either list changes what is saved.
        final List<String> list= Arrays.asList("Two-way","Upload only","Download only");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectStr=(String)parent.getItemAtPosition(position);
                mSpinnerChoose=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        adapter.notifyDataSetChanged();

        Button saveButton = (Button)mRootView.findViewById(R.id.pair_folder_button_save);
        // The save and cancel buttons are null-checked, so a layout without them simply lacks that
        // action.
        if(saveButton!=null)
        {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSaveAction();
                }
            });
        }
        Button cancelButton = (Button)mRootView.findViewById(R.id.pair_folder_button_cancel);
        if(cancelButton!=null)
        {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        mRemoteSelectedTextView = (TextView)mRootView.findViewById(R.id.select_folder_remote);
        if(mRemoteSelectedTextView!=null)
        {
            mRemoteSelectedTextView.setText("");
            // The warning view itself is not null-checked, so the layout must contain it whenever
            // the label exists.
            mRootView.findViewById(R.id.empty_value_remote_folder).setVisibility(View.GONE);

        }
        mLocalSelectedTextView = (TextView)mRootView.findViewById(R.id.select_folder_local);
        if(mLocalSelectedTextView!=null)
        {
            mLocalSelectedTextView.setText("");
            mRootView.findViewById(R.id.empty_value_local_folder).setVisibility(View.GONE);
        }

        mRemoteBlock=(ViewGroup)mRootView.findViewById(R.id.block_choose_remote_folder);
        if(mRemoteBlock!=null)
        {
            mRemoteBlock.setVisibility(View.GONE);
        }

        mLocalBlock=(ViewGroup)mRootView.findViewById(R.id.block_choose_local_folder);
        if(mLocalBlock!=null)
        {
            mLocalBlock.setVisibility(View.GONE);
        }

        // Falls back to the login server when the hosting activity supplied none, then opens the
        // NAS selector. The chosen path arrives in onActivityResult under request code 3.
        TextView remote_selected_Button = (TextView)mRootView.findViewById(R.id.setupnowbtn_nas);
        if(remote_selected_Button!=null)
        {
            remote_selected_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(),"Remote select folder button",Toast.LENGTH_SHORT).show();
                    if(mServer==null)
                        mServer = SyncFileManager.getInstance(getContext()).getLoginServer();
                    OpenChooseNasFolder(mServer);
                }
            });
        }

        View local_selected_Button = mRootView.findViewById(R.id.setupnowbtn_local);
        if(local_selected_Button!=null)
        {
            local_selected_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Request code 200 goes to the permission manager. On a grant the chooser
                    // callback validates the dir as a local folder, and on a rejection the
                    // previous selection and label stay unchanged.
                    DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback(){
                        @Override
                        public void onPermissionsGranted() {
                           if(mServer==null)
                               mServer = SyncFileManager.getInstance(getContext()).getLoginServer();
                           ChooseFolderWithPermission.gotoChooseFolderSyncDirectory(mActivity,mServer,new ChooseFolderWithPermission.IChooseFolderCallback() {
                                @Override
                                public void onChooseFolderResult(String dir, View.OnClickListener listener) {
                                    // mServer was filled just above, so getUniqueID has a server
                                    // to read here.
                                    if(onPairFolderSelected(mServer.getUniqueID(),false,dir)==false)
                                    {
                                        return;
                                    }
                                    mSelectLocalDir=SyncUtils.formatDir(dir);
                                    if(mLocalSelectedTextView!=null)
                                    {
                                        mLocalSelectedTextView.setText(dir);
                                    }
                                    if(mLocalBlock!=null)
                                        mLocalBlock.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onPermissionsDenied(ArrayList<Integer> denied) {
                            Toast.makeText(mActivity,getResources().getString(R.string.str_collection_no_permission),Toast.LENGTH_LONG).show();
                        }
                    });

                }
            });
        }

        // Does nothing until a remote folder has been accepted. Otherwise it opens
        // PairFolderSelectSyncActivity at the stored remote path; this is not started for result,
        // so nothing here reads back from it.
        View editSelectFolderButton = mRootView.findViewById(R.id.edit_select_remote_folder);
        if(editSelectFolderButton!=null)
        {
            editSelectFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectRemoteDir==null || mSelectRemoteDir.isEmpty())
                        return;

                    Intent myIntent=new Intent();
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.putExtra("PairFolderSelectSyncActivity.start_path",mSelectRemoteDir);
                    myIntent.setClass(getContext(), PairFolderSelectSyncActivity.class);
                    getActivity().startActivity(myIntent);

                }
            });
        }
        return true;
    }

    @Override
    protected void onListNotifyDataSetChanged() {

    }

    @Override
    protected void onListNotifyChanged(boolean forceChange) {

    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_pair_folder_add;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The selector hands back its path through the "PreferencesPhotoUploadForderPath"
        // preference, not through the Intent. An empty value fails onPairFolderSelected silently,
        // and a conflicting value shows the error dialog and keeps the previous selection.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK){
            String dir=SyncUtils.formatDir(getActivity().getSharedPreferences("qsync_preferences",0).getString("PreferencesPhotoUploadForderPath",""));

            // mServer is the one the remote button used to launch the selector, so validation runs
            // against the same server.
            if(onPairFolderSelected(mServer.getUniqueID(),true,dir)==false)
            {
                return;
            }

            mSelectRemoteDir= dir;

            // Only the label is rewritten. For example "/home/.Qsync/photos" displays as
            // "/Qsync/photos", while mSelectRemoteDir keeps the "/home/.Qsync" form; replace()
            // rewrites every occurrence, not just the prefix.
            if(dir.startsWith("/home/.Qsync"))
            {
                dir=dir.replace("/home/.Qsync","/Qsync");
            }

            dir=SyncUtils.formatDir(dir);

            if(mRemoteSelectedTextView!=null)
            {
                mRemoteSelectedTextView.setText(dir);
                // mRemoteBlock is not null-checked here, unlike in init.
                mRemoteBlock.setVisibility(View.VISIBLE);
            }

        }
        else if (requestCode == 100 && resultCode == Activity.RESULT_OK){
            // A folder picked through the document chooser is turned into an absolute path and
            // compared with the folder permission was requested for. On a match the result is
            // passed to shouldSetDocumentFolderPermission; otherwise the chooser is shown again
            // for the expected folder.
            Uri folder = data.getData();
            String strFolder=QCL_SAFFunc.getAbsolutePath(mActivity, folder, true);
            strFolder=SyncUtils.formatDir(strFolder);
            DebugLog.log("selectedDir:"+strFolder);
            String sdfolder= SyncUtils.formatDir(ChooseFolderWithPermission.getPermissionChooseFolder());
            if(sdfolder!=null && sdfolder.equals(strFolder))
                ChooseFolderWithPermission.shouldSetDocumentFolderPermission(mActivity,requestCode,resultCode,data);
            else
                ChooseFolderWithPermission.showChooseDocumentFolderForPermission(mActivity,ChooseFolderWithPermission.getPermissionChooseFolder());
        }
    }
    /**
     * Request code 3 must match the first branch of onActivityResult. The extras set the
     * selector's function and hide team folders while allowing subfolders.
     */
    private void OpenChooseNasFolder(QCL_Server server)
    {
        Intent qpkgDepandIntent = new Intent();
        qpkgDepandIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        qpkgDepandIntent.setClass(getContext(), UploadFolderSelectorActivity.class);
        qpkgDepandIntent.putExtra("function", 3);
        qpkgDepandIntent.putExtra("openin", true);
        qpkgDepandIntent.putExtra("server", server);
        qpkgDepandIntent.putExtra("showTeamFolder", false);
        qpkgDepandIntent.putExtra("canSelectSubFolder", true);
        startActivityForResult(qpkgDepandIntent, 3);
    }
    /**
     * A null or empty dir is rejected without any dialog. Otherwise the pair manager decides, and
     * any result other than RESULT_OK goes to showErrorDialog; the return value tells callers
     * whether to store the selection.
     */
    private boolean onPairFolderSelected(String serverNodeID,boolean isRemote,String selectDir)
    {
        if(! SyncUtils.isStringNotEmpty(selectDir))
            return false;

        PairFolderInfo[] out={null};

        EnumUtil.ResultSelectPairFolder validCheckResult= FolderSyncPairManager.getInstance(getContext()).isPairFolderValid(serverNodeID,isRemote,selectDir,out);
        if(validCheckResult!= EnumUtil.ResultSelectPairFolder.RESULT_OK)
        {
            showErrorDialog(getString(R.string.error),validCheckResult);
            return false;
        }
        return true;
    }

    /**
     * Both labels are checked before returning, so both warnings can appear together, and a
     * warning from an earlier attempt is hidden once its folder is filled. A label that is missing
     * from the layout counts as filled.
     */
    private void doSaveAction()
    {
        boolean dataIsValid=true;
        if(mRemoteSelectedTextView!=null && mRemoteSelectedTextView.getText().equals(""))
        {
            mRootView.findViewById(R.id.empty_value_remote_folder).setVisibility(View.VISIBLE);
            dataIsValid=false;
        } else {
            mRootView.findViewById(R.id.empty_value_remote_folder).setVisibility(View.GONE);
        }

        if (mLocalSelectedTextView != null && mLocalSelectedTextView.getText().equals("")) {
            mRootView.findViewById(R.id.empty_value_local_folder).setVisibility(View.VISIBLE);
            dataIsValid=false;
        } else {
            mRootView.findViewById(R.id.empty_value_local_folder).setVisibility(View.GONE);
        }

        if(! dataIsValid)
            return;

        // The mapping is by position, so "Download only" at position 2 becomes values()[2]; a
        // position past the enum's length would throw here.
        EnumUtil.SyncMethod syncMethod=EnumUtil.SyncMethod.values()[mSpinnerChoose];
        boolean isEnable=mSwitchCompact.isChecked();
        // Server ID and NAS UID come from the current login server, not from mServer, which was
        // used for validation.
        QCL_Server server=SyncFileManager.getInstance(getContext()).getLoginServer();
        PairFolderInfo mynewPairFolder=new PairFolderInfo(getContext(),server.getUniqueID(),server.getNASUid(),mSelectLocalDir,mSelectRemoteDir,"",syncMethod,isEnable,false,-1L);
        List<PairFolderInfo> insertParis=Arrays.asList(mynewPairFolder);

        // The add runs with mThreadCallback, so on success the screen closes from there, not from
        // this method.
        FolderSyncPairManager.getInstance(getContext()).PairFolderAdd(insertParis,mThreadCallback);
    }

    /**
     * Only the two conflict results produce a dialog; RESULT_OK and any other value return without
     * showing anything. The messages are fixed English strings, not resources.
     */
    private void showErrorDialog(String title,EnumUtil.ResultSelectPairFolder result) {
        String message = null;
        switch(result)
        {
            case RESULT_OK:
                return;
            case HAD_SET_AS_SYNC_FOLDER:
                message = "This folder had set as sync folder";
                break;
            case CONTAIN_SYNC_THIS_FOLDER:
                message = "This folder contains sync folder";
                break;
            default:
                return;
        }

        // The dialog's only button dismisses it. The rejected folder is not stored, because
        // onPairFolderSelected has already returned false to its caller.
        QBU_DialogManagerV2.showMessageDialog(getActivity(), title, message,  0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
    }

}
