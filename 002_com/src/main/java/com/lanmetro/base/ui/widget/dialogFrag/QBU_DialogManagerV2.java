/*
 * Static helpers that build and show the app's standard dialogs: message, yes/no with checkbox,
 * image, step pages, list, single-choice, sorting, choice, edit-text, waiting and update-notice
 * dialogs. Most methods get a dialog object from QBU_DialogMgr.getInstance().createDialog with a
 * QBU_DialogDef key, fill it through chained setters and call show(). Many shorter overloads only
 * supply default arguments and forward to one full-parameter method per dialog kind. The edit-text
 * dialog is built instead as a plain AlertDialog on the activity's UI thread, and the transparent
 * waiting dialogs are created directly and must be made on the main thread. Two Handler factories
 * drive one static waiting dialog, mWaitingDialog, through WAITING_DIALOG_SHOW and
 * WAITING_DIALOG_DISMISS messages, while the update-notice dialogs record the user's choices
 * through QCL_SoftwareUpdateHelper and close through QBU_DialogMgr.closeDialog().
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerWithDot;
import com.lanmetro.base.ui.widget.dialog.QBU_RetryTransparentDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_TransparentDialog;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manager class use to create common used dialog.
 */
public final class QBU_DialogManagerV2 {
    /**
     * Re-exposes the QBU_DialogDef list-item key constants unchanged, so each name here holds the
     * same string as its QBU_DialogDef counterpart.
     */
    public static final String LISTVIEW_ITEM_MASTER_INFO = QBU_DialogDef.LISTVIEW_ITEM_MASTER_INFO;
    public static final String LISTVIEW_ITEM_SLAVE_INFO = QBU_DialogDef.LISTVIEW_ITEM_SLAVE_INFO;
    /**
     * Message codes read from msg.what by the handlers that getWaitingDialogHandler and
     * getWaitingDialogHandlerWithMessage return: 1 shows the shared waiting dialog and 2 dismisses
     * it. Any other value falls to the default branch and does nothing.
     */
    public static final int WAITING_DIALOG_SHOW = 1;
    public static final int WAITING_DIALOG_DISMISS = 2;

    /**
     * The one waiting dialog shared by every handler that either factory returns, because the
     * field is static. SHOW only builds a new dialog when this is null or not showing, so two SHOW
     * messages in a row give one dialog. DISMISS always resets it to null, even when dismiss()
     * throws or the dialog was not showing.
     */
    private static Dialog mWaitingDialog = null;

    /**
     * show one button dialog
     * @param context
     * @param title
     * @param message
     */
    public static void showMessageDialog(Context context, final String title, String message) {
        // Defaults: not cancelable, 0 as the button text resource id and no click listener. It
        // then passes on to the overload that also takes cancelable.
        showMessageDialog(context, title, message, false, 0, null);
    }


    /**
     * show one button dialog with button listener
     * @param context
     * @param title
     * @param message
     * @param btnStringResID
     * @param clickListener
     */
    public static void showMessageDialog(Context context, final String title, String message, int btnStringResID, final DialogInterface.OnClickListener clickListener) {
        // Same as the overload above, but with the caller's button text id and listener;
        // cancelable is still fixed to false.
        showMessageDialog(context, title, message, false, btnStringResID, clickListener);
    }

    /**
     *
     * show one button dialog
     * @param context
     * @param title
     * @param message
     * @param cancelable
     * @param btnStringResID
     * @param clickListener
     */
    public static void showMessageDialog(Context context, final String title, String message, boolean cancelable, int btnStringResID, final DialogInterface.OnClickListener clickListener){
        // Adds a null custom view; every one-button message overload ends in the method below.
        showMessageDialog(context,title,message,null,cancelable,btnStringResID,clickListener);
    }

