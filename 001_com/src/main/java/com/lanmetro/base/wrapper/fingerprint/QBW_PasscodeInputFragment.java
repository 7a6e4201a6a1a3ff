/*
 * Drives a four-digit passcode keypad in modes read from the activity intent: 0 and 1 create or
 * change a passcode by asking for it twice, and 2 and 3 check input against the stored one. Keypad
 * taps go through one click listener into processInputPasscode, which builds currentInput, redraws
 * four dots and, once four digits are in, compares or saves them. The result is applied after a
 * short delay by Runnables posted on separate Handlers, and onDestroy clears all of these
 * Handlers. Preferences file "QBW_PASSCODE_INFO" holds the encoded passcode plus the enable flags,
 * and fields such as password, mode and showCorrectImage carry state between the steps and across
 * layout rebuilds.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;

public class QBW_PasscodeInputFragment extends QBU_BaseFragment {


    protected Activity mActivity = null;
    protected ImageView mImageView = null;
    protected TextView mTitle = null;
    protected TextView mDescription = null;
    protected TextView mCancel = null;
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor edit = null;
    /**
     * In modes 0 and 1 this is empty until the first four digits are entered and then holds them
     * for the confirm step; in modes 2 and 3 it holds the decoded stored passcode.
     */
    protected String password = "";
    protected String passwordConfirm = "";
    protected Handler closeActiviyHandler = new Handler();
    protected Handler showKeyboardHandler = new Handler();
    protected Handler processErrorHandler = new Handler();
    protected Handler gotoConfirmStepHandler = new Handler();
    /**
     * 0 and 1 set a passcode with a confirm step, 2 and 3 check an existing one; other values
     * match neither and leave the default title and description.
     */
    protected int mode = 0;
    protected boolean enableTouchId = false;
    /**
     * Digits typed so far; it is compared only when its length is exactly 4.
     */
    protected String currentInput = "";
    /**
     * Remembers whether the normal or the error look is showing, so populateViewForOrientation can
     * restore it after the layout is inflated again.
     */
    protected boolean showCorrectImage = true;
    protected String mAppName = null;
    protected View mRootView = null;
    /**
     * Counts wrong entries in modes 2 and 3; it is increased in the delayed error Runnable and
     * reset on success, on reaching 10 and on each init.
     */
    protected int errorCount = 0;



    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_psscode_input;
    }

    /**
     * Any exception in setup is only printed, and the method still returns true, so the fragment
     * is shown even when a step failed.
     */
    protected boolean init(ViewGroup rootView) {
        try {
            mRootView = rootView;
            mActivity = getActivity();

            errorCount = 0;
            Intent intent = mActivity.getIntent();
            if (intent != null) {
                this.mode = intent.getIntExtra("input_mode", 0);
            }

            // Without an activity both preferences and edit stay null; setPasswordToKey checks
            // edit, but getDecodePassword does not check preferences.
            this.preferences = mActivity != null ? mActivity.getSharedPreferences(
                    "QBW_PASSCODE_INFO",
                    Context.MODE_PRIVATE) : null;
            this.edit = preferences != null ? preferences.edit() : null;
            if (preferences != null) {
                // Only a stored value of exactly 1 enables the fingerprint option; a missing key
                // reads as 0.
                enableTouchId = (preferences.getInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 0)
                        == 1);
            }

            mAppName = getString(mActivity.getApplicationContext().getApplicationInfo().labelRes);

            initUI();

            initDisplayString();

            // The stored passcode is loaded only in the verify modes, because in modes 0 and 1 an
            // empty password is what marks the first of the two entries.
            if (isInputType()) {
                password = getDecodePassword();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Picks the description from mode and whether a first entry exists: with password empty it
     * asks for a new passcode, otherwise for confirmation. The verify modes override both texts,
     * leaving a blank description and an enter-passcode title.
     */
    private void initDisplayString() {
        if (mDescription != null) {
            if (mode == 0) {
                if (password == null || password.isEmpty()) {
                    mDescription.setText(getString(R.string.enter_new_passcode));
                } else {
                    mDescription.setText(getString(R.string.confirm_your_passcode));
                }
            } else if (mode == 1) {
                if (password == null || password.isEmpty()) {
                    mDescription.setText(getString(R.string.enter_new_passcode));
                } else {
                    mDescription.setText(getString(R.string.confirm_your_passcode));
                }
            }
            if (isInputType()) {
                mDescription.setText("");
            }
        }
        if (mTitle != null) {
            if (mode == 0) {
                updateTitle(R.string.create_passcode);
            } else if (mode == 1) {
                updateTitle(R.string.changepasscode);
            }
            if (isInputType()) {
                updateTitle(R.string.enter_passcode);
            }
        }
    }

    private void initUI() {
        mDescription = (TextView) mRootView.findViewById(R.id.enterpasscode_description);
        mTitle = (TextView) mRootView.findViewById(R.id.enterpasscode);


        mCancel = (TextView) mRootView.findViewById(R.id.number_inputcancel);
        if (mCancel != null) {
            // In verify modes the cancel key is INVISIBLE, so it keeps its place in the layout but
            // cannot be tapped to leave without a passcode.
            mCancel.setVisibility(isInputType() ? View.INVISIBLE : View.VISIBLE);
        }
        mImageView = (ImageView) mRootView.findViewById(R.id.qbu_imgIcon);

        // Each digit has two view ids, and the listener maps both of them to the same value; ids
        // missing from the layout are skipped by the null check.
        int[] ids = {R.id.number_inputcancel, R.id.number_inputdelete, R.id.number0,
                R.id.number_input0,
                R.id.number1, R.id.number_input1,
                R.id.number2, R.id.number_input2,
                R.id.number3, R.id.number_input3,
                R.id.number4, R.id.number_input4,
                R.id.number5, R.id.number_input5,
                R.id.number6, R.id.number_input6,
                R.id.number7, R.id.number_input7,
                R.id.number8, R.id.number_input8,
                R.id.number9, R.id.number_input9};
        for (int id : ids) {
            View v = mRootView.findViewById(id);
            if (v != null) {
                v.setOnClickListener(listItemClickEvent);
            }
        }
    }


    //------------------------- Enter passcode implement ------------------------------
    private void updateDot(String text) {
        if (text == null || text.isEmpty()) {
            updateDot(0);
        }
        updateDot(text.length());
    }

    /**
     * Fills the first length dots and leaves the rest empty: length 2 fills dots one and two, and
     * 0 clears all four.
     */
    private void updateDot(int length) {
        int[] ids = {R.id.password_input1, R.id.password_input2, R.id.password_input3, R.id.password_input4};
        for (int index = 0; index < ids.length; index++) {
            ImageButton v = (ImageButton) mRootView.findViewById(ids[index]);
            if (v != null) {
                v.setImageResource(index < length ? com.lanmetro.base.ui.R.drawable.qbu_step_d
                        : com.lanmetro.base.ui.R.drawable.qbu_step_a);
            }
        }
    }

    /**
     * Paints all four dots with the error image whatever was typed.
     */
    private void showEorrorDot() {
        int[] ids = {R.id.password_input1, R.id.password_input2, R.id.password_input3, R.id.password_input4};
        for (int index = 0; index < ids.length; index++) {
            ImageButton v = (ImageButton) mRootView.findViewById(ids[index]);
            if (v != null) {
                v.setImageResource(com.lanmetro.base.ui.R.drawable.qbu_dot_error);
            }
        }
    }

    /**
     * Ids of 0 or below are ignored; the invalid-passcode text alone is drawn in red, and any
     * other title turns the colour back to black.
     */
    private void updateTitle(int strId) {
        if (strId > 0 && mTitle != null) {
            if (strId == R.string.invalid_passcode) {
                mTitle.setTextColor(Color.RED);
            } else {
                mTitle.setTextColor(Color.BLACK);
            }
            mTitle.setText(getString(strId));
        }
    }

    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.number_inputcancel) {
                    closeInputPasscodePage();
                } else if (v.getId() == R.id.number_inputdelete) {
                    processInputPasscode(-1);
                } else if ((v.getId() == R.id.number0) || (v.getId() == R.id.number_input0)) {
                    processInputPasscode(0);
                } else if ((v.getId() == R.id.number1) || (v.getId() == R.id.number_input1)) {
                    processInputPasscode(1);
                } else if ((v.getId() == R.id.number2) || (v.getId() == R.id.number_input2)) {
                    processInputPasscode(2);
                } else if ((v.getId() == R.id.number3) || (v.getId() == R.id.number_input3)) {
                    processInputPasscode(3);
                } else if ((v.getId() == R.id.number4) || (v.getId() == R.id.number_input4)) {
                    processInputPasscode(4);
                } else if ((v.getId() == R.id.number5) || (v.getId() == R.id.number_input5)) {
                    processInputPasscode(5);
                } else if ((v.getId() == R.id.number6) || (v.getId() == R.id.number_input6)) {
                    processInputPasscode(6);
                } else if ((v.getId() == R.id.number7) || (v.getId() == R.id.number_input7)) {
                    processInputPasscode(7);
                } else if ((v.getId() == R.id.number8) || (v.getId() == R.id.number_input8)) {
                    processInputPasscode(8);
                } else if ((v.getId() == R.id.number9) || (v.getId() == R.id.number_input9)) {
                    processInputPasscode(9);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes 0 to 9 as digits and -1 as delete, and ignores any other value. On the fourth digit it
     * compares or stores the input, then hands the visible result to a delayed Runnable so the
     * last dot or the error stays on screen for a moment.
     */
    private void processInputPasscode(int digit) {
        if (digit < -1 || digit > 9) {
            return;
        }
        if (currentInput == null) {
            currentInput = "";
        }
        // -1 deletes the last digit
        if (digit == -1) {
            // Deleting from one digit or from an empty input both give "", so delete never fails
            // on an empty string.
            currentInput = (currentInput.length() > 1 ? currentInput.substring(0, currentInput.length() - 1) : "");
            updateDot(currentInput);
            return;
        }
        String newValue = String.valueOf(digit);
        currentInput = currentInput + newValue;
        // Typing restores the normal title and description after an error message was shown.
        initDisplayString();
        updateDot(currentInput);

        if (currentInput.length() == 4) {
            if (isInputType()) {
                // The input holds only digits, so the case-insensitive compare acts like an exact
                // match.
                if (password.equalsIgnoreCase(currentInput)) {
                    showCorrectIcon();
                    // The page closes 20 ms after the last dot is drawn, and errorCount goes back
                    // to 0.
                    closeActiviyHandler.postDelayed(closeActuvutyRunnable, 20);
                    errorCount = 0;
                    return;
                }
                showErrorIcon();
                currentInput = "";
                // Clearing earlier posts first means that fast repeated failures leave only one
                // pending reset.
                processErrorHandler.removeCallbacksAndMessages(null);
                processErrorHandler.postDelayed(errorProcessInInputRunnable, 800);
            } else {
                showCorrectIcon();
                // An empty password means this is the first entry: it is kept, and after 600 ms
                // the keypad is cleared for the confirm step.
                if (password.isEmpty()) {
                    password = currentInput;
                    gotoConfirmStepHandler.removeCallbacksAndMessages(null); //remove message queue
                    gotoConfirmStepHandler.postDelayed(gotoConfirmStepRunnable, 600);
                    errorCount = 0;
                } else {
                    if (currentInput.equalsIgnoreCase(password)) {
                        passwordConfirm = currentInput;
                        // The passcode is saved only once both entries match, and then the page
                        // closes.
                        setPasswordToKey(passwordConfirm);
                        errorCount = 0;
                        closeActiviyHandler.removeCallbacksAndMessages(null); //remove message queue
                        closeActiviyHandler.postDelayed(closeActuvutyRunnable, 20);
                        return;
                    } else {
                        currentInput = "";
                        showErrorIcon();
                        processErrorHandler.removeCallbacksAndMessages(null); //remove message queue
                        // On a mismatch password is kept, so after the 800 ms reset the page still
                        // asks for confirmation and not for a new passcode.
                        processErrorHandler.postDelayed(errorProcessInNewRunnable, 800);
                    }
                }
            }
        } else {
            // Fewer than four digits, or more if typing continues before a delayed reset, trigger
            // no compare and only keep the normal icon.
            showCorrectIcon();
        }
    }

    private Runnable gotoConfirmStepRunnable = new Runnable() {
        public void run() {
            currentInput = "";
            updateDot(0);
            showCorrectIcon();
            if (mDescription != null) {
                mDescription.setText(getString(R.string.confirm_your_passcode));
            }
        }
    };

    private Runnable closeActuvutyRunnable = new Runnable() {
        public void run() {
            closeInputPasscodePage();
        }
    };

    /**
     * Runs 800 ms after a wrong entry in a verify mode and restores the empty keypad. On the tenth
     * failure in a row it resets the count and shows a dialog whose OK button sends the user to
     * the home screen instead of allowing further tries.
     */
    private Runnable errorProcessInInputRunnable = new Runnable() {
        public void run() {
            errorCount++;
            updateDot(0);
            showCorrectIcon();
            initDisplayString();

            if (errorCount >= 10) {
                errorCount = 0;
                QBU_DialogManagerV2.showMessageDialog(
                        mActivity,
                        mActivity.getResources().getString(R.string.too_many_attempts_title),
                        mActivity.getResources().getString(R.string.too_many_attempts_data),
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    showCorrectIcon();
                                    initDisplayString();
                                    bringAPPtoHome();
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }
                            }
                        });
            }
        }
    };

    /**
     * Only redraws the keypad after a confirm mismatch; it does not change any counter.
     */
    private Runnable errorProcessInNewRunnable = new Runnable() {
        public void run() {
            updateDot(0);
            showCorrectIcon();
            initDisplayString();
        }
    };

    /**
     * On a configuration change the layout is inflated again and its views are looked up once
     * more, with state taken from fields rather than from the old views.
     */
    protected void doConfigurationChanged(Configuration newConfig) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup contentContainer = (ViewGroup) getView();
        populateViewForOrientation(inflater, contentContainer);
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        inflater.inflate(R.layout.qbu_fragment_psscode_input, viewGroup);
        initUI();
        initDisplayString();
        updateDot(currentInput);
        // Restores the error look if it was showing before; showErrorIcon also paints all dots
        // red, which covers the dots drawn just above.
        if (showCorrectImage) {
            showCorrectIcon();
        } else {
            showErrorIcon();
        }
    }

    /**
     * Reads the encoded value under "QBW_PASSCODE_DATA" and decodes it only when it is not empty,
     * so a missing passcode comes back as "".
     */
    private String getDecodePassword() {
        String oriPasscode = preferences.getString("QBW_PASSCODE_DATA", "");
        if (oriPasscode != null && !oriPasscode.isEmpty()) {
            return QCL_PasswordEncode.ezDecode(oriPasscode);
        }
        return oriPasscode;
    }

    /**
     * Values shorter than four characters are not saved. The encoded passcode is committed first,
     * and then QBW_PASSCODE_SETTING_ENABLE is set to 1 in a second commit.
     */
    private void setPasswordToKey(String userValue) {
        if (userValue == null || userValue.length() < 4) {
            return;
        }
        if (edit != null) {
            String encodePassword = QCL_PasswordEncode.ezEncode(userValue);
            edit.putString("QBW_PASSCODE_DATA", encodePassword);
            edit.commit();
            edit.putInt("QBW_PASSCODE_SETTING_ENABLE", 1);
            edit.commit();
        }
    }

    private void showCorrectIcon() {
        try {
            showCorrectImage = true;
            if (mImageView != null) {
                mImageView.setImageResource(R.drawable.qbu_img_passcode_normal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the error title, the error dots and the error image, and sets showCorrectImage false.
     * Modes 0 and 1 say the passcodes do not match, and every other mode asks the user to try
     * again.
     */
    private void showErrorIcon() {
        try {
            showCorrectImage = false;
            showEorrorDot();
            if (mImageView != null) {
                mImageView.setImageResource(R.drawable.qbu_img_passcode_error);
            }
            if (mTitle != null) {
                updateTitle(R.string.invalid_passcode);
            }
            if (mDescription != null) {
                if (mode == 0) {
                    mDescription.setText(getString(R.string.passcode_do_not_match));
                } else if (mode == 1) {
                    mDescription.setText(getString(R.string.passcode_do_not_match));
                } else {
                    mDescription.setText(getString(R.string.str_try_again));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //========================================================================
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    protected void doPrepareOptionsMenu(Menu menu) {

    }

    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    protected void deinit() {
    }

    // Modes 2 and 3 verify an existing passcode instead of creating or changing one
    protected boolean isInputType() {
        return mode == 2
                || mode == 3;
    }

    /**
     * In verify modes back never simply returns to the guarded screen: mode 3 finishes the
     * activity, and mode 2 moves to the home screen. Other modes return false and leave back
     * handling to the default.
     */
    public boolean processBackPressed() {
        if (isInputType()) {
            if (mode == 3) {
                mActivity.finish();
            } else {
                bringAPPtoHome();
            }
            return true;
        }
        return false;
    }

    public String getActionBarTitleString() {
        return null;
    }

    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Launches the launcher home screen with ACTION_MAIN and CATEGORY_HOME; FLAG_ACTIVITY_NEW_TASK
     * lets it start as its own task.
     */
    private void bringAPPtoHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(startMain);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Dropping every pending Runnable stops delayed closes or resets from touching this fragment's
     * views or activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (showKeyboardHandler != null) {
            showKeyboardHandler.removeCallbacksAndMessages(null); //remove message queue
        }
        if (closeActiviyHandler != null) {
            closeActiviyHandler.removeCallbacksAndMessages(null); //remove message queue
        }
        if (processErrorHandler != null) {
            processErrorHandler.removeCallbacksAndMessages(null); //remove message queue
        }
        if (gotoConfirmStepHandler != null) {
            gotoConfirmStepHandler.removeCallbacksAndMessages(null); //remove message queue
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reached both from the cancel key and after a correct entry; in mode 3 the setting screen is
     * opened before this activity finishes, and other modes only finish.
     */
    protected void closeInputPasscodePage() {
        try {
            if (mode == 3) {
                Intent enableIntent = new Intent(mActivity, QBW_PasscodeSettingActivity.class);
                startActivity(enableIntent);
                mActivity.finish();
            } else {
                mActivity.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
