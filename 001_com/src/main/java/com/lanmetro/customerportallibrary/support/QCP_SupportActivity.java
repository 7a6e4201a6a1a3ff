/*
 * Builds the screen for contacting support or sending feedback: it fills a case record from
 * device, package and launch-intent data, and lets the user enter an email, a description, a
 * country, a time zone and a product model. onCreate reads the page type, fills the case, sets up
 * the toolbar and then the views, and the views step starts GetSupportInfoListTask to load the
 * picker lists in the background. Tapping the send menu item validates the input, may ask consent
 * to attach the system log, and runs SendMailTask. That task creates the case and can upload and
 * attach a zipped log, reusing ids kept in the shared case record when a send is retried.
 */
package com.lanmetro.customerportallibrary.support;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;
import com.lanmetro.customerportallibrary.dataStruct.QCP_DataObject;
import com.lanmetro.customerportallibrary.dataStruct.QCP_ProductInfoObject;
import com.lanmetro.customerportallibrary.dataStruct.QCP_Response;
import com.lanmetro.customerportallibrary.tutkcontroller.VlinkController1_1;
import com.lanmetro.customerportallibrary.util.QCP_DialogManager;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class QCP_SupportActivity extends AppCompatActivity {
    protected ActionBar mActionBar = null;

    protected Toolbar mToolbar = null;

    /**
     * Shared with both background tasks. SendMailTask stores the created case id, reply record id
     * and uploaded log URL here, so a retry with unchanged input reuses the existing case instead
     * of creating another.
     */
    private QCP_CaseData mCaseData = new QCP_CaseData();

    private RelativeLayout mBasicSystemInfoHeader;
    private LinearLayout   mBasicSystemInfoDetail;
    private ImageView      mBasicSystemInfoArrowIv;

    private LinearLayout   mSystemLogLayout;

    private RelativeLayout mSystemLogHeader;
    private LinearLayout   mSystemLogDetail;

    private ImageView      mSystemLogArrowIv;
    private TextInputLayout mEmailLayout;
    private EditText       mEmailEt;
    private EditText       mDescriptionEt;


    private TextView    mSystemInfoHeaderTv;
    private TextView    mSystemLogHeaderTv;

    private TextView    mPickCountry;
    private TextView    mPickTimeZone;
    private TextView    mPickProductModel;

    // 2: contact support page, otherwise feedback page
    private int         mPageType = 2;
    /**
     * True when the zipped system log is to be uploaded with the case; initUI sets it, tapping the
     * log row flips it, and send() and SendMailTask read it.
     */
    private boolean     mWithSystemLog = false;

    /**
     * Kept so a new send can cancel an earlier one and the waiting dialog's back key can cancel a
     * running one; it is cleared after a failed, uncancelled send.
     */
    private SendMailTask            mSendMailTask = null;
    private GetSupportInfoListTask  mGetSupportInfoListTask = null;
    private Handler                 mWaitingDialogHandler;

    /**
     * Picker selections sent with the case; "N/A" stands for no choice. initUI loads the stored
     * country and time zone before the list task runs, so its onPostExecute can preselect them,
     * and the model is matched against the intent's NAS data instead.
     */
    private String mCountryKey = "N/A";
    private String mTimezoneKey = "N/A";
    private String mProductModelKey = "N/A";

    /**
     * Shared by the two card headers; each tap toggles only the detail panel of the header that
     * was tapped and swaps its arrow icon to match.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first so opening a panel is not covered by the soft input.
            View focusView = getCurrentFocus();
            if(focusView != null){
                QCL_ScreenUtil.hideSoftInput(QCP_SupportActivity.this, focusView.getWindowToken());
            }
            if(v.getId() == R.id.layout_basic_system_info_header){
                if(mBasicSystemInfoDetail.getVisibility() == View.GONE){
                    mBasicSystemInfoDetail.setVisibility(View.VISIBLE);
                    mBasicSystemInfoArrowIv.setImageResource(R.drawable.qcp_ic_tree_arrow_on);
                }
                else{
                    mBasicSystemInfoDetail.setVisibility(View.GONE);
                    mBasicSystemInfoArrowIv.setImageResource(R.drawable.qcp_ic_tree_arrow_off);
                }
            } else if(v.getId() == R.id.layout_system_log_header){
                if(mSystemLogDetail.getVisibility() == View.GONE){
                    mSystemLogDetail.setVisibility(View.VISIBLE);
                    mSystemLogArrowIv.setImageResource(R.drawable.qcp_ic_tree_arrow_on);
                }
                else{
                    mSystemLogDetail.setVisibility(View.GONE);
                    mSystemLogArrowIv.setImageResource(R.drawable.qcp_ic_tree_arrow_off);
                }
            }
        }
    };

    /**
     * Order matters: initCaseData and initActionBar read mPageType, and initUI starts the
     * background list task that fills views looked up there.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.qcp_support_activity);
        // Without the extra, the page falls back to 2, the contact support page.
        mPageType = getIntent().getIntExtra("key_page_type", 2);
        initCaseData();
        initActionBar();
        initUI();
    }

    /**
     * Copies the account data from local storage, the app version, the device data and the launch
     * intent's extras into mCaseData, so the case is ready before the user types anything.
     */
    private void initCaseData() {
        String appName = getString( getApplicationContext().getApplicationInfo().labelRes);
        String currentTime = QCL_HelperUtil.getDateTimeNow();
        mCaseData.setQid(QCP_QIDInfoStroageUtil.getQCPUserId(this));
        mCaseData.setDisplayName(QCP_QIDInfoStroageUtil.getQCPDisplayName(this));
        mCaseData.setLastName(QCP_QIDInfoStroageUtil.getQCPLastName(this));
        // The page type picks the issue type and the title word: contact support keeps "Function
        // does not work correctly", any other page uses "Feature request" and "Feedback".
        String subjectType = "Contact Support";
        String issueType =  "Function does not work correctly";
        String issueTitle =  subjectType;
        if(mPageType != 2){
            issueTitle =  "Feedback";
            issueType = "Feature request";
        }
        mCaseData.setIssueType(issueType);
        // For example, an app labelled "App" on the contact support page gives "App Android -
        // Contact Support [<now>]", where <now> is the value QCL_HelperUtil.getDateTimeNow
        // returned.
        String caseTitle = appName + " Android - " + issueTitle + " [" + currentTime + "]";
        mCaseData.setIssueSubject(caseTitle);


        // If the package cannot be looked up, the app version is left unset and the error is only
        // logged.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0 );
            mCaseData.setAppNameVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e);
        }
        mCaseData.setDeviceInfo(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        mCaseData.setDeviceOsVersion(android.os.Build.VERSION.RELEASE);
        Intent intent = getIntent();
        if(intent != null){
            mCaseData.setFirmwareVersion(intent.getStringExtra("key_firmware_version"));
            mCaseData.setNasModel(intent.getStringExtra("key_nas_model"));
            mCaseData.setNasDisplay( intent.getStringExtra( "key_nas_display" ) );
            String stationName = intent.getStringExtra("key_station_name");
            String stationVersion = intent.getStringExtra("key_station_version");
            // The combined station string, such as "Name 1.0", is set only when a non-empty name
            // and a non-null version both exist; an empty version still gives "Name ".
            if(stationName != null && !stationName.isEmpty() && stationVersion != null){
                mCaseData.setQpkgVersion(stationName + " " + stationVersion);
            }
            // The contact id is copied only when the extra exists, so that SendMailTask can later
            // tell whether the contact id from the server differs from a known one.
            if(intent.hasExtra( "key_contact_id" )){
                mCaseData.setContactId( intent.getStringExtra( "key_contact_id" ) );
            }
        }
    }

    /**
     * Makes the layout's toolbar the support action bar with an up arrow, titled by page type. A
     * missing toolbar is only logged, and any exception is printed, so the screen still opens
     * without an action bar.
     */
    @SuppressLint("RestrictedApi")
    private void initActionBar() {
        try {
            mToolbar = ((Toolbar) findViewById(R.id.qcp_tb_toolbar));  // Attaching the layout to the toolbar object
            if (mToolbar == null) {
                DebugLog.log("Fail to get toolbar control ( toolbar id: qbu_tb_toolbar )");
            } else {
                setSupportActionBar(mToolbar);
                // The navigation icon acts like the system back key.
                mToolbar.setNavigationOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        }
                );
                mActionBar = getSupportActionBar();
                if (mActionBar != null) {
                    mActionBar.setElevation(0);
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                    mActionBar.setHomeButtonEnabled(true);
                    mActionBar.setShowHideAnimationEnabled(true);
                    int titleStrId = mPageType == 2 ? R.string.contact_support : R.string.feedback;
                    mActionBar.setTitle(titleStrId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, starts the picker list load, wires email checking and prefill, decides
     * whether the system log section shows, and finally fills the basic system info card.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {

        // Created before GetSupportInfoListTask starts, because that task's onPreExecute sends a
        // message to this handler right away. The back key listener lets the user cancel a running
        // send while this dialog is up.
        mWaitingDialogHandler = QCP_DialogManager.getWaitingDialogHandler(this, getString( R.string.dialogProcessing), false, mOnBackKeyListener);

        mBasicSystemInfoHeader = (RelativeLayout)findViewById(R.id.layout_basic_system_info_header);
        mBasicSystemInfoDetail = (LinearLayout)findViewById(R.id.layout_basic_system_info_detail);
        mBasicSystemInfoArrowIv = (ImageView)findViewById(R.id.iv_basic_system_info_arrow);

        mSystemLogHeader = (RelativeLayout) findViewById(R.id.layout_system_log_header);
        mSystemLogDetail = (LinearLayout)findViewById(R.id.layout_system_log_detail);
        mSystemLogLayout = (LinearLayout)findViewById(R.id.layout_system_log);
        mSystemLogArrowIv = (ImageView)findViewById(R.id.iv_system_log_arrow);
        mEmailEt = (EditText)findViewById(R.id.et_email);
        mEmailLayout = findViewById( R.id.layout_email );
        mDescriptionEt = (EditText)findViewById(R.id.et_description);
        mSystemInfoHeaderTv = (TextView) findViewById(R.id.tv_basic_system_info_title);
        mSystemLogHeaderTv = (TextView)findViewById(R.id.tv_system_log_card_title);

        mPickCountry = findViewById(R.id.pick_country);
        mPickTimeZone = findViewById(R.id.pick_time_zone);
        mPickProductModel = findViewById(R.id.pick_product_model);
        mBasicSystemInfoHeader.setOnClickListener(mClickListener);
        mSystemLogHeader.setOnClickListener(mClickListener);


        // The stored keys must be read before the task runs, since its onPostExecute looks for
        // them in the downloaded lists to preselect an entry.
        try
        {
            mCountryKey = QCP_QIDInfoStroageUtil.getCountryKey(this);
            mTimezoneKey = QCP_QIDInfoStroageUtil.getTimeZoneKey(this);
            mGetSupportInfoListTask = new GetSupportInfoListTask(mCaseData);
            mGetSupportInfoListTask.execute();
        } catch ( Exception e )
        {
            e.printStackTrace();
        }

        if(mEmailEt != null){
            mEmailEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Checks the whole text on each change, so the error and the error icon update
                    // while the user types; a match with the platform email pattern clears both.
                    if(isValidEmailAddress(s.toString())){
                        mEmailLayout.setError(null);
                        mEmailEt.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, 0, 0 );
                    }else{
                        mEmailLayout.setError(getString(R.string.email_address_format_is_not_correct));
                        mEmailEt.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, R.drawable.qcp_ic_error, 0 );
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The email last used for a sent case is preferred; the account's email is the
            // fallback. When either exists, focus moves to the description so the user can start
            // typing the problem.
            String email = QCP_QIDInfoStroageUtil.getQCPSentEmail(getApplicationContext());
            if(email == null || email.isEmpty()){
                email = QCP_QIDInfoStroageUtil.getQCPQidEmail(getApplicationContext());
            }
            if(email != null && !email.isEmpty()){
                mEmailEt.setText(email);
                mDescriptionEt.requestFocus();
            }
        }

        if(mSystemLogLayout != null){
            // The log section appears only on the contact support page, only when a logger file
            // exists, and only if the detail container was found; in that case sending the log
            // starts switched on.
            if(mPageType == 2 && LogReporter.isExistLoggerFile(this) && mSystemLogDetail != null){
                mWithSystemLog = true;
                mSystemLogLayout.setVisibility(View.VISIBLE);
                createSystemLogView();
            }else{
                mWithSystemLog = false;
                mSystemLogLayout.setVisibility(View.GONE);
            }

        }

        initBasicSystemInfo();
    }

    /**
     * Adds one row per known item to the basic info card and shows the row count in its header.
     * Three rows are always added: app version, device, and Android version.
     */
    private void initBasicSystemInfo()
    {
        if(mBasicSystemInfoDetail != null) {
            int basic_systemInfoItemCount = 3;
            LayoutInflater inflater = getLayoutInflater();
            String appName = getString( getApplicationContext().getApplicationInfo().labelRes);

            // If the package lookup fails, the version row still appears, with "?" as the value,
            // so the count of three stays right.
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0 );
                createSystemInfoItemView(inflater, mBasicSystemInfoDetail, appName + " Version: ", packageInfo.versionName );
            } catch (PackageManager.NameNotFoundException e) {
                createSystemInfoItemView(inflater, mBasicSystemInfoDetail, appName + " Version: ", "?" );
                DebugLog.log(e);
            }
            createSystemInfoItemView(inflater, mBasicSystemInfoDetail, "Device Information: ", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL );
            createSystemInfoItemView(inflater, mBasicSystemInfoDetail, "Android Version: ", android.os.Build.VERSION.RELEASE );

            // Each optional row adds one to the count; with a firmware version and a NAS display
            // name but no station data, the header shows 5.
            Intent intent = getIntent();
            if(intent != null){
                String firmwareVersion = intent.getStringExtra("key_firmware_version");
                if(firmwareVersion != null && !firmwareVersion.isEmpty()){
                    createSystemInfoItemView(inflater, mBasicSystemInfoDetail, "Firmware Version: ", firmwareVersion);
                    basic_systemInfoItemCount++;
                }
                String nasDisplay = intent.getStringExtra("key_nas_display");
                if(nasDisplay != null && !nasDisplay.isEmpty()){
                    createSystemInfoItemView(inflater, mBasicSystemInfoDetail, "NAS Model: ", nasDisplay);
                    basic_systemInfoItemCount++;
                }
                String stationName = intent.getStringExtra("key_station_name");
                String stationVersion = intent.getStringExtra("key_station_version");
                // Same rule as initCaseData: a non-empty station name and a non-null version are
                // both needed.
                if(stationName != null && !stationName.isEmpty() && stationVersion != null){
                    createSystemInfoItemView(inflater, mBasicSystemInfoDetail, stationName + ": ", stationVersion);
                    basic_systemInfoItemCount++;
                }
            }

            if(mSystemInfoHeaderTv != null){
                String title = getString(R.string.basic_system_info, basic_systemInfoItemCount);
                mSystemInfoHeaderTv.setText(title);
            }

        }
    }

    /**
     * Inflates one label and value row and appends it to the given parent; the row's own layout
     * parameters come from the parent when it is added.
     */
    private void createSystemInfoItemView(LayoutInflater inflater, ViewGroup parent, String header, String detail){
        View systemInfoItem = inflater.inflate(R.layout.qcp_basic_system_info_item, null);
        TextView headerTv = (TextView)systemInfoItem.findViewById(R.id.tv_system_info_title);
        TextView detailTv = (TextView)systemInfoItem.findViewById(R.id.tv_system_info_detail);
        headerTv.setText(header);
        detailTv.setText(detail);
        parent.addView(systemInfoItem);
    }

    /**
     * Adds the single log file row to the log card. The row starts checked and the header starts
     * at a count of 1, matching mWithSystemLog set to true in initUI.
     */
    private void createSystemLogView(){
        View logView = getLayoutInflater().inflate(R.layout.qcp_system_log_item, null);
        String fileName = getLogFileName();
        TextView tittleTv = (TextView)logView.findViewById(R.id.qcp_item_tittle);
        tittleTv.setText(fileName);

        final AppCompatCheckBox selectionCb = (AppCompatCheckBox)logView.findViewById(R.id.checkbox_select);
        selectionCb.setChecked(true);
        int value = 1;
        String title = getString(R.string.sending_system_log, value);
        mSystemLogHeaderTv.setText(title);
        logView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectionCb != null){
                    // The flag, not the checkbox, holds the truth: each tap flips the flag, then
                    // sets the box and the header count to 1 or 0 from it.
                    mWithSystemLog = !mWithSystemLog;
                    selectionCb.setChecked(mWithSystemLog);
                    int value = 0;
                    if(mWithSystemLog == true){
                        value = 1;
                    }
                    String title = getApplicationContext().getString(R.string.sending_system_log, value);
                    mSystemLogHeaderTv.setText(title);
                }
            }
        });
        mSystemLogDetail.addView(logView);
    }

    /**
     * Builds the attachment name from the app label, version name, manufacturer, model and Android
     * release. For example, App, 1.2.0, Maker, Model and 13 give
     * "App-1.2.0-Maker.Model-13-Log.zip". If the package lookup fails, the empty string is
     * returned.
     */
    private String getLogFileName() {
        String fileName = "";
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0 );
            fileName = getString( getApplicationInfo().labelRes ) + "-" + packageInfo.versionName + "-" + android.os.Build.MANUFACTURER + "." + android.os.Build.MODEL + "-" + android.os.Build.VERSION.RELEASE + "-Log.zip";
        } catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }
        return fileName;

    }

    /**
     * The support menu holds the send action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qcp_support_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The send item is consumed here; any other item, including home, goes to the superclass.
        if(item.getItemId() == R.id.action_send){
            send();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the plain-text system data block that SendMailTask appends to the user's description.
     * It holds one bracketed line per item, for example "[App Version: 1.2.0]\n[Device
     * Information: Maker Model]\n[Android Version: 13]\n", and includes the optional items under
     * the same rules as the info card, so the text matches what the user saw.
     */
    protected String getSystemInfoDataEng()
    {
        String systemInfo;
        String appName = getString( getApplicationContext().getApplicationInfo().labelRes);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0 );
            systemInfo = "[" + appName + " Version: " + packageInfo.versionName + "]\n";
        } catch (PackageManager.NameNotFoundException e) {
            systemInfo = "[" + appName + " Version: ? ]\n";
            DebugLog.log(e);
        }
        systemInfo += "[Device Information: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "]\n";
        systemInfo += "[Android Version: " + android.os.Build.VERSION.RELEASE + "]\n";
        Intent intent = getIntent();
        if(intent != null){
            String firmwareVersion = intent.getStringExtra("key_firmware_version");
            if(firmwareVersion != null && !firmwareVersion.isEmpty()){
                systemInfo += "[Firmware Version: " + firmwareVersion + "]\n";
            }
            // The NAS line uses the display name extra, as the info card does, not the model
            // extra.
            String nasModel = intent.getStringExtra("key_nas_display");

            if(nasModel != null && !nasModel.isEmpty()){
                systemInfo += "[NAS Model: " + nasModel + "]\n";
            }

            String stationName = intent.getStringExtra("key_station_name");
            String stationVersion = intent.getStringExtra("key_station_version");

            if(stationName != null && !stationName.isEmpty() && stationVersion != null){
                systemInfo += "[" + stationName + ": " + stationVersion + "]\n";
            }
        }

        return systemInfo;
    }

    /**
     * Hides the keyboard, stops if input is missing or invalid, then starts a new SendMailTask.
     * When the log is included, the task starts only after the user confirms the consent dialog;
     * cancelling it sends nothing.
     */
    private void send() {
        View focusView = getCurrentFocus();
        if(focusView != null){
            QCL_ScreenUtil.hideSoftInput(this, focusView.getWindowToken());
        }
        if(checkAndShowNeedMoreInfoDialog()){
            return;
        }

        // An earlier task is cancelled before a new one starts. Both share mCaseData, so ids
        // already stored by the earlier task are reused by the next.
        if(mSendMailTask != null)
        {
            mSendMailTask.cancel( true );
        }

        if(mWithSystemLog){
            String needSystemLogAuthorityMsg = getString( R.string.agree_transmit_system_log );
            showLargeMessageDialog(needSystemLogAuthorityMsg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The task is made inside the confirm handler, so a dismissed consent
                            // dialog leaves no task running.
                            mSendMailTask = new SendMailTask(mCaseData);
                            mSendMailTask.execute();
                        }
                    },
                    true);
        }else{
            mSendMailTask = new SendMailTask(mCaseData);
            mSendMailTask.execute();
        }
    }


    /**
     * Returns true when sending must stop, either because a dialog about missing or bad input was
     * shown or because the activity is finishing.
     */
    private boolean checkAndShowNeedMoreInfoDialog(){
        if(!isFinishing()){
            String description = "";
            // Whitespace, tabs and newlines are removed before the length check, so a description
            // such as " \n\t" counts as empty. An empty email also takes this branch, before its
            // format is checked.
            if(mEmailEt == null || mEmailEt.getText().length() == 0 ||
                    (mDescriptionEt == null || mDescriptionEt.getText().toString().replaceAll("[\\n\\t\\s]","").length() == 0)){
                description = getString(R.string.need_more_info_detail_for_problem);
            }else if(!isValidEmailAddress(mEmailEt.getText().toString())){
                description = getString(R.string.email_address_format_is_not_correct);
            }
            // An empty message means both fields passed and sending may go on.
            if(description.isEmpty()){
                return false;
            }
            showMessageDialog( getString(R.string.need_more_info), description,null);
        }
        return true;
    }
    /**
     * Shows a message-only dialog that cannot be closed by a touch outside; the confirm button
     * runs the listener, and a cancel button is added only when setting is true.
     */
    private void showLargeMessageDialog(String message, @Nullable final DialogInterface.OnClickListener listener, boolean setting) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, listener);

        if(setting){
            builder.setNegativeButton( R.string.cancel, null);
        }
        AlertDialog dialog = builder.create();


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // After show(), reads the private fields mAlert and mMessageView of the dialog by
        // reflection to set the message text to the medium material size in pixels. If either
        // field is missing or blocked, the exception is printed and the dialog keeps its default
        // text size.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField( "mAlert" );
            mAlert.setAccessible( true );
            Object mAlertController = mAlert.get( dialog );
            Field mMessage = mAlertController.getClass().getDeclaredField( "mMessageView" );
            mMessage.setAccessible( true );
            TextView mMessageView = (TextView) mMessage.get( mAlertController );
            float size = getResources().getDimension(R.dimen.abc_text_size_medium_material);
            mMessageView.setTextSize( TypedValue.COMPLEX_UNIT_PX, size);
        } catch ( IllegalAccessException e )
        {
            e.printStackTrace();
        } catch ( NoSuchFieldException e )
        {
            e.printStackTrace();
        }

    }

    /**
     * Titled variant with only a confirm button; a null listener just closes the dialog.
     */
    private void showMessageDialog(String title, String message, @Nullable final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton( R.string.confirm, listener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private boolean isValidEmailAddress(String email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Given to the waiting dialog. It returns true for every key, so the dialog never handles any
     * key itself; a back key press only cancels the send task, if one exists.
     */
    private DialogInterface.OnKeyListener mOnBackKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
            {
                if(mSendMailTask!=null)
                {
                    mSendMailTask.cancel( true );
                }
            }
            return true;
        }
    };


    /**
     * Loads the country, time zone and product model lists in the background, then on the main
     * thread turns each into a picker with an "N/A" entry first and wires its dialog.
     */
    class GetSupportInfoListTask extends AsyncTask<Void, Void, Boolean>
    {
        ArrayList< QCP_DataObject > timezoneList = null;
        ArrayList< QCP_DataObject > countryList = null;
        ArrayList< QCP_ProductInfoObject > productInfoList = null;
        String aidKey = "";
        QCP_CaseData caseData;

        /**
         * Positions of the current choices in the picker lists; the dialogs open on them and each
         * pick updates them.
         */
        int dialogIdxCountry = 0;
        int dialogIdxTimezone = 0;
        int dialogIdxProductModel = 0;

        public GetSupportInfoListTask ( ) {
        }
        public GetSupportInfoListTask ( QCP_CaseData caseData ) {
            this.caseData = caseData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Message 1 is sent when work starts and message 2 at the end of onPostExecute, the
            // same pair SendMailTask uses.
            mWaitingDialogHandler.sendEmptyMessage(1);
        }

        /**
         * The calls run in order, and the product list needs the aid key fetched just before it.
         * An exception stops the remaining calls and leaves their lists null, which onPostExecute
         * shows as not applicable.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                QCP_LinkController linkController = new QCP_LinkController();
                timezoneList = linkController.getTimezoneList();
                countryList = linkController.getCountryList();
                aidKey = linkController.getAidKey();
                productInfoList = linkController.getProductModelList(aidKey);


            } catch ( Exception e ) {
                e.printStackTrace();

            }

            // The result is ignored; onPostExecute reads the list fields filled here.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                // Each of the three list sections is wrapped in its own try, so a failure in one
                // still lets the others set up and still sends message 2.
                String lastSelectCountryKey = mCountryKey;
                if(countryList != null && countryList.size() != 0)
                {
                    // The inserted N/A entry moves the server entries down by one, so an index
                    // found below counts it too.
                    QCP_DataObject na = new QCP_DataObject();
                    na.setAPI_KEY( "N/A" );
                    na.setVALUE( "N/A" );
                    countryList.add( 0, na );

                    // Two arrays kept in the same order: labels shown in the dialog and keys to
                    // send, so a pick at index i maps to key i.
                    final CharSequence valueList[] = new CharSequence[countryList.size()];
                    final CharSequence keyList[] = new CharSequence[countryList.size()];
                    int idx_index = 0;
                    for (QCP_DataObject dataObject : countryList)
                    {
                        valueList[idx_index] = dataObject.getVALUE();
                        keyList[idx_index] = dataObject.getAPI_KEY();
                        idx_index++;
                    }

                    // assign_index counts the entries before the first key match. For example, a
                    // stored key equal to the second server entry gives 2, since N/A sits at 0. A
                    // stored "N/A" matches index 0.
                    int assign_index = 0;
                    boolean isFound = false;
                    if(lastSelectCountryKey != null && !lastSelectCountryKey.isEmpty()){
                        for (QCP_DataObject dataObject : countryList)
                        {
                            if(dataObject.getAPI_KEY().equals(lastSelectCountryKey)){
                                isFound =true;
                                break;
                            }
                            assign_index++;
                        }
                    }
                    // With no match, the loop ran past the end, so the index goes back to 0 and
                    // the key to N/A, keeping the key and the shown label in step.
                    if(!isFound){
                        assign_index = 0;
                        mCountryKey = "N/A";
                    }

                    // Clamps any index past the end to 0 before it is used in the label array.
                    dialogIdxCountry = assign_index >= countryList.size() ? 0 : assign_index;
                    mPickCountry.setText(valueList[dialogIdxCountry]);

                    // The dialog opens on the last choice. Picking a row sets the label, the key
                    // and the index, so reopening shows that row as selected.
                    View.OnClickListener on_click_listener = new View.OnClickListener()
                    {
                        public void onClick( View view )
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(QCP_SupportActivity.this);
                            builder.setSingleChoiceItems(valueList, dialogIdxCountry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    mPickCountry.setText(valueList[which]);
                                    mCountryKey = keyList[which].toString();
                                    dialogIdxCountry =which;
                                    dialog.dismiss();
                                }
                            })
                                    .show();
                        }
                    };
                    ViewGroup parentView = findViewById( R.id.pick_country_parent );
                    parentView.setOnClickListener(on_click_listener);



                }
                else
                {
                    // No list means no picker: the label shows not applicable, no click listener
                    // is set, and N/A is sent.
                    mPickCountry.setText(R.string.not_applictable);
                    mCountryKey = "N/A";
                }
            } catch ( Exception e )
            {
                e.printStackTrace();
            }

            // Same steps as the country section, for time zones, using mTimezoneKey and the time
            // zone picker.
            try {
                String lastSelectTimezoneKey = mTimezoneKey;
                if(timezoneList != null && timezoneList.size() != 0)
                {
                    QCP_DataObject na = new QCP_DataObject();
                    na.setAPI_KEY( "N/A" );
                    na.setVALUE( "N/A" );
                    timezoneList.add( 0, na );

                    final CharSequence valueList[] = new CharSequence[timezoneList.size()];
                    final CharSequence keyList[] = new CharSequence[timezoneList.size()];
                    int idx_index = 0;
                    for (QCP_DataObject dataObject : timezoneList)
                    {
                        valueList[idx_index] = dataObject.getVALUE();
                        keyList[idx_index] = dataObject.getAPI_KEY();
                        idx_index++;
                    }

                    int assign_index = 0;
                    boolean isFound = false;
                    if(lastSelectTimezoneKey != null && !lastSelectTimezoneKey.isEmpty()){
                        for (QCP_DataObject dataObject : timezoneList)
                        {
                            if(dataObject.getAPI_KEY().equals(lastSelectTimezoneKey)){
                                isFound = true;
                                break;
                            }
                            assign_index++;
                        }
                    }
                    if(!isFound){
                        assign_index = 0;
                        mTimezoneKey = "N/A";
                    }

                    dialogIdxTimezone = assign_index >= timezoneList.size() ? 0 : assign_index;
                    mPickTimeZone.setText(valueList[dialogIdxTimezone]);

                    View.OnClickListener timezoneOnClickListener = new View.OnClickListener()
                    {
                        public void onClick( View view )
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(QCP_SupportActivity.this);
                            builder.setSingleChoiceItems(valueList, dialogIdxTimezone, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which )
                                {
                                    mPickTimeZone.setText(valueList[which]);
                                    mTimezoneKey = keyList[which].toString();
                                    dialogIdxTimezone = which;
                                    dialog.dismiss();
                                }
                            })
                                    .show();
                        }
                    };
                    ViewGroup parentView = findViewById( R.id.pick_time_zone_parent );
                    parentView.setOnClickListener(timezoneOnClickListener);
                }
                else
                {
                    mPickTimeZone.setText(R.string.not_applictable);
                    mTimezoneKey = "N/A";
                }
            } catch ( Exception e )
            {
                e.printStackTrace();
            }

            // Unlike the other two sections, this one keeps no key array. The picked display name
            // itself is stored in mProductModelKey, and the first choice comes from the intent's
            // NAS data rather than from storage.
            try {
                if(productInfoList != null && productInfoList.size() != 0)
                {
                    QCP_ProductInfoObject na = new QCP_ProductInfoObject();
                    na.setPRODUCTMODELNAME("N/A");
                    na.setDISPLAYNAME( "N/A" );
                    productInfoList.add( 0, na );

                    final CharSequence valueList[] = new CharSequence[productInfoList.size()];
                    int idx_index = 0;
                    for (QCP_ProductInfoObject dataObject : productInfoList)
                    {
                        valueList[idx_index] = dataObject.getDISPLAYNAME();
                        idx_index++;
                    }
                    int assign_index = 0;
                    // First try: the NAS display name from the intent, compared without case
                    // against each entry's display name; on a match, assign_index is that entry's
                    // position.
                    String nasDisplay = caseData.getNasDisplay();
                    String assignValue = "";
                    if( !TextUtils.isEmpty( nasDisplay )){
                        for (QCP_ProductInfoObject dataObject : productInfoList)
                        {
                            String temp = dataObject.getDISPLAYNAME();
                            if(!TextUtils.isEmpty( temp ) && temp.equalsIgnoreCase( nasDisplay )){
                                assignValue = temp;
                                break;
                            }
                            assign_index++;
                        }
                    }
                    // Second try, only when the first found nothing: the index is reset, because
                    // the failed loop left it at the list size, and the NAS model name is compared
                    // without case against each entry's model name. The match's display name is
                    // used.
                    if(TextUtils.isEmpty( assignValue )){
                        String nasModel = caseData.getNasModel();
                        if(!TextUtils.isEmpty( nasModel )){
                            assign_index = 0;
                            for (QCP_ProductInfoObject dataObject : productInfoList)
                            {
                                String temp = dataObject.getPRODUCTMODELNAME();
                                if(!TextUtils.isEmpty( temp ) && nasModel.equalsIgnoreCase( temp )){
                                    assignValue = dataObject.getDISPLAYNAME();
                                    break;
                                }
                                assign_index++;
                            }
                        }
                    }
                    // Neither try matched, or there was no NAS data, so the picker starts on N/A.
                    if(TextUtils.isEmpty( assignValue )){
                        mProductModelKey = "N/A";
                        assign_index = 0;
                    }else{
                        mProductModelKey = assignValue;
                    }

                    // Guards the case where the second loop also ran to the end without a match.
                    dialogIdxProductModel = assign_index >= productInfoList.size() ? 0 : assign_index;
                    mPickProductModel.setText(valueList[dialogIdxProductModel]);

                    View.OnClickListener on_click_listener = new View.OnClickListener()
                    {
                        public void onClick( View view )
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(QCP_SupportActivity.this);
                            builder.setSingleChoiceItems(valueList, dialogIdxProductModel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    mPickProductModel.setText(valueList[which]);
                                    // The label text itself becomes the value sent, so choosing
                                    // the first row sends "N/A".
                                    mProductModelKey =  valueList[which].toString();
                                    dialogIdxProductModel = which;
                                    dialog.dismiss();
                                }
                            })
                                    .show();
                        }
                    };
                    ViewGroup parentView = findViewById( R.id.pick_product_model_parent );
                    parentView.setOnClickListener(on_click_listener);
                }
                else
                {
                    // Unlike the other two sections, mProductModelKey is left as it was, which is
                    // "N/A" unless changed elsewhere.
                    mPickProductModel.setText(R.string.not_applictable);
                }
            } catch ( Exception e )
            {
                e.printStackTrace();
            }

            // Sent after all three sections, whether or not they succeeded.
            mWaitingDialogHandler.sendEmptyMessage(2);
        }
    }
    /**
     * Creates the support case, links the returned contact id, and uploads and attaches the zipped
     * log if chosen. It returns false at the first failing step. Since send() always passes
     * mCaseData, ids stored here survive for a retry.
     */
    class SendMailTask extends AsyncTask<Void, Void, Boolean>
    {

        QCP_CaseData caseData;
        public SendMailTask(QCP_CaseData caseData)
        {
            this.caseData = caseData;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mWaitingDialogHandler.sendEmptyMessage(1);
        }

        /**
         * The description sent is the user's text, a blank line, then the system data block. For
         * example, "Cannot connect" becomes "Cannot connect\n\n[App Version: 1.2.0]\n...".
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            String email = mEmailEt.getText().toString();
            String description = mDescriptionEt.getText().toString() + "\n\n" + getSystemInfoDataEng();

            QCP_LinkController linkController = new QCP_LinkController();
            String contactId = null;
            // caseData and mCaseData are the same object. When the email and full description
            // match the last attempt and the case and reply ids exist, the case already exists and
            // is not created again, so only the later steps, such as the log upload, run.
            if(caseData.getEmail() != null && caseData.getEmail().equals(email)
                    && caseData.getDesception() != null && mCaseData.getDesception().equals(description)
                    && caseData.getCaseId() != null && caseData.getReplyRecordId() != null){  //already create case
            }else{
                // A new or changed input replaces the stored values and uses the current picker
                // choices.
                caseData.setEmail(email);
                caseData.setDesception(description);
                caseData.setCountry(mCountryKey);
                caseData.setTimezone(mTimezoneKey);

                caseData.setProductModel(mProductModelKey);
                // A null response fails the send before any id is stored, so the next attempt
                // tries to create the case again.
                QCP_Response result = linkController.createCase(QCP_SupportActivity.this, caseData);
                if(result == null){
                    return false;
                }
                caseData.setCaseId(result.getCaseId());
                caseData.setReplyRecordId(result.getReplyRecordId());
                // The email, country and time zone are saved only after a case was created, so the
                // next visit preselects them.
                QCP_QIDInfoStroageUtil.setQCPSentEmail(getApplicationContext(), email);
                QCP_QIDInfoStroageUtil.setCountryKey(getApplicationContext(), mCountryKey);
                QCP_QIDInfoStroageUtil.setTimezoneKey(getApplicationContext(), mTimezoneKey);
                // Only a newly created case sets contactId; a reused case skips the contact update
                // below.
                contactId = result.getContactId();
            }

            // Both ids are needed for the log upload and the attachment update; without them the
            // send fails here.
            if(caseData.getCaseId() != null && caseData.getReplyRecordId() != null){
                try {
                    // The new contact id is pushed only when it is non-empty and differs from the
                    // known one. A failed or throwing push is only logged and does not fail the
                    // send, and the known id changes only when the push succeeds.
                    if(contactId != null && !contactId.isEmpty() && !contactId.equals(caseData.getContactId())){
                        String userId = QCP_QIDInfoStroageUtil.getQCPUserId(getApplicationContext());
                        String authToken = QCP_QIDInfoStroageUtil.getQCPAccessToken(getApplicationContext());
                        VlinkController1_1 oldController = new VlinkController1_1(getApplicationContext());
                        boolean isPut = oldController.putContactId(userId, authToken, contactId);
                        if(isPut){
                            caseData.setContactId( contactId );
                        }else{
                            DebugLog.log("putContactId failed");
                        }
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                DebugLog.log("No caseId or replyRecordId" );
                return false;
            }

            // The log steps run only when the user kept the log selected and agreed in send().
            // Cancellation is checked first, so a cancelled task does not start the slow zip and
            // upload.
            if(mWithSystemLog){
                if(isCancelled()){
                    return false;
                }
                String oldUrl = caseData.getUploadedFileUrl();
                String SystemLogUrl = null;
                // A URL stored by an earlier attempt is reused, so a retry after a failed
                // attachment update skips zipping and uploading again.
                if(oldUrl != null)
                {
                    SystemLogUrl = oldUrl;
                }else{
                    Uri uri = LogReporter.zipLogger(QCP_SupportActivity.this);
                    if(uri == null){
                        DebugLog.log("zip fail");
                        return false;
                    }

                    // The zip's path is uploaded against this case and reply record; a null or
                    // empty URL counts as failure just below.
                    SystemLogUrl = linkController.uploadLog(QCP_SupportActivity.this, uri.getPath(), caseData.getCaseId(), caseData.getReplyRecordId());

                }
                if(SystemLogUrl == null || SystemLogUrl.isEmpty()){
                    DebugLog.log("Upload log fail");
                    return false;
                }
                // The URL is stored before the update call, so if the update fails, the next
                // attempt reuses it.
                caseData.setUploadedFileUrl(SystemLogUrl);
                // The attachment gets the same name the log row showed, from getLogFileName.
                boolean isUpdated = linkController.updateAttachmentUrl(getLogFileName(), SystemLogUrl, caseData.getReplyRecordId());
                if(!isUpdated){
                    DebugLog.log("Update attachment url fail");
                    return false;
                }
            }

            return true;
        }

        /**
         * A cancelled task still sends message 2, ending the wait started in onPreExecute; no
         * result dialog is shown.
         */
        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            mWaitingDialogHandler.sendEmptyMessage(2);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mWaitingDialogHandler.sendEmptyMessage(2);
            // On success, confirming the dialog closes the screen. On failure, a message is shown
            // and the task field is cleared, while mCaseData keeps any ids, so the next send
            // resumes from the step that failed.
            if (result)
            {
                String message_success = getString(R.string.send_customer_problem_success);
                showLargeMessageDialog(message_success,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        },
                        false);


            }
            else if (!result && !isCancelled())
            {
                String message_fail = getString( R.string.send_customer_sheet_fail);
                showLargeMessageDialog(message_fail, null, false);
                mSendMailTask = null;
            }
        }
    }
}
