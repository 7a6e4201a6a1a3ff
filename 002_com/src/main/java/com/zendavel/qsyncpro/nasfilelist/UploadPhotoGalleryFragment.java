/*
 * Lets the user pick on-device media to upload, in one of two modes chosen by the fragment
 * arguments. In album mode it lists MediaStore image and video buckets, one entry per bucket, with
 * DCIM, Camera and Screenshots first. In photo mode it lists the images and videos of one bucket,
 * newest first, with multi-select already on. mAlbumsList holds whichever list is shown along with
 * its selection flags, and it is shared by the grid callbacks, the contextual action mode and the
 * upload worker thread. The upload action queues each selected file for the current remote folder,
 * then a Handler closes the progress dialog and opens the transfer status screen.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusCenterActivity;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_GridListView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.apache.commons.io.FilenameUtils;

public class UploadPhotoGalleryFragment extends QBU_BaseFragment {
    private UploadPhotoGalleryActivity.ActivityCallback mActivityCallback = null;
	/**
	 * Binds the extra per-item views for both registered layouts. Album entries (item type 0) show
	 * their thumbnail path as the extra text, and media entries (types 1 and 2) hide the
	 * description area and toggle the play icon.
	 */
	public static class GridListHolder extends QBU_GraphViewHolder{
		public ImageView mPlayIcon;
		public TextView mExtraInfoText;
		private ViewGroup mDescriptionLayout;
		/**
		 * The views are looked up once per holder, and any of them may be null when the inflated
		 * layout lacks that id.
		 */
		public GridListHolder(View itemView) {
			super(itemView);
			mPlayIcon=itemView.findViewById(R.id.qbu_base_item_play);
			mExtraInfoText=itemView.findViewById(R.id.qbu_base_item_media_extra_info);
			mDescriptionLayout=itemView.findViewById(R.id.qbu_base_file_item_description_layout);
		}

		@Override
		public void extraDataBind(Object dataObj) {
			if(dataObj==null||!(dataObj instanceof QCL_DeviceAlbumItem))return;
            QCL_DeviceAlbumItem mediaData=(QCL_DeviceAlbumItem)dataObj;
			if(mediaData==null)return;
			// Album rows from detectAlbumInDevice use type 0, and photo rows use 1 for images and
			// 2 for videos, so this branch separates album rows from media rows.
			if(mediaData.getItemType()== 0){
				String description=mediaData.getThumbnailPath();
				if(description!=null&&!description.isEmpty()){
					if(mExtraInfoText!=null){
						mExtraInfoText.setText(description);
					}
				}
			}else{
				if(mPlayIcon!=null){
					mDescriptionLayout.setVisibility(View.GONE);
					// The play overlay depends only on the file extension, so a video with an
					// extension missing from VIDEO_TYPE_LIST is shown without it.
					String extention= CommonResource.getExtention(mediaData.getThumbnailPath());
                    if(CommonResource.VIDEO_TYPE_LIST.get(extention)!=null){
                        mPlayIcon.setVisibility(View.VISIBLE);
                    }else{
                        mPlayIcon.setVisibility(View.GONE);
                    }
				}
			}
		}
	}
    private Activity mActivity =  null;
    private QCL_Server mServer = null;
    private View mRootView = null;
    /**
     * Holds either album entries or the photos of one bucket, depending on isGalleryListView. The
     * list is cleared and refilled by the get*FromDevice methods, and grid positions index
     * straight into it.
     */
    private ArrayList<QCL_DeviceAlbumItem > mAlbumsList = new ArrayList<>();

    private RelativeLayout noticeTextViewLayout = null;
    /**
     * True shows the album list and false shows the photos of bucketId. It is read from the
     * "GetGalleryList" argument in init.
     */
    private boolean isGalleryListView = true;
    /**
     * MediaStore bucket id from the "GetGalleryBUCKETID" argument. It is concatenated into the
     * photo query's selection string.
     */
    private String bucketId = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    /**
     * When set, showMultiSelectMode starts the selected count at 1 instead of 0.
     */
    private boolean mMultiSelectFromLongClick = false;
    private ActionMode mActionMode = null;
    /**
     * Last count passed to selectCountChanged. onPrepareActionMode uses it to decide whether the
     * upload action is visible.
     */
    private int mSelectCount = 0;
    private Dialog mDialog = null;
    /**
     * Set on the first upload request. Because processUpload checks it for null, later taps in the
     * same fragment start no second pass.
     */
    private Thread multiUploadInitialThread = null;
    private QBU_GridListView mGridListView;
    private QBU_DisplayConfig mConfig=new QBU_DisplayConfig(false,true);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected boolean init(ViewGroup viewGroup) {
        try{
            mRootView =  viewGroup;
            mActivity = getActivity();
            mServer = ((UploadPhotoGalleryActivity)mActivity).getServer();
            Bundle bundle = getArguments();
            if (bundle == null) {
                DebugLog.log("0930 bundle == null");
            } else {
                isGalleryListView = bundle.getBoolean("GetGalleryList", true);
                bucketId = bundle.getString("GetGalleryBUCKETID", "");
            }
            mGridListView=viewGroup.findViewById(R.id.photoGridListView);
            mGridListView.prepare();
            noticeTextViewLayout = ( RelativeLayout)mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
            if(mGridListView!=null){
                // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which adds two columns to
                // the base span count.
                mGridListView.setColumnCount(getFolderViewColumns(getResources().getConfiguration().orientation == 2 ? true : false));
                mGridListView.setVisibility(View.VISIBLE);
                // View type 0 uses the media grid cell and type 1 the list row. Both are bound by
                // GridListHolder, and the display mode set after permission picks between them.
                mGridListView.registerCustomViewType(0,R.layout.qbu_base_grid_media_item, GridListHolder.class);
                mGridListView.registerCustomViewType(1,R.layout.qbu_base_list_file_item, GridListHolder.class);
                mGridListView.setOnItemLongClickListener(new QBU_RecycleView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position, Object dataObj) {

                    }
                });
                mGridListView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
                    @Override
                    public void onImageLoadingRequest(int position, ImageView imageView, Object dataObj) {
                        QCL_DeviceAlbumItem dataModel=null;
                        if(dataObj!=null)dataModel=(QCL_DeviceAlbumItem) dataObj;
                        if(dataModel!=null){
                            // Thumbnails are cached in memory only, never on disc, and decoded as
                            // RGB_565, which uses half the bytes per pixel of ARGB_8888.
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .showStubImage(R.drawable.qbu_ic_default_image)
                                    .showImageForEmptyUri(R.drawable.qbu_ic_default_image)
                                    .showImageOnFail(R.drawable.qbu_ic_default_image)
                                    .cacheInMemory(true)
                                    .cacheOnDisc(false)
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .build();
                            CommonResource.getImageLoaderInstance(getActivity().getApplicationContext()).displayImage("file://" + dataModel.getThumbnailPath(), imageView, options);
                        }else{
                            imageView.setImageResource(R.drawable.qbu_ic_default_image);
                        }
                    }
                });
                mGridListView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int position, boolean isSelect, Object dataObj) {
                        // The new state is passed in the id slot, but the handler ignores id. It
                        // flips the stored flag of the item at position and then recounts.
                        onUpdateItemCheckedStatusEvent.onItemClick(null,null,position,isSelect?1:0);
                    }
                });
                mGridListView.setOnItemInfoClickListener(new QBU_RecycleView.OnItemInfoClickListener() {
                    @Override
                    public void OnItemInfoClick(int position, View view, Object dataObj) {

                    }
                });
                mGridListView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object dataObj) {
                        QCL_DeviceAlbumItem dataModel=null;
                        if(dataObj!=null)dataModel=(QCL_DeviceAlbumItem) dataObj;
                        // Item clicks go through singleEvent, which opens an album in album mode
                        // or marks the photo selected in photo mode.
                        if(dataModel!=null)singleEvent.onItemClick(null,null,position,0);
                    }
                });
                mGridListView.setOnDataEndReachedListener(new QBU_RecycleView.OnDataEndReachedListener() {
                    @Override
                    public void OnDataEndReached(int position) {

                    }
                });
            }
            // Permission is checked before the request, so the file observer thread is started
            // only when permission was newly granted in this session.
            boolean isDynamicGranted = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
            DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    if(isGalleryListView){
                        mGridListView.setDisPlayMode(1);
                        setAlbumList();
                        mGridListView.setActionMode(false);
                    }else{
                        mGridListView.setDisPlayMode(0);
                        setPhotoList();
                        mMultiSelectFromLongClick=false;
                        pickModeEvent.onClick(null);
                        mGridListView.setActionMode(true);
                    }
                    if(!isDynamicGranted){
                        SyncFileManager.getInstance(mActivity).prepareFileObserverThread("UploadPhotoGalleryFragment");
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                    Toast.makeText(getActivity(), getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });
            if(isDynamicGranted)return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    @Override
    protected void deinit() {

    }
    public void setActivityCallback(UploadPhotoGalleryActivity.ActivityCallback  activityCallback){
        mActivityCallback = activityCallback;
    }

    /**
     * Toggles the item at position, then counts all selected items and publishes the total to the
     * action mode title. A position past the end skips the toggle but still recounts.
     */
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAlbumsList != null) {
                int totalItemNumber = mAlbumsList.size();
                int selectedNumber = 0;
                if (position < totalItemNumber) {
                    boolean isCurrentItemChecked = mAlbumsList.get(position).isSelect();
                    mAlbumsList.get(position).setSelect(!isCurrentItemChecked);
                }
                for (int i = 0; i < totalItemNumber; i++) {
                    if (mAlbumsList.get(i).isSelect()) {
                        selectedNumber++;
                    }
                }
                selectCountChanged(selectedNumber);

            }
        }
    };
    /**
     * Tracks whether the contextual action mode is active. Multi-pick always goes with a started
     * ActionMode, and single-pick with none.
     */
    private enum PickMode {
        MODE_SINGLE_PICK, MODE_MULTI_PICK,
    }
    /**
     * Flips between single and multi pick, starting or finishing the action mode to match. An
     * empty or null list leaves the mode unchanged, so no action mode opens on an empty screen.
     */
    private void pickModeClickProcess(boolean isEventFromMultiSeleted){
        if (mAlbumsList == null||mAlbumsList.size() < 1) {
            return;
        } else {
            switch (currentPickMode) {
                case MODE_SINGLE_PICK:
                    currentPickMode = PickMode.MODE_MULTI_PICK;
                    showMultiSelectMode();
                    break;
                case MODE_MULTI_PICK:
                    currentPickMode = PickMode.MODE_SINGLE_PICK;
                    showSingleSelectMode();
                    break;
            }

        }
    }
    private View.OnClickListener pickModeEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickModeClickProcess(false);
        }
    };
