/*
 * Shows a folder-picker dialog for browsing the device's storage volumes and reports the chosen
 * folder to a listener. show() asks DynamicPermissionManager for storage permission, and once it
 * is granted init() reads the storage roots, builds the FolderAdapter and the AlertDialog, and
 * loads the starting folder. Row clicks go through mOnItemClickListener, which works out the next
 * path and level and calls FolderAdapter.folderChanged. That call rebuilds the rows, sets the
 * header text and its tag to the current path, and enables or disables OK. OK reads the path back
 * from the header tag and passes it to the listener. The instance, the listener and the sdcard
 * path fields are static, so each show() call reuses and reconfigures one shared dialog object.
 */
package com.zendavel.qsyncpro.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.dialogFrag.DialogUtil;
import com.zendavel.qsyncpro.common.naturalSort.NaturalOrderComparator;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class ChooseSDCardSubFolderDialog
{
    /**
     * Single shared instance created by the first show() call and reused by later ones; close()
     * dismisses through it.
     */
    private static ChooseSDCardSubFolderDialog mChooseSDCardSubFolderDialog = null;
    private Activity mActivity = null;
    protected Context mContext = null;
    /**
     * Header view whose tag holds the path currently listed; the OK handler and the row click
     * handler both read the path from that tag.
     */
    protected TextView mTextView = null;
    protected ListView mListView = null;
    /**
     * Internal storage root from QCL_SAFFunc; the adapter uses it to give that volume a friendly
     * label.
     */
    protected String mInternalStorgePath = null;
    protected FolderAdapter mFolderAdapter = null;
    protected AlertDialog mDialog = null;
    /**
     * Row name for going up; the adapter's sort keeps this row first, and getView gives it the
     * undo icon.
     */
    protected static final String UP_ONE_LEVEL = "..";
    /**
     * Storage roots copied in order from QCL_StorageHelper.getPaths(); the adapter finds a path's
     * volume by prefix match against this list.
     */
    protected List<String> mSdCardsPathList = null;
    /**
     * init turns both options below off when this is TYPE_FOLDER_SYNC, and on for any other value.
     */
    public int mDialogType = 1;
    public static final int TYPE_GENERAL = 1;
    public static final int TYPE_FOLDER_SYNC = 2;
    /**
     * Static, so the anonymous handlers always report to the listener given by the most recent
     * show() call.
     */
    private static OnChooseFolderDialogListener mOnChooseFolderDialogListener = null;
    /**
     * When true, the special list gets an extra row for the sdcard default path.
     */
    private boolean mOptionShowSDCardDefaultPath = true;
    /**
     * When true, OK is enabled whenever the path lies under a storage root; when false, OK is
     * enabled only at level 1 or deeper.
     */
    private boolean mOptionSelectFolderAtFirstLayer = true;
    /**
     * When false, clicking the Android/data folder under the internal storage root shows a toast
     * and does nothing else.
     */
    private boolean mShowAndroidFolder = true;
    /**
     * The add-folder button is shown only when this is true and a folder listing, not the root
     * list, is on screen.
     */
    private boolean mShowAddFolder = false;
    private ImageView mAddFolderView = null;
    /**
     * First storage root that isWritablePath rejects. init sets it only when it finds such a root;
     * it stays empty if none has been found.
     */
    public static String mReadOnlySdcardPath = "";
    /**
     * The localfolder directory inside the app's private folder on the read-only sdcard; it is
     * picked directly from the special list.
     */
    public static String mDefaultExternalStorageLocalFolderPath = "";
    /**
     * The app's private folder on the read-only sdcard, ending in "/"; checkIsDefaultPath matches
     * paths against it by prefix.
     */
    public static String mDefaultExternalStoragePath = "";
    /**
     * Folder the add-folder handler creates new folders in; folderChanged sets it to the listed
     * path, or to empty in the root list.
     */
    private String mCurrentSelectFolder = "";
    /**
     * Level of the current listing; the add-folder handler raises it by one before it opens a
     * newly made folder.
     */
    private int mCurrentLevel = 0;
//====================================================================================
    private DialogInterface.OnClickListener mOnPositiveButtonClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
            // folderChanged stores this path as the header tag, so it is the folder the user is
            // viewing when OK is pressed.
            String currentPath = ( String ) mTextView.getTag();
            //Show toast information to notify user non-media folder can only be read, not written, in KITKAT.
            if(isWritablePath( currentPath ) == false && checkIsDefaultPath( currentPath ) == false && Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
                Toast.makeText(mContext,R.string.other_path_note,Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
            // Along with the path, the add-folder handler is passed on; that handler works on
            // mCurrentSelectFolder, not on the path argument.
            mOnChooseFolderDialogListener.onChooseFolder( currentPath, enterAddFolderEvent );
        }
    };
    
    private DialogInterface.OnClickListener mOnNegativeButtonClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
            dialog.dismiss();
        }
    };

    /**
     * Handler for the neutral "default" button, which init adds only when rootPost is non-empty;
     * the handler has no action of its own.
     */
    private DialogInterface.OnClickListener mOnNeutralButtonClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
        }
    };
    
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
        {
            // getItem returns the row at this position, built by the latest folderChanged call.
            FolderItem item = ( FolderItem ) mFolderAdapter.getItem( position );
            String clickedName = item.name;
            // Works out the level of the next listing. It is one less for "..", one more for a
            // folder, and stays 0 while the root list or the special list is showing. Example: a
            // row at level 2 gives 1 for ".." and 3 for a subfolder.
            int mclieckedLevel = 0;
            if( clickedName.equals( UP_ONE_LEVEL ) ) //if click "..", go up one level
            {
                if( mFolderAdapter.isInRoot() == false && mFolderAdapter.isIsSpecialProcess() == false )//if not in root and not in special process
                {
                    mclieckedLevel = item.level - 1;
                }
            }
            else //others
            {
                if( mFolderAdapter.isInRoot() == false && mFolderAdapter.isIsSpecialProcess() == false )//if not in root and not in special process
                {
                    mclieckedLevel = item.level + 1;
                }
            }
            String currentFolder = null;
            if( clickedName != null )
            {
                currentFolder = ( String ) mTextView.getTag();
                // Built from the same root as the internal storage label. With a current folder of
                // "<root>/Android", clicking "data" matches it.
                final String folderAndroidFolder = (QCL_SAFFunc.getInternalStorageRoot()+"/Android/data");

                if( mShowAndroidFolder==false && item!=null && folderAndroidFolder.equals(currentFolder+"/"+clickedName) ){
                    Toast.makeText(mActivity,mActivity.getString(R.string.cannot_select_folder),Toast.LENGTH_SHORT).show();
                    return;
                }else if( mFolderAdapter.isInRoot() == true && clickedName.equals( UP_ONE_LEVEL )==false ) // if user is in the phone´s external storage list
                {
                    // In the root list, each row carries the storage path it was built from.
                    currentFolder = item.path;
                    mFolderAdapter.folderChanged( mDialog, currentFolder, mclieckedLevel );
                }
                else if( mFolderAdapter.isIsSpecialProcess() == true ) // if it is special file directly process
                {
                    // The row text is the sdcard_default_path string formatted with the number
                    // getSdcardNumber takes from the read-only path, so endsWith matches only that
                    // row.
                    if( mReadOnlySdcardPath.isEmpty() == false && clickedName.endsWith( String.format( mContext.getString( R.string.sdcard_default_path ), getSdcardNumber( mReadOnlySdcardPath ) ) ) ) //if clicked sd card default folder
                    {
                        if( mDefaultExternalStorageLocalFolderPath.isEmpty() == false )
                        {
                            // mkdir creates only the last directory level. The listener below gets
                            // the path whether or not the directory was created.
                            File file = new File( mDefaultExternalStorageLocalFolderPath ); //<sdcard readonly>/Android/data/<app package name>/localfolder/
                            file.mkdir();
                        }
                        // This row picks the folder at once, without OK; the listener gets a null
                        // add-folder handler in this case.
                        mDialog.dismiss();
                        mOnChooseFolderDialogListener.onChooseFolder( mDefaultExternalStorageLocalFolderPath, null ); // <sdcard readonly>/Android/data/<app package name>/localfolder/

                    }
                    else if( mReadOnlySdcardPath.isEmpty() == false && clickedName.endsWith( mContext.getString( R.string.other_path ) ) ) //if clicked other path
                    {
                        // Opens the root of the read-only sdcard as a normal listing, which ends
                        // special mode in folderChanged.
                        mFolderAdapter.folderChanged( mDialog, mReadOnlySdcardPath, mclieckedLevel );
                    }
                    else
                    {
                        //Other directory process
                        //return to phone list
                        processUpOneLevel( mDialog, mFolderAdapter, currentFolder, mclieckedLevel );
                    }
                }
                else if( currentFolder.equals( "/" ) ) // if current folder is "/", it means user is in the root of one sdcard
                {
                    // Setting item.path has no lasting effect here, because folderChanged clears
                    // and rebuilds the rows right after.
                    item.path = ( currentFolder + clickedName );
                    mFolderAdapter.folderChanged( mDialog, currentFolder + clickedName, mclieckedLevel );
                }
                else if( clickedName.equals( UP_ONE_LEVEL ) == false )
                {
                    item.path = ( currentFolder + "/" + clickedName );
                    mFolderAdapter.folderChanged( mDialog, currentFolder + "/" + clickedName, mclieckedLevel );
                }
                else // go to one upper level folder
                {
                    item.path = ( currentFolder );
                    // Drops the last path segment, for example "/storage/emulated/0/DCIM" becomes
                    // "/storage/emulated/0".
                    processUpOneLevel( mDialog, mFolderAdapter, currentFolder, mclieckedLevel );
                }
            }
        }
    };

    private View.OnClickListener enterAddFolderEvent = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // Checks the folder being viewed, as recorded by the last folderChanged call; nothing
            // happens if it does not exist.
            QCL_File checkSelectFolder = new QCL_File(mContext,mCurrentSelectFolder);

            if(checkSelectFolder.exists()==false){
                return;
            }

            // When the folder needs a storage-access grant and none is stored, the document picker
            // opens with request code 101, and this same handler is registered with
            // ChooseFolderWithPermission.
            if( checkSelectFolder.shouldGetPermission() == true && checkSelectFolder.getPermissionInfo() == null){
                ChooseFolderWithPermission.showChooseDocumentFolderForPermission(mActivity,mCurrentSelectFolder,101);
                ChooseFolderWithPermission.setAddFolderListener(enterAddFolderEvent);
            }else{
                // Otherwise a name prompt opens; the OK callback below does the check and the
                // creation.
                final EditText editText = new EditText(mContext);
                QBU_DialogManagerV2.showEditTextDialog(mContext, mContext.getString( R.string.new_a_folder ), mContext.getString( R.string.folder_name ), editText, "", mContext.getString(android.R.string.ok ), mContext.getString( android.R.string.cancel ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                    // Rejects names that contain any of * / " : ? | < >, with a toast, before any
                    // path is built.
                    if(SyncUtils.isMatch("\\*|\\/|\\\"|\\:|\\?|\\||\\<|\\>", editText.getText().toString())){
                        Toast.makeText( mContext, R.string.path_can_not_contain_special_characters, Toast.LENGTH_LONG ).show();
                    }else{
                        // Joins the viewed folder and the typed name into the path of the new
                        // folder.
                        String newFolder = SyncUtils.formatPath( true, SyncUtils.formatDir( mCurrentSelectFolder ), editText.getText().toString() );
                        QCL_File file = new QCL_File( mContext, newFolder );

                        // An existing folder of that name only triggers a toast; nothing is
                        // created or opened.
                        if( file.exists() ) {
                            Toast.makeText( mContext, mContext.getString( R.string.folder_exist_notify ), Toast.LENGTH_LONG ).show();
                        }else{
                            if( file.mkdirs() ) {
                                Toast.makeText(mContext, R.string.create_new_folder_success, Toast.LENGTH_LONG).show();
                                if( mDialog != null ){
                                    // The new folder lies one level below the current listing, so
                                    // opening it at mCurrentLevel + 1 keeps the level in step; at
                                    // level 1 or more, OK turns on even with
                                    // mOptionSelectFolderAtFirstLayer off.
                                    mCurrentLevel++;
                                    mFolderAdapter.folderChanged(mDialog, file.getPath(), mCurrentLevel);
                                }
                            } else {
                                Toast.makeText(mContext, R.string.create_new_folder_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                    }}
                },
                null
                );
            }
        }
    };

    /**
     * Callback for the selection result. The addFolderListener argument is enterAddFolderEvent
     * when OK is pressed, and null when the sdcard default row is picked.
     */
    public interface OnChooseFolderDialogListener
    {
        public void onChooseFolder( final String folder, final View.OnClickListener addFolderListener );
    }

