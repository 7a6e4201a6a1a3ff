/*
 * Base dialog fragment that lets the user browse folders level by level and confirm one.
 * Subclasses supply the layout, the title, the root list and the listing of sub and parent
 * folders, and then pass the new current folder and its children to updateFolderView on the UI
 * thread. A stack of FolderInfo records the path from the root: an empty stack means root, each
 * descent pushes and each ascent pops. Set-up runs once, in the first onStart: the folder view,
 * the buttons and the back key, then the subclass init, then the root list. Confirm writes the
 * current folder into the activity result, calls the ISelectFolder callback and dismisses, and
 * detaching finishes the host activity.
 */
package com.zendavel.qsyncpro.common.FolderSelector;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

public abstract class FolderSelectorFragmentAbs extends DialogFragment {
    /**
     * Transparent progress dialog owned by showProgressDialog; it is null when none is held.
     */
    private Dialog mDialog;
    protected  Activity mActivity;
    private Button mConfirmButton;

    //behavior related UI
    private TextView mBreadCrumbView;
    private ImageView mAddFolderBtn;
    private View mRootView;
    protected String mServerUniqueId;
    /**
     * Makes set-up and the root load run only on the first start, not again each time the dialog
     * returns to the foreground.
     */
    private boolean mInit = false;
    private ISelectFolder mISelectFolder;
    //Current folder info
    private FolderInfo mCurrentFolderInfo;
    //Stack for sub folder and parent folder
    private Stack<FolderInfo> mFolderInfoStack = new Stack<FolderInfo>();
    /**
     * Listing buffer that subclasses fill and pass to updateFolderView as the rows of the current
     * level.
     */
    protected List<FolderInfo> mFolderList = new ArrayList<FolderInfo>();
    //Folder view list
    protected QBU_FolderView mFileListView = null;

    /**
     * Receives the confirmed folder just before the dialog is dismissed.
     */
    public interface ISelectFolder{
        void notifySelectFolder(FolderInfo info);
    }

