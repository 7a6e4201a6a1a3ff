/*
 * Static helpers that build and show plain AlertDialogs. Two helpers build a dialog with a message
 * or a custom view, a null label leaves out its button, and the dialog is shown immediately and
 * returned. showEditTextDialog2 builds a text-entry dialog on the main thread, opens the soft
 * keyboard, and, unless the caller supplies its own TextWatcher, keeps the positive button
 * disabled while the text is empty.
 */
package com.zendavel.qsyncpro.common.dialogFrag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zendavel.qsyncpro.R;
import com.lanmetro.debugtools.DebugLog;

public final class DialogUtil {
    /**
     * Same as the eight-argument form, with cancel-on-touch-outside enabled.
     */
    public static AlertDialog ShowAlertDialog(Context context, String title, String msg, String BtnStr1, String BtnStr2, DialogInterface.OnClickListener btnOListener1, DialogInterface.OnClickListener btnOListener2) {
        return ShowAlertDialog(context, title, msg, BtnStr1, BtnStr2, btnOListener1, btnOListener2, true);
    }

    /**
     * Up to three buttons are shown over a custom view. Back-key cancel is always on, and the
     * cancelable argument only controls dismissal by touching outside the dialog.
     */
    public static AlertDialog ShowAlerDialog(Context context, String title, String BtnStr1, String BtnStr2, String BtnStr3, DialogInterface.OnClickListener btnOListener1, DialogInterface.OnClickListener btnOListener2, DialogInterface.OnClickListener btnOListener3, View view, boolean cancelable) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title);
        b.setView(view);
        b.setCancelable(true);

        if (BtnStr1 != null)
            b.setPositiveButton(BtnStr1, btnOListener1);
        if (BtnStr2 != null)
            b.setNegativeButton(BtnStr2, btnOListener2);
        if (BtnStr3 != null)
            b.setNeutralButton(BtnStr3, btnOListener3);
        AlertDialog d = b.create();
        d.setCanceledOnTouchOutside(cancelable);
        d.show();
        return d;
    }

    /**
     * A null button label leaves out that button, so passing two nulls gives a dialog without
     * buttons. The cancelable argument only affects touch-outside dismissal.
     */
    public static AlertDialog ShowAlertDialog(Context context, String title, String msg, String BtnStr1, String BtnStr2, DialogInterface.OnClickListener btnOListener1, DialogInterface.OnClickListener btnOListener2, boolean cancelable) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title);
        b.setMessage(msg);

        if (BtnStr1 != null)
            b.setPositiveButton(BtnStr1, btnOListener1);
        if (BtnStr2 != null)
            b.setNegativeButton(BtnStr2, btnOListener2);
        AlertDialog d = b.create();
        d.setCanceledOnTouchOutside(cancelable);
        d.show();
        return d;

    }

    /**
     * Work is posted to the main looper, so this may be called from any thread. It returns at once
     * and never hands back the dialog. The try block only covers creating the handler and posting;
     * the posted code runs later, outside it.
     */
    public static void showEditTextDialog2(final Context context, final String title, final String message, final EditText editText, final String editTextString, final TextWatcher textWatcherListener, final String positiveBtnString, final String negativeBtnString, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener) {
        try {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    editText.setLayoutParams(params);
                    editText.setText(editTextString);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setView(editText);

                    // A null or empty label falls back to the standard OK and Cancel strings. Each
                    // button dismisses the dialog before calling its optional listener.
                    builder.setPositiveButton((positiveBtnString == null || positiveBtnString.equals("")) ? context.getString(R.string.ok) : positiveBtnString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (positiveBtnClickListener != null) positiveBtnClickListener.onClick(dialog, which);
                        }
                    });

                    builder.setNegativeButton((negativeBtnString == null || negativeBtnString.equals("")) ? context.getString(R.string.cancel) : negativeBtnString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (negativeBtnClickListener != null) negativeBtnClickListener.onClick(dialog, which);
                        }
                    });

                    final android.app.AlertDialog alert = builder.create();
                    alert.show();

                    // The keyboard is requested 200 ms after showing, once the dialog window holds
                    // focus.
                    editText.requestFocus();
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.showSoftInput(editText, 0);
                        }
                    }, 200);

                    // A watcher supplied by the caller replaces the empty-text rule, and the
                    // positive button keeps its default enabled state.
                    if (textWatcherListener != null) {
                        editText.addTextChangedListener(textWatcherListener);
                    } else {
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s.toString().equals("")) {
                                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                } else {
                                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        // Sets the starting state after show(), when the buttons exist. For
                        // example, an editTextString of "" starts with the positive button
                        // disabled.
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!editText.getText().toString().equals(""));
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
