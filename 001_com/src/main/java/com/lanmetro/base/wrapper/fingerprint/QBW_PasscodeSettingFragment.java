/*
 * Settings screen that lets the user turn a passcode lock on or off, open the passcode change
 * page, and turn fingerprint unlock on or off. Both flags and the encoded passcode live in the
 * private preferences file QBW_PASSCODE_INFO. init gets the preferences, looks up the fingerprint
 * and keyguard services and wires the tappable rows. onResume then runs updateAllUI, which loads
 * the stored flags into the two switches. Tapping a row flips its switch and runs
 * updatePasscodeEnableUI or updateTouchIdEnableUI, which write the flags back. Turning the
 * passcode on from off opens QBW_PasscodeInputActivity; turning it off wipes the stored passcode
 * and clears the fingerprint flag.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_PasswordEncode;

public class QBW_PasscodeSettingFragment extends QBU_BaseFragment{
    private Activity mActivity = null;
    private View mRootView = null;

    /**
     * Both stay null when the fragment has no activity at init, so every write below checks edit
     * first.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor edit = null;
    /**
     * 1 or 0 mirror of the passcode switch, set by updatePasscodeEnableUI; updateAllUI uses a
     * local of the same name instead.
     */
    private int passcodeEnable = 0;
    private int touchIdEnable = 0;
    private SwitchCompat passcodeEnableBtn = null;
    private SwitchCompat touchIdEbanleBtn = null;

    /**
     * True while the passcode counts as off. It makes the input page open only on an off-to-on
     * change: when updateAllUI finds stored flag 1 it sets this false, so the refresh that follows
     * does not reopen the page.
     */
    private boolean lastIsDisable = true;

    /**
     * Both stay null below Marshmallow, which keeps the fingerprint row hidden in updateUI.
     */
    private FingerprintManager fingerprintManager = null;
    private KeyguardManager keyguardManager = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_psscode_setting;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        mActivity = getActivity();
        try {
            // A detached fragment has no activity, so the preferences and editor are left null
            // rather than failing here.
            preferences = mActivity!=null?mActivity.getSharedPreferences("QBW_PASSCODE_INFO", Activity.MODE_PRIVATE):null;
            edit = preferences!=null?preferences.edit():null;
            // Runs before the root view check so the services are looked up even when no layout
            // was inflated.
            initFingerPrintService();
            if(mRootView==null){
                return true;
            }
            passcodeEnableBtn = (SwitchCompat) mRootView.findViewById(R.id.passcode_enable_Btn);
            touchIdEbanleBtn = (SwitchCompat) mRootView.findViewById(R.id.touch_id_Btn);
            // Only these three rows get the shared click listener; an id missing from the layout
            // is skipped.
            int[] controlArea = {R.id.change_passcode_area, R.id.passcode_enable, R.id.touch_id_area};
            for(int controlId:controlArea){
                View controlArea1 = mRootView.findViewById(controlId);
                if(controlArea1 ==null){
                    continue;
                }
                controlArea1.setOnClickListener(listItemClickEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.passcode_lock);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }
    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads storage on every resume, so coming back from the input activity shows whatever
        // passcode state was actually saved.
        updateAllUI();
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void deinit() {

    }

    private void updateAllUI(){
        if(preferences!=null) {
            int passcodeEnable = preferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0);
            if(passcodeEnable == 1) {
                String cipherPassword = getDecodePassword();
                // A decoded passcode shorter than 4 characters counts as none. For example, flag 1
                // with decoded "12" writes the flag back as 0, empties the data and shows the
                // switch off.
                if(cipherPassword==null || cipherPassword.isEmpty() || cipherPassword.length()<4){
                    if(edit!=null) {
                        edit.putInt("QBW_PASSCODE_SETTING_ENABLE", 0);
                        edit.commit();
                        edit.putString("QBW_PASSCODE_DATA", "");
                        edit.commit();
                    }
                    passcodeEnable = 0;
                }
            }
            // Set before the switch is loaded so that updatePasscodeEnableUI below treats a
            // stored, checked passcode as already on.
            lastIsDisable = (passcodeEnable == 0);
            passcodeEnableBtn.setChecked(passcodeEnable == 1);
            int touchIdEnable = preferences.getInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 0);
            touchIdEbanleBtn.setChecked(touchIdEnable == 1);
        }
        // Runs even when preferences is null, using whatever state the switches already have.
        updatePasscodeEnableUI();
    }

    /**
     * Requires preferences to be non-null. Only a non-empty stored value goes through ezDecode; an
     * empty one is returned as is.
     */
    private String getDecodePassword(){
        String encodeCode = preferences.getString("QBW_PASSCODE_DATA", "");
        if(encodeCode!=null && !encodeCode.isEmpty()) {
            return QCL_PasswordEncode.ezDecode(encodeCode);
        }
        return encodeCode;
    }

    private void showTouchIdArea(boolean show){
        if(mRootView.findViewById(R.id.touch_id_group)!=null) {
            mRootView.findViewById(R.id.touch_id_group).setVisibility(show?View.VISIBLE:View.GONE);
        }
    }
    // Click event
    private View.OnClickListener listItemClickEvent = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            try {
                int controlId = view.getId();
                // The change-passcode text id is also accepted here, although init wires only the
                // area row.
                if((controlId == R.id.change_passcode_area) ||
                        (controlId == R.id.changepasscode_text)){
                    gotoPasscodeChangePage();
                } else if(controlId == R.id.passcode_enable){
                    // The row tap flips the switch itself and then applies the new state right
                    // away.
                    passcodeEnableBtn.setChecked(!passcodeEnableBtn.isChecked());
                    updatePasscodeEnableUI();
                }else if(controlId == R.id.touch_id_area) {
                    touchIdEbanleBtn.setChecked(!touchIdEbanleBtn.isChecked());
                    updateTouchIdEnableUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void gotoPasscodeInputPage(){
        try {
            Intent intent = new Intent(mActivity, QBW_PasscodeInputActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gotoPasscodeChangePage() {
        try {
            Intent intent = new Intent(mActivity, QBW_PasscodeInputActivity.class);
            // input_mode 1 separates the change flow from gotoPasscodeInputPage, which passes no
            // extra.
            intent.putExtra("input_mode", 1);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Off to on: opens the input page once and stores nothing here. Off: clears the passcode flag
     * and data, then forces fingerprint off. Either way the dependent rows are then shown or
     * hidden.
     */
    private void updatePasscodeEnableUI(){
        passcodeEnable = (passcodeEnableBtn.isChecked())?1:0;
        if(passcodeEnable == 1){
            if(lastIsDisable) {
                lastIsDisable = false;
                gotoPasscodeInputPage();
            }
        }else {
            if(edit!=null) {
                edit.putInt("QBW_PASSCODE_SETTING_ENABLE", 0);
                edit.commit();
                edit.putString("QBW_PASSCODE_DATA", "");
                edit.commit();
            }
            touchIdEbanleBtn.setChecked(false);
            // Writes fingerprint flag 0, so a disabled passcode never leaves fingerprint unlock
            // stored as on.
            updateTouchIdEnableUI();
            lastIsDisable = true;
        }
        updateUI(passcodeEnable == 1);
    }
    /**
     * True shows the change-passcode row, its divider and the fingerprint group; false hides all
     * three.
     */
    private void updateUI(boolean value){
        if(mRootView==null){
            return;
        }
        try {
            if (mRootView.findViewById(R.id.change_passcode_area) != null) {
                mRootView.findViewById(R.id.change_passcode_area).setVisibility(value ? View.VISIBLE : View.GONE);
            }
            if (mRootView.findViewById(R.id.change_passcode_divider) != null) {
                mRootView.findViewById(R.id.change_passcode_divider).setVisibility(value ? View.VISIBLE : View.GONE);
            }
            if ((mRootView.findViewById(R.id.touch_id_group) != null)) {
                mRootView.findViewById(R.id.touch_id_group).setVisibility(value ? View.VISIBLE : View.GONE);
            }

            // Overrides the visibility set just above: the fingerprint group stays visible only
            // when the passcode is on and isFingerPrintEnable passes.
            if(fingerprintManager!=null) {
                showTouchIdArea(isFingerPrintEnable() && value);
            }else {
                showTouchIdArea(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFingerPrintService(){
        try{
            // getSystemService(Class) and FingerprintManager both need API 23, hence the
            // Marshmallow check.
            if(QCL_AndroidVersion.isMarshMallowOrLater()) {
                fingerprintManager = mActivity.getSystemService(FingerprintManager.class);
                keyguardManager = mActivity.getSystemService(KeyguardManager.class);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * False if either service is missing or the lock screen is not secure. When USE_FINGERPRINT is
     * granted, it also needs detected hardware and an enrolled finger. Without that permission it
     * falls through to true.
     */
    private boolean isFingerPrintEnable(){
        if ((keyguardManager != null) && (fingerprintManager != null)) {
            if (!keyguardManager.isKeyguardSecure()) {
                return false;
            }
            if (mActivity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                if (fingerprintManager != null) {
                    if (!fingerprintManager.isHardwareDetected()) {
                        return false;
                    } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }
    /**
     * Routes by switch id to the same handlers the row taps use.
     */
    private CompoundButton.OnCheckedChangeListener switchClickEvent = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isEnable) {
            try {
                if(compoundButton.getId() == R.id.passcode_enable_Btn) {
                    updatePasscodeEnableUI();
                }else  if(compoundButton.getId() == R.id.touch_id_Btn) {
                    updateTouchIdEnableUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the fingerprint switch as 1 or 0; commit writes it synchronously.
     */
    private void updateTouchIdEnableUI(){
        touchIdEnable = (touchIdEbanleBtn.isChecked())?1:0;
        if(touchIdEnable == 1){
            if(edit!=null) {
                edit.putInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 1);
                edit.commit();
            }
        }else {
            if(edit!=null) {
                edit.putInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 0);
                edit.commit();
            }
        }
    }

}
