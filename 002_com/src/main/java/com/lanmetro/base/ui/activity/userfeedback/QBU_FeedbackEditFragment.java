/*
 * Lets the user type feedback or an issue report and hands it to an email app through the system
 * chooser. init wires the description text, the send button and a layout listener that keeps the
 * edit box at half the container height. sendData checks the text, gathers a zipped log
 * attachment, the device and app header from getEmailData and a subject from getEmailTitle, then
 * starts the chooser with request code 1000. mHookChooserResult and mChooserStarted are shared by
 * sendData, onStop, onActivityResult and onResume to notice the return from the chooser and, when
 * mFromHelpAndFeedback is set, leave the screen via the activity's onBackPressed.
 */
package com.lanmetro.base.ui.activity.userfeedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QBU_FeedbackEditFragment extends QBU_BaseFragment implements View.OnClickListener {

    private String mAppName = null;
    protected EditText mEditText = null;

    /**
     * True selects the feedback wording for the description, action bar title and mail subject;
     * false selects the support or issue-report wording. init reads it for the description text,
     * so setIsGoToFeedback must be called before init to affect that text.
     */
    private boolean mIsGotoFeedback = true;
    private Activity mFragActivity = null;
    /**
     * Set by sendData just before the chooser opens; if it is still set when onStop runs, the
     * chooser is taken to have covered this screen. Cleared by onResume and, for request 1000, by
     * onActivityResult.
     */
    private boolean mHookChooserResult = false;
    public boolean isChooserStarted() {
        return mChooserStarted;
    }

    /**
     * Set in onStop while the chooser hook is pending; onResume reads it to leave the screen once
     * the user comes back from the chooser.
     */
    private boolean mChooserStarted = false;

    /**
     * When true, coming back from the chooser closes this screen through the activity's
     * onBackPressed; when false the screen stays and mChooserStarted remains set.
     */
    private boolean mFromHelpAndFeedback = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the request code sendData passes when it starts the chooser.
        if(requestCode == 1000) {
            if (mChooserStarted) {
                mHookChooserResult = false;
            }
        }
    }

    @Override
    public void onClick(View v){
        try{
            if(v.getId() == R.id.qbu_send){
                sendData();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected boolean init(ViewGroup container) {
        mFragActivity = getActivity();
        // The app name comes from the application label resource and is reused in the mail header
        // and the subject.
        mAppName = getString(mFragActivity.getApplicationContext().getApplicationInfo().labelRes);

        TextView text = (TextView)mFragActivity.findViewById(R.id.descriptionText);
        text.setText(mIsGotoFeedback ? R.string.qbu_please_share_your_ideas_with_us : R.string.qbu_please_provide_detailed_descriptions_of_the_issue);

        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    // Resizes only when the container's bottom edge changes and is non-zero; a
                    // bottom of 1600 gives the edit box a height of 800. windowHeight is updated
                    // only once mEditText exists, so a layout pass that runs before findViewById
                    // is retried on the next change.
                    if(windowHeight != bottom && bottom != 0) {
                        if(null != mEditText) {
                            windowHeight = bottom;
                            ViewGroup.LayoutParams params = mEditText.getLayoutParams();
                            params.height = windowHeight / 2;
                            mEditText.setLayoutParams(params);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Hosts that implement QBU_INASDetailInfo do not get the up arrow enabled here.
            if (null != mFragActivity && !(mFragActivity instanceof QBU_INASDetailInfo)) {
                setActionBarDisplayHomeAsUpEnabled(true);
            }

            mEditText = (EditText) mFragActivity.findViewById(R.id.editText);
            mEditText.requestFocus();
        }catch (Exception e){
            DebugLog.log(e);
        }
        // The send button is optional in the layout; without it, sending happens only through the
        // options menu.
        View v = container.findViewById(R.id.qbu_send);
        if(v != null){
            v.setOnClickListener(this);
        }

        return true;
    }

    public void setIsGoToFeedback(boolean isGotoFeedback){
        mIsGotoFeedback = isGotoFeedback;
    }
    public void setIsFromHelpFeedback(boolean isFromHelpFeedback){
        mFromHelpAndFeedback = isFromHelpFeedback;
    }

    @Override
    public String getActionBarTitleString() {
        return mFragActivity.getString(mIsGotoFeedback ? R.string.feedback : R.string.contact_support);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_issue_feedback_base_activity;
    }

    @Override
    public boolean processBackPressed() {
        // Hides the keyboard and returns false, so this fragment does not consume the back press.
        dismissKeyboard();
        return false;
    }

    @Override
    public void onPause() {
        dismissKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mHookChooserResult) {
            mHookChooserResult = false;
        }
        // Reaching here with mChooserStarted set means onStop ran after sendData, so the chooser
        // or mail app covered this screen and the user has now come back.
        if(mChooserStarted) {
            if(mFromHelpAndFeedback) {
                mChooserStarted = false;
                mFragActivity.onBackPressed();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a stop that happens while the hook from sendData is pending marks the chooser as
        // started; ordinary stops leave the flag alone.
        if(mHookChooserResult) {
            mChooserStarted = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            dismissKeyboard();

            int id = item.getItemId();
            // The up arrow is consumed without sending; every other item triggers sendData.
            if (id == android.R.id.home) {
                return true;
            }

            sendData();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log(e);
        }
        return true;
    }

    private void sendData(){
        try {

            dismissKeyboard();

            String text = "";
            if(mEditText != null)
                text = String.valueOf(mEditText.getText());

            Log.i("Sendmail", "Text:" + text);
            // Blank input shows a cancelable notice and returns before any log is zipped or any
            // intent is built.
            if (text == null || text.isEmpty()) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mFragActivity);
                builder.setCancelable(true);
                builder.setMessage(R.string.qbu_you_have_not_provided_any_information_regarding);
                builder.setPositiveButton(R.string.qbu_ok, null);
                builder.show();
                return;
            }

            Uri uri = getEmailAttachment();

            Intent intent = new Intent(Intent.ACTION_SEND);
            // QCL_Uri.fromUri may replace the attachment URI; a null result keeps the one from
            // getEmailAttachment.
            Uri uriConvert = QCL_Uri.fromUri(uri, getContext(), intent);
            if (uriConvert != null) {
                uri = uriConvert;
            }

            intent.putExtra(Intent.EXTRA_SUBJECT, getEmailTitle());
            intent.putExtra(Intent.EXTRA_TEXT, getEmailData() + "\n" + text);
            intent.putExtra(Intent.EXTRA_EMAIL, getEmail());
            // message/rfc822 is kept only when there is no attachment; with one, the type becomes
            // text/plain and the receiving app is granted read access to the URI.
            intent.setType("message/rfc822");

            if (uri != null) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                Log.i("Sendmail", "Log File:" + uri.toString());
            }
            // Arms the chooser hook right before launch, so the onStop that follows marks
            // mChooserStarted.
            mHookChooserResult = true;
            mChooserStarted = false;

            //if keyboard shows up, hide soft input
            if(mFragActivity.getCurrentFocus() != null){
                QCL_ScreenUtil.hideSoftInput(mFragActivity, mFragActivity.getCurrentFocus().getWindowToken());
            }

            // The request code 1000 is the one onActivityResult checks for.
            mFragActivity.startActivityForResult(Intent.createChooser(intent, null), 1000);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void dismissKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) mFragActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any exception here, such as mEditText still being null before init, is printed and
            // ignored, so callers can hide the keyboard at any time.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the bracketed header that comes before the user's text: app version, device maker and
     * model, Android release and, for hosts implementing QBU_INASDetailInfo, firmware, NAS model
     * and station lines, each skipped when empty. If the package lookup fails the result is an
     * empty string; a later failure returns the lines built so far.
     */
    protected String getEmailData(){
        String strData = "";
        try{
            PackageInfo pkgInfo = mFragActivity.getPackageManager().getPackageInfo(mFragActivity.getPackageName(), 0);
            strData = "[" + mAppName + " Version: "+pkgInfo.versionName+"]\n";
            strData += "[Device Information: " + Build.MANUFACTURER + " " + Build.MODEL + "]\n";
            strData += "[Android Version: " + Build.VERSION.RELEASE + "]\n";
            String firmwareVersion;
            String systemModel;
            if(null != mFragActivity && (mFragActivity instanceof QBU_INASDetailInfo)) {
                firmwareVersion = ((QBU_INASDetailInfo) mFragActivity).getFirmwareVersion();
                if(null != firmwareVersion && !firmwareVersion.isEmpty()) {
                    strData += "[Firmware Version: " + firmwareVersion + "]\n";
                }

                systemModel = ((QBU_INASDetailInfo) mFragActivity).getNASModel();
                if(null != systemModel && !systemModel.isEmpty()) {
                    strData += "[NAS Model: " + systemModel + "]\n";
                }

                String stationName = ((QBU_INASDetailInfo) mFragActivity).getStationName();
                String stationVersion = ((QBU_INASDetailInfo) mFragActivity).getStationVersion();

                // The station line needs a non-empty name but accepts an empty version.
                if(null != stationName && !stationName.isEmpty() && null != stationVersion){
                    strData += "[" + stationName + ": " + stationVersion + "]\n";
                }
            }
            strData += "\n---" + mFragActivity.getString(R.string.qbu_please_attach_screenshot) + "---\n";
        }
        catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e);
        }
        catch (Exception e){
            DebugLog.log(e);
        }
        return strData;
    }

    protected String getEmailTitle(){
        // The subject is the app name, the mode word and the local time in this bracketed pattern;
        // with mIsGotoFeedback false it reads as the app name, then " Android - IssueReport ",
        // then the timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]");
        String timeStamp = sdf.format(new Date());

        return mAppName+" Android - " + ((mIsGotoFeedback) ? "Feedback " : "IssueReport ") +timeStamp;
    }
    /**
     * Returns the zipped log URI from LogReporter, or null when there is no activity or zipping
     * throws; a null URI makes sendData send without an attachment.
     */
    protected Uri getEmailAttachment(){
        Uri uri = null;
        if(null == mFragActivity)
            return uri;
        try {
            uri = LogReporter.zipLogger(mFragActivity);
        }
        catch (Exception e){
            DebugLog.log(e);
        }
        return uri;
    }
    /**
     * Recipient list for EXTRA_EMAIL; protected, so a subclass can supply its own recipients.
     */
    protected String[] getEmail(){
        return new String[]{"mobile@vendor.example"};
    }
    /**
     * Last non-zero container bottom seen by the layout listener in init; 0 until the first
     * resize.
     */
    private int windowHeight = 0;
    public boolean isGotoFeedback(){
        return mIsGotoFeedback;
    }
}