    protected interface IRunOnUiThreadCallback{
        void run();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("20200505 - onCreate");
        mActivity = getActivity();
        // The server id comes from the host activity's intent, not from fragment arguments.
        Intent in = mActivity.getIntent();
        if (in != null) {
            mServerUniqueId = in.getStringExtra(FolderSelectorActivity.INTENT_SERVER_UNIQUE_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log("20200505 - onViewCreated, view:"+view);
        this.mRootView = view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.log("20200505 - onStart");
        if (mInit == false) {
            mInit = true;
            initFolderView();
            initBaseFragment();
            init();
            // The root list is loaded last because it reaches updateFolderView, which needs the
            // breadcrumb and list views found in the two init calls above.
            getRootList(mServerUniqueId);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DebugLog.log("20200505 - dismiss");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("20200505 - onResume");
    }

    /**
     * At root this returns false and leaves the back key to the dialog itself. Elsewhere it moves
     * the current folder one level up, asks the subclass to list that level, and consumes the key.
     */
    private boolean onBackPressed() {
        boolean backPressed = !isAtRoot();
        if (backPressed) {
            processFolderUpLayer();
            onCLickParentFolder(mCurrentFolderInfo);
        }

        DebugLog.log("20200505 - onBackPressed, return:" + backPressed);
        return backPressed;
    }

    /**
     * A non-null result from the subclass replaces the current folder. Otherwise the current
     * object is changed in place, with both its display dir and its real path cut to the parent.
     * Because that object is also the one on the stack top, the stack entry changes with it.
     */
    private void processFolderUpLayer() {
        if(mCurrentFolderInfo != null) {
            FolderInfo info = getCustomProcessFolderUpLayer(mCurrentFolderInfo);
            if (info != null) {
                mCurrentFolderInfo = info;
            }else {
                mCurrentFolderInfo.setDisplayDir(getParentFolderDir(mCurrentFolderInfo.getDisplayDir()));
                mCurrentFolderInfo.setRealPath(getParentFolderDir(mCurrentFolderInfo.getRealPath()));
            }

        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("20200505 - onDestroy");
        // Releases the rows held by the list view when the fragment is destroyed.
        if (mFileListView != null) {
            mFileListView.dropItemList();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.log("20200505 - onDetach");
        // Closing the dialog by any route detaches the fragment, so the host activity closes along
        // with it.
        mActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("20200505 - onActivityResult");
    }

    private void initBaseFragment() {

        mBreadCrumbView = (TextView) mRootView.findViewById(R.id.breadcrumb);

        final Button cancelBtn = (Button) mRootView.findViewById(R.id.CancelButton);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel sets no result, so the caller gets the activity's default result,
                    // RESULT_CANCELED.
                    dismiss();

                }
            });
        }

        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        // Only key-up is acted on, so one press moves up one level; key-down falls
                        // through to the return false below.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return onBackPressed();
                        }
                    }
                    return false;
                }
            });
            dialog.setTitle(getDialogTitle());
        }

        mConfirmButton = (Button) mRootView.findViewById(R.id.ConfirmButton);
        if (mConfirmButton != null) {

            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent();
                    // Confirm is visible only away from root, where mCurrentFolderInfo is
                    // non-null; FolderInfo is Serializable, so it fits in the extra.
                    in.putExtra(FolderSelectorActivity.INTENT_RESULT_SELECT_FOLDER, mCurrentFolderInfo);
                    // The result is set before dismiss because dismissing detaches the fragment,
                    // and that finishes the activity.
                    mActivity.setResult(Activity.RESULT_OK, in);
                    if (mISelectFolder != null) {
                        mISelectFolder.notifySelectFolder(mCurrentFolderInfo);
                    }
                    dismiss();
                }
            });
        }

        mAddFolderBtn = (ImageView) mRootView.findViewById(R.id.imageView_AddFolderButton);
        if (mAddFolderBtn != null) {
            mAddFolderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mActivity, "Click addFolderBtn", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initFolderView() {
        mFileListView = mRootView.findViewById(R.id.qbu_flgv_recyclerview);
        if (mFileListView != null) {
            mFileListView.setVisibility(View.VISIBLE);
            mFileListView.registerCustomViewType(0, 1, R.layout.qbu_custom_list_folder_item, QBU_FolderView.FolderHolder.class);
            mFileListView.setOnDataEndReachedListener(mOnDataEndReachedListener);
            mFileListView.setOnItemClickListener(mOnItemClickListener);
            mFileListView.setHasFooterView(true, "");
        }
    }

    /**
     * Must run on the UI thread. With a non-null folder, pushToStack true pushes it for a descent
     * and false pops the top for an ascent; a null folder clears the stack and shows root. The
     * breadcrumb, the confirm and add-folder visibility and all list rows are then rebuilt from
     * scratch.
     */
    @UiThread
    void updateFolderView(boolean pushToStack, @Nullable FolderInfo info, @Nullable List<FolderInfo> list) {

        if (info != null) {
            mCurrentFolderInfo = info;
        }else{
            mCurrentFolderInfo = null;
        }

        if (mCurrentFolderInfo != null){
            if (pushToStack) {
                mFolderInfoStack.push(mCurrentFolderInfo);
            }else{
                // Popping needs a non-empty stack; the callers reach this only away from root.
                mFolderInfoStack.pop();
            }

        }else{
            mFolderInfoStack.clear();
        }

        String displayText = getBreadCrumbRootDisplayText() != null ? getBreadCrumbRootDisplayText() : "";
        // At root the breadcrumb shows the subclass's root text, or an empty string if that is
        // null; elsewhere it shows the current folder's display dir.
        String displayFullPath = isAtRoot() ? displayText : mCurrentFolderInfo.getDisplayDir();
        mBreadCrumbView.setText(displayFullPath);

        if (mConfirmButton != null) {
            mConfirmButton.setVisibility(isAtRoot() ? View.GONE : View.VISIBLE);
        }

        if (mAddFolderBtn != null) {
            mAddFolderBtn.setVisibility(isAtRoot() ? View.GONE : (isShowAddFolderIcon() ? View.VISIBLE : View.GONE));
        }

        //Prepare view list
        mFileListView.setDisPlayMode(1);
        mFileListView.dropItemList();
        //add ".." for going back to the upper folder
        if (!isAtRoot()) {
            // The ".." row copies the current folder's real name and path and uses the breadcrumb
            // as its display dir; a click on it is recognised by the upper-layer flag, not by its
            // name.
            FolderInfo pathFolderInfo = new FolderInfo(displayFullPath, "..", info.getRealName(), info.getRealPath(), "Folder");
            pathFolderInfo.setFolderToUpperLayer(true);
            // Row ids are hash codes of real names, so two folders with the same real name get the
            // same id.
            int id = pathFolderInfo.getRealName().hashCode();
            mFileListView.addItem(0, pathFolderInfo.getDisplayName(), true, false, pathFolderInfo, false, id);
        }

        if(list != null && list.size() > 0) {
            for (FolderInfo folderInfo : list) {
                int id = folderInfo.getRealName().hashCode();
                mFileListView.addItem(0, folderInfo.getDisplayName(), true, false, folderInfo, false, id);
            }
        }
        mFileListView.notifyDataSetChanged();
    }

    private boolean isAtRoot() {
        return mFolderInfoStack.size() == 0;
    }

    public final Button getConfirmButton() {
        return mConfirmButton;
    }

    /**
     * Works on a path that ends in a separator: "/a/b/c/" gives "/a/b/". Without the trailing
     * separator, "/a/b/c" gives "/a/".
     */
    protected static final String getParentFolderDir(String fullPath) {
        return FilenameUtils.getFullPath(FilenameUtils.getFullPathNoEndSeparator(fullPath));
    }

    private static String getParentFolderName(String fullPath) {
        return FilenameUtils.getName(FilenameUtils.getFullPathNoEndSeparator(fullPath));
    }

    //region Base Abstract:
    abstract int getLayoutId();

    abstract String getDialogTitle();

    abstract void init();

    //region ABS: Folder
    abstract  boolean getRootList(String serverUniqueId);
    abstract boolean onClickSubFolder(FolderInfo selectFolderInfo);
    abstract boolean onCLickParentFolder(FolderInfo info);
    /**
     * Returns a replacement entry for the level above the given folder, or null to let the base
     * cut its paths in place.
     */
    abstract  FolderInfo getCustomProcessFolderUpLayer(@Nullable FolderInfo info);
    //name for UI display
    abstract String getBreadCrumbRootDisplayText();
    //endregion

    //region ABS: file
    abstract void onLongClickListItem();
    abstract void OnNotifyDataEndReached(int positionStart);
    //endregion

    //region ABS: for add folder
    abstract void onAddFolder();

    abstract boolean isShowAddFolderIcon();

    //endregion


    //region QBU_FolderView Callback
    private QBU_FolderViewListener.OnItemClickListener mOnItemClickListener = new QBU_FolderViewListener.OnItemClickListener() {
        @Override
        public int onItemClick(int position, Object object) {

            // The row object is the FolderInfo that was passed as item data to addItem.
            FolderInfo info = (FolderInfo) object;
            if (info.isFolderToUpperLayer() == false) {
                onClickSubFolder(info);
            } else {
                // The ".." row exists only away from root, so this test repeats what the row's
                // presence implies before the stack is changed.
                if (!isAtRoot()) {
                    processFolderUpLayer();
                    onCLickParentFolder(mCurrentFolderInfo);
                }
            }
            return 0;
        }
    };

    private QBU_FolderViewListener.OnDataEndReachedListener mOnDataEndReachedListener = new QBU_FolderViewListener.OnDataEndReachedListener() {
        @Override
        public void OnDataEndReached(int nextPage) {
            // Forwards the page number from the list view to the subclass's paging hook.
            OnNotifyDataEndReached(nextPage);
        }
    };

    //endregion

    //region Common function:

    protected void runOnUiThread(final IRunOnUiThreadCallback callback){
        // Nothing is posted if the fragment has no activity. The posted task checks again because
        // the activity can be destroyed between posting and running, so listings from background
        // threads do not reach a destroyed activity.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed()) {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }
            });
        }
    }

    /**
     * isShow true replaces a showing dialog with a new transparent one. A dialog that is held but
     * no longer showing is kept as it is, and no new one is made. isShow false dismisses and drops
     * the held dialog.
     */
    protected void showProgressDialog(final boolean isShow, final boolean cancelableByTouchOutside, final boolean cancelableByKeyBack, final DialogInterface.OnDismissListener listener) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isDestroyed()) {
                    return;
                }
                if (isShow) {
                    if ((mDialog != null) && (mDialog.isShowing())) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mDialog == null) {
                        mDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, cancelableByTouchOutside, cancelableByKeyBack, "");
                        // The dismiss listener is attached only to a newly created dialog.
                        mDialog.setOnDismissListener(listener);
                    }
                } else {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            }
        });
    }
    //endregion

    public void setISelectFolder(ISelectFolder mISelectFolder) {
        // The activity calls this before the first show and again after a recreation, so the
        // latest callback is the one used.
        this.mISelectFolder = mISelectFolder;
    }

    //region For IFolderFileList
    public interface IFolderFileList{
        Stack<FolderInfo> getFolderInfoStack();
        FolderInfo getCurrentFolderInfo();
        boolean getIsAtRoot();
    }

    /**
     * Returns the live stack rather than a copy, so a subclass that changes it also changes
     * isAtRoot and the push and pop bookkeeping.
     */
    private IFolderFileList mIFolderFileList = new IFolderFileList() {
        @Override
        public Stack<FolderInfo> getFolderInfoStack() {
            return mFolderInfoStack;
        }

        @Override
        public FolderInfo getCurrentFolderInfo() {
            return mCurrentFolderInfo;
        }

        @Override
        public boolean getIsAtRoot() {
            return isAtRoot();
        }
    };

    protected IFolderFileList getFolderFileListInterface(){
        return mIFolderFileList;
    }
    //endregion For IFolderFileList
}
