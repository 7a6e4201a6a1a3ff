/*
 * Shows a modal passcode dialog with four single-entry fields, plus a few OK-only notice dialogs.
 * The dialog and its fields live in static fields, and the fields are also kept in codeList in
 * input order. Each field's text watcher and key listener use that order to move focus forward
 * after typing and back on delete. The watcher also enables OK only once all four fields hold
 * text. OK hides the error line and hands the joined digits and the dialog to the callback without
 * closing it, so the caller can show the error or dismiss. Cancel notifies the callback and then
 * dismisses.
 */
package com.lanmetro.base.ui.widget.airplay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class QBU_AirPlayAuth {

    /**
     * The most recently built passcode dialog, replaced on each showPasscodeDlg call; the watchers
     * read it to toggle OK, and showPasscodeInvalidMsg finds its error view through it.
     */
    private static AlertDialog passcodeDialog;
    /**
     * The four fields in input order; a field's index here is how its previous and next neighbours
     * are found.
     */
    private static ArrayList<EditText> codeList = new ArrayList<>();
    private static EditText code1;
    private static EditText code2;
    private static EditText code3;
    private static EditText code4;
    /**
     * Set by the first key event in any field and never reset; from then on, moving back on delete
     * is left to the key listener and no longer done by the watcher.
     */
    private static boolean canDetectOnKeyListener = false;

    /**
     * Formatted into the message shown by showNeedDmsDlg.
     */
    private static final String NEED_DMS_VERSION = "430.1.6.0";

    /**
     * On a DEL key press in a field that is already empty, moves focus to the previous field; the
     * first field keeps focus. It always returns false, so the key is still handled normally.
     */
    private static class CustomOnKeyListener implements View.OnKeyListener{
        private EditText currentEditText;

        private CustomOnKeyListener(EditText editText){
            currentEditText = editText;
        }

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Set for every key event, whether down or up and whatever the key.
            canDetectOnKeyListener = true;

            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                if (currentEditText != null && codeList != null){
                    // A DEL in a non-empty field only erases its character; the next DEL in the
                    // now-empty field jumps back. For example, with field 3 empty, DEL focuses
                    // field 2.
                    if (i == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(currentEditText.getText())){
                        for (int j = 0; j < codeList.size(); j++){
                            if (currentEditText == codeList.get(j)) {
                                if (j > 0) {
                                    codeList.get(j-1).requestFocus();
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }
    }
    
    /**
     * Tracks whether each edit is a deletion, then updates the OK button and moves focus: forward
     * after an insertion, back after a deletion if no key events have been seen.
     */
    private static class CustomTextWatcher implements TextWatcher{
        private EditText currentEditText;
        private boolean isDelClicked = false;

        private CustomTextWatcher(EditText editText){
            currentEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Fewer new characters than removed ones means a deletion. Erasing one digit gives
            // count 1 and after 0, so true; typing one gives count 0 and after 1, so false.
            if (after < count){
                isDelClicked = true;
            }
            else {
                isDelClicked = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Checked on every edit of any field, so clearing any one field disables OK again.
            if (passcodeDialog != null){
                if (!TextUtils.isEmpty(code1.getText()) && !TextUtils.isEmpty(code2.getText()) && !TextUtils.isEmpty(code3.getText()) && !TextUtils.isEmpty(code4.getText())){
                    passcodeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                else{
                    passcodeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            // After a non-deleting edit that leaves text, focus moves to the next field; the last
            // field (index 3) keeps focus.
            if (!isDelClicked){
                if (!editable.toString().isEmpty() && currentEditText != null && codeList != null){
                    for (int j = 0; j < codeList.size(); j++){
                        if (currentEditText == codeList.get(j)) {
                            if (j < codeList.size() - 1) {
                                codeList.get(j + 1).requestFocus();
                                break;
                            }
                        }
                    }
                }
            }
            else{
                // No key event has been seen, so move focus back to the previous field here
                if (!canDetectOnKeyListener){
                    // Unlike the key listener, this moves back on the deletion itself, so focus
                    // leaves the field after one delete rather than two.
                    for (int j = 0; j < codeList.size(); j++){
                        if (currentEditText == codeList.get(j)) {
                            if (j > 0) {
                                codeList.get(j - 1).requestFocus();
                                break;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * A null context does nothing. Buttons are created with null listeners and wired in onShow,
     * because getButton returns them only once the dialog is shown. Not cancelable, so only the
     * buttons close it.
     */
    public static void showPasscodeDlg(Context context, String deviceName, final QBU_AirPlayAuthPasscodeCallback resultCallback){
        if (context != null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View infalted = inflater.inflate(R.layout.qbu_airplay_passcode, null);
            passcodeDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.qbu_airplay_passcode_title))
                    .setView(infalted)
                    .setPositiveButton(context.getResources().getString(R.string.ok), null)
                    .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                    .setCancelable(false).create();

            // With a null or empty name, the name view keeps the text set by the layout.
            if (deviceName != null && !deviceName.isEmpty()) {
                String message = String.format(context.getResources().getString(R.string.qbu_airplay_passcode_msg), deviceName);
                TextView deviceNameTv = (TextView) infalted.findViewById(R.id.passcode_device_name);
                if (deviceNameTv != null) {
                    deviceNameTv.setText(message);
                }
            }

            // Binds the fields before show, so focus is on the first field and the watchers are in
            // place when the dialog appears.
            initPasscodeUI(infalted);

            passcodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button okBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    // Starts disabled because all fields are empty; the text watcher re-enables it
                    // once all four are filled.
                    okBtn.setEnabled(false);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replacing the button's listener means OK does not close the dialog
                            // by itself. The callback gets the fields joined in order, e.g.
                            // "1","2","3","4" gives "1234", and decides whether to dismiss.
                            QBU_AirPlayAuth.showPasscodeInvalidMsg(false);
                            if (resultCallback != null) {
                                resultCallback.onPositiveBtnListener(dialog, "" + QBU_AirPlayAuth.code1.getText().toString() + QBU_AirPlayAuth.code2.getText().toString() + QBU_AirPlayAuth.code3.getText().toString() + QBU_AirPlayAuth.code4.getText().toString());
                            }

                        }
                    });
                    Button noBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (resultCallback != null) {
                                resultCallback.onNegativeBtnListener();
                            }
                            // Dismissed after the callback, so the callback runs while the dialog
                            // is still showing.
                            dialog.dismiss();
                        }
                    });
                }
            });

            passcodeDialog.show();
        }
    }

    /**
     * Clearing codeList first keeps only this dialog's fields. Each field gets its own watcher and
     * key listener bound to it, and the order of the add calls sets the navigation order.
     */
    private static void initPasscodeUI(View infalted){
        if (infalted != null){
            if (codeList == null){
                codeList = new ArrayList<>();
            }
            else{
                codeList.clear();
            }

            code1 = (EditText) infalted.findViewById(R.id.passcode_1);
            code1.addTextChangedListener(new CustomTextWatcher(code1));
            code1.setOnKeyListener(new CustomOnKeyListener(code1));
            code1.requestFocus();
            codeList.add(code1);

            code2 = (EditText) infalted.findViewById(R.id.passcode_2);
            code2.addTextChangedListener(new CustomTextWatcher(code2));
            code2.setOnKeyListener(new CustomOnKeyListener(code2));
            codeList.add(code2);

            code3 = (EditText) infalted.findViewById(R.id.passcode_3);
            code3.addTextChangedListener(new CustomTextWatcher(code3));
            code3.setOnKeyListener(new CustomOnKeyListener(code3));
            codeList.add(code3);

            code4 = (EditText) infalted.findViewById(R.id.passcode_4);
            code4.addTextChangedListener(new CustomTextWatcher(code4));
            code4.setOnKeyListener(new CustomOnKeyListener(code4));
            codeList.add(code4);
        }
    }

    /**
     * Shows or hides the error view in the current passcode dialog. It does nothing if no dialog
     * was built or the view is not found. GONE also frees the view's space.
     */
    public static void showPasscodeInvalidMsg(boolean isShow){
        if (passcodeDialog != null){
            View errorView = passcodeDialog.findViewById(R.id.passcode_invalid);
            if (errorView != null){
                if (isShow){
                    errorView.setVisibility(View.VISIBLE);
                }
                else{
                    errorView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Passes an empty title, which showNotSupportDlg skips, so the dialog shows only the message
     * with the version filled in.
     */
    public static void showNeedDmsDlg(Context context, DialogInterface.OnClickListener onClickListener){
        if (context != null){
            showNotSupportDlg(context, "", String.format(context.getResources().getString(R.string.qbu_airplay_enable_need_dms), NEED_DMS_VERSION), onClickListener);
        }
    }

    /**
     * Message is msg1, a blank line, then two numbered items (msg5, msg6).
     */
    public static void showNotSupportDlgOnAppleTv3(Context context, DialogInterface.OnClickListener onClickListener){
        if (context != null){
            showNotSupportDlg(context, context.getResources().getString(R.string.qbu_airplay_not_support_title), context.getResources().getString(R.string.qbu_airplay_not_support_msg1) + "\n\n 1. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg5) + "\n 2. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg6), onClickListener);
        }
    }

    /**
     * Same shape as the variant above with three numbered items (msg2, msg3, msg4).
     */
    public static void showNotSupportDlgOnAppleTv4(Context context, DialogInterface.OnClickListener onClickListener){
        if (context != null){
            showNotSupportDlg(context, context.getResources().getString(R.string.qbu_airplay_not_support_title), context.getResources().getString(R.string.qbu_airplay_not_support_msg1) + "\n\n 1. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg2) + "\n 2. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg3) + "\n 3. " + context.getResources().getString(R.string.qbu_airplay_not_support_msg4), onClickListener);
        }
    }

    /**
     * Builds and shows a non-cancelable dialog with one OK button. Empty title or message is
     * omitted, and a null listener is allowed because the wrapper checks it. Any exception while
     * building or showing is logged and not rethrown, so the caller gets no sign of failure.
     */
    private static void showNotSupportDlg(Context context, String title, String message, final DialogInterface.OnClickListener okBtnListener){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);

            if (title != null && !title.isEmpty()) {
                builder.setTitle(title);
            }

            if (message != null && !message.isEmpty()) {
                builder.setMessage(message);
            }

            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (okBtnListener != null){
                        okBtnListener.onClick(dialogInterface, i);
                    }
                }
            });

            builder.show();
        }
        catch (Exception e){
            DebugLog.log(e);
        }
    }
}
