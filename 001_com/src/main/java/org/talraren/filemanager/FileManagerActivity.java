/*
 * Declares the state and constants of a deprecated list-based file browser activity built on
 * DistributionLibraryListActivity. The constants cover the folder the browser opens on, the
 * saved-state keys, the browse modes, menu and dialog ids, activity request codes and handler
 * message codes. The scanner threads post MESSAGE_SHOW_DIRECTORY_CONTENTS with a DirectoryContents
 * as obj, and MESSAGE_SET_PROGRESS with the position in arg1 and the total in arg2. The fields
 * hold widgets, the current and previous directory, the entry lists and the running scanner.
 */
package org.talraren.filemanager;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.talraren.distribution.DistributionLibraryListActivity;
import org.talraren.filemanager.util.MimeTypes;

@Deprecated
public class FileManagerActivity extends DistributionLibraryListActivity {

    private static final String TAG = "FileManagerActivity";

    public TextView headerTitle;


    private RelativeLayout mActionMultiselect;
    private LinearLayout mActionNormal;

    private ArrayList<FileItem> list;

    private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
    private Handler currentHandler;
    private boolean multiDelFlag = false;
    private Animation animation;

    /**
     * Codes for which folder the browser works on. mListPathMode starts at 0, upload from the
     * download folder.
     */
    public static final int PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER = 0;
    public static final int PATH_QFILE_BROWSE_DOWNLOAD_FOLDER = 1;
    public static final int PATH_QFILE_SYNC_FOLDER = 2;
    public static final int PATH_ROOT_FOLDER = 3;
    public static final int PATH_UPLOAD_FROM_SPECIFIC_LOCAL_FOLDER = 4;
    public static final int PATH_CHOOSE_DOWNLOAD_SPECIFIC_LOCAL_FOLDER = 5;
    private int mListPathMode = PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER;
    /**
     * QNAP selected server
     */
    private QCL_Server SelServer = null;

    /**
     * Bundle keys
     */
    private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    /**
     * Keys for values kept in a saved-state Bundle; the constant names show what each holds.
     */
    private static final String BUNDLE_CONTEXT_FILE = "context_file";
    private static final String BUNDLE_CONTEXT_TEXT = "context_text";
    private static final String BUNDLE_SHOW_DIRECTORY_INPUT = "show_directory_input";
    private static final String BUNDLE_STEPS_BACK = "steps_back";
    // State

    private static final int STATE_BROWSE = 1;
    /**
     * Browse modes held in mState; the values 1 to 4 are distinct so they can be compared
     * directly.
     */
    private static final int STATE_PICK_FILE = 2;
    private static final int STATE_PICK_DIRECTORY = 3;
    private static final int STATE_MULTI_SELECT = 4;

    // Menu items
    private static final int MENU_PREFERENCES = 4;
    private static final int MENU_NEW_FOLDER = 5;
    private static final int MENU_DELETE = 6;
    private static final int MENU_RENAME = 7;
    private static final int MENU_SEND = 8;
    private static final int MENU_OPEN = 9;
    private static final int MENU_MOVE = 10;
    private static final int MENU_COPY = 11;
    private static final int MENU_MORE = 12;
    private static final int MENU_INCLUDE_IN_MEDIA_SCAN = 13;
    private static final int MENU_EXCLUDE_FROM_MEDIA_SCAN = 14;
    private static final int MENU_SETTINGS = 15;
    private static final int MENU_MULTI_SELECT = 16;
    /**
     * Starts at 101, above the fixed menu ids 4 to 16, so ids counted up from it cannot collide
     * with them.
     */
    private static final int MENU_DISTRIBUTION_START = 101;

    // Dialog IDs
    private static final int DIALOG_NEW_FOLDER = 1;
    private static final int DIALOG_DELETE = 2;
    private static final int DIALOG_RENAME = 3;
    private static final int DIALOG_MULTI_DELETE = 4;
    /**
     * Starts at 100, above the fixed dialog ids 1 to 4, keeping the two ranges apart.
     */
    private static final int DIALOG_DISTRIBUTION_START = 100;

    // Request codes
    protected static final int REQUEST_CODE_MOVE = 1;
    /**
     * Move and copy are protected and visible to subclasses; the multi-select codes are private.
     */
    protected static final int REQUEST_CODE_COPY = 2;
    private static final int REQUEST_CODE_MULTI_SELECT = 3;
    private static final int REQUEST_CODE_MULTI_UPLOAD = 4;

    // Handler messages
    public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
    /**
     * DirectoryScanner and DirectoryScannerSearch post these codes to the handler they are given.
     */
    public static final int MESSAGE_SET_PROGRESS = 501;
    public static final int MESSAGE_ICON_CHANGED = 502;

    /**
     * 32768 bytes, i.e. 32 × 1024.
     */
    private static final int COPY_BUFFER_SIZE = 32768;
    /**
     * Same name the scanners look for, ignoring case, to set the noMedia flag.
     */
    private static final String NOMEDIA_FILE = ".nomedia";
    private static final Character FILE_EXTENSION_SEPARATOR = '.';

    private int mState;
    private MimeTypes mMimeTypes;
    /**
     * Refers to the scan thread; its public cancel flag stops a scan and suppresses its result
     * message.
     */
    private DirectoryScanner mDirectoryScanner;
    private EditText mEditDirectory;
    private EditText mEditFilename;
    private ListView mListView = null;
    private boolean mNoMedia;

    private boolean mWritableOnly;
    private File mPreviousDirectory;

    /**
     * current folder
     */
    private File currentDirectory = new File("");
    private String mSdCardPath = "";

    private String mSdCardRootPath = "";
    // Used to handle contextmenu long click
    private File mContextFile = new File("");
    private String mContextText;
    private Drawable mContextIcon;
    private ThumbnailLoader mThumbnailLoader;
    private int mStepsBack;

    private TextView currentPathTitle = null;
    private IconifiedTextListAdapter mListViewAdapter = null;
    /**
     * These three lists follow the same split as a scanner's DirectoryContents: directories, files
     * and the SD card entry.
     */
    List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
    List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
    List<IconifiedText> mListSdCard = new ArrayList<IconifiedText>();
    private MenuItem mIncludeMediaScanMenuItem;
    private MenuItem mExcludeMediaScanMenuItem;
    private ProgressBar mProgressBar;
    private Button multiAll;
    private Button multiSelect_FileManager;
    private Button closeEditNodeButton;
    private LinearLayout mDirectoryButtons;
    private ImageButton mButtonDirectoryPick;
    private LinearLayout mDirectoryInput;
    private Button mButtonPick;
    private Button mButtonCopy;
    private Button mButtonDelete;
    private IconifiedText[] mDirectoryEntries;
    private TextView mEmptyText;
    private Button mButtonMove;

}