//====================================================================================
    public ChooseSDCardSubFolderDialog(){
        //Empty constructor.
    }

    /**
     * Returns null only when context or listener is null; otherwise it returns the shared instance
     * right away, before permission is resolved. The dialog is built only if context is an
     * Activity and permission is granted, so other contexts get the instance with no dialog.
     */
    public static ChooseSDCardSubFolderDialog show( final Context context, String localFolder, String rootPath,  OnChooseFolderDialogListener listener, int type,boolean isShowAndroidFolder, boolean isShowAddFolderButton )
    {
        if( context == null || listener == null )
        {
            return null;
        }
        
        if( mChooseSDCardSubFolderDialog == null )
        {
            mChooseSDCardSubFolderDialog = new ChooseSDCardSubFolderDialog();
        }

        // The listener is replaced before the permission check, so even a denied request changes
        // which listener later clicks reach.
        setOnChooseFolderDialogListener( listener );

        if(context instanceof Activity){
            final Activity activity = (Activity)context;
            final String finalRootPath = rootPath;
            final String finalLocalFolder = localFolder;
            final int finalType = type;
            final boolean finalIsShowAndroidFolder = isShowAndroidFolder;
            final boolean finalIsShowAddFolderButton = isShowAddFolderButton;

            // Read before the request, so the callback can tell whether permission was granted
            // just now.
            final boolean hasReadPermission = DynamicPermissionManager.getInstance().hasStoragePermission(context);
            DynamicPermissionManager.getInstance().checkPermission(activity, 200,
                    new QBU_DynamicPermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            if (mChooseSDCardSubFolderDialog != null) {
                                // Closes any dialog still open from an earlier show(), so init
                                // builds the only one.
                                mChooseSDCardSubFolderDialog.dismiss();
                            }

                            mChooseSDCardSubFolderDialog.init(context, finalLocalFolder, finalRootPath, finalType, finalIsShowAndroidFolder, finalIsShowAddFolderButton);

                            //Only in app has no read permission will prepare FileObserverThread.
                            if(hasReadPermission==false){
                                // Runs only when read permission was missing before this request.
                                SyncFileManager.getInstance( context ).prepareFileObserverThread(ChooseSDCardSubFolderDialog.class.getSimpleName());
                            }
                        }

                        @Override
                        public void onPermissionsDenied(ArrayList<Integer> deniedList) {
                            Toast.makeText(activity, activity.getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }

        return mChooseSDCardSubFolderDialog;
    }

    /**
     * Shows the Android folder and the add-folder button.
     */
    public static ChooseSDCardSubFolderDialog show( final Context context, String defaultPath, String rootPost, OnChooseFolderDialogListener listener, int type )
    {
        return show( context,defaultPath, rootPost, listener, type, true, true );
    }

//====================================================================================
    public static void close()
    {
        if( mChooseSDCardSubFolderDialog != null )
        {
            mChooseSDCardSubFolderDialog.dismiss();
        }
    }

    private void dismiss()
    {
        if( mDialog != null )
        {
            mDialog.dismiss();
            // Clearing the reference makes the add-folder handler skip refreshing a list after the
            // dialog is gone.
            mDialog = null;
        }
    }
//====================================================================================
    private static void setOnChooseFolderDialogListener( OnChooseFolderDialogListener listener )
    {
        mOnChooseFolderDialogListener = listener;
    }

//====================================================================================
    protected boolean init( Context ctx,String rootFolder, String rootPost,int type ,boolean isShowAndroidFolder, boolean isShowAddFolderButton )
    {
        // Storage options are set up first, since every later step reads getPaths().
        QCL_StorageHelper.determineStorageOptions(ctx);
        if( QCL_StorageHelper.getPaths() == null )
        {
            // Each early return leaves mDialog unset, so no dialog appears.
            return false;
        }

        mContext = ctx;
        if(mContext instanceof Activity){
            mActivity = (Activity)mContext;
        }
        mDialogType = type;
        mShowAndroidFolder = isShowAndroidFolder;
        mShowAddFolder = isShowAddFolderButton;
        // Example: TYPE_FOLDER_SYNC hides the sdcard default row and enables OK only from level 1
        // down; TYPE_GENERAL shows that row and enables OK anywhere under a storage root.
        if( mDialogType != TYPE_FOLDER_SYNC )
        {
            mOptionShowSDCardDefaultPath = true;
            mOptionSelectFolderAtFirstLayer = true;
        }
        else
        {
            mOptionShowSDCardDefaultPath = false;
            mOptionSelectFolderAtFirstLayer = false;
        }

        LayoutInflater inflater = LayoutInflater.from( mContext );
        View view = inflater.inflate( R.layout.hd_content_choose_folder, null );
        if( view == null )
        {
            return false;
        }
        
        mTextView = ( TextView ) view.findViewById( R.id.IDTV_CURRENT_FOLDER );
        if( mTextView == null )
        {
            return false;
        }

        mListView = ( ListView ) view.findViewById( R.id.IDLV_FOLDERS );
        if( mListView == null )
        {
            return false;
        }

        mInternalStorgePath = QCL_SAFFunc.getInternalStorageRoot();
        if( mInternalStorgePath == null )
        {
            return false;
        }

        mSdCardsPathList = new ArrayList< String >();
        for( int i=0; i < QCL_StorageHelper.getPaths().length; i++ )
        {
            mSdCardsPathList.add( QCL_StorageHelper.getPaths()[ i ] );
        }

        //Remove "/" at the end of rootFolder.
        if(rootFolder.charAt(rootFolder.length()-1)=='/'){
            rootFolder = rootFolder.substring(0,rootFolder.length()-1);
        }

        //Remove "/" at the end of rootPost.
        if(SyncUtils.isStringNotEmpty(rootPost) && rootPost.charAt(rootPost.length()-1)=='/'){
            rootPost = rootPost.substring(0,rootPost.length()-1);
        }

        mAddFolderView = ( ImageView ) view.findViewById( R.id.imageView_AddFolderButton );
        if( mAddFolderView != null ) {
            mAddFolderView.setOnClickListener( enterAddFolderEvent );
        }

        // The first root that isWritablePath rejects becomes the read-only sdcard. For example,
        // with roots "/storage/emulated/0" and "/mnt/sdcard1", the second is picked, because its
        // path contains "sdcard" and a non-zero digit.
        for( int i = 0; i < mSdCardsPathList.size(); i++ ){
            if( isWritablePath( mSdCardsPathList.get( i ) ) == false ){
                mReadOnlySdcardPath = mSdCardsPathList.get( i );
                if(mReadOnlySdcardPath.isEmpty()==false){
                    //外部私有目录："<sdcard路径>/Android/data/<包名>/*"
                    mDefaultExternalStoragePath = mReadOnlySdcardPath + "/Android/data/" + mContext.getPackageName() + "/";
                    //外部私有内目录："<sdcard路径>/Android/data/<包名>/localfolder/"
                    mDefaultExternalStorageLocalFolderPath = mDefaultExternalStoragePath + "localfolder/";
                }
                break;
            }
        }

        // The adapter works out its own read-only path with the same loop, so it agrees with
        // mReadOnlySdcardPath.
        mFolderAdapter = new FolderAdapter( mContext, mInternalStorgePath, mSdCardsPathList, inflater, mTextView );
        mListView.setAdapter( mFolderAdapter );
        mListView.setOnItemClickListener( mOnItemClickListener );
        String titleStr = mContext.getString( R.string.selectFolder );
        // The neutral "default" button is added only when rootPost is non-empty.
        mDialog = DialogUtil.ShowAlerDialog( mContext, titleStr, mContext.getString( android.R.string.ok ),
                mContext.getString( android.R.string.cancel ),
                SyncUtils.isStringNotEmpty(rootPost) ? mContext.getString( R.string.default_btn ):null,
                mOnPositiveButtonClickListener, mOnNegativeButtonClickListener, mOnNeutralButtonClickListener, view, true );
        
        // The first listing runs after the dialog exists, so folderChanged can find the positive
        // button and set whether it is enabled.
        mFolderAdapter.folderChanged( mDialog, rootFolder, 0 );

        
        return true;
    }
//====================================================================================
    protected void processUpOneLevel( AlertDialog dialog, FolderAdapter folderAdapter, String currentFolder, int level )
    {
        // The parent is found by cutting at the last slash, for example "/storage/emulated/0"
        // becomes "/storage/emulated".
        int index = currentFolder.lastIndexOf( "/" );
        
        if( index < 0 )
        {
            // A path with no slash has no parent to go to, and the list stays as it is.
            return;
        }

        // A slash at index 1 maps to "/". A slash at index 0, as in "/storage", yields an empty
        // substring, which folderChanged also turns into "/".
        if( index == 1 )
        {
            folderAdapter.folderChanged( dialog, "/", level );
        }
        else
        {
            folderAdapter.folderChanged( dialog, currentFolder.substring( 0, index ), level );
        }
    }
//====================================================================================
    private boolean checkIsDefaultPath(String folderPath){
        // The trailing slash lets the folder itself match. For example,
        // "<sdcard>/Android/data/<package>" becomes "<sdcard>/Android/data/<package>/", which
        // equals mDefaultExternalStoragePath.
        folderPath += "/";
        return mDefaultExternalStoragePath.isEmpty() == false && folderPath.startsWith( mDefaultExternalStoragePath );
    }
    //====================================================================================
    protected boolean isWritablePath( String folderPath )
    {
        boolean result = true;

        if( folderPath != null )
        {
            File clickedFile = new File( folderPath );
            DebugLog.log( "clickedFile.getAbsolutePath(): " + clickedFile.getAbsolutePath() );
            DebugLog.log( "clickedFile.getPath(): " + clickedFile.getPath() );

            if( QCL_AndroidVersion.isKitKatOrLater() )
            {
                if( QCL_StorageHelper.canWrite( clickedFile.getAbsolutePath() ) == false )
                {
                    result = false;
                }
                else
                {
                    // Digit check, for example: "/storage/sdcard0" keeps "0", which is all zeros,
                    // so it stays writable; "/storage/sdcard1" keeps "1", so it is treated as
                    // read-only; "/mnt/sdcard" has no digits and stays writable.
                    if( clickedFile.getAbsolutePath().contains( "sdcard" ) )
                    {
                        String digits = Pattern.compile( "[^0-9]" ).matcher( clickedFile.getAbsolutePath() ).replaceAll( "" ).trim();
                        if( !( digits == null || digits.equals( "" ) ) )
                        {
                            if( digits.replace( "0", "" ).isEmpty() == false ){
                                result = false;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            result = false;
        }

        return result;
    }
    //====================================================================================
    protected void setOnItemClickListener( AdapterView.OnItemClickListener listener )
    {
        mOnItemClickListener = listener;
        mListView.setOnItemClickListener( mOnItemClickListener );
    }
    //====================================================================================
    protected static String getSdcardNumber( String sdcardString )
    {
        String sdNum = "1";
        if( sdcardString == null || sdcardString.equals( "" ) )
            return sdNum;

        String[] paths = sdcardString.split( "/" );
        if( paths == null || paths.length <= 0 )
            return sdNum;

        // When no segment has a digit, the loop ends with the last segment's empty result, so
        // "/mnt/sdcard" gives "".
        for( int i = 0; i < paths.length; i++ )
        {
            sdNum = Pattern.compile( "[^0-9]" ).matcher( paths[ i ] ).replaceAll( "" ).trim();
            if( !( sdNum == null || sdNum.equals( "" ) ) )
            {
                break;
            }
        }
        return sdNum;
    }
//====================================================================================
    protected final class FolderAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private String mInternalStorageRoot = null;
        private List< String > mSDCardsPathList = null;
        private LayoutInflater mLayoutInflater = null;
        private TextView mFolderTextView = null;
        /**
         * True while the rows are the storage roots; the outer click handler then opens the root
         * stored in each row's path.
         */
        private boolean mIsInRoot = false;
        /**
         * True while the special list is showing; set by the level-only folderChanged and cleared
         * by the path overload.
         */
        private boolean mIsSpecialProcess = false;
        /**
         * First root that isWritablePath rejects; empty when every root passes.
         */
        private String mReadOnlySdcarPath = "";
        private List< FolderItem > mFoldersList = null;

        private FolderAdapter( Context context, String internalStorageRoot, List< String > sdCardsPathList, LayoutInflater layoutInflater, TextView folderTextView )
        {
            mIsInRoot = false;
            mIsSpecialProcess = false;
            mReadOnlySdcarPath = "";
            mContext = context;
            mLayoutInflater = layoutInflater;
            mInternalStorageRoot = internalStorageRoot;
            mSDCardsPathList = sdCardsPathList;
            mFolderTextView = folderTextView;
            mFoldersList= new ArrayList< FolderItem >();
            for( int i = 0; i < mSDCardsPathList.size(); i++ ){
                if( isWritablePath( mSDCardsPathList.get( i ) ) == false ){
                    mReadOnlySdcarPath = mSDCardsPathList.get( i );
                    break;
                }
            }
        }

        protected boolean isInRoot()
        {
            return mIsInRoot;
        }
        
        protected boolean isIsSpecialProcess()
        {
            return mIsSpecialProcess;
        }
        
        /**
         * Builds the special list: "..", the sdcard default row when mOptionShowSDCardDefaultPath
         * is set, and the other-path row, all at the given level. The header tag and the positive
         * button are left as they are.
         */
        protected void folderChanged( AlertDialog dialog, int level )
        {
            mFoldersList.clear();
            // The default-path label formatted with the sdcard number, for example "1" for
            // "/mnt/sdcard1"; the outer click handler matches rows against the same string.
            String KITKA_Addition = String.format( mContext.getString( R.string.sdcard_default_path ), getSdcardNumber( mReadOnlySdcarPath ) );
            mFoldersList.add( new FolderItem( UP_ONE_LEVEL, level ) );
            if( mOptionShowSDCardDefaultPath == true )
                mFoldersList.add( new FolderItem( KITKA_Addition, level ) );
            mFoldersList.add( new FolderItem( mContext.getString( R.string.other_path ), level ) );
            
            mIsInRoot = false;
            mIsSpecialProcess = true;
            String title = "";
            if( mReadOnlySdcarPath.isEmpty() == false )
            {
                String subStr = mReadOnlySdcarPath;
                // The title is the last segment of the read-only path, for example "sdcard1" for
                // "/mnt/sdcard1"; the header is left unchanged when that comes out empty.
                title = subStr.substring( subStr.lastIndexOf( "/" ) + 1, subStr.length() );
            }
            
            if( title.isEmpty() == false )
            {
                mFolderTextView.setText( title );
            }
            
            notifyDataSetChanged();
        }
        
        /**
         * Lists the folder at currentPath. A path under a known root lists its subfolders; any
         * other path shows the root list of volumes. It then updates the header, the add-folder
         * button and the OK button to match.
         */
        protected void folderChanged( AlertDialog dialog, String currentPath, int level )
        {
            if( currentPath == null || currentPath.length() <= 0 )
            {
                // A null or empty path becomes "/", which matches no storage root, so the root
                // list is shown.
                currentPath = "/";
            }
            mFoldersList.clear();
            mIsSpecialProcess = false;
            File files[] = null;
            String title = null;
            boolean foundMatchedRoot = false;
            int foundMatchedIndex = 0;

            // The first root in list order that is a prefix of the path decides the volume.
            for( int i = 0; i < mSDCardsPathList.size(); i++ ){
                if( currentPath.startsWith( mSDCardsPathList.get( i ) ) )
                {
                    foundMatchedRoot = true;
                    foundMatchedIndex = i;
                    break;
                }
            }

            if( foundMatchedRoot == false )
            {
                mIsInRoot = true;
                // The root list has one File per storage root, in list order, so the loop below
                // can give each row the path at the same index.
                files = new File[ mSDCardsPathList.size() ];
                for( int i = 0; i < mSDCardsPathList.size(); i++ ){
                    files[ i ] = new File( mSDCardsPathList.get( i ) );
                }
                title = mContext.getString( R.string.local_storage );
                mCurrentSelectFolder = "";
                
            }
            else
            {
                mIsInRoot = false;
                String[] subPaths = currentPath.split( "/" );
                // "..": "/storage/x" splits into "", "storage" and "x", so it gets an up row; "/"
                // splits into an empty array and gets none.
                if( subPaths.length > 1 )
                {
                    mFoldersList.add( new FolderItem( UP_ONE_LEVEL, level ) );
                }

                String clikedRoot = mSDCardsPathList.get( foundMatchedIndex );
                if( clikedRoot.startsWith( mInternalStorageRoot ) )
                {
                    // The internal root is replaced by "<local_storage>/<internal_storage>" in the
                    // header, for example "/storage/emulated/0/DCIM" becomes
                    // "<local_storage>/<internal_storage>/DCIM".
                    title = currentPath.replace( mInternalStorageRoot, mContext.getString( R.string.local_storage ) + "/" + mContext.getString( R.string.internal_storage ) );
                }
                else
                {
                    // For other volumes, only the parent of the root is replaced. For example,
                    // root "/storage/1234-ABCD" turns "/storage/1234-ABCD/Music" into
                    // "<local_storage>/1234-ABCD/Music".
                    title = currentPath.replace( clikedRoot.subSequence( 0, clikedRoot.lastIndexOf( "/" ) ), mContext.getString( R.string.local_storage ) );
                }
                
                File file = new File( currentPath );
                // listFiles returns null for a folder that cannot be read; the null check below
                // then leaves only the ".." row, if there is one.
                files = file.listFiles();
                mCurrentSelectFolder = currentPath;
            }
            mCurrentLevel = level;

            if (mShowAddFolder && mAddFolderView != null) {
                mAddFolderView.setVisibility(mIsInRoot ? View.GONE:View.VISIBLE);
            }

            if( dialog != null )
            {
                Button btn = dialog.getButton( DialogInterface.BUTTON_POSITIVE );
                
                boolean enabled = false;
                
                // Example: with the first-layer option off, opening a volume at level 0 disables
                // OK and one folder deeper enables it. With the option on, OK follows
                // foundMatchedRoot, so it is disabled only in the root list.
                if( mOptionSelectFolderAtFirstLayer == false )
                {
                    if( level > 0 )
                    {
                        enabled = true;
                    }
                }
                else
                {
                    enabled = foundMatchedRoot;
                }
                
                if( btn != null )
                {
                    btn.setEnabled( enabled );
                }
            }
            
            if( files != null && files.length > 0 )
            {
                for( int i = 0; i < files.length; i++ )
                {
                    File currentFile = files[ i ];

                    String displayName = currentFile.getPath();
                    displayName = displayName.replace( currentPath + "/", "" );

                    // Only directories become rows; plain files are left out.
                    if( currentFile.isDirectory() )
                    {
                        // At level 0, a row whose path equals the internal root shows the
                        // internal_storage label instead of its last segment.
                        if( level <= 0 && currentFile.getPath().equals( mInternalStorageRoot ) )
                        {
                            mFoldersList.add( new FolderItem( mContext.getString( R.string.internal_storage ), level ) );
                        }
                        else
                        {
                            mFoldersList.add( new FolderItem( currentFile.getName(), level ) );
                        }
                        if( mIsInRoot )
                        {
                            // The index i into files matches mSDCardsPathList, because the root
                            // list built files from that list in order.
                            mFoldersList.get( mFoldersList.size() - 1 ).path = mSDCardsPathList.get( i );
                        }
                    }
                }
            }
            // The storage list keeps the order of mSDCardsPathList.
            if( mIsInRoot == false )
            {
                // Sorts ".." first and the rest in natural order, so "folder2" comes before
                // "folder10".
                Collections.sort( mFoldersList, new Comparator< FolderItem >()
                {
                    public int compare( FolderItem left, FolderItem right )
                    {
                        if( UP_ONE_LEVEL.equals( left.name ) )
                            return UP_ONE_LEVEL.equals( right.name ) ? 0 : -1;
                        if( UP_ONE_LEVEL.equals( right.name ) )
                            return 1;
                        NaturalOrderComparator noc = new NaturalOrderComparator();
                        return noc.compare( left.name, right.name );
                    }
                } );
            }
            mFolderTextView.setText( title );
            // The tag is the path the OK handler and the row click handler read, so it must be set
            // on every directory listing.
            mFolderTextView.setTag( currentPath );
            notifyDataSetChanged();
        }

//==================================================================================================================================================
//==================================================================================================================================================
        @Override
        public int getCount()
        {
            return mFoldersList == null ? 0 : mFoldersList.size();
        }

        @Override
        public Object getItem( int position )
        {
            // Returns null outside 0..getCount()-1 instead of throwing.
            return position >= 0 && position < getCount() ? mFoldersList.get( position ) : null;
        }

        @Override
        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            FolderItem item = null;
            if( convertView == null )
            {
                // Views passed back by the ListView are reused as they are, so every branch below
                // sets visibility again for both layouts.
                convertView = mLayoutInflater.inflate( R.layout.hd_folder_listview_item, null );
            }
            if( convertView == null )
            {
                return null;
            }

            item = ( FolderItem ) getItem( position );
            String folderName = item.name;

            ImageView itemImage = ( ImageView ) convertView.findViewById( R.id.listImage );
            if( itemImage != null )
            {
                if( UP_ONE_LEVEL.equals( folderName ) )
                {
                    itemImage.setImageResource( R.drawable.ico_undo );
                }
                else
                {
                    itemImage.setImageResource( MultiIconUtil.ICON_FOLDER );
                }
                itemImage.setVisibility( View.VISIBLE );
            }

            LinearLayout outForm = ( LinearLayout ) convertView.findViewById( R.id.ItemOutForm );
            // Only rows made with the isSelected constructor get the focused background; rows
            // built by folderChanged never set it.
            if( UP_ONE_LEVEL.equals( folderName ) == false && item.isSelected )
            {
                outForm.setBackgroundResource( R.drawable.abc_list_focused_holo );
            }
            else
            {
                outForm.setBackgroundResource( R.drawable.tranparent );
            }
            
            LinearLayout mainInfoLayout = ( LinearLayout ) convertView.findViewById( R.id.linearLayout_MainInfo );
            LinearLayout mainInfoCtnLayout = ( LinearLayout ) convertView.findViewById( R.id.linearLayout_MainInfoCenter );
            TextView folderNameTextView = ( TextView ) convertView.findViewById( R.id.ItemTitle );
            
            if( folderNameTextView != null )
            {
                folderNameTextView.setText( folderName );
                // In the special list, ".." is hidden entirely, and the other rows show their name
                // centred with no icon; in normal listings the left-aligned layout is shown.
                if (mIsSpecialProcess) {
                    if (folderName.equals(UP_ONE_LEVEL)){
                        mainInfoLayout.setVisibility(View.GONE);
                        mainInfoCtnLayout.setVisibility(View.GONE);
                    } else {
                        folderNameTextView.setVisibility(View.VISIBLE);
                        if(itemImage!=null) {
                            itemImage.setVisibility(View.GONE);
                        }
                        TextView folderNameCenterTextView = (TextView) convertView.findViewById( R.id.ItemTitleCenter );
                        if(folderNameCenterTextView!=null) {
                            folderNameCenterTextView.setText(folderName);
                        }
                        mainInfoLayout.setVisibility(View.GONE);
                        mainInfoCtnLayout.setVisibility(View.VISIBLE);
                    }
                }else {
                    folderNameTextView.setVisibility(View.VISIBLE);
                    mainInfoLayout.setVisibility(View.VISIBLE);
                    mainInfoCtnLayout.setVisibility(View.GONE);
                }
            }
            
            return convertView;
        }
    }
//==================================================================================================================================================
//==================================================================================================================================================
    public final class FolderItem
    {
        String name = null;
        /**
         * Set for root-list rows by folderChanged; the outer click handler opens this path when
         * such a row is clicked.
         */
        String path = null;
        boolean isSelected = false;
        int level = 0;
        //==============
        public FolderItem( String name, int level ){
            this.name = name;
            this.level = level;
        }
        public FolderItem( String name, boolean isSelected ){
            this.name = name;
            this.isSelected = isSelected;
        }
        public String getName(){
            return this.name;
        }
        public String getPath(){
            return this.path;
        }
        public int getLevel(){
            return this.level;
        }
    }
}
