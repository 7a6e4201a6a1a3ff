/*
 * Shows and edits the file-sync name-conflict policy for one server profile, combining a locally
 * stored choice with the control mode reported by the NAS. Startup hooks read the profile row
 * keyed by mServer's unique ID: initUI labels the local choice, and loadConflictPolicySetting
 * first shows the cached NAS mode (1 to 4), then asks the NAS on a worker thread and stores the
 * new mode through setConflictPolicySetting. updateUI turns each mode into enabled, visible and
 * hidden widgets. The switch buttons run setClientPolicyInCentralControl, which may ask for the
 * central-control password before applying a change and reloading. Worker threads write
 * mPolicyItem, mConflictPolicyNAS and the password fields, and every widget or dialog change is
 * posted to the UI thread.
 */
package com.zendavel.qsyncpro.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.transferstatus.SyncFileConflictPolicy;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

public class PreferenceFragment extends QBU_BaseFragment {
    /**
     * Message code that mHandler turns into a loadConflictPolicySetting call on its own thread;
     * setClientPolicyInCentralControl posts it with a 1000 ms delay after a successful change.
     */
    private static final int MESSAGE_LOAD_CONFLICT = 1;
    private int mConflictPolicy = 5;

    private SharedPreferences mPreferences = null;
    private Activity mActivity = null;
    private QCL_Server mServer = null;