/**
 * Shows or hides the transparent loading dialog on the UI thread, so it can be called from worker
 * threads. Showing always replaces a dialog that is already visible, so only one is on screen at a
 * time.
 */
public void showProgressDialog(final boolean isShow , final boolean cancelableTouchside, final boolean cancelableBackkey, final DialogInterface.OnDismissListener listener){
        if(mActivity==null)return;
        mActivity.runOnUiThread(new Runnable(){
            public void run(){
                // The activity may have been destroyed by the time the runnable runs, so the
                // dialog is only touched while it is alive.
                if(mActivity != null && !mActivity.isDestroyed()){
                    if(isShow){
                        if(mDialog !=null && mDialog.isShowing()){
                            mDialog.dismiss();
                            mDialog =null;
                        }
                        if(mDialog ==null){
                            String loadingMsg = "";
                            mDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, cancelableTouchside, cancelableBackkey, loadingMsg);
                            mDialog.setOnDismissListener(listener);
                        }
                    }else{
                        if(mDialog !=null){
                            mDialog.dismiss();
                            mDialog =null;
                        }
                    }
                }
            }
        });

    }
    /**
     * Receives the completion message posted by processUpload on the main thread's looper. arg1 is
     * the ordinal of the TypeCode returned by the last queued upload.
     */
    private Handler PrepareUploadCompleteHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TransferStatusDefineValue.TypeCode typeCode = TransferStatusDefineValue.TypeCode.TYPE_UPLOAD;
            // An out-of-range ordinal falls back to TYPE_UPLOAD instead of throwing from the
            // values() lookup.
            if(msg.arg1<TransferStatusDefineValue.TypeCode.values().length){
                typeCode = TransferStatusDefineValue.TypeCode.values()[msg.arg1];
            }
            // 1 opens the upload tab, 3 the sync tab
            int type = 1;
            if(typeCode!= TransferStatusDefineValue.TypeCode.TYPE_UPLOAD && typeCode== TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD){
                type = 3;
            }
            showProgressDialog(false,false,true,null);
            Intent newintent = new Intent();
            // CLEAR_TOP reuses an existing TransferStatusCenterActivity in the task rather than
            // stacking another one. This activity reports RESULT_OK and finishes, so back does not
            // return to the picker.
            newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newintent.setClass(mActivity, TransferStatusCenterActivity.class);
            newintent.putExtra("intent_center_type", type);
            newintent.putExtra("server",mServer);
            mActivity.setResult(Activity.RESULT_OK);
            startActivity(newintent);
            mActivity.finish();
        }
    };
    /**
     * Queues every selected item for upload on a worker thread, keeping the MediaStore and
     * transfer setup off the UI thread. The progress dialog stays up until the Handler dismisses
     * it.
     */
    private void processUpload(){
        if( mAlbumsList == null){
            return;
        }
        if(multiUploadInitialThread==null){
            showProgressDialog(true,false,true,null);
            multiUploadInitialThread = new Thread(new Runnable(){
                public void run(){
                    try {
                        // Holds the ordinal returned by the last queued item. When nothing is
                        // selected it stays 0, which the Handler maps to the first TypeCode value.
                        int type= 0;
                        QCL_DeviceAlbumItem item= null;
                        for (int i = 0; i < mAlbumsList.size(); i++) {
                            item= mAlbumsList.get(i);
                            if(item.isSelect()){
                                String uploadFolder = CommonResource.getCurrentFolderDisplayPath();
                                // Each file targets the current remote folder from CommonResource,
                                // and its local source is the item's thumbnail path, which for
                                // photo rows is the MediaStore DATA path.
                                FileItem fileItem = SyncUtils.genBasicFileItem(mActivity, null, false, CommonResource.getCurrentFolderPath(), item.getThumbnailPath(), uploadFolder);
                                type= SyncFileManager.getInstance(mActivity).uploadFileToRemoteFolderSyncDirectory("PhotoGallery",TransferManager.getInstance(),((IServer) mActivity).getServer(), fileItem.getPath(), fileItem, TransferStatusDefineValue.TypeCode.TYPE_UPLOAD, TransferStatusDefineValue.ActionTodo.UPLOAD).ordinal();
                            }
                        }
                        // Posted with a 300 ms delay. An exception inside the loop is only logged,
                        // so in that case no message is sent and the dialog stays open.
                        Message msg_upload = Message.obtain(PrepareUploadCompleteHandler, 0, type, 0);
                        PrepareUploadCompleteHandler.sendMessageDelayed(msg_upload,300);
                    }catch (Exception e){
                        DebugLog.log(e);
                    }
                }
            });
            multiUploadInitialThread.start();
        }
    }

    /**
     * Starts the support action mode with mActionModeCallback and seeds its title count. The
     * result is stored so later count changes and the destroy callback can find it.
     */
    private void showMultiSelectMode(){
        int selectCount =0;
        if(mMultiSelectFromLongClick)selectCount++;
        mActionMode=((UploadPhotoGalleryActivity)mActivity).startSupportActionMode(mActionModeCallback);
        selectCountChanged(selectCount);
    }
    /**
     * Does nothing when no action mode is active. A count of 0 clears the title, and invalidate
     * triggers onPrepareActionMode so the upload item's visibility follows the count.
     */
    private void selectCountChanged(int selectCount){
        if(mActionMode==null)return;
        mSelectCount =selectCount;
        mActionMode.setTitle(mSelectCount <=0 ? null : String.valueOf( mSelectCount));
        mActionMode.invalidate();
    }
    private ActionMode.Callback mActionModeCallback =new ActionMode.Callback(){
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.cab_upload_files_list_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                // Entries are matched to menu items by position, so this array must follow the
                // order of cab_upload_files_list_actions.
                int[] menuItemIdArray={
                        R.id.action_select_all,
                        R.id.action_upload,
                };
                MenuItem menuItem=null;
                for(int i=0;i<menuItemIdArray.length;i++){
                    menuItem= menu.getItem(i);
                    // Select-all stays as inflated, and every other listed item is shown only
                    // while at least one file is selected.
                    if(menuItemIdArray[i]==R.id.action_select_all)continue;
                    menuItem.setVisible(mSelectCount >0);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id=item.getItemId();
            if(id== R.id.action_select_all){
                multi_allEvent.onClick(null);
                return true;
            }else if(id==R.id.action_upload){
                processUpload();
                return true;
            }
            return false;
        }

        // Runs both when the user closes the bar and when finish() is called. It clears every
        // selection and returns to single-pick before dropping the reference.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A callback from an older action mode must not reset the current one.
            if(mActionMode!=mode)return;
            mMultiSelectFromLongClick=false;
            int totalItemNumber =(mAlbumsList==null? 0: mAlbumsList.size());
            for (int i = 0; i < totalItemNumber; i++) {
                mAlbumsList.get(i).setSelect(false);
            }
            mGridListView.setActionMode(false);
            if(currentPickMode==PickMode.MODE_MULTI_PICK){
                // Routes through pickModeClickProcess, which flips currentPickMode back to single
                // while mActionMode still points at this mode.
                pickModeFromMultiSelectEvent.onClick(null);
            }
            mActionMode=null;
            // In photo mode the action mode is the screen's only state, so closing it asks the
            // activity to switch back to the folder view.
            if(!isGalleryListView&&mActivityCallback!=null){
                mActivityCallback.jumpToSelectFolder(1);
            }
        }
    };
    private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pickModeClickProcess(true);
        }
    };
    /**
     * Selects all unless every item is already selected, in which case it deselects all. For
     * example, 3 items with 2 selected become 3 selected with count 3, and pressing again gives 0.
     * An empty list counts as all checked and ends at 0.
     */
    private View.OnClickListener multi_allEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mAlbumsList == null) {
                return;
            }
            int totalItemNumber = mAlbumsList.size();
            boolean isAllChecked = true;
            int checkedCount = 0;
            for (int i = 0; i < totalItemNumber; i++) {
                boolean isCurrentItemChecked = mAlbumsList.get(i).isSelect();

                if (!isCurrentItemChecked) {
                    isAllChecked = false;
                    break;
                }
            }
            boolean check = isAllChecked ? false : true;
            if (check) {
                checkedCount = mAlbumsList.size();
            } else {
                checkedCount = 0;
            }
            for (int i = 0; i < totalItemNumber; i++) {

                mAlbumsList.get(i).setSelect(check);
            }
            if(mGridListView!=null){
                mGridListView.selectAll(check);
            }
            selectCountChanged(checkedCount);
        }
    };
    /**
     * In album mode it sends the clicked album's bucket id to the activity as a one-element path.
     * In photo mode it only sets the item's flag, without updating the count or the grid.
     */
    AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (mAlbumsList != null && mAlbumsList.size() > 0 && position < mAlbumsList.size()) {
                    QCL_DeviceAlbumItem item = mAlbumsList.get(position);

                    if (mActivity!= null) {
                        if (isGalleryListView) {
                            LinkedList<String> tempTree = new LinkedList<String>();
                            tempTree.add(item.getBucketId());
                            if(mActivityCallback!=null)mActivityCallback.goToSelectFolder(tempTree,0,"");
                        }else {
                            mAlbumsList.get(position).setSelect(true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Shows the empty-list notice. It is called when a load yields no items, and the grid stays
     * empty.
     */
    private void initNoFileNoticeView() {
        try {
            noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
            TextView noticeTextView = (TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
            noticeTextView.setText(R.string.no_files_or_folders);
            if (noticeTextViewLayout != null) {
                noticeTextViewLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the bucket's media and adds each item to the grid under its file name without
     * directory or extension. For example, "/sdcard/DCIM/a.jpg" is shown as "a".
     */
    private void setPhotoList() {
        try {

            getPhotoListFromDevice();

            if (mAlbumsList == null || mAlbumsList.size() == 0) {
            	initNoFileNoticeView();
            } else if(mGridListView !=null){
                for(int i = 0; i < mAlbumsList.size(); i++){
                    QCL_DeviceAlbumItem dataItem = mAlbumsList.get(i);
                    String itemName= FilenameUtils.getBaseName(dataItem.getThumbnailPath());
                    // Items are appended to whatever the grid already holds, so each call assumes
                    // the grid starts empty.
                    mGridListView.addItem(itemName,false,dataItem,mConfig);
                }
                mGridListView.notifyDataSetChanged(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setPhotoList, but labelled with the bucket display name.
     */
    private void setAlbumList() {
        try {
            getAlbumListFromDevice();
            if (mAlbumsList == null || mAlbumsList.size() == 0) {
            	initNoFileNoticeView();
            } else if(mGridListView !=null){
                for(int i = 0; i < mAlbumsList.size(); i++){
                    QCL_DeviceAlbumItem dataItem = mAlbumsList.get(i);
                    String itemName= dataItem.getAlbumName();
                    mGridListView.addItem(itemName,false,dataItem,mConfig);
                }
                mGridListView.notifyDataSetChanged(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mAlbumsList from this bucket's images (type 1) and then its videos (type 2). Each
     * query is ordered by _ID, and sortPhotos then reorders the merged list.
     */
    private void getPhotoListFromDevice() {
        Cursor cursor = null;
        try {
            mAlbumsList.clear();
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
            String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED};
            // bucketId is not passed as a selection argument, so it is used as a bare value in the
            // SQL selection. An empty bucketId leaves nothing after "=".
            String bucketDate = MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;
            cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, bucketDate, null, MediaStore.Images.Media._ID);
            detectPhotoInDevice(cursor, 1);
            // detectPhotoInDevice has already closed the first cursor, so reassigning the variable
            // here loses no open cursor, and finally closes only the video one.
            cursor = mActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, bucketDate, null, MediaStore.Video.Media._ID);
            detectPhotoInDevice(cursor, 2);

            sortPhotos();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Rebuilds mAlbumsList with one entry per bucket across both images and videos. A video bucket
     * whose id already appeared among the images only adds to that entry's count.
     */
    private void getAlbumListFromDevice() {
        Cursor cursor = null;
        try {
            mAlbumsList.clear();
            String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.MediaColumns.DATA};
            // every row is returned, and detectAlbumInDevice groups the rows by bucket
            cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            detectAlbumInDevice(cursor);
            //get video album
            String[] videoProjection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.VideoColumns.DATA};
            // Video rows are read with the image column constants. This works because those column
            // names match the video ones.
            cursor = mActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, null);
            detectAlbumInDevice(cursor);
            sortAlbum();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Puts DCIM first, then Camera, then Screenshots, all matched ignoring case, and sorts the
     * rest with QCL_HelperUtil.compareString. For example, Alpha, Screenshots, Camera, DCIM sorts
     * to DCIM, Camera, Screenshots, Alpha.
     */
    private void sortAlbum() {
        String dcim = "DCIM";
        String camera = "Camera";
        String screenShots = "Screenshots";
        if (mAlbumsList != null && mAlbumsList.size() > 0) {
            Collections.sort(mAlbumsList, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    QCL_DeviceAlbumItem item1 = (QCL_DeviceAlbumItem) lhs;
                    QCL_DeviceAlbumItem item2 = (QCL_DeviceAlbumItem) rhs;
                    String lhName = item1.getAlbumName();
                    String rhName = item2.getAlbumName();
                    // Each special name is checked before the next, so DCIM compared with Camera
                    // returns -1 from this first branch.
                    if (lhName.equalsIgnoreCase(dcim) || rhName.equalsIgnoreCase(dcim)) {
                        return lhName.equalsIgnoreCase(dcim) ? -1 : 1;
                    } else if (lhName.equalsIgnoreCase(camera) || rhName.equalsIgnoreCase(camera)) {
                        return lhName.equalsIgnoreCase(camera) ? -1 : 1;
                    } else if (lhName.equalsIgnoreCase(screenShots) || rhName.equalsIgnoreCase(screenShots)) {
                        return lhName.equalsIgnoreCase(screenShots) ? -1 : 1;
                    }
                    return QCL_HelperUtil.compareString(item1.getAlbumName(), item2.getAlbumName());
                }
            });
        }
    }

    /**
     * Reverses the order compareString gives to the DATE_MODIFIED strings, meant to put the most
     * recently modified media first.
     */
    private void sortPhotos() {
        if (mAlbumsList != null && mAlbumsList.size() > 0) {
            Collections.sort(mAlbumsList, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    QCL_DeviceAlbumItem item1 = (QCL_DeviceAlbumItem) lhs;
                    QCL_DeviceAlbumItem item2 = (QCL_DeviceAlbumItem) rhs;
                    return QCL_HelperUtil.compareString(item1.getDate(), item2.getDate()) * (-1);
                }
            });
        }
    }

    /**
     * Turns each row into a media item with its path, the given type and DATE_MODIFIED, and
     * appends it to mAlbumsList. The cursor is closed both after the loop and in finally.
     */
    private void detectPhotoInDevice(Cursor cursor, int type) {
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    String imageDate = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    item.setThumbnailPath(imagePath);
                    item.setItemType(type);
                    item.setDate(imageDate);
                    mAlbumsList.add(item);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Groups rows by bucket. The first row of a bucket becomes an album entry whose thumbnail is
     * that row's file, and each later row adds its count to that entry. For example, a bucket with
     * three images yields one entry with count 3.
     */
    private void detectAlbumInDevice(Cursor cursor) {
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
                    // The lookup runs before the new item is added, so -1 means this is the first
                    // row seen for the bucket across both the image and video queries.
                    int md = conflictAlbumIdx(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
                    item.setBucketId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
                    item.setAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                    item.setAlbumId(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID))));
                    String photoName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    item.setThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                    String photoDate = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    // Column 6, when present, is a count(_id) entry read by position because its
                    // generated name differs between queries. Without it each row counts as one.
                    int albumCount = cursor.getColumnCount() > 6 ? cursor.getInt(6) : 1;
                    item.setCount(albumCount);
                    if (md == -1) {
                        item.setItemType(0);
                        mAlbumsList.add(item);
                    } else {
                        // The bounds check guards the index returned by conflictAlbumIdx before it
                        // is used.
                        if(md<mAlbumsList.size()){
                            int countPhotoInAlbum = mAlbumsList.get(md).getCount() + albumCount;
                            mAlbumsList.get(md).setCount(countPhotoInAlbum);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Linear search by bucket id that returns the first matching index or -1. Because it runs once
     * per row, loading costs rows times buckets comparisons.
     */
    private int conflictAlbumIdx(String bucketId) {
        for (int i = 0; i < mAlbumsList.size(); i++) {
            // bucketId comes from the cursor. A null BUCKET_ID would throw here, and the
            // surrounding catch would then end the load for that cursor.
            if (bucketId.equals(mAlbumsList.get(i).getBucketId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Base span from resources, plus two in landscape. For example, a span of 3 becomes 5.
     */
    private int getFolderViewColumns(boolean isLand) {
		int count = this.getResources().getInteger(R.integer.album_view_grid_span_count);
		if (isLand) {
			count += 2;
		}
		return count;
	}
    private View.OnClickListener enterRefreshEvent = new View.OnClickListener(){
        public void onClick(View v){

        }
    };

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.selectPhoto);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        if(mActivity==null)return;
        // Computed but not used. The fragment's own options menu has nothing that depends on the
        // action mode state.
        boolean bContextMenu= mActionMode !=null;

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        try{
            switch (item.getItemId()) {
                case R.id.action_refresh:
                    enterRefreshEvent.onClick(null);
                    return true;
                // Edit enters multi-pick only when no action mode is already open, so a second
                // press does not toggle back to single pick.
                case R.id.action_edit:
                {
                    if(mActionMode==null){
                        mMultiSelectFromLongClick=false;
                        pickModeEvent.onClick(null);
                        mGridListView.setActionMode(true);
                    }
                }
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
        return false;
    }
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_photo_gallery_list;
    }
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    /**
     * Forces single pick and finishes any open action mode. It returns early on an empty list,
     * leaving currentPickMode unchanged.
     */
    private void resetToSinglePickMode(){
        if (mAlbumsList == null||mAlbumsList.size() < 1) {
            return;
        } else {
            currentPickMode = PickMode.MODE_SINGLE_PICK;
            if(mActionMode!=null){
                mGridListView.setActionMode(false);
            }
            showSingleSelectMode();
        }

    }
    private void showSingleSelectMode(){
        if(mActionMode!=null)mActionMode.finish();
    }
    /**
     * Returns 0 after leaving multi-pick in album mode. It returns 1 in every other case,
     * including photo mode while multi-picking, where the action mode is left open.
     */
    public int needProecessInBasUI(){
        if (currentPickMode == PickMode.MODE_MULTI_PICK && isGalleryListView) {
            resetToSinglePickMode();
            return 0;
        }
        return 1;

    }
    @Override
    public boolean processBackPressed() {
        return false;
    }
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        return;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        return;
    }
}
