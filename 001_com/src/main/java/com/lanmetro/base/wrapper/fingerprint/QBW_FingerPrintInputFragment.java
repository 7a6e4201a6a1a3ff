package com.lanmetro.base.wrapper.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.lanmetro.debugtools.DebugLog;

/**
 * The passcode page on devices with a fingerprint reader: when the passcode is asked for and the
 * user turned fingerprint unlock on, an enrolled fingerprint opens the app as the right passcode
 * does. The number pad stays usable.
 */
@TargetApi(Build.VERSION_CODES.M)
public class QBW_FingerPrintInputFragment extends QBW_PasscodeInputFragment {
    private CancellationSignal mCancellationSignal = null;

    @Override
    public void onResume() {
        super.onResume();
        if (!isInputType() || !enableTouchId || mActivity == null) {
            return;
        }
        try {
            FingerprintManager manager = mActivity.getSystemService(FingerprintManager.class);
            if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
                return;
            }
            mCancellationSignal = new CancellationSignal();
            manager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    errorCount = 0;
                    closeInputPasscodePage();
                }
            }, null);
        } catch (SecurityException e) {
            // Without the fingerprint permission only the passcode opens the app.
            DebugLog.log(e);
        }
    }

    @Override
    public void onPause() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
        super.onPause();
    }
}
