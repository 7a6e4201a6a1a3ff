/*
 * A singleton that shows custom DialogBase dialogs in one of two ways. Builders made by
 * createDialog get mQBU_DialogManagerInterface. Its showDialog shows the dialog directly when
 * called on the main looper with an Activity, keeping one such dialog in mCustomMainLooperDialog;
 * otherwise it parks the data under an id and starts QBU_DialogActivity, which claims that data.
 * The activity registers itself through setDialogActivity while alive, and closeDialog and
 * isDialogShowing pick a path by the same looper test or by that registration.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public final class QBU_DialogMgr {
    private static QBU_DialogMgr sInstance = null;

    public synchronized static QBU_DialogMgr getInstance() {
        if (sInstance == null) {
            sInstance = new QBU_DialogMgr();
        }
        return sInstance;
    }

    /**
     * Pending launches keyed by id; QBU_DialogActivity removes an entry when it claims it, so each
     * one is used at most once.
     */
    private HashMap<Long, Object> mDialogDataHashMap = new HashMap<>();
    private HashMap<Long, QBU_DialogBuilderBase.OnDialogInstCallback> mDialogInstCallbackHashMap = new HashMap<>();

    protected synchronized Object getDialogData(Long id) {
        return mDialogDataHashMap.remove(id);
    }
    protected synchronized QBU_DialogBuilderBase.OnDialogInstCallback getDialogInstCallback(Long id) {
        return mDialogInstCallbackHashMap.remove(id);
    }

    /**
     * The builder class in mode needs a constructor taking (Context, Class,
     * QBU_DialogManagerInterface); it receives mode.dialogClass and this manager's show entry
     * point. Any reflection failure is printed and null is returned.
     */
    public <T extends QBU_DialogBuilderBase> T createDialog(Context context, QBU_DialogDef.Mode<T> mode) {
        T dialogBase = null;
        try {
            Constructor c = mode.dialogDataBuilder.getDeclaredConstructor(Context.class, Class.class, QBU_DialogManagerInterface.class);
            dialogBase  = (T) c.newInstance(context, mode.dialogClass, mQBU_DialogManagerInterface);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return dialogBase;
    }

    public interface QBU_DialogManagerInterface {
        void showDialog(Context context, Class<?> dialogClass, Object dialogData);
        void showDialog(Context context, Class<?> dialogClass, Object dialogData, QBU_DialogBuilderBase.OnDialogInstCallback onDialogShowCallback);
    }

    private QBU_DialogManagerInterface mQBU_DialogManagerInterface = new QBU_DialogManagerInterface() {
        @Override
        public void showDialog(Context context, Class<?> dialogClass, Object dialogData) {
            showDialog(context, dialogClass, dialogData, null);
        }
        @Override
        public void showDialog(Context context, Class<?> dialogClass, Object dialogData, QBU_DialogBuilderBase.OnDialogInstCallback onDialogShowCallback) {

            if(context == null) return;
            if(Looper.myLooper() == Looper.getMainLooper() && context instanceof Activity) {  // if caller is from main looper
                DebugLog.log("Caller is from main looper");

                try {
                    // Only one main-looper dialog exists at a time: while one is showing, the
                    // caller's callback gets that dialog's inner AlertDialog, or null, and no new
                    // dialog is made.
                    if(mCustomMainLooperDialog!= null && mCustomMainLooperDialog.isShow()) {
                        DebugLog.log("CustomMainLooperDialog is showing");
                        if(onDialogShowCallback != null) {
                            onDialogShowCallback.onShowDialog(mCustomMainLooperDialog.getDialog());
                        }
                        return;
                    }
                    // dialogClass must extend DialogBase and have a constructor taking Context;
                    // the new instance replaces the previous one at once, and with null data it is
                    // kept but never shown.
                    Constructor c = dialogClass.getDeclaredConstructor(Context.class);
                    mCustomMainLooperDialog = (QBU_DialogActivityFragment.DialogBase) c.newInstance(context);
                    if(mCustomMainLooperDialog == null) {

                        return;
                    }
                    if(dialogData != null) {
                        mCustomMainLooperDialog.newDialogInstance(dialogData, null);
                        // Set before show so the callback fires right after the inner dialog
                        // shows; the class is recorded for isDialogShowing.
                        mCustomMainLooperDialog.setOnDialogShowInstCallback(onDialogShowCallback);
                        mCustomMainLooperDialog.setDialogClass(dialogClass);
                        mCustomMainLooperDialog.show();
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

            } else {
                Intent intent = QBU_DialogActivity.getPreparedIntent(context);
                // A null dialogClass starts nothing and stores nothing.
                if (dialogClass != null) {
                    // The id starts from the current time in milliseconds and moves past any id still
                    // waiting. It travels in the intent and is claimed in QBU_DialogActivity.onCreate.
                    Long cur_time = System.currentTimeMillis();
                    synchronized (QBU_DialogMgr.this) {
                        // For two calls in the same millisecond 5000, the first takes 5000 and the
                        // second finds it taken and uses 5001. Holding the lock makes the check
                        // and the puts one step against concurrent callers and claims.
                        while (mDialogDataHashMap.containsKey(cur_time) || mDialogInstCallbackHashMap.containsKey(cur_time)) {
                            cur_time++;
                        }
                        mDialogDataHashMap.put(cur_time, dialogData);
                        if(onDialogShowCallback != null) {
                            mDialogInstCallbackHashMap.put(cur_time, onDialogShowCallback);
                        }
                    }
                    intent.putExtra(QBU_DialogActivity.INTENT_EXTRA_CUSTOM_DIALOG_CLASS, dialogClass);
                    intent.putExtra(QBU_DialogActivity.INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID, cur_time);
                    context.startActivity(intent);
                }
            }
        }
    };

    private Activity mTopActivity = null;
    private Activity mDialogActivity = null;
    private QBU_DialogActivity.IDialogMethod mIDialogMethod = null;

    private QBU_DialogActivityFragment.DialogBase mCustomMainLooperDialog = null;

    /**
     * QBU_DialogActivity calls this with itself and its IDialogMethod in onCreate, and with nulls
     * in finish.
     */
    @Nullable
    protected void setDialogActivity(Activity activity, QBU_DialogActivity.IDialogMethod IDialogMethod) {
        this.mDialogActivity = activity;
        this.mIDialogMethod = IDialogMethod;
    }

    /**
     * True from a QBU_DialogActivity's onCreate until it finishes; main-looper dialogs are not
     * counted.
     */
    public boolean isDialogFragmentShow() {
        return this.mDialogActivity != null;
    }

    /**
     * Uses the same test as showDialog to choose a path and returns the shown class or null;
     * closeDialog clears the main-looper dialog's class, so this reads null after closing.
     */
    @Nullable
    public Class isDialogShowing(Context context) {
        if(Looper.myLooper() == Looper.getMainLooper() && context instanceof Activity) {
            return mCustomMainLooperDialog != null ? mCustomMainLooperDialog.getDialogClass() : null;
        } else {
            return mIDialogMethod != null ? mIDialogMethod.getDialogClass() : null;
        }
    }

    public void closeDialog() {
        // With no dialog activity, dismisses the main-looper dialog; otherwise finishes the
        // activity, whose finish also clears the registration. Clearing the data map makes any
        // launch whose activity is not yet created find no data and finish at once.
        if(mDialogActivity == null) {
            if(mCustomMainLooperDialog != null) {
                mCustomMainLooperDialog.setDialogClass(null);
                mCustomMainLooperDialog.dismiss();
                mCustomMainLooperDialog = null;
            }

        } else {
            if(mDialogActivity != null) {
                mDialogActivity.finish();
            }
            if(mIDialogMethod != null) {
                mIDialogMethod = null;
            }
        }
        synchronized (this) {
            mDialogDataHashMap.clear();
        }
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    public void setTopActivity(Activity topActivity) {
        this.mTopActivity = topActivity;
    }

    /**
     * Reaches only a dialog hosted in QBU_DialogActivity and does nothing for main-looper dialogs.
     */
    public void showHideMultiItemDialogListItemFootView(boolean bShow, String szTitle, String szSubTitle) {
        if(mIDialogMethod != null) {
            mIDialogMethod.showHideMultiItemDialogListItemFootView(bShow, szTitle, szSubTitle);
        }
    }
}
