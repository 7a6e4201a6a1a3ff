package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Pastes a two-step verification code: the clipboard is noted when the login screen goes to the
 * background (the user opens the authenticator app), and a new code copied meanwhile is offered
 * when it comes back.
 */
public class QCL_GoogleAuthenticatorAutoPasteUtil {
    private ClipboardManager mClipboard = null;
    private CharSequence mTextAtPause = "";
    private CharSequence mText = "";

    public static QCL_GoogleAuthenticatorAutoPasteUtil build(Activity activity) {
        QCL_GoogleAuthenticatorAutoPasteUtil util = new QCL_GoogleAuthenticatorAutoPasteUtil();
        util.mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        util.mTextAtPause = util.readClipboard();
        util.mText = util.mTextAtPause;
        return util;
    }

    private CharSequence readClipboard() {
        if (mClipboard == null || !mClipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = mClipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText();
    }

    public void activityOnPause() {
        mTextAtPause = readClipboard();
    }

    public void activityOnResume() {
        mText = readClipboard();
    }

    /** A new verification code (6 to 8 digits) was copied while the screen was away. */
    public boolean isClipboardChanged() {
        String text = mText.toString().trim();
        return !text.equals(mTextAtPause.toString().trim()) && text.matches("\\d{6,8}");
    }

    public CharSequence getClipboardText() {
        return mText.toString().trim();
    }
}
