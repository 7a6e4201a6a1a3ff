/*
 * Lists the server's share links in a ListView and lets the user open, copy or delete them. Each
 * load runs on a worker thread. The worker resets the command-result controller, acquires a
 * session from SessionManager, fetches rows through LinkController and passes them to setList,
 * which builds display rows and refills the shared mList on the UI thread. The worker then
 * messages handler, which creates or refreshes the ShareLinkAdapter and hides the progress dialog.
 * The pick mode decides what a row tap does: single pick opens the link, while multi pick toggles
 * a check box and a support action mode offers select-all and delete. setCurrentPickMode flips
 * between the two modes, so callers set the opposite mode first when they want a fixed result.
 */
package com.zendavel.qsyncpro.sharelinklist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.uicomponent.ShareLinkAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.controller.LinkController;
import com.zendavel.qsyncpro.nasfilelist.BaseFileListFragment;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class ShareLinkListFragment extends BaseFileListFragment implements ShareLinkAdapter.OnFileItemClickListener {
    /**
     * Display rows built by setList. The same list object is handed to the adapter, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<HashMap<String, Object>> mList;
    private ListView list = null;
    private ViewGroup mEmptyNotice;
    /**
     * Set by multi_allEvent: true when its last press checked every row, false when it cleared
     * them; reset after a multi-delete.
     */
    private boolean bSelectAll = false;
    private QBW_CommandResultController mCommandResultController = null;
    /**
     * init sets only one of the two clipboard managers, chosen by SDK level, and setClipBoardText
     * uses whichever one is non-null.
     */
    private ClipboardManager myClipBoard = null;
    private android.content.ClipboardManager myClipBoardV11 = null;
    private Dialog mDialog = null;
    /**
     * Extension-to-MIME table parsed in getMimeTypes. setList reads it for every row, so init must
     * have run before any rows arrive.
     */
    private MimeTypes mMimeTypes_shareLinnk;

    private enum PickMode {MODE_SINGLE_PICK, MODE_MULTI_PICK}

    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;//0 is single pick mode; 1 is multipick mode
    private boolean mInit = false;
    /**
     * Raw row count from the last fetch. It is written on the worker thread in setList and read by
     * onPrepareOptionsMenu and by the empty-list check.
     */
    private int mLinkCount = 0;
    private ActionMode mActionMode = null;

    /**
     * Checked-row count shown as the action mode title. onPrepareActionMode shows delete only when
     * this count is above zero.
     */
    private int mSelectCount = 0;

    /**
     * Per-row callbacks the adapter calls, separate from the tap and long-press listener.
     */
    public interface ISharedLinkList {
        void ChangeList(String link, String ssid);

        void CopyLink(String link);
    }

    /**
     * ChangeList deletes one link and reloads the list. CopyLink puts the link text on the
     * clipboard.
     */
    ISharedLinkList mISharedLinkList = new ISharedLinkList() {

        @Override
        public void ChangeList(String link, String ssid) {
            ChangeListInternal(link, ssid);
        }

        @Override
        public void CopyLink(String link) {
            setClipBoardText(link);

        }
    };

    /**
     * Stores the activity and its server in base-class fields. Elsewhere the activity is also cast
     * to IDrawerSetInfo and QBU_Toolbar, so it must implement those as well.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mActivity = this.getActivity();

        if (mActivity instanceof IServer) {
            mServer = ((IServer) mActivity).getServer();
        }
    }

    /**
     * Ending the action mode here runs onDestroyActionMode, which unchecks every row.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.hd_sharelink_list, container, false);
        return mRootView;
    }

    /**
     * onCreateView has already inflated mRootView by this point, and init looks up the list and
     * the empty notice inside it.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!mInit) {
            init();
        }
    }

    /**
     * Sets up the MIME table, controller, views and clipboard, then forces single pick mode and
     * starts the first load.
     */
    private void init() {
        try {
            getMimeTypes();
            mCommandResultController = new QBW_CommandResultController();
            list = (ListView) mRootView.findViewById(R.id.share_link_list);

            mEmptyNotice = mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                myClipBoardV11 = (android.content.ClipboardManager) mActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            } else {
                myClipBoard = (ClipboardManager) mActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            }
            ((IServer) mActivity).getServer();
            showPickModeBtn();
            // setCurrentPickMode flips the mode, so setting multi pick first leaves the list in
            // single pick: taps open links and a long press enters selection.
            currentPickMode = PickMode.MODE_MULTI_PICK;
            setCurrentPickMode();
            ShowList();
        } catch (NullPointerException e) {
            DebugLog.log(e);
            QCL_Server server = ((IServer) mActivity).getServer();
            CommonFunctions.backToLogin(mActivity, server);
        }
    }

    /**
     * Reloads the link list off the UI thread. The progress dialog shown here is hidden by
     * handler.
     */
    public void ShowList() {
        showProgressDialog(true, false, true, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The controller is shared by loads and deletes, so it is reset rather than
                    // replaced when it already exists.
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    QCL_Server server = ((IServer) mActivity).getServer();
                    session = SessionManager.getSingletonObject().acquireSession(server, mCommandResultController);
                    // A session without a sid counts as a failed login: nothing is fetched, and
                    // handler shows the login_failed toast.
                    if (session != null && session.getSid().length() > 0) {
                        setList(LinkController.getLinkList(getContext(), session));
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    // Sent in finally so the progress dialog is dismissed even when acquiring the
                    // session or fetching throws.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Runs the single-row delete requested through ISharedLinkList, then reloads the list in the
     * same worker.
     */
    private void ChangeListInternal(String link, String ssid) {
        // The progress dialog is posted to the UI thread and skipped if the activity is already
        // destroyed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    showProgressDialog(true, false, true, null);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    QCL_Server server = ((IServer) mActivity).getServer();
                    session = SessionManager.getSingletonObject().acquireSession(server, mCommandResultController);
                    if (session != null && session.getSid().length() > 0) {
                        // A row with a non-empty ssid is deleted by ssid; any other row is deleted
                        // by its link URL.
                        if (SyncUtils.isStringNotEmpty(ssid)) {
                            LinkController.deleteLinkBySSID(getContext(), session, ssid);
                        } else {
                            LinkController.deleteLink(getContext(), session, link);
                        }
                        setList(LinkController.getLinkList(getContext(), session));
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Runs on the looper of the thread that created the fragment once a load or delete finishes.
     * On the first successful load it builds the adapter around mList, mapping the four keys to
     * the row views. Later loads reset the adapter's check list and redraw. setList posts its
     * refill before the worker sends this message, so when both are queued on the same thread,
     * mList is already filled here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (session != null && session.getSid().length() > 0) {
                ShareLinkAdapter adapter = (ShareLinkAdapter) (list.getAdapter());
                if (adapter == null) {
                    adapter = new ShareLinkAdapter(mActivity, session, mList, R.layout.hd_sharelink_item, new String[]{"filename", "filesize", "endTime", "listimage"}, new int[]{R.id.ShareFile_Name, R.id.ShareFile_Size, R.id.ShareFile_EndTime, R.id.iv_share_link}, currentPickMode.ordinal(), list, mISharedLinkList);
                    adapter.setOnFileItemClickListener(ShareLinkListFragment.this);
                    list.setAdapter(adapter);
                } else {
                    adapter.initCheckList();
                    adapter.notifyDataSetChanged();
                    showPickModeBtn();
                }

                // Setting multi pick and then flipping lands in single pick, which also ends any
                // open action mode, so a reload drops the selection UI.
                currentPickMode = PickMode.MODE_MULTI_PICK;
                setCurrentPickMode();
            }
            showProgressDialog(false, false, true, null);
            // Shown when no usable session was obtained, after the progress dialog has been
            // hidden.
            if (session == null || session.getSid().isEmpty()) {
                Toast.makeText(mActivity, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
            // Rebuilds the options menu so the edit item reflects the new mLinkCount.
            mActivity.invalidateOptionsMenu();
        }
    };

    /**
     * Moves focus to the newly selected row. The previously focused child loses focusability
     * before the new row requests focus.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int position, long id) {
            View child = parent.getFocusedChild();
            if (child != null) {
                child.setFocusable(false);
            }
            if (view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(
                AdapterView<?> parent) {
        }
    };

    /**
     * Single-pick tap: opens the row's link with ACTION_VIEW. Positions outside mList are ignored.
     */
    AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (mList != null && position < mList.size()) {
                String url = mList.get(position).get("link").toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(QCL_Uri.parse(url, getContext(), i));
                startActivity(i);
            }
        }

    };

    /**
     * Each press flips the pick mode.
     */
    private View.OnClickListener pickModeEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentPickMode();
        }
    };

    /**
     * Forwards a back key press to the activity with a null event. If that throws
     * NullPointerException, the activity is finished instead.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    /**
     * Toggles between all checked and none checked. If any row is unchecked, every row is checked;
     * only when all rows are checked are they all cleared. For checks {true, false, true} it
     * checks all three and reports 3. For {true, true, true} it clears them and reports 0.
     */
    private View.OnClickListener multi_allEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();
            Map<Integer, Boolean> checkList = adapter.getSelectItems();
            int checkedCount = 0;
            bSelectAll = false;
            // The check map is read by keys 0 to size minus 1, so it must hold one entry per row
            // position.
            for (int i = 0; i < checkList.size(); i++) {
                if (checkList.get(i) == false) {
                    bSelectAll = true;
                    break;
                }
            }

            for (int i = 0; i < checkList.size(); i++) {
                try {
                    checkList.put(i, bSelectAll);
                    list.setItemChecked(i, bSelectAll);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
            adapter.notifyDataSetChanged();
            if (bSelectAll) {
                checkedCount = adapter.getCount();
            }
            selectCountChanged(checkedCount);
        }
    };

    /**
     * Delete action: needs a network and at least one checked row, then asks for confirmation
     * before deleting.
     */
    private View.OnClickListener multiEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }
            final ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();
            final Map<Integer, Boolean> checkList = adapter.getSelectItems();
            boolean bSelectItem = false;

            for (int i = 0; i < checkList.size(); i++) {
                try {
                    if (checkList.get(i)) {
                        bSelectItem = true;
                        break;
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
            // With nothing checked, an error dialog is shown and nothing is deleted.
            if (!bSelectItem) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.str_wrong);
                builder.setMessage(R.string.str_Please_choose_at_least_one_file);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.areYouSure);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (list != null && adapter != null && checkList != null) {
                        // The selection is split on the UI thread before the worker starts. Rows
                        // with an ssid go to the ssid list, and the rest go to the link list.
                        final ArrayList<String> deleteLinkSSIDList = new ArrayList<String>();
                        final ArrayList<String> deleteLinkList = new ArrayList<String>();
                        showProgressDialog(true, false, true, null);
                        for (int i = 0; i < checkList.size(); i++) {
                            try {
                                if (checkList.get(i) == true) {
                                    String deleteSSID = ((Map) adapter.getList().get(i)).get("ssid").toString();
                                    if (SyncUtils.isStringNotEmpty(deleteSSID)) {
                                        deleteLinkSSIDList.add(deleteSSID);
                                    } else {
                                        deleteLinkList.add(((Map) adapter.getList().get(i)).get("link").toString());
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }

                        // Deletes use the session from the last load, then the list is fetched
                        // again. handler is messaged in finally, so the dialog is hidden on
                        // failure too.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (String deleteSSID : deleteLinkSSIDList) {
                                        LinkController.deleteLinkBySSID(getContext(), session, deleteSSID);
                                    }
                                    for (String link : deleteLinkList) {
                                        LinkController.deleteLink(getContext(), session, link);
                                    }
                                    setList(LinkController.getLinkList(getContext(), session));
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                } finally {
                                    bSelectAll = false;
                                    handler.sendEmptyMessage(0);
                                    if (deleteLinkSSIDList != null) {
                                        deleteLinkSSIDList.clear();
                                    }
                                    if (deleteLinkList != null) {
                                        deleteLinkList.clear();
                                    }
                                }
                            }
                        }).start();

                    }
                    // Ends selection right after the worker starts. Unchecking rows then does not
                    // affect the delete lists already built.
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.show();
        }
    };

    /**
     * Multi-pick tap: flips the row's entry in the adapter's check map and mirrors it on the check
     * box and the ListView. It then recounts all checked rows for the action mode title. The row
     * view's tag must be a ViewHolder with a cBox.
     */
    AdapterView.OnItemClickListener cbEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ViewHolder vh = (ViewHolder) view.getTag();
            ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();

            boolean b;
            b = !adapter.getSelectItems().get(position);
            adapter.getSelectItems().put(position, b);
            vh.cBox.setChecked(b);
            list.setItemChecked(position, vh.cBox.isChecked());
            int checkedCount = 0;
            Map<Integer, Boolean> checkList = adapter.getSelectItems();
            for (int i = 0; i < checkList.size(); i++) {
                if (checkList.get(i) == true) {
                    checkedCount++;
                }
            }

            selectCountChanged(checkedCount);

        }
    };

    /**
     * Contextual bar for multi pick, started by setCurrentPickMode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cab_share_link_list_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Menu items are taken by index, so this array must list them in the order the menu
            // resource declares them. Select-all is left as it is; delete is shown only while rows
            // are checked.
            int[] id = {R.id.action_select_all, R.id.action_delete};

            for (int i = 0; i < id.length; ++i) {
                MenuItem item = menu.getItem(i);
                if (id[i] == R.id.action_select_all) {
                    continue;
                } else {
                    item.setVisible(mSelectCount > 0);
                }
            }
            return true;
        }

        // Both actions reuse the click listeners and pass a null view.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.action_select_all:
                    multi_allEvent.onClick(null);
                    break;
                case R.id.action_delete:
                    multiEvent.onClick(null);
                    break;
                default:
                    return false;
            }
            return true;
        }

        // Ignores a mode that is no longer current. Otherwise it unchecks every row and clears
        // mActionMode. If the bar was closed while still in multi pick, it first flips back to
        // single pick.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (mActionMode != mode) {
                return;
            }

            int checkedCount = 0;
            ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();
            if (null != adapter) {
                checkedCount = adapter.getCount();
            }
            for (int i = 0; i < checkedCount; i++) {
                list.setItemChecked(i, false);
                adapter.getSelectItems().put(i, false);
            }

            if (currentPickMode == PickMode.MODE_MULTI_PICK) {
                pickModeEvent.onClick(null);
            }

            mActionMode = null;
        }
    };

    /**
     * In single pick a long press switches to multi pick and consumes the event.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View itemView, final int position, final long row) {
            pickModeEvent.onClick(null);
            return true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_share_link_list_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With drawers open every item is hidden. Otherwise edit shows only when the last fetch
     * returned at least one link.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mActivity == null) {
            return;
        }
        if (((IDrawerSetInfo) mActivity).isDrawersOpen()) {
            ((IDrawerSetInfo) mActivity).hideAllMenuItems(menu);
        } else {
            int[] id = new int[]{R.id.action_edit};
            boolean show = (mLinkCount > 0);

            for (int i = 0; i < id.length; ++i) {
                MenuItem item = menu.findItem(id[i]);
                if (item != null) {
                    item.setVisible(show);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Edit enters multi pick unless an action mode is already open; refresh reloads the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_edit:
                if (mActionMode == null) {
                    pickModeEvent.onClick(null);
                }
                break;
            case R.id.action_refresh:
                ShowList();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getFragmentUniqueID() {
        return "ShareLinkListFragment";
    }

    @Override
    protected void onListNotifyDataSetChanged() {
    }

    @Override
    protected void onListNotifyChanged(boolean async) {
    }

    /**
     * Flips currentPickMode, rewires the list to match, then passes the new mode's ordinal to the
     * adapter. Entering multi pick turns on multiple choice, routes taps to cbEvent, starts the
     * action mode and resets its count to 0. Entering single pick restores tap-to-open and long
     * press, and ends any action mode. Returns early until init has found the list.
     */
    private void setCurrentPickMode() {
        try {
            if (list == null) {
                return;
            }
            DebugLog.log("currentPickMode: " + currentPickMode);
            switch (currentPickMode) {
                case MODE_SINGLE_PICK:
                    currentPickMode = PickMode.MODE_MULTI_PICK;
                    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    list.setLongClickable(false);
                    list.setOnItemClickListener(cbEvent);
                    AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);
                    break;
                case MODE_MULTI_PICK:
                    currentPickMode = PickMode.MODE_SINGLE_PICK;
                    list.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    // Setting the same adapter again makes the ListView rebuild its row views for
                    // the new choice mode.
                    list.setAdapter(list.getAdapter());
                    list.setLongClickable(true);
                    list.setOnItemClickListener(singleEvent);
                    list.setItemsCanFocus(true);
                    list.setOnItemSelectedListener(itemListOnItemSelected);
                    list.setOnItemLongClickListener(onItemLongClickListener);
                    AnimationUtils.loadAnimation(mActivity, R.anim.push_down_out);
                    showPickModeBtn();
                    break;
            }

            ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();
            if (adapter != null) {
                adapter.setMode(currentPickMode.ordinal());
                adapter.notifyDataSetChanged();
            }
            if (currentPickMode == PickMode.MODE_SINGLE_PICK) {
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            } else {
                // The activity must be a QBU_Toolbar; any exception in this method is only logged.
                mActionMode = ((QBU_Toolbar) mActivity).startSupportActionMode(mActionModeCallback);
                selectCountChanged(0);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void showPickModeBtn() {
    }

    /**
     * Called from worker threads. It builds the new rows there and posts the refill of mList,
     * which the adapter shares, to the UI thread together with the view visibility.
     */
    public void setList(ArrayList<HashMap<String, Object>> list) {
        // Each raw row becomes a new map. The filename is normalized, an icon is picked, and the
        // link fields are copied under the keys that the adapter and the click handlers read.
        final ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, Object> mItem = new HashMap<String, Object>();
            // Double slashes collapse to one before ReplaceQsync is applied. The result is both
            // the shown name and the input for the MIME and extension lookups.
            String str = SyncUtils.ReplaceQsync(SyncUtils.replaceDoubleSlashToSingle((String) list.get(i).get("filename")));
            String mimeType = mMimeTypes_shareLinnk.getMimeType(str);
            // The isfolder value must be an Integer; 1 selects the folder icon.
            if ((Integer) list.get(i).get("isfolder") == 1) {
                mItem.put("listimage", MultiIconUtil.ICON_FOLDER);
            } else {
                String extension = "";
                // The first character of getExtension's result is dropped, so a returned ".pdf" is
                // passed on as "pdf". With no extension, an empty string is used.
                if (FileUtils.getExtension(str) != null && FileUtils.getExtension(str).length() > 0) {
                    extension = FileUtils.getExtension(str).substring(1);
                }
                mItem.put("listimage", MultiIconUtil.iconFilterByExtension(extension, mimeType));
            }

            mItem.put("filename", str);
            mItem.put("filesize", list.get(i).get("filesize"));
            mItem.put("link", list.get(i).get("link"));
            mItem.put("endTime", list.get(i).get("endTime"));
            mItem.put("access_code", list.get(i).get("access_code"));
            mItem.put("creator", list.get(i).get("creator"));
            mItem.put("ht", list.get(i).get("ht"));
            mItem.put("ssid", list.get(i).get("ssid"));
            mItem.put("smart_link", list.get(i).get("smart_link"));
            mItem.put("all_available", list.get(i).get("all_available"));

            newList.add(mItem);
        }

        // Taken from the raw row count and set on the worker thread before the UI refresh runs.
        mLinkCount = list.size();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list object is kept and refilled because the adapter holds this same
                    // reference.
                    if (mList == null) {
                        mList = new ArrayList<HashMap<String, Object>>();
                    }
                    mList.clear();
                    mList.addAll(newList);
                    if (ShareLinkListFragment.this.list != null && ShareLinkListFragment.this.list.getAdapter() != null) {
                        ShareLinkAdapter adapter = (ShareLinkAdapter) ShareLinkListFragment.this.list.getAdapter();
                        // The adapter's checks are reset to match the new rows before the redraw.
                        adapter.initCheckList();
                        adapter.notifyDataSetChanged();
                    }
                    if (mActivity != null && !mActivity.isDestroyed()) {
                        // An empty result hides the list and shows the empty notice.
                        if (mLinkCount == 0) {
                            ShareLinkListFragment.this.list.setVisibility(View.GONE);
                            mEmptyNotice.setVisibility(View.VISIBLE);
                        } else {
                            ShareLinkListFragment.this.list.setVisibility(View.VISIBLE);
                            mEmptyNotice.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses the MIME table. A parse or read failure becomes a RuntimeException, and the parser is
     * closed either way.
     */
    private void getMimeTypes() {
        final Resources res = getResources();
        MimeTypeParser mtp = new MimeTypeParser();

        final XmlResourceParser in = res.getXml(R.xml.mimetypes);
        try {
            mMimeTypes_shareLinnk = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException",
                    e);
            throw new RuntimeException(
                    "PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException(
                    "PreselectedChannelsActivity: IOException");
        } finally {
            in.close();
        }
    }

    /**
     * Gives focus to the list once init has found it.
     */
    public void requestDefaultFocus() {
        if (list != null) {
            list.requestFocus();
        }
    }

    /**
     * Back closes open drawers and returns true. Otherwise it asks whether to log out of the named
     * server, finishing the activity on confirm, and returns false.
     */
    public boolean keyDownEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (((IDrawerSetInfo) mActivity).isDrawersOpen()) {
                ((IDrawerSetInfo) mActivity).closeDrawers();
                return true;
            } else {
                String message = String.format(getResources().getString(R.string.confirm_to_logout), ((IServer) mActivity).getServer().getName());
                QBU_DialogManagerV2.showAlertDialog(mActivity, message, android.R.drawable.ic_dialog_alert,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );
                return false;
            }
        }
        return false;
    }

    /**
     * Does nothing without an action mode. A count of 0 clears the title, and invalidate reruns
     * onPrepareActionMode so delete visibility follows the count.
     */
    private void selectCountChanged(int selectCount) {
        if (mActionMode == null) {
            return;
        }

        mSelectCount = selectCount;
        mActionMode.setTitle((mSelectCount <= 0) ? null : String.valueOf(mSelectCount));
        mActionMode.invalidate();
    }

    /**
     * Uses the legacy manager when it is set; otherwise it uses the newer one with a plain-text
     * clip labelled link.
     */
    private void setClipBoardText(String url) {
        if (myClipBoard != null) {
            myClipBoard.setText(url);
        } else {
            if (myClipBoardV11 != null) {
                ClipData myClip;
                myClip = ClipData.newPlainText("link", url);
                myClipBoardV11.setPrimaryClip(myClip);
            }
        }
    }

    /**
     * Ends any selection and reloads the list.
     */
    public void onShareLinkFolderClicked() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        ShowList();
    }

    /**
     * Adapter tap callback, routed by the current pick mode to the same handlers the ListView
     * uses.
     */
    @Override
    public void onFileItemClick(AdapterView<?> view, View v, int position, long id) {
        if (currentPickMode == PickMode.MODE_SINGLE_PICK) {
            singleEvent.onItemClick(view, v, position, id);
        } else if (currentPickMode == PickMode.MODE_MULTI_PICK) {
            cbEvent.onItemClick(view, v, position, id);
        }
    }

    /**
     * A long press from the adapter takes the same path as a ListView long press.
     */
    @Override
    public boolean onFileItemLongClick(AdapterView<?> view, View v, int position, long id) {
        return onItemLongClickListener.onItemLongClick(view, v, position, id);
    }
}
