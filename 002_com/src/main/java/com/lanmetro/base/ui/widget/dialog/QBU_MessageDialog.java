package com.lanmetro.base.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

/**
 * One-button message dialogs from string resources, shown through QBU_DialogMgr (in place on
 * the main thread of an activity, otherwise in QBU_DialogActivity).
 */
public final class QBU_MessageDialog {

    public interface onClickPositiveButtonListener {
        void onClick(DialogInterface dialog, int which);
    }

    private QBU_MessageDialog() {
    }

    public static void show(Context context, int titleResId, int messageResId) {
        show(context, titleResId, messageResId, android.R.string.ok, null);
    }

    /**
     * The dialog can be closed only with its button, which then calls listener (when not null).
     */
    public static void show(Context context, int titleResId, int messageResId, int buttonResId, final onClickPositiveButtonListener listener) {
        if (context == null) return;
        QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog)
                .setTitle(context.getString(titleResId))
                .setMessage(context.getString(messageResId))
                .setCancelable(false)
                .setPositiveBtnStringResId(buttonResId)
                .setPositiveBtnClickListener(listener == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                })
                .setShowPositiveBtn(true)
                .show();
    }
}