    /**
     *
     * @param context
     * @param title
     * @param message
     * @param customView
     * @param cancelable
     * @param btnStringResID
     * @param clickListener
     */
    public static void showMessageDialog(Context context, final String title, String message,View customView, boolean cancelable, int btnStringResID, final DialogInterface.OnClickListener clickListener) {
        // Any exception while creating or showing the dialog is logged and swallowed, so the
        // caller gets no sign that nothing was shown.
        try {
            // The QBU_DialogDef key chooses which dialog kind the manager builds. Each method in
            // this class pairs the key with the matching variable type, here MessageDialog with
            // QBU_MessageDialog.
            QBU_MessageDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog);
            // Only the positive button is turned on and the negative button is never configured,
            // which makes this the one-button form.
            dialog.setTitle(title)
                    .setMessage(message)
                    .setCustomView(customView)
                    .setCancelable(cancelable)
                    .setPositiveBtnStringResId(btnStringResID)
                    .setPositiveBtnClickListener(clickListener)
                    .setShowPositiveBtn(true)
                    .show();
        }catch (Exception e){
            DebugLog.log(e);
        }

    }

    /**
     * show two button dialog with checkbox
     * @param context
     * @param title
     * @param message
     * @param checkboxShown
     * @param checkboxMessage
     * @param checkboxListener
     * @param positiveButtonWording
     * @param positiveListener
     * @param negativeButtonWording
     * @param negativeListener
     */
    public static void showMessageDialog2(Context context, String title, String message, boolean checkboxShown, String checkboxMessage, CompoundButton.OnCheckedChangeListener checkboxListener,
                                          String positiveButtonWording, DialogInterface.OnClickListener positiveListener, String negativeButtonWording,
                                          DialogInterface.OnClickListener negativeListener) {


        // Unlike the resource-id variants below, the button texts arrive as Strings, the custom
        // title is turned on and cancelable is fixed to false. There is no try/catch here, so
        // errors from createDialog or show() reach the caller.
        QBU_CheckBoxMessageDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.CheckboxMessageDialog);
        dialog.setTitle(title)
                .setMessage(message)
                .setCheckboxShow(checkboxShown)
                .setCheckboxDescriptor(checkboxMessage)
                .setCheckboxChangeListener(checkboxListener)
                .setPositiveBtnString(positiveButtonWording)
                .setPositiveBtnClickListener(positiveListener)
                .setNegativeBtnString(negativeButtonWording)
                .setNegativeBtnClickListener(negativeListener)
                .setUseCustomTitle(true)
                .setCancelable(false)
                .show();
    }

    /**
     * Pure pass-through: no version check is made, and every argument goes unchanged to
     * showMessageDialog2.
     */
    @Deprecated
    public static void showMessageDialog2WithVersionCheck(Context context, String title, String message, boolean checkboxShown, String checkboxMessage, CompoundButton.OnCheckedChangeListener checkboxListener,
                                          String positiveButtonWording, DialogInterface.OnClickListener positiveListener, String negativeButtonWording,
                                          DialogInterface.OnClickListener negativeListener) {

        showMessageDialog2(context, title, message, checkboxShown, checkboxMessage, checkboxListener,
                positiveButtonWording, positiveListener, negativeButtonWording,
                negativeListener);
    }

    /**
     * show yes/no dialog
     * @param context
     * @param title
     * @param message
     * @param checkboxShown (show checkbox flag)
     * @param checkboxMessage (checkbox context)
     * @param checkboxListener (checkbox listener)
     * @param positiveListener (yes listener)
     * @param negativeListener (no listener)
     */
    public static void showMessageDialog3(Context context, String title, String message, boolean checkboxShown, String checkboxMessage, CompoundButton.OnCheckedChangeListener checkboxListener, DialogInterface.OnClickListener positiveListener,
                                          DialogInterface.OnClickListener negativeListener) {

        // Fixes the button labels to R.string.yes and R.string.no. It goes through the overload
        // that leaves the checkbox unchecked and the dialog not cancelable.
        showMessageDialog(context, title, message, checkboxShown, checkboxMessage, checkboxListener,
                R.string.yes, R.string.no, positiveListener, negativeListener);
    }

    /**
     * show yes/no dialog
     * @param context
     * @param title
     * @param message
     * @param checkboxShown
     * @param checkboxMessage
     * @param checkboxListener
     * @param yesWordingStringResID
     * @param noWordingStringResID
     * @param positiveListener
     * @param negativeListener
     */
    public static void showMessageDialog(Context context, String title, String message, boolean checkboxShown, String checkboxMessage, CompoundButton.OnCheckedChangeListener checkboxListener,
                                         int yesWordingStringResID, int noWordingStringResID, DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
        // Fills checkboxChecked=false and cancelable=false before it reaches the full yes/no
        // overload.
        showMessageDialog(context,title, message,checkboxShown,false, checkboxMessage, checkboxListener,false,yesWordingStringResID, noWordingStringResID,positiveListener,
                negativeListener);
    }

    /**
     * show yes/no dialog
     * @param context
     * @param title
     * @param message
     * @param checkboxShown
     * @param checkboxChecked
     * @param checkboxMessage
     * @param checkboxListener
     * @param cancelable
     * @param yesWordingStringResID
     * @param noWordingStringResID
     * @param positiveListener
     * @param negativeListener
     */
    public static void showMessageDialog(Context context, String title, String message, boolean checkboxShown, boolean checkboxChecked, String checkboxMessage, CompoundButton.OnCheckedChangeListener checkboxListener,
                                         boolean cancelable, int yesWordingStringResID, int noWordingStringResID, DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
        // The full public yes/no overload only forwards; all of the dialog setup lives in
        // configMessageDialog.
        configMessageDialog(context, title, message, checkboxShown, checkboxChecked, checkboxMessage, checkboxListener,
                cancelable, yesWordingStringResID, noWordingStringResID, positiveListener, negativeListener);
    }

    /**
     * config message dialog (yes/no)
     * @param context
     * @param title
     * @param message
     * @param checkboxShown
     * @param checkboxChecked
     * @param checkboxMessage
     * @param checkboxListener
     * @param cancelable
     * @param yesWordingStringResID
     * @param noWordingStringResID
     * @param positiveListener
     * @param negativeListener
     */
    private static void configMessageDialog(Context context, String title, String message, boolean checkboxShown, boolean checkboxChecked, String checkboxMessage, CompoundButton.OnCheckedChangeListener checkboxListener,
                                            boolean cancelable, int yesWordingStringResID, int noWordingStringResID, DialogInterface.OnClickListener positiveListener,
                                            DialogInterface.OnClickListener negativeListener) {

        // Builds the yes/no dialog from resource ids rather than Strings and with
        // setUseCustomTitle(false), which are the two differences from showMessageDialog2. Nothing
        // is caught here, so exceptions from createDialog or show() go to the caller.
        QBU_CheckBoxMessageDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.CheckboxMessageDialog);
        dialog.setTitle(title)
                .setMessage(message)
                .setCheckboxShow(checkboxShown)
                .setCheckboxIsChecked(checkboxChecked)
                .setCheckboxDescriptor(checkboxMessage)
                .setCheckboxChangeListener(checkboxListener)
                .setCancelable(cancelable)
                .setPositiveBtnStringResId(yesWordingStringResID)
                .setPositiveBtnClickListener(positiveListener)
                .setNegativeBtnStringResId(noWordingStringResID)
                .setNegativeBtnClickListener(negativeListener)
                .setUseCustomTitle(false)
                .show();

    }


    /**
     * show yes/no dialog with image
     * @param context
     * @param title
     * @param message
     * @param positiveBtnString (yes)
     * @param positiveListener
     * @param negativeBtnString
     * @param negativeListener
     */
    public static void showMessageImageDialog(Context context, String title, String message, String positiveBtnString, DialogInterface.OnClickListener positiveListener,
                                              String negativeBtnString, DialogInterface.OnClickListener negativeListener) {
        // Passes -1 as imageResID, so callers without an image go through the same builder as
        // callers with one.
        showMessageImageDialog(context,title,message,-1,positiveBtnString,positiveListener,negativeBtnString, negativeListener);
    }

    /**
     * show yes/no dialog with image
     * @param context
     * @param title
     * @param message
     * @param imageResID
     * @param positiveBtnString
     * @param positiveListener
     * @param negativeBtnString
     * @param negativeListener
     */
    public static void showMessageImageDialog(Context context, String title, String message, int imageResID, String positiveBtnString, DialogInterface.OnClickListener positiveListener,
                                              String negativeBtnString, DialogInterface.OnClickListener negativeListener) {

        QBU_MessageImageDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageImageDialog);
        // Both buttons are forced visible and cancelable is fixed to false, regardless of which
        // listeners are null.
        dialog.setTitle(title)
                .setMessage(message)
                .setImageResId(imageResID)
                .setPositiveBtnString(positiveBtnString)
                .setPositiveBtnClickListener(positiveListener)
                .setShowPositiveBtn(true)
                .setNegativeBtnString(negativeBtnString)
                .setNegativeBtnClickListener(negativeListener)
                .setShowNegativeBtn(true)
                .setCancelable(false)
                .show();
    }

    /**
     * show multi step dialog.
     *
     * @param context
     * @param title
     * @param message
     * @param autoSlideshow (auto slide show)
     * @param positiveBtnString (ok)
     * @param positiveListener
     * @param negativeBtnString (cancel)
     * @param negativeListener
     * @param cancelListener
     */
    public static void showMessageStepsDialog(Context context, String title, String message, boolean autoSlideshow, String positiveBtnString, DialogInterface.OnClickListener positiveListener,
                                              String negativeBtnString, DialogInterface.OnClickListener negativeListener,
                                              DialogInterface.OnCancelListener cancelListener) {

        // Reads the app's display name from the label resource id in ApplicationInfo and inserts
        // it into the step strings below.
        String appName = context.getString(context.getApplicationInfo().labelRes);
        // Three fixed pages make up the walkthrough; only the title, message, buttons, listeners
        // and slideshow flag come from the caller. Each page gets an icon, the header string
        // naming the app, a step title and a step message. The app name goes into the header on
        // every page, into step 2's message and into step 3's title.
        List<QBU_ViewpagerWithDot.StepsPageInfo> pageInfoList = new ArrayList<QBU_ViewpagerWithDot.StepsPageInfo>();
        pageInfoList.add(new QBU_ViewpagerWithDot.StepsPageInfo(R.drawable.svg_ic_access_premission_01,
                context.getString(R.string.permission_need_access_permission,appName),
                context.getString(R.string.permission_step1_title),
                context.getString(R.string.permission_step1_message)));
        pageInfoList.add(new QBU_ViewpagerWithDot.StepsPageInfo(R.drawable.svg_ic_access_premission_02,
                context.getString(R.string.permission_need_access_permission,appName),
                context.getString(R.string.permission_step2_title),
                context.getString(R.string.permission_step2_message,appName)));
        pageInfoList.add(new QBU_ViewpagerWithDot.StepsPageInfo(R.drawable.svg_ic_access_premission_03,
                context.getString(R.string.permission_need_access_permission,appName),
                context.getString(R.string.permission_step3_title,appName),
                context.getString(R.string.permission_step3_message)));

        QBU_MessageStepsDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageStepsDialog);
        // Both buttons are hidden, so the caller's button strings and listeners are set but not
        // displayed. Skip is shown, the dialog is cancelable and cancelListener is passed on.
        // autoSlideshow is the only paging option the caller controls.
        dialog.setTitle(title)
                .setMessage(message)
                .setAutoSlideshow(autoSlideshow)
                .setPositiveBtnString(positiveBtnString)
                .setPositiveBtnClickListener(positiveListener)
                .setShowPositiveBtn(false)
                .setNegativeBtnString(negativeBtnString)
                .setNegativeBtnClickListener(negativeListener)
                .setCancelListener(cancelListener)
                .setShowNegativeBtn(false)
                .setCancelable(true)
                .setShowSkip(true)
                .setSingleStep(false)
                .setStepsPageInfoList(pageInfoList)
                .show();

    }

    /**
     * show single-step dialog
     * @param context
     * @param title
     * @param message
     * @param positiveBtnString
     * @param positiveListener
     * @param negativeBtnString
     * @param negativeListener
     * @param cancelListener
     */
    public static void showMessageSingleStepsDialog(Context context, String title, String message, String positiveBtnString, DialogInterface.OnClickListener positiveListener,
                                              String negativeBtnString, DialogInterface.OnClickListener negativeListener,
                                              DialogInterface.OnCancelListener cancelListener) {

        // Same app-name lookup as the multi-step dialog, used in the single page's header and
        // message.
        String appName = context.getString(context.getApplicationInfo().labelRes);
        List<QBU_ViewpagerWithDot.StepsPageInfo> pageInfoList = new ArrayList<QBU_ViewpagerWithDot.StepsPageInfo>();
        // Only one page. Its second text slot gets an empty string and the permission header moves
        // to the third slot, where the multi-step pages put the step title. The fourth slot holds
        // the single-step message with the app name.
        pageInfoList.add(new QBU_ViewpagerWithDot.StepsPageInfo(R.drawable.svg_ic_access_premission_03, "",
                context.getString(R.string.permission_need_access_permission,appName),
                context.getString(R.string.permission_single_step_message,appName)));

        QBU_MessageStepsDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageStepsDialog);
        // Mirror image of the multi-step settings: both buttons shown, skip hidden,
        // setSingleStep(true), and no setAutoSlideshow call.
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveBtnString(positiveBtnString)
                .setPositiveBtnClickListener(positiveListener)
                .setShowPositiveBtn(true)
                .setNegativeBtnString(negativeBtnString)
                .setNegativeBtnClickListener(negativeListener)
                .setCancelListener(cancelListener)
                .setShowNegativeBtn(true)
                .setCancelable(true)
                .setShowSkip(false)
                .setSingleStep(true)
                .setStepsPageInfoList(pageInfoList)
                .show();

    }

    /**
     * show list dialog
     * @param context
     * @param title
     * @param mArraylist
     * @param checkboxShown
     * @param checkboxChecked
     * @param checkboxListener
     * @param cancelListener
     * @param listItemLisenter
     */
    public static void showMultiItemDialog(Context context, String title, ArrayList<HashMap<String, Object>> mArraylist,
                                           boolean checkboxShown, boolean checkboxChecked, CompoundButton.OnCheckedChangeListener checkboxListener,
                                           View.OnClickListener cancelListener, View.OnClickListener listItemLisenter) {
        // No icons: passes null for mIconList.
        showMultiItemDialog(context,title,mArraylist,null,checkboxShown,checkboxChecked,checkboxListener,cancelListener,listItemLisenter);

    }

    /**
     *
     * @param context
     * @param title
     * @param mArraylist
     * @param mIconList
     * @param checkboxShown
     * @param checkboxChecked
     * @param checkboxListener
     * @param cancelListener
     * @param listItemLisenter
     */
    public static void showMultiItemDialog(Context context, String title, ArrayList<HashMap<String, Object>> mArraylist, ArrayList<Integer> mIconList,
                                           boolean checkboxShown, boolean checkboxChecked, CompoundButton.OnCheckedChangeListener checkboxListener,
                                           View.OnClickListener cancelListener, View.OnClickListener listItemLisenter) {
        // Shows the cancel button by default.
        showMultiItemDialog(context, title, mArraylist, mIconList, checkboxShown, checkboxChecked, checkboxListener, cancelListener, true, listItemLisenter);
    }

    /**
     * show list dialog.
     * @param context
     * @param title
     * @param mArraylist
     * @param mIconList
     * @param checkboxShown
     * @param checkboxChecked
     * @param checkboxListener
     * @param cancelListener
     * @param cancelBtnShow
     * @param listItemLisenter
     */
    public static void showMultiItemDialog(Context context, String title, ArrayList<HashMap<String, Object>> mArraylist, ArrayList<Integer> mIconList,
                                           boolean checkboxShown, boolean checkboxChecked, CompoundButton.OnCheckedChangeListener checkboxListener,
                                           View.OnClickListener cancelListener, boolean cancelBtnShow, View.OnClickListener listItemLisenter) {
        try {
            // The row maps and the optional parallel icon list are handed over as given. No size
            // check is made here, so keeping their lengths in step is up to the caller. The
            // remember-setting checkbox is driven by checkboxShown, checkboxChecked and
            // checkboxListener, and the dialog is built with setCancelable(false).
            QBU_MultiItemDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MultiItemDialog);
            dialog.setTitle(title)
                    .setArrayItemList(mArraylist)
                    .setArrayItemIconList(mIconList)
                    .setRememberSettingShow(checkboxShown)
                    .setIsRememberSetting(checkboxChecked)
                    .setRememberSettingChangeListener(checkboxListener)
                    .setCancelBtnClickListener(cancelListener)
                    .setCancelBtnShow(cancelBtnShow)
                    .setListViewItemClickListener(listItemLisenter)
                    .setCancelable(false)
                    .show();

        }catch (Exception e){
            // Failures are logged only; the caller is not told that the list dialog did not
            // appear.
            DebugLog.log(e);
        }
    }
    /**
     * Deprecated alias that forwards all nine arguments to showMultiItemDialog unchanged.
     */
    @Deprecated
    public static void showMultiItemDialog2(Context context, String title, ArrayList<HashMap<String, Object>> mArraylist, ArrayList<Integer> mIconList,
                                              boolean checkboxShown, boolean checkboxChecked, CompoundButton.OnCheckedChangeListener checkboxListener,
                                              View.OnClickListener cancelListener, View.OnClickListener listItemLisenter) {
        showMultiItemDialog(context, title, mArraylist, mIconList, checkboxShown, checkboxChecked, checkboxListener, cancelListener, listItemLisenter);
    }


    /**
     *
     * @param context
     * @param title
     * @param message
     * @param subMessage
     * @param mArraylist
     * @param mIconList
     * @param checkboxShown
     * @param checkboxChecked
     * @param checkboxDescriptor
     * @param checkboxListener
     * @param cancelBtnListener
     * @param cancelBtnShow
     * @param cancelBtnDescriptor
     * @param listItemLisenter
     * @param textViewGravity
     */
    public static void showMultiItemDialogByHandler(Context context, String title, String message, String subMessage, ArrayList<HashMap<String, Object>> mArraylist, ArrayList<Integer> mIconList,
                                           boolean checkboxShown, boolean checkboxChecked, String checkboxDescriptor, CompoundButton.OnCheckedChangeListener checkboxListener,
                                           View.OnClickListener cancelBtnListener, boolean cancelBtnShow, String cancelBtnDescriptor, View.OnClickListener listItemLisenter,int textViewGravity) {
        try {
            QBU_MultiItemDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MultiItemDialog);
            // Fullest list variant: it adds a message, a sub-message, checkbox text, cancel-button
            // text and a gravity for the text views. Instead of setCancelable it only sets
            // setCanceledOnTouchOutside(false), so cancelability keeps whatever default the dialog
            // has. Errors go to printStackTrace rather than DebugLog.
            dialog.setTitle(title)
                    .setMessage(message)
                    .setSubMessage(subMessage)
                    .setArrayItemList(mArraylist)
                    .setArrayItemIconList(mIconList)
                    .setRememberSettingShow(checkboxShown)
                    .setIsRememberSetting(checkboxChecked)
                    .setCheckboxDescriptor(checkboxDescriptor)
                    .setRememberSettingChangeListener(checkboxListener)
                    .setCancelBtnClickListener(cancelBtnListener)
                    .setCancelBtnShow(cancelBtnShow)
                    .setCancelBtnDescriptor(cancelBtnDescriptor)
                    .setListViewItemClickListener(listItemLisenter)
                    .setCanceledOnTouchOutside(false)
                    .setTextViewGravity(textViewGravity)
                    .show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     *
     * @param context
     * @param title
     * @param itemList
     * @param selectItem
     * @param singChoiceClickListener
     * @param positiveClickListener
     * @param negativeClickListener
     */
    public static void showSingleChoiceDialog(Context context, String title, String [] itemList, int selectItem, DialogInterface.OnClickListener singChoiceClickListener, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        // Uses an empty string as the subtitle.
        showSingleChoiceDialog(context,title,"",itemList,selectItem,singChoiceClickListener,positiveClickListener,negativeClickListener);
    }

    /**
     * show dialog with single choice.
     * @param context
     * @param title
     * @param subtitle
     * @param itemList
     * @param selectItem
     * @param singChoiceClickListener
     * @param positiveClickListener
     * @param negativeClickListener
     */
    public static void showSingleChoiceDialog(Context context, String title, String subtitle, String [] itemList, int selectItem,
                                              DialogInterface.OnClickListener singChoiceClickListener, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        // Shows both the positive and the negative button by default.
        showSingleChoiceDialog(context,title,subtitle,itemList,selectItem,singChoiceClickListener,positiveClickListener,negativeClickListener,true,true);
    }

    /**
     *
     * @param context
     * @param title
     * @param subtitle
     * @param itemList
     * @param selectItem
     * @param singChoiceClickListener
     * @param positiveClickListener
     * @param negativeClickListener
     * @param isPositiveBtnShow
     * @param isNegativeBtnShow
     */
    public static void showSingleChoiceDialog(Context context, String title, String subtitle, String [] itemList, int selectItem,
                                              DialogInterface.OnClickListener singChoiceClickListener, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener,boolean isPositiveBtnShow,boolean isNegativeBtnShow) {
        // Adds cancelable=false and 0 for both button text resource ids.
        showSingleChoiceDialog(context,title,subtitle,itemList,selectItem,false,0,0,singChoiceClickListener,positiveClickListener,negativeClickListener,isPositiveBtnShow,isNegativeBtnShow);
    }

    /**
     *
     * @param context
     * @param title
     * @param subtitle
     * @param itemList
     * @param selectItem
     * @param okStringResID
     * @param cancelStringResID
     * @param singChoiceClickListener
     * @param positiveClickListener
     * @param negativeClickListener
     * @param isPositiveBtnShow
     * @param isNegativeBtnShow
     */
    public static void showSingleChoiceDialog(Context context, String title, String subtitle, String [] itemList, int selectItem, int okStringResID, int cancelStringResID,
                                              DialogInterface.OnClickListener singChoiceClickListener, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener,boolean isPositiveBtnShow,boolean isNegativeBtnShow) {
        // Like the overload above, but with button text ids supplied by the caller; the dialog is
        // still not cancelable.
        showSingleChoiceDialog(context,title,subtitle,itemList,selectItem,false,okStringResID,cancelStringResID,singChoiceClickListener,positiveClickListener,negativeClickListener,isPositiveBtnShow,isNegativeBtnShow);
    }

    /**
     * show single choice dialog
     * @param context
     * @param title
     * @param subtitle
     * @param itemList
     * @param selectIndex
     * @param cancelable
     * @param okStringResID
     * @param cancelStringResID
     * @param singChoiceClickListener
     * @param positiveClickListener
     * @param negativeClickListener
     * @param isPositiveBtnShow
     * @param isNegativeBtnShow
     */
    public static void showSingleChoiceDialog(Context context, String title, String subtitle, String[] itemList, int selectIndex, boolean cancelable, int okStringResID, int cancelStringResID,
                                              DialogInterface.OnClickListener singChoiceClickListener, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener,boolean isPositiveBtnShow,boolean isNegativeBtnShow) {
        // Every single-choice overload ends here. selectIndex marks the row chosen when the dialog
        // opens and is passed through without being checked against itemList's length.
        QBU_SingleChoiceDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.SingleChoiceDialog);
        dialog.setTitle(title)
                .setSubtitle(subtitle)
                .setMessageList(itemList)
                .setSelectIndex(selectIndex)
                .setCancelable(cancelable)
                .setPositiveBtnStringResId(okStringResID)
                .setNegativeBtnStringResId(cancelStringResID)
                .setSingleChoiceClickListener(singChoiceClickListener)
                .setPositiveBtnClickListener(positiveClickListener)
                .setNegativeBtnClickListener(negativeClickListener)
                .setShowPositiveBtn(isPositiveBtnShow)
                .setShowNegativeBtn(isNegativeBtnShow)
                .show();
    }

    @Deprecated
    public static void showSingleChoiceDialog2(Context context, String title, String [] itemList,int index, final DialogInterface.OnClickListener singChoiceClickListener) {
        // Wraps the caller's listener so that each tap on a choice first dismisses the dialog and
        // then reports the tapped index. Only the positive button is shown, and it has no
        // listener.
        showSingleChoiceDialog(context, title, "", itemList, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The null check lets callers pass no listener and still get a dialog that closes
                // on a tap. For example, with index 2 preselected and a tap on the first row, the
                // caller's onClick gets which=0 after the dismissal.
                if (singChoiceClickListener != null)
                    singChoiceClickListener.onClick(dialog, which);
            }
        }, null, null, true, false);
    }

    public static boolean showSortingDialog(Context context, int wording_resid, int selectItem, int sort_direction, QBU_SortingDialogOnClickListener singChoiceClickListener) {
        // Defaults canceledOnTouchOutside to true.
        return showSortingDialog(context, wording_resid, selectItem, sort_direction, true, singChoiceClickListener);
    }

    public static boolean showSortingDialog(Context context, int wording_resid, int selectItem, int sort_direction, boolean canceledOnTouchOutside, QBU_SortingDialogOnClickListener singChoiceClickListener) {
        // A null context returns false without showing anything; otherwise the resource id is
        // resolved to a string array and the array overload decides the result.
        if (context != null) {
            return showSortingDialog(context, context.getResources().getStringArray(wording_resid), selectItem, sort_direction, canceledOnTouchOutside, singChoiceClickListener);
        }
        return false;
    }

    public static boolean showSortingDialog(Context context, String [] sortingOptionList, int defaultSelectIndex, int defaultDirection, QBU_SortingDialogOnClickListener singChoiceClickListener) {
        return showSortingDialog(context, sortingOptionList, defaultSelectIndex, defaultDirection, true, singChoiceClickListener);
    }

    public static boolean showSortingDialog(Context context, String [] sortingOptionList, int defaultSelectIndex, int defaultDirection, boolean canceledOnTouchOutside, QBU_SortingDialogOnClickListener singChoiceClickListener) {
        // Defaults reviseDefaultSelectIndex to true.
        return showSortingDialog(context, sortingOptionList, defaultSelectIndex, defaultDirection, canceledOnTouchOutside, singChoiceClickListener, true);
    }

    public static boolean showSortingDialog(Context context, String [] sortingOptionList, int defaultSelectIndex, int defaultDirection, QBU_SortingDialogOnClickListener singChoiceClickListener, boolean reviseDefaultSelectIndex) {
        // Same default for canceledOnTouchOutside (true), but the caller chooses
        // reviseDefaultSelectIndex.
        return showSortingDialog(context, sortingOptionList, defaultSelectIndex, defaultDirection, true, singChoiceClickListener, reviseDefaultSelectIndex);
    }

    /**
     * show sorting dialog (A-Z/new-old)
     * @param context
     * @param sortingOptionList
     * @param defaultSelectIndex
     * @param defaultDirection
     * @param canceledOnTouchOutside
     * @param singChoiceClickListener
     * @param reviseDefaultSelectIndex
     * @return
     */
    public static boolean showSortingDialog(Context context, String [] sortingOptionList, int defaultSelectIndex, int defaultDirection, boolean canceledOnTouchOutside, QBU_SortingDialogOnClickListener singChoiceClickListener, boolean reviseDefaultSelectIndex) {

        // Returns false and shows nothing when there is no context, no options (null or length 0)
        // or no listener; the return value is the only way callers learn this. For example, an
        // empty array returns false even with a valid listener.
        if(context == null || sortingOptionList == null || sortingOptionList.length == 0 || singChoiceClickListener == null)
            return false;

        QBU_SortDialogFragment dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.SortDialog);
        // The title is always R.string.sorting and the dialog is cancelable; the tap-outside rule,
        // start index and direction come from the caller.
        dialog.setTitle(context.getString(R.string.sorting))
                .setCancelable(true)
                .setSortingOptionList(sortingOptionList)
                .setDefaultSelectIndex(defaultSelectIndex)
                .setDefaultDirection(defaultDirection)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setSingChoiceClickListener(singChoiceClickListener)
                .setReviseDefaultSelectIndex(reviseDefaultSelectIndex)
                .show();

        // true means the dialog was asked to show, not that an option was picked; the pick arrives
        // later through singChoiceClickListener.
        return true;
    }

    /**
     * @param context
     * @param title
     * @param message
     * @param choiceList
     * @param itemClickListener
     * @param onKeyListener
     * @param canceledOnTouchOutside    Flag to indicate whether this dialog should canceled when touched outside the window
     * @param cancelListener            Listen to cancel when user press back button
     */
    public static void showChoiceDialog(Context context, final String title, String message,
    final CharSequence[] choiceList, final DialogInterface.OnClickListener itemClickListener,
                                        final DialogInterface.OnKeyListener onKeyListener, boolean canceledOnTouchOutside,
                                        final DialogInterface.OnCancelListener cancelListener) {
        // Plain-text message by default.
        showChoiceDialog(context, title, message, false, choiceList, itemClickListener, onKeyListener, canceledOnTouchOutside, cancelListener);

    }

    /**
     * @param context
     * @param title
     * @param message
     * @param isShowMessageAsHtmlFormat Show the message as HTML format
     * @param choiceList
     * @param itemClickListener
     * @param onKeyListener
     * @param canceledOnTouchOutside    Flag to indicate whether this dialog should canceled when touched outside the window
     * @param cancelListener            Listen to cancel when user press back button
     */
    public static void showChoiceDialog(Context context, final String title, String message, boolean isShowMessageAsHtmlFormat,
    final CharSequence[] choiceList, final DialogInterface.OnClickListener itemClickListener,
                                        final DialogInterface.OnKeyListener onKeyListener, boolean canceledOnTouchOutside,
                                        final DialogInterface.OnCancelListener cancelListener) {

        QBU_ListChoiceDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.ListChoiceDialog);
        // Always cancelable; onKeyListener and cancelListener go straight to the dialog. When
        // isShowMessageAsHtmlFormat is true, the dialog is told to treat the message string as
        // HTML.
        dialog.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setIsShowMessageAsHtmlFormat(isShowMessageAsHtmlFormat)
                .setItemList(choiceList)
                .setItemClickListener(itemClickListener)
                .setOnKeyListener(onKeyListener)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setOnCancelListener(cancelListener)
                .show();
    }

    public static void showAlertDialog(Context context, String message, int icon_res, DialogInterface.OnClickListener positiveBtnListener, DialogInterface.OnClickListener negativeBtnListener) {
        QBU_MessageDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog);
        // The message parameter becomes the dialog title and no message body is set. Both buttons
        // are shown with no text set here, and the dialog is made neither cancelable nor cancelled
        // by outside taps.
        dialog.setTitle(message)
                .setIconResID(icon_res)
                .setPositiveBtnClickListener(positiveBtnListener)
                .setShowPositiveBtn(true)
                .setNegativeBtnClickListener(negativeBtnListener)
                .setShowNegativeBtn(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    public static void showAlertDialog2(Context context, String message, int icon_res, DialogInterface.OnClickListener positiveBtnListener) {
        QBU_MessageDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog);
        // Single-button form of showAlertDialog: the text again goes in as the title, and only the
        // positive button is shown.
        dialog.setTitle(message)
                .setIconResID(icon_res)
                .setPositiveBtnClickListener(positiveBtnListener)
                .setShowPositiveBtn(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    public static void showAlertDialog3(Context context, String title, String message, int iconResID, boolean canceledOnTouchOutside, DialogInterface.OnClickListener positiveBtnListener, DialogInterface.OnClickListener negativeBtnListener, DialogInterface.OnCancelListener cancelListener, boolean positiveBtnVisible, boolean negativeBtnVisible) {
        QBU_MessageDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog);
        // Title and message are separate here, and each button's visibility is up to the caller.
        // setCancelable(false) is fixed, while the outside-touch rule and cancelListener come from
        // the caller.
        dialog.setTitle(title)
                .setMessage(message)
                .setIconResID(iconResID)
                .setPositiveBtnClickListener(positiveBtnListener)
                .setShowPositiveBtn(positiveBtnVisible)
                .setNegativeBtnClickListener(negativeBtnListener)
                .setShowNegativeBtn(negativeBtnVisible)
                .setCancelable(false)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setCancelListener(cancelListener)
                .show();
    }

    public static void showEditTextDialog(final Context context, final String title, final String message, final EditText editText, final String editTextString, final String positiveBtnString, final String negativeBtnString,
                                          final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener) {
        // A null context returns at once. The cast to Activity sits inside the try, so any other
        // kind of Context throws ClassCastException, which is logged, and no dialog appears.
        if (context == null)
            return;
        // runOnUiThread runs the body at once when already on the main thread and posts it
        // otherwise, so this method can be called from any thread. Exceptions thrown inside a
        // posted run are outside this try.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The application context is used only for the fallback button labels below;
                    // if it is null, nothing is built.
                    final Context applicationContext = context.getApplicationContext();
                    if (applicationContext == null) {
                        return;
                    }
                    // The side padding comes from a dimension resource and is applied as left and
                    // right margins on the EditText inside a new wrapper FrameLayout.
                    int leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.preference_child_padding_side);
                    final FrameLayout view = new FrameLayout(context);
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(leftRightPadding, 0, leftRightPadding, 0);
                    editText.setLayoutParams(params);
                    // Android's addView needs a child without a parent, so the EditText passed in
                    // must not still be attached to an earlier dialog's layout.
                    view.addView(editText);

                    // The initial text is set after the view is attached; a null editTextString
                    // gives an empty field.
                    editText.setText(editTextString);

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    alertDialog.setView(view);
                    // A null or empty positiveBtnString falls back to R.string.ok, and the
                    // negative button does the same with R.string.cancel. For example, passing ""
                    // and "Later" gives OK and Later.
                    alertDialog.setPositiveButton((positiveBtnString != null && !positiveBtnString.equals("")) ? positiveBtnString : applicationContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The keyboard is hidden through the EditText's window token before
                            // the dialog is dismissed, and the caller's listener runs last, after
                            // dismissal.
                            QCL_ScreenUtil.hideSoftInput(context, editText.getWindowToken());
                            dialog.dismiss();
                            if (positiveBtnClickListener != null)
                                positiveBtnClickListener.onClick(dialog, which);

                        }
                    });
                    alertDialog.setNegativeButton((negativeBtnString != null && !negativeBtnString.equals("")) ? negativeBtnString : applicationContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Canceled.
                            dialog.cancel();
                            // This path calls cancel() and then dismiss(). cancel() also reaches
                            // the OnCancelListener set below, which hides the keyboard for this
                            // path, and the caller's negative listener is called afterwards with
                            // the same dialog.
                            dialog.dismiss();

                            if (negativeBtnClickListener != null)
                                negativeBtnClickListener.onClick(dialog, which);
                        }
                    });

                    final AlertDialog alert = alertDialog.create();
                    // The dialog is created and shown before the cancel listener and the
                    // editor-action listener are attached; both act on this live AlertDialog.
                    alert.show();


                    // Hides the keyboard on every cancellation, which includes a back press on
                    // this cancelable builder and the negative button's cancel().
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            QCL_ScreenUtil.hideSoftInput(context, editText.getWindowToken());
                        }
                    });
                    //show keyboard
                    editText.requestFocus();
                    // The keyboard request runs 200 ms after focus is requested, once the dialog
                    // shown above has had time to come up. The InputMethodManager is fetched from
                    // the caller's context at that moment.
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText, 0);
                        }
                    }, 200);
                    //set action to done for keyboard
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The keyboard's Done action works as a tap on the positive button, so
                            // it runs the same hide, dismiss and listener path. Returning true
                            // consumes Done, while every other action returns false and gets
                            // default handling.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                // getButton can return null; in that case Done is still consumed
                                // but nothing else happens.
                                if (b != null)
                                    b.performClick();

                                return true;
                            }
                            return false;
                        }
                    });
                }
            });

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public static void showEditRatingDialog(Context context, String title, View view, int okStringResID, int cancelStringResID, DialogInterface.OnClickListener positiveBtnListener, DialogInterface.OnClickListener negativeBtnListener) {
        QBU_MessageDialog dialog = QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog);
        // Reuses the message dialog with the caller's view as its content and both buttons shown,
        // built with setCancelable(false); the button texts come from resource ids.
        dialog.setTitle(title)
                .setCustomView(view)
                .setPositiveBtnStringResId(okStringResID)
                .setNegativeBtnStringResId(cancelStringResID)
                .setPositiveBtnClickListener(positiveBtnListener)
                .setNegativeBtnClickListener(negativeBtnListener)
                .setShowPositiveBtn(true)
                .setShowNegativeBtn(true)
                .setCancelable(false)
                .show();
    }

    /**
     * create loading dialog generated from handler
     *
     * @param activity
     * @param title
     * @param canceledOnTouchOutside Flag to indicate whether this dialog should canceled when touched outside the window
     * @param onKeyListener
     * @return
     */
    public static Handler getWaitingDialogHandler(final Activity activity, final CharSequence title, final boolean canceledOnTouchOutside, final DialogInterface.OnKeyListener onKeyListener) {

        // Returns null for a null activity, so callers must check before sending messages.
        if (activity == null)
            return null;

        // new Handler() binds to the Looper of the calling thread. If the factory runs on a thread
        // other than the main one, the guard below drops every message.
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {

                if (Looper.myLooper() != Looper.getMainLooper()) // should be ran on main UI thread
                {
                    return;
                }


                switch (msg.what) {
                    case QBU_DialogManagerV2.WAITING_DIALOG_SHOW:
                        try {
                            // Opens a new dialog only while the activity is not finishing and no
                            // waiting dialog is showing. A second SHOW while one is up does
                            // nothing, so SHOW and DISMISS messages need not be counted.
                            if (!activity.isFinishing() && (mWaitingDialog == null || !mWaitingDialog.isShowing())) {
                                // An empty title gives a dialog with no wording, and passing
                                // cancelAbleByKeyBack=true lets back cancel it.
                                mWaitingDialog = showTransparentDialog(activity, canceledOnTouchOutside, true, "", onKeyListener); // Try to access global dialog and init a new one.
                                // showTransparentDialog returns null off the main thread and has
                                // already shown the dialog otherwise. The outside-touch rule is
                                // set again on the returned Dialog and show() is called once more.
                                if (mWaitingDialog != null) {
                                    mWaitingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                                    mWaitingDialog.show();
                                }

                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                        break;

                    case QBU_DialogManagerV2.WAITING_DIALOG_DISMISS:
                        try {
                            // Dismisses only a dialog that is showing and whose activity is not
                            // finishing. In every case the finally block drops the reference, so
                            // the next SHOW builds a fresh dialog.
                            if (mWaitingDialog != null && mWaitingDialog.isShowing() && !activity.isFinishing()) {
                                mWaitingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        } finally {
                            mWaitingDialog = null;
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        return handler;
    }


    /**
     * create loading dialog with message generated from handler
     *
     * @param activity
     * @param title
     * @param canceledOnTouchOutside
     * @param onKeyListener
     * @return
     */
    public static Handler getWaitingDialogHandlerWithMessage(final Activity activity, final String title, final boolean canceledOnTouchOutside, final DialogInterface.OnKeyListener onKeyListener) {

        if (activity == null)
            return null;

        // Same show/dismiss logic as getWaitingDialogHandler, sharing mWaitingDialog, but the
        // caller's title is shown as the wording instead of an empty string. Because the field is
        // shared, a DISMISS sent to either handler closes a dialog opened through the other.
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {

                if (Looper.myLooper() != Looper.getMainLooper()) // should be ran on main UI thread
                {
                    return;
                }


                switch (msg.what) {
                    case QBU_DialogManagerV2.WAITING_DIALOG_SHOW:
                        try {
                            if (!activity.isFinishing() && (mWaitingDialog == null || !mWaitingDialog.isShowing())) {
                                mWaitingDialog = showTransparentDialog(activity, canceledOnTouchOutside, true, title, onKeyListener); //激活全域變數 dialog.
                                if (mWaitingDialog != null) {
                                    mWaitingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                                    mWaitingDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                        break;

                    case QBU_DialogManagerV2.WAITING_DIALOG_DISMISS:
                        try {
                            if (mWaitingDialog != null && mWaitingDialog.isShowing() && !activity.isFinishing()) {
                                mWaitingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        } finally {
                            mWaitingDialog = null;
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        return handler;
    }

    /**
     * Display a waiting dialog.
     *
     * @param context
     * @param canceledOnTouchOutside
     * @param cancelAbleByKeyBack    If loading dialog is cancelable by back button
     * @param title
     * @param onKeyListener
     * @return
     */
    @UiThread
    public static Dialog showTransparentDialog(Context context, boolean canceledOnTouchOutside, final boolean cancelAbleByKeyBack, String title, final DialogInterface.OnKeyListener onKeyListener) {
        // Compares the current thread's Looper with the main Looper and returns null with a log
        // line on mismatch, so callers on worker threads get null rather than an exception.
        if (Looper.myLooper() != Looper.getMainLooper()) // should be ran on main UI thread
        {
            DebugLog.log("Dialog should run on UI thread");
            return null;
        }

        // Built directly with the AppCompat no-action-bar theme, not through QBU_DialogMgr.
        final QBU_TransparentDialog dialog = new QBU_TransparentDialog(context, R.style.Theme_AppCompat_NoActionBar);

        try {
            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Only when cancelAbleByKeyBack is true does back cancel the dialog and get
                    // forwarded to onKeyListener. Other keys, and back when the flag is false,
                    // never reach onKeyListener. Returning false leaves every key to the dialog's
                    // normal handling.
                    if (cancelAbleByKeyBack && keyCode == KeyEvent.KEYCODE_BACK) {

                        dialog.cancel();
                        if (onKeyListener != null)
                            onKeyListener.onKey(dialog, keyCode, event);
                    }
                    return false;
                }
            };
            dialog.setOnKeyListener(keyListener);

            // Cancelability follows the back-key flag.
            dialog.setCancelable(cancelAbleByKeyBack);
            // The wording view is looked up by id and given the title before show(). If this
            // throws, the error is logged and the dialog is still returned, possibly never shown.
            TextView tv_msg = (TextView) dialog.findViewById(R.id
                .load_wording);
            tv_msg.setText(title);
            dialog.show();
            // The outside-touch rule is applied after show() through QBU_TransparentDialog's own
            // setter.
            dialog.setDialogCanceledOnTouchOutside(canceledOnTouchOutside);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        // The dialog is returned even when setup failed part way, so a non-null result does not
        // prove that it is showing.
        return dialog;
    }


    /**
     * Display a waiting dialog.
     *
     * @param context
     * @param canceledOnTouchOutside
     * @param cancelAbleByKeyBack    If loading dialog is cancelable by back button
     * @param title
     * @return
     */
    @UiThread
    public static Dialog showTransparentDialog(Context context, boolean canceledOnTouchOutside, final boolean cancelAbleByKeyBack, String title) {
        // Convenience form with no extra key listener.
        return showTransparentDialog(context, canceledOnTouchOutside, cancelAbleByKeyBack, title, null);

    }

    @AnyThread
    public static void showTransparentDialogBackground(Context context, boolean canceledOnTouchOutside, final boolean cancelAbleByKeyBack, String title) {
        try {
            // Unlike showTransparentDialog, this builds the dialog through QBU_DialogMgr, passes
            // the message, touch rule and back rule as builder settings, and makes no thread check
            // here. The result is not stored in mWaitingDialog, so the waiting-dialog handlers
            // cannot dismiss it.
            QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.transparentDialog)
                  .setMessage(title)
                  .setCanceledOnTouchOutside(canceledOnTouchOutside)
                  .setCancelableByKeyBack(cancelAbleByKeyBack)
                  .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @AnyThread
    public static void closeTransparentDialogBackground(){
        // Closes through QBU_DialogMgr.closeDialog(), the same argument-free call the update
        // dialogs' buttons use; it never touches mWaitingDialog.
        QBU_DialogMgr.getInstance().closeDialog();
    }

    /**
     * create retry dialog
     *
     * This Dialog is DismissOnTouch = false
     *
     * @param context
     * @param cancelAbleByKeyBack
     * @param progressVisible
     * @param title
     * @param onKeyListener
     * @param clickListener
     * @return
     */
    public static Dialog createTransparentDialog(Context context, final boolean cancelAbleByKeyBack, boolean progressVisible , String title, final DialogInterface.OnKeyListener onKeyListener, final DialogInterface.OnClickListener clickListener) {
        // Same main-thread rule as showTransparentDialog, checked by comparing the main Looper's
        // thread with the current thread; off the main thread it returns null.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) // should be ran on main UI thread
        {
            DebugLog.log("Dialog should run on UI thread");
            return null;
        }

        // This method never calls show(); the caller shows the returned dialog.
        final QBU_RetryTransparentDialog dialog = new QBU_RetryTransparentDialog(context,R.style.Theme_AppCompat_NoActionBar);

        try {
            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (cancelAbleByKeyBack && keyCode == KeyEvent.KEYCODE_BACK) {

                        dialog.cancel();
                        if (onKeyListener != null)
                            onKeyListener.onKey(dialog, keyCode, event);
                    }
                    return false;
                }
            };
            dialog.setOnKeyListener(keyListener);
            // The click listener is handed to QBU_RetryTransparentDialog. Outside-touch cancelling
            // and touch dismissal are both turned off here, whatever the arguments.
            dialog.setClickListener(clickListener);
            dialog.setCancelable(cancelAbleByKeyBack);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTouchDismiss(false);
            // The wording is drawn in white, and the progress view is VISIBLE or GONE according to
            // progressVisible; GONE removes it from the layout instead of leaving a blank space.
            TextView tv_msg = (TextView) dialog.findViewById(R.id.load_wording);
            tv_msg.setText(title);
            tv_msg.setTextColor(Color.WHITE);
            dialog.findViewById(R.id.load_progress).setVisibility((progressVisible)?View.VISIBLE:View.GONE);

        } catch (Exception e) {
            DebugLog.log(e);
        }

        // As in showTransparentDialog, a failure during setup is logged and the partly configured
        // dialog is still returned.
        return dialog;
    }

    /**
     * 顯示有新版本釋出請問是否更新訊息
     *
     * @param context
     * @param downloadUrl      下載 APP URL
     * @param version          新版本版號
     * @param isNoRemindShow       是否顯示不要再提示此版本更新
     */
    @UiThread
    public static void showNewVersionReleaseDialog(Context context, final String downloadUrl, final String version,  final boolean isNoRemindShow){
        try {
            // The title is the release string, " : " and the version; for example, version 2.1.0
            // gives "<release text> : 2.1.0". The same string goes into the custom layout's title
            // view and is also set as the dialog title.
            String title = context.getResources().getString(R.string.qbu_new_version_release)+" : "+version;
            View tmpView = View.inflate(context, R.layout.qbu_new_version_release_dialog, null);
            TextView titleView = (TextView)tmpView.findViewById(R.id.title);
            titleView.setText(title);
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = null;
            String appName = "";
            try {
                // Looks up the app label through PackageManager. On NameNotFoundException the
                // error is logged, appName stays empty and ai stays null.
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
                appName = String.valueOf(pm.getApplicationLabel(ai));
            } catch (final PackageManager.NameNotFoundException e) {
                com.lanmetro.debugtools.DebugLog.log(e);
            }

            // The package name read here is captured for the left button's store URI.
            final String appPackageName = ai.packageName;

            String autoUpdateLink = "";
            try {
                // Builds the release-notes link from the current language string and the app
                // label. Every space then becomes %20 so that the URL can be embedded in the HTML
                // below; a label such as "File Box" is carried as "File%20Box". If formatting
                // throws, the link stays an empty string.
                autoUpdateLink = String.format("https://www.vendor.example/%1s/product_x_down/firmware_log.php?kw=Vendor %2s Android&fsn=6834", QCL_HelperUtil.getLanguageString(),appName);
                autoUpdateLink = autoUpdateLink.replace(" ", "%20");
                com.lanmetro.debugtools.DebugLog.log(autoUpdateLink);
            }catch (Exception e){
                com.lanmetro.debugtools.DebugLog.log(e);
            }
            TextView textviewReleseNote = (TextView) tmpView.findViewById(R.id.textviewReleseNote);
            // The note is HTML: fixed text, a space, then an anchor whose visible text is the
            // detailed-version string in parentheses and whose href is the link built above.
            String releseNote =  context.getString(R.string.qbu_notes_new_version_release)+" "+"<a href=\"" + autoUpdateLink + "\">("+context.getString(R.string.qbu_detailed_version_course)+")</a > ";
            textviewReleseNote.setLinksClickable(true);
            // Html.fromHtml turns the anchor into a URLSpan. LinkMovementMethod below makes that
            // span open on a tap; without it the link would show but do nothing.
            textviewReleseNote.setText(Html.fromHtml(releseNote));

            textviewReleseNote.setMovementMethod(LinkMovementMethod.getInstance());


            textviewReleseNote.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                }
            });
            // The no-remind switch is shown only when isNoRemindShow is true. Each button checks
            // the same flag before reading the switch, so a hidden switch can never turn updates
            // off.
            final SwitchCompat checkBox = (SwitchCompat) tmpView.findViewById(R.id.switchcompat_not_remond_next_time);
            if(isNoRemindShow) {
                checkBox.setVisibility(View.VISIBLE);
            }else{
                checkBox.setVisibility(View.GONE);
            }

            boolean isShowLeftBtn = (QCL_AndroidDevice.isGooglePlayServicesAvailable(context) && !QCL_AndroidDevice.isKoibotDevice())?true:false;   //left button only shown when Google Play services are available and not on a Koibot device
            // The centre condition is the negation of the left one, so the store button and the
            // direct-download button are not shown together; the right button is always shown.
            boolean isShowCenterBtn = (!QCL_AndroidDevice.isGooglePlayServicesAvailable(context) || QCL_AndroidDevice.isKoibotDevice())?true:false;
            // The dialog is neither cancelable nor closed by outside taps, so the user must pick a
            // button, and each button handler ends with QBU_DialogMgr.closeDialog().
            QBU_ThreeBtnCustomDialog dialog =  QBU_DialogMgr.getInstance().createDialog(context,QBU_DialogDef.ThreeBtnCustomDialog);
            dialog.setTitle(title)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setIsNoRemindShow(isNoRemindShow)
                    .setCustomView(tmpView)
                    .setShowLeftBtn(isShowLeftBtn)
                    .setShowCenterBtn(isShowCenterBtn)
                    .setShowRightBtn(true)
                    .setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Left button: opens the store listing through a market URI that
                            // carries the package name read above, started from the caller's
                            // context.
                            Uri uri = Uri.parse(String.format("market://details?id=%s", appPackageName));
                            Intent goToMrket = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(goToMrket);
                            // Automatic update is turned off only when the switch was shown and is
                            // checked; this same check appears in all three button handlers.
                            if(isNoRemindShow && checkBox.isChecked()) {
                                QCL_SoftwareUpdateHelper.setAutoSoftwareUpdate(context, false);
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }).setCenterBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // When the context is a QBU_Toolbar activity, the download waits
                                // for a permission check: a QBU_DynamicPermission is stored on the
                                // activity and checkPermission(200, ...) starts it. The download
                                // task runs only from onPermissionsGranted, and a denial shows a
                                // short toast. Any other context starts the download at once.
                                if(context instanceof QBU_Toolbar){
                                    ((QBU_Toolbar) context).setQbuDynamicPermission(new QBU_DynamicPermission((Activity) context, new QBU_DynamicPermissionCallback() {
                                        @Override
                                        public void onPermissionsGranted() {    //after permission granted
                                            new QCL_SoftwareUpdateHelper.DownloadAndInstallTask(context).execute(downloadUrl);
                                        }

                                        @Override
                                        public void onPermissionsDenied(ArrayList<Integer> filteredPermission) {  //after deny permission
                                            Toast.makeText(context,context.getString(R.string.str_collection_no_permission),Toast.LENGTH_SHORT).show();
                                        }
                                    }));
                                    ((QBU_Toolbar) context).getQbuDynamicPermission().checkPermission(200
                                            , null,null,null);   //check permission before downloading
                                }else{
                                    new QCL_SoftwareUpdateHelper.DownloadAndInstallTask(context).execute(downloadUrl);
                                }

                            }catch(Exception e){
                                // Errors while starting the permission check or the download are
                                // printed and do not stop the no-remind handling and closing
                                // below.
                                e.printStackTrace();
                            }

                            if(isNoRemindShow && checkBox.isChecked()) {
                                QCL_SoftwareUpdateHelper.setAutoSoftwareUpdate(context, false);
                            }
                            // The dialog closes right away, before any permission result arrives;
                            // the download or the denial toast comes later through the callback.
                            QBU_DialogMgr.getInstance().closeDialog();

                        }
                    }).setRightBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isNoRemindShow && checkBox.isChecked()) {
                                QCL_SoftwareUpdateHelper.setAutoSoftwareUpdate(context, false);
                            }
                            // Right button: applies the no-remind choice and closes without
                            // downloading or opening anything.
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    })
                    .show();
        }catch(Exception e){
            // Any failure while building, for example a view missing from the inflated layout, is
            // logged and no dialog is shown.
            DebugLog.log(e);
        }

    }


    /**
     * 顯示軟體版本資訊
     *
     * @param context
     * @param version          新版本版號
     */
    @UiThread
    public static void showSoftwareFeatureDialog(final Context context, final String version){
        try{
            // Shows a notice for the given version with two buttons: the left one opens the
            // release notes, the right one only closes. Both record the version through
            // setSoftwareVersion.
            View firmwareNote = View.inflate(context, R.layout.qbu_latest_software_feature_dialog, null);
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            // appName stays empty if the package lookup fails; it is used only in the
            // release-notes link.
            String appName = "";
            try{
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
                appName = String.valueOf(pm.getApplicationLabel(ai));
            }catch (final PackageManager.NameNotFoundException e) {
                com.lanmetro.debugtools.DebugLog.log(e);
            }

            TextView messageView = (TextView)firmwareNote.findViewById(R.id.message);
            try{
                // The message setup has its own try, so a failure here is logged and the dialog is
                // still built.
                messageView.setText(context.getString(R.string.qbu_updates_automatically_or_check_for_updates_manually));
                messageView.setGravity(Gravity.CENTER);
                messageView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                com.lanmetro.debugtools.DebugLog.log(e);
            }

            // Copied into a final local so that the anonymous left-button listener can capture it.
            final String finalAppName = appName;
            QBU_ThreeBtnCustomDialog dialog =  QBU_DialogMgr.getInstance().createDialog(context,QBU_DialogDef.ThreeBtnCustomDialog);
            // No title is set on this dialog; all visible text comes from the inflated layout and
            // its message view.
            dialog.setCancelable(false)
                  .setCanceledOnTouchOutside(false)
                  .setCustomView(firmwareNote)
                  .setShowLeftBtn(true)
                  .setShowCenterBtn(false)
                  .setShowRightBtn(true)
                  .setLeftBtnListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          String autoUpdateLink = "";
                          try {
                              // The link is built only when the left button is tapped, the same
                              // way as in showNewVersionReleaseDialog: language string plus app
                              // label, with spaces replaced by %20. If building fails it stays
                              // empty, and the ACTION_VIEW intent is started with an empty Uri.
                              autoUpdateLink = String.format("https://www.vendor.example/%1s/product_x_down/firmware_log.php?kw=Vendor %2s Android&fsn=6834",QCL_HelperUtil.getLanguageString(),finalAppName);
                              autoUpdateLink = autoUpdateLink.replace(" ", "%20");
                              com.lanmetro.debugtools.DebugLog.log(autoUpdateLink);
                          } catch (Exception e) {
                              com.lanmetro.debugtools.DebugLog.log(e);
                          }
                          Intent goToMrket = new Intent(Intent.ACTION_VIEW, Uri.parse(autoUpdateLink));
                          context.startActivity(goToMrket);
                          // The version is recorded on both button paths; the left button records
                          // it after starting the viewer and before closing.
                          QCL_SoftwareUpdateHelper.setSoftwareVersion(context, version);
                          QBU_DialogMgr.getInstance().closeDialog();
                      }
                  }).setRightBtnListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          QCL_SoftwareUpdateHelper.setSoftwareVersion(context, version);
                          QBU_DialogMgr.getInstance().closeDialog();
                      }
                  })
                  .show();
        }catch(Exception e){
            // Failures anywhere in building the notice are logged, and no dialog is shown.
            DebugLog.log(e);
        }
    }

}