    private View mRootView = null;
    private Thread mThreadGet = null;
    private Thread mThreadSet = null;
    /**
     * Last NAS control mode passed to setConflictPolicySetting (1 to 4). listItemClickEvent reads
     * it to block the local picker in mode 2; the starting value 1 leaves the picker open until
     * the NAS answers.
     */
    private int mConflictPolicyNAS = 1;
    /**
     * Password field that showInputPassWdDialog creates new each time; the OK listener's worker
     * thread reads its text.
     */
    private EditText mEditText = null;
    /**
     * The choice the open password dialog is confirming; it is set when the dialog opens and read
     * after OK is pressed.
     */
    private boolean mIsSetClientPolicyInCentralControl = false;
    /**
     * Result of the last getNASSetting call. It stays null until the first background query
     * finishes, and updateUI and getNasConflictPolicySetting treat null as no privilege and the
     * first policy label.
     */
    private SyncFileConflictPolicy.ConflictPolicyItem mPolicyItem = null;
    /**
     * The transparent waiting dialog. It is created, dismissed and cleared only inside
     * showProgressDialog's UI-thread runnable.
     */
    private Dialog mDialog = null;
    /**
     * Limits the set-password hint to once per fragment instance; the lasting opt-out is the
     * "hint_need_set_passwd" preference.
     */
    private boolean mHasShowHitDialogOnce = false;

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the fragment, so delayed reloads run there rather than on the worker that posted them.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_CONFLICT:
                    loadConflictPolicySetting();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean init(ViewGroup container) {
        // The container is the root for every findViewById lookup in initUI and updateUI.
        mRootView = container;
        mActivity = getActivity();
        // The host activity must implement IServer, or this cast throws; the server's unique ID
        // keys every database read and write below.
        mServer = ((IServer) mActivity).getServer();
        // In this class the preferences file holds only the "hint_need_set_passwd" flag.
        mPreferences = mActivity.getSharedPreferences("qsync_preferences",
                Context.MODE_PRIVATE);
        setHasOptionsMenu(true);
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void deinit() {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_preference;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the local policy label is re-read from the database each time
        // the fragment becomes visible.
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the NAS mode: first from the cache, then from the server.
        loadConflictPolicySetting();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses any waiting dialog when the fragment stops; a worker that finishes later and
        // calls hide again finds mDialog null and does nothing.
        hideWaitingDialog();
    }

    /**
     * Reads the local "conflict_policy" code. When the profile has no such row it writes the
     * default 5 first, so later code can call update safely. The code is turned into an array
     * index by searching PreferenceDefineValue.mOptionOrder: if the stored code equals
     * mOptionOrder[2], the label shows the third string of the policy array, and a code that
     * matches no entry shows index 0.
     */
    private void initUI() {
        QCL_ServerProfileListDatabaseManager serverDBManager = new QCL_ServerProfileListDatabaseManager(mActivity);
        ContentValues results = null;
        int res = 5;
        results = serverDBManager.query(mServer.getUniqueID(), new String[]{"conflict_policy"});
        if (results != null) {
            res = (int) results.getAsInteger("conflict_policy");
        } else {
            results = new ContentValues();
            results.put("conflict_policy", 5);
            serverDBManager.insertOrUpdate(results, mServer.getUniqueID());
        }

        int policyIndex = 0;
        for (int i = 0; i < PreferenceDefineValue.mOptionOrder.length; i++) {
            if (res == PreferenceDefineValue.mOptionOrder[i]) {
                policyIndex = i;
                break;
            }
        }

        // setConflictPolicy ignores an out-of-range index and a missing TextView.
        setConflictPolicy((TextView) mRootView.findViewById(R.id.Local_conflict_policies_text), policyIndex);

        int[] ctrIDs = new int[]{
                R.id.conflict_policies
        };

        // Only the conflict_policies row gets a listener; the null check lets layouts without that
        // row skip it.
        for (int i = 0; i < ctrIDs.length; i++) {
            View view = mRootView.findViewById(ctrIDs[i]);
            if (view != null) {
                view.setOnClickListener(listItemClickEvent);
            }
        }
    }

    /**
     * Runs in two phases. The cached "conflict_policy_nas" value (default 1, written when no row
     * exists) is shown at once through a posted updateUI; then a worker asks the NAS and
     * overwrites both the cache and the UI. It runs on whichever thread calls it, including the
     * password worker, so the database read happens on that thread.
     */
    private void loadConflictPolicySetting() {
        // load local preference setting
        QCL_ServerProfileListDatabaseManager dbMgr = new QCL_ServerProfileListDatabaseManager(mActivity);
        ContentValues results = dbMgr.query(mServer.getUniqueID(), new String[]{"conflict_policy_nas"});
        int res = 1;
        if (results != null) {
            res = results.getAsInteger("conflict_policy_nas");
        } else {
            results = new ContentValues();
            results.put("conflict_policy_nas", 1);
            dbMgr.insertOrUpdate(results, mServer.getUniqueID());
        }
        final int finalPrefValue = res;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the UI update once the activity is gone, since the post can run after the
                // fragment has left.
                if (mActivity != null && !mActivity.isDestroyed()) {
                    updateUI(finalPrefValue);
                }
            }
        });

        // Only one NAS query runs at a time. A call made while one is alive still shows the cached
        // mode but starts no new query.
        if (mThreadGet == null || !mThreadGet.isAlive()) {
            mThreadGet = new Thread(new Runnable() {
                public void run() {
                    // Without a server profile the mode falls back to 1, user control.
                    if (mServer == null) {
                        setConflictPolicySetting(1);
                        return;
                    }

                    // acquireSession talks to the NAS, which is why this block runs off the UI
                    // thread.
                    QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, false, new QBW_CommandResultController());
                    // mPolicyItem is written here on the worker and read later by updateUI on the
                    // UI thread.
                    mPolicyItem = SyncFileConflictPolicy.getInstance(mActivity).getNASSetting(session);
                    DebugLog.log("isPrivilege = " + mPolicyItem.isPrivilege);
                    // Decision table: not central → 1; central with central policy → 3; central
                    // with client policy and a password set → 2; central with client policy and no
                    // password → 4.
                    if (mPolicyItem.isCentralControlMode) {
                        if (mPolicyItem.isUseCentralControlConflictPolicy) {
                            // central control mode
                            setConflictPolicySetting(3);
                        } else {
                            // central control but use client
                            if (SyncFileConflictPolicy.getInstance(mActivity).getIsSetCentralControlPasswd(session)) {
                                // has set password need to input password to unlock permission
                                setConflictPolicySetting(2);

                            } else {
                                // central control but use client
                                // need to jump to set password in nas
                                setConflictPolicySetting(4);
                            }
                        }
                    } else {
                        // user control mode and permit to set
                        setConflictPolicySetting(1);
                    }
                }
            });
            mThreadGet.start();
        }
    }

    /**
     * Records the mode for listItemClickEvent and saves it so the next loadConflictPolicySetting
     * can show it before the NAS answers, then posts updateUI. Worker threads call it, so the
     * database write happens off the UI thread.
     */
    private void setConflictPolicySetting(final int policy) {
        mConflictPolicyNAS = policy;
        QCL_ServerProfileListDatabaseManager dbMgr = new QCL_ServerProfileListDatabaseManager(mActivity);
        ContentValues values = new ContentValues();
        values.put("conflict_policy_nas", policy);
        dbMgr.insertOrUpdate(values, mServer.getUniqueID());

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    updateUI(policy);
                }
            }
        });
    }

    /**
     * Sets the policy screen's state for a mode from 1 to 4; any other value only resets colors
     * and rechecks privilege. The view with id btn_use_client_in_central_control calls
     * setClientPolicyInCentralControl(true), and the one with id btn_use_central_control calls it
     * with false.
     */
    private void updateUI(final int policy) {
        LinearLayout linearLayout = (LinearLayout) mRootView.findViewById(R.id.use_client_in_central_control);
        // Returns early when the central-control row can't be found, before any other lookups are
        // used.
        if (linearLayout == null) {
            DebugLog.log("PreferenceFragment updateUI error");
            return;
        }

        TextView ownConflictPolitic = (TextView) mRootView.findViewById(R.id.Local_conflict_policies_title);
        TextView ownConflictPoliticText = (TextView) mRootView.findViewById(R.id.Local_conflict_policies_text);
        TextView centralControlConflictPolicies = (TextView) mRootView.findViewById(R.id.central_control_mode_text);
        TextView centralControlConflictPoliciesText = (TextView) mRootView.findViewById(R.id.central_control_setting_text);
        TextView centralControlConflictPoliciesDetail = (TextView) mRootView.findViewById(R.id.central_control_conflict_policies);
        TextView nasControlMode = (TextView) mRootView.findViewById(R.id.nas_control_mode);

        LinearLayout own_conflict_policies = (LinearLayout) mRootView.findViewById(R.id.conflict_policies);
        Button useCentralButton = (Button) mRootView.findViewById(R.id.btn_use_client_in_central_control);
        useCentralButton.setOnClickListener(mUseClientInCCModeButtonOnClickListener);
        Button useClientButton = (Button) mRootView.findViewById(R.id.btn_use_central_control);
        useClientButton.setOnClickListener(mUseCCModeButtonOnClickListener);

        // Colors are reset on every call so the switch below only has to decide enabled and
        // visible states.
        ownConflictPolitic.setTextColor(getResources().getColorStateList(R.color.color_text_primary));
        ownConflictPoliticText.setTextColor(getResources().getColorStateList(R.color.color_text_secondary));
        centralControlConflictPolicies.setTextColor(getResources().getColorStateList(R.color.color_text_primary));
        centralControlConflictPoliciesText.setTextColor(getResources().getColorStateList(R.color.color_text_primary));
        centralControlConflictPoliciesDetail.setTextColor(getResources().getColorStateList(R.color.color_text_primary));
        useCentralButton.setTextColor(getResources().getColorStateList(R.color.color_text_secondary));
        useClientButton.setTextColor(getResources().getColorStateList(R.color.color_text_secondary));
        switch (policy) {
            // Mode 1: the local policy row is enabled, the central section is disabled, and the
            // client button is visible but cannot be pressed.
            case 1:
                /* use setting in local */
                ownConflictPolitic.setEnabled(true);
                ownConflictPoliticText.setEnabled(true);
                centralControlConflictPoliciesText.setEnabled(false);
                centralControlConflictPolicies.setEnabled(false);
                centralControlConflictPolicies.setText(R.string.pref_use_client_conflict_policy_in_central_control_mode_text);
                centralControlConflictPoliciesDetail.setEnabled(false);
                centralControlConflictPoliciesDetail.setText("");
                nasControlMode.setText(R.string.nas_control_mode_user);
                own_conflict_policies.setEnabled(true);
                linearLayout.setEnabled(false);
                useCentralButton.setVisibility(View.VISIBLE);
                useCentralButton.setEnabled(false);
                useClientButton.setVisibility(View.GONE);
                useClientButton.setEnabled(false);
                break;
            // Mode 2: the local row is disabled, which listItemClickEvent also enforces; the NAS
            // policy label is shown and the button that requests the client policy is enabled.
            case 2:
                /* use central control strategy but use setting in local */
                ownConflictPolitic.setEnabled(false);
                ownConflictPoliticText.setEnabled(false);
                centralControlConflictPoliciesText.setEnabled(true);
                centralControlConflictPolicies.setEnabled(true);
                centralControlConflictPolicies.setText(R.string.pref_use_client_conflict_policy_in_central_control_mode_text);
                centralControlConflictPoliciesDetail.setEnabled(true);
                centralControlConflictPoliciesDetail.setText(getNasConflictPolicySetting());
                nasControlMode.setText(R.string.nas_control_mode_central);
                own_conflict_policies.setEnabled(false);
                linearLayout.setEnabled(true);
                useCentralButton.setVisibility(View.VISIBLE);
                useCentralButton.setEnabled(true);
                useClientButton.setVisibility(View.GONE);
                useClientButton.setEnabled(false);
                break;
            // Mode 3: the NAS policy is in force; only the btn_use_central_control view is shown,
            // and its click requests false.
            case 3:
                /* use the central control mode conflict policy */
                ownConflictPolitic.setEnabled(true);
                ownConflictPoliticText.setEnabled(true);
                centralControlConflictPoliciesText.setEnabled(true);
                centralControlConflictPolicies.setEnabled(true);
                centralControlConflictPolicies.setText(R.string.pref_use_central_control_mode_conflict_policy_text);
                centralControlConflictPoliciesDetail.setEnabled(true);
                centralControlConflictPoliciesDetail.setText(getNasConflictPolicySetting());
                nasControlMode.setText(R.string.nas_control_mode_central);
                own_conflict_policies.setEnabled(true);
                linearLayout.setEnabled(true);
                useCentralButton.setVisibility(View.GONE);
                useCentralButton.setEnabled(false);
                useClientButton.setVisibility(View.VISIBLE);
                useClientButton.setEnabled(true);
                break;
            // Mode 4: before disabling both buttons, shows a hint to set a password on the NAS,
            // unless the user opted out earlier or it has already appeared for this fragment.
            case 4:
                // central control but use client  need to jump to set password in nas
                boolean isShowDialog = mPreferences.getBoolean("hint_need_set_passwd", false);

                if (!isShowDialog && !mHasShowHitDialogOnce) {
                    mHasShowHitDialogOnce = true;
                    final Context mContext = mActivity.getApplicationContext();
                    // A one-element array lets the checkbox listener store a value that the
                    // confirm listener reads later.
                    final boolean[] isRememberSelect = new boolean[1];
                    QBU_DialogManagerV2.showMultiItemDialogByHandler(mContext, "[" + mContext.getString(R.string.appName) + "] ",
                            mContext.getString(R.string.should_enable_password_on_nas), mContext.getString(R.string.should_enable_password_on_nas_path), null,
                            null, true, false,
                            mContext.getString(R.string.qbu_next_time_not_to_remind), new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        isRememberSelect[0] = true;
                                    } else {
                                        isRememberSelect[0] = false;
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    // commit writes at once and stores the checkbox state, so
                                    // confirming with the box unchecked lets the hint appear again
                                    // for a later fragment instance.
                                    mPreferences.edit().putBoolean("hint_need_set_passwd", isRememberSelect[0]).commit();
                                }
                            }, true, mContext.getString(R.string.confirm), null, 3);
                }
                ownConflictPolitic.setEnabled(false);
                ownConflictPoliticText.setEnabled(false);
                centralControlConflictPoliciesText.setEnabled(true);
                centralControlConflictPolicies.setEnabled(false);
                centralControlConflictPolicies.setText(R.string.pref_use_client_conflict_policy_in_central_control_mode_text);
                centralControlConflictPoliciesDetail.setEnabled(true);
                centralControlConflictPoliciesDetail.setText(getNasConflictPolicySetting());
                nasControlMode.setText(R.string.nas_control_mode_central);
                own_conflict_policies.setEnabled(false);
                linearLayout.setEnabled(true);
                useCentralButton.setVisibility(View.VISIBLE);
                useCentralButton.setEnabled(false);
                useClientButton.setVisibility(View.GONE);
                useClientButton.setEnabled(false);
                break;
            default:
                break;
        }

        // The conflict-policy section is shown only when the NAS reports isPrivilege "1"; a null
        // item or any other value hides it. The catch also covers a null isPrivilege or a missing
        // layout.
        try {
            if (mPolicyItem != null && mPolicyItem.isPrivilege.equals("1")) {
                LinearLayout layout = (LinearLayout) mRootView.findViewById(R.id.linearlayout_conflict_policy);
                layout.setVisibility(View.VISIBLE);
            } else {
                LinearLayout layout = (LinearLayout) mRootView.findViewById(R.id.linearlayout_conflict_policy);
                layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Shows the policy string at the given index and changes nothing when the index is outside the
     * resource array.
     */
    private void setConflictPolicy(TextView policyTextView, int index) {
        Resources res = getResources();
        String[] policies = res.getStringArray(R.array.set_up_policies_to_handle_name_conflicts_during_file_synchronization);
        if (index < 0 || index >= policies.length) return;
        if (policyTextView != null) policyTextView.setText(policies[index]);
    }

    /**
     * Turns the NAS's numeric policy string into a label the same way initUI does, through
     * mOptionOrder. For example, "3" with mOptionOrder[1] == 3 gives policies[1]. With no item, a
     * null policy or no match, the result is policies[0].
     */
    private String getNasConflictPolicySetting() {
        Resources res = getResources();
        String[] policies = res.getStringArray(R.array.set_up_policies_to_handle_name_conflicts_during_file_synchronization);
        int res_int = 0;

        if (mPolicyItem != null && mPolicyItem.nasConflicPolicy != null) {
            for (int i = 0; i < PreferenceDefineValue.mOptionOrder.length; i++) {
                // Integer.valueOf parses the string and throws NumberFormatException on
                // non-numeric text; the comparison with the int unboxes it.
                if (PreferenceDefineValue.mOptionOrder[i] == Integer.valueOf(mPolicyItem.nasConflicPolicy)) {
                    res_int = i;
                    break;
                }
            }
        }

        return policies[res_int];
    }

    /**
     * Posted to the UI thread because worker threads call it. A new EditText each time clears
     * earlier input, and the choice is kept for mPassWdPositiveBtnClickListener; cancel passes no
     * listener, so nothing is applied.
     */
    private void showInputPassWdDialog(final boolean isSetClientPolicy) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    mEditText = new EditText(mActivity);
                    mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIsSetClientPolicyInCentralControl = isSetClientPolicy;
                    QBU_DialogManagerV2.showEditTextDialog(mActivity, getString(R.string.pref_dialog_management_password_title),
                            getString(R.string.pref_dialog_management_password_text), mEditText, "", getString(R.string.ok), getString(R.string.cancel), mPassWdPositiveBtnClickListener, null);
                }
            }
        });
    }

    /**
     * Opens the local policy picker. It re-reads "conflict_policy" (defaulting to 5 without
     * writing) to preselect the current entry; picking a different entry updates the label, saves
     * mOptionOrder[which] and dismisses. Tapping the entry already selected changes nothing and
     * does not dismiss.
     */
    private View.OnClickListener conflictPolicyEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QCL_ServerProfileListDatabaseManager serverDBManager = new QCL_ServerProfileListDatabaseManager(mActivity);
            ContentValues results = serverDBManager.query(mServer.getUniqueID(), new String[]{"conflict_policy"});
            int res = 5;
            if (results != null) {
                res = results.getAsInteger("conflict_policy");
            }
            int pin_pos = 0;
            for (int k = 0; k < PreferenceDefineValue.mOptionOrder.length; k++)
                if (res == PreferenceDefineValue.mOptionOrder[k]) {
                    pin_pos = k;
                    break;
                }

            final int prev_selected = pin_pos;

            QBU_DialogManagerV2.showSingleChoiceDialog(mActivity,
                    mActivity.getResources().getString(R.string.set_up_policies_to_handle_name_conflicts_during_file_synchronization), "",
                    mActivity.getResources().getStringArray(R.array.set_up_policies_to_handle_name_conflicts_during_file_synchronization)
                    , pin_pos, android.R.string.cancel, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (prev_selected != which) {
                                setConflictPolicy((TextView) mRootView.findViewById(R.id.Local_conflict_policies_text), which);
                                ContentValues newValue = new ContentValues();
                                newValue.put("conflict_policy", PreferenceDefineValue.mOptionOrder[which]);
                                // update, not insertOrUpdate, relies on the row that initUI makes
                                // sure exists.
                                new QCL_ServerProfileListDatabaseManager(mActivity).update(newValue, mServer.getUniqueID());
                                dialog.dismiss();
                            }
                        }
                    }, null, null, true, false);
        }
    };

    private View.OnClickListener mUseClientInCCModeButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setClientPolicyInCentralControl(true);
        }
    };

    private View.OnClickListener mUseCCModeButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setClientPolicyInCentralControl(false);
        }
    };

    /**
     * Confirms the password dialog on a worker thread. A valid password applies the saved choice
     * and, on success, shows a toast and reloads the NAS mode; an invalid one shows a toast and
     * reopens the dialog. A click made while a set thread is alive is ignored.
     */
    private DialogInterface.OnClickListener mPassWdPositiveBtnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (mThreadSet == null || !mThreadSet.isAlive()) {
                mThreadSet = new Thread(new Runnable() {
                    public void run() {
                        final SyncFileConflictPolicy conflictPolicy = SyncFileConflictPolicy.getInstance(mActivity);
                        if (mServer == null) {
                            setConflictPolicySetting(1);
                            return;
                        }

                        // The waiting dialog comes after the server check, so the early return
                        // never leaves it on screen.
                        showWaitingDialog();
                        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, false, new QBW_CommandResultController());
                        if (conflictPolicy.getIsInputedCentralPasswdValid(session, mEditText.getText().toString())) {
                            if (conflictPolicy.setClientPolicyInCentralControl(session, mIsSetClientPolicyInCentralControl)) {
                                showToast(getString(R.string.success));
                                loadConflictPolicySetting();
                            }
                        } else {
                            // input password is illegal
                            showToast(getString(R.string.password_illegal));
                            // Reopens with the same choice so the user can retry without pressing
                            // the button again.
                            showInputPassWdDialog(mIsSetClientPolicyInCentralControl);
                        }
                        hideWaitingDialog();
                    }
                });
                mThreadSet.start();
            }
        }
    };

    private void showWaitingDialog() {
        // Shows the waiting dialog: it can't be dismissed by touching outside or pressing back,
        // and it has no dismiss listener.
        showProgressDialog(true, false, false, null);
    }

    private void hideWaitingDialog() {
        // Hides the dialog; the flags passed here don't matter when hiding.
        showProgressDialog(false, false, true, null);
    }

    /**
     * Every change to mDialog happens in the posted runnable on the UI thread. Showing replaces a
     * dialog that is visible; a dialog that exists but isn't showing is kept. Hiding clears the
     * field, so repeated hides do nothing.
     */
    private void showProgressDialog(final boolean isShow, final boolean canceledOnTouchOutside, final boolean cancelable, final DialogInterface.OnDismissListener listener) {
        if (mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    if (isShow) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        if (mDialog == null) {
                            mDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, canceledOnTouchOutside, cancelable, "");
                            mDialog.setOnDismissListener(listener);
                        }
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }

                }
            }
        });
    }

    /**
     * true asks the NAS to let the client policy apply in central-control mode, false to use the
     * central policy. If the NAS has a central password, the password dialog takes over and its
     * listener finishes the change; otherwise the change is applied here.
     */
    private void setClientPolicyInCentralControl(final boolean isSetClientPolicy) {
        if (mServer == null) {
            // Without a server profile the screen falls back to mode 1 and no thread starts.
            setConflictPolicySetting(1);
            return;
        }

        if (mThreadSet == null || !mThreadSet.isAlive()) {
            mThreadSet = new Thread(new Runnable() {
                public void run() {
                    showWaitingDialog();
                    final SyncFileConflictPolicy conflictPolicy = SyncFileConflictPolicy.getInstance(mActivity);


                    QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, false, new QBW_CommandResultController());
                    // The waiting dialog is hidden right after the password dialog is posted,
                    // because this thread ends without waiting for the user.
                    if (conflictPolicy.getIsSetCentralControlPasswd(session)) {
                        showInputPassWdDialog(isSetClientPolicy);
                    } else {
                        if (conflictPolicy.setClientPolicyInCentralControl(session, isSetClientPolicy)) {
                            // Message.obtain(handler, what) targets mHandler, so the reload runs
                            // one second later on the handler's thread instead of this worker.
                            Message message = Message.obtain(mHandler, MESSAGE_LOAD_CONFLICT);
                            mHandler.sendMessageDelayed(message, 1000);
                        } else {
                            showToast(getString(R.string.error_occurred));
                        }
                    }

                    hideWaitingDialog();
                }
            });
            mThreadSet.start();
        }
    }

    /**
     * Toasts are posted to the UI thread because the callers run on workers.
     */
    private void showToast(final String toastMsg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    Toast.makeText(mActivity, toastMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens the local picker unless the last NAS mode was 2. Passing null works because
     * conflictPolicyEvent never reads its view argument.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.conflict_policies:
                    if (mConflictPolicyNAS != 2)
                        conflictPolicyEvent.onClick(null);
                    break;
            }
        }
    };
}
