/*
 * Builds and shows Android alert dialogs of several kinds: plain messages, yes/no confirmations
 * with an optional remember checkbox, list-of-items choices, single-choice and sorting pickers,
 * text entry, a caller-supplied custom view, transparent waiting overlays, and update notices.
 * Most entry points accept a Context from any thread and hand a Runnable to the UI thread through
 * Activity.runOnUiThread, openDialogSafely or a main-looper Handler. That Runnable builds an
 * AlertDialog.Builder and, in many methods, picks a sub-window type for an Activity context and a
 * system alert type otherwise. The static alertDialog field holds the latest multi-item, choice or
 * update dialog, so later calls and button handlers can cancel or dismiss it. mWaitingDialog holds
 * the single waiting overlay, which Handler messages WAITING_DIALOG_SHOW and
 * WAITING_DIALOG_DISMISS drive. Most methods catch exceptions raised while scheduling or building
 * and log them through DebugLog instead of passing them to the caller.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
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
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 *  Obsolete:
 *  These methods should no longer be used.
 * */
@Deprecated
public class QBU_DialogManager
{
    /**
     * Map key for a list row's first-line text. The multi-item adapters bind it to
     * textView_MasterDescriptor, and showChoiceDialog fills it from each entry of messageList.
     */
    public static final String LISTVIEW_ITEM_MASTER_INFO = "item_master_info";
    /**
     * Map key for a row's second-line text, bound to textView_SlaveDescriptor in the two-line
     * multi-item layout. showChoiceDialog never puts this key, so its rows carry only the first
     * line.
     */
    public static final String LISTVIEW_ITEM_SLAVE_INFO = "item_slave_info";

    /**
     * Index last picked in the showSingleChoiceDialog picker. It is seeded with the starting index
     * when the dialog is built, overwritten on every row tap, and passed to the positive listener
     * as its which argument. Because it is static, two such pickers open at once share one value.
     */
    private static int mQualitySelectedItem;
    /**
     * Shared dialog slot written by the multi-item, choice, new-version and feature dialogs. Their
     * cancel, row and button handlers dismiss whatever this field holds at click time. Opening
     * another of these dialogs therefore changes which dialog the earlier one's buttons will
     * close.
     */
    private static AlertDialog alertDialog;

    /**
     * Footer row added by showHideMultiItemDialogListItemFootView. It is kept so that a later hide
     * call can remove that same view instance, because ListView matches footers by identity.
     */
    private static View mDialogFootView;

    /**
     * The one waiting overlay created by the Handlers from getWaitingDialogHandler and
     * getWaitingDialogHandlerWithMessage. Both handlers share it, and every dismiss message sets
     * it back to null.
     */
    private static Dialog mWaitingDialog = null;

    /**
     * Application label read from the PackageManager by the two update-notice methods and
     * formatted into the release-notes address. If a lookup fails, it keeps its earlier value,
     * which is the empty string on first use.
     */
    private static String appName = "";

    /**
     * Returns the shared field, which may be null, already dismissed, or a dialog from a different
     * show method than the caller expects, because several methods write it.
     */
    public static AlertDialog getMultiItemDialog()
    {
        return alertDialog;
    }

    /**
     * Dismisses the current shared dialog but leaves the field set, so getMultiItemDialog still
     * returns the dismissed instance afterwards. Row click listeners of the multi-item dialogs can
     * call this to close the list, since a row tap does not close it by itself.
     */
    public static void dismissMultiItemDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Adds or removes a one- or two-line footer on the list inside the current shared dialog. Show
     * adds a new footer only when the title or the subtitle is non-empty; hide removes the last
     * stored footer. Calling show twice adds two footers but remembers only the second, so a
     * single hide leaves the first in place.
     */
    public static void showHideMultiItemDialogListItemFootView(Context context, boolean show, String strTitle, String strSubTitle)
    {
        Dialog item_dialog = getMultiItemDialog();

        // Without a shared dialog there is no list to attach to, so the call ends with no effect
        // and mDialogFootView is left as it was.
        if(item_dialog == null)
        {
            // item_dialog not exist, do nothing to show foot view because we will only show it when dialog is present
            return;
        }

        // The list is found only when the shared dialog's layout contains listView_Items, as in
        // the multi-item and choice dialogs. For the update dialogs the lookup gives null and
        // nothing changes.
        ListView list = (ListView) item_dialog.findViewById(R.id.listView_Items);
        if(list != null)
        {
            // set foot view content,.
            View footview = View.inflate(context, R.layout.qbu_choice_twoline_title, null);
            // Tracks whether any text landed in the footer. For example, show with title "" and
            // subtitle null leaves it false, so no blank footer is added and mDialogFootView keeps
            // its old value.
            boolean bText = false;
            TextView textTitle = (TextView)footview.findViewById(R.id.txtTitle);
            // A null or empty title hides the title view with GONE instead of showing an empty
            // line. The subtitle below follows the same rule.
            if(strTitle!=null && !strTitle.isEmpty()) {
                bText = true;
                textTitle.setText(strTitle);
            } else {
                textTitle.setVisibility(View.GONE);
            }
            TextView textSubTitle = (TextView)footview.findViewById(R.id.txtSubTitle);
            if (strSubTitle!=null && !strSubTitle.isEmpty()) {
                bText = true;
                textSubTitle.setText(strSubTitle);
            } else {
                textSubTitle.setVisibility(View.GONE);
            }

            // A show request without any text does nothing, including not touching the stored
            // footer.
            if(show) {
                if (bText) {
                    list.addFooterView(footview);
                    mDialogFootView = footview;
                }
            }
            else {
                // The remove call uses the remembered instance. The field is cleared even when
                // nothing was stored, so a repeated hide is harmless.
                if(mDialogFootView!=null)
                    list.removeFooterView(mDialogFootView);

                mDialogFootView = null;
            }
        }
    }

    /**
     * Plainest form: not cancelable, stringResId 0 so the button reads R.string.ok, and no
     * listener.
     */
    public static void showMessageDialog(final Context context, final String title, final String message) {
        showMessageDialog(context, title, message, false, 0, null);
    }

    /**
     * Lets the caller choose the button label resource and listener; the dialog stays
     * non-cancelable.
     */
    public static void showMessageDialog(Context context, String title, String message, int stringResId, DialogInterface.OnClickListener positiveBtnClickListener)
    {
        showMessageDialog(context, title, message, false, stringResId, positiveBtnClickListener);
    }

    /**
     * Adds the cancelable flag and passes no custom view to the full overload.
     */
    public static void showMessageDialog(Context context, String title, String message, boolean cancelable, int stringResId, DialogInterface.OnClickListener positiveBtnClickListener) {
        showMessageDialog(context, title, message, null, cancelable, stringResId, positiveBtnClickListener);
    }

    /**
     * Builds a single-button message dialog on the UI thread for any Context. Both a stringResId
     * of zero or less and a null listener are allowed. The button first dismisses the dialog and
     * then calls the listener, so the listener runs while the dialog is already closing.
     */
    public static void showMessageDialog(final Context ct, final String title, final String message, final View dialogView, final boolean cancelable, final int stringResId, final DialogInterface.OnClickListener positiveBtnClickListener) {
        if (ct == null) {
            return;
        }
        try {
            // openDialogSafely runs the block through runOnUiThread for an Activity and otherwise
            // posts it to the main looper. This method therefore returns before the dialog exists
            // when it is called off the UI thread, or with a non-Activity context.
            openDialogSafely(ct, new Runnable() {
                @Override
                public void run() {
                    if (ct == null) {
                        return;
                    }
                    // The ContextThemeWrapper gives the dialog the AppCompat light theme whatever
                    // theme the caller's context carries.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ct, R.style.Theme_AppCompat_Light));
                    alertBuilder.setCancelable(cancelable);
                    // A null or empty title is not set at all, so the dialog has no title area
                    // rather than an empty one.
                    if (title != null && !title.equals("")) {
                        alertBuilder.setTitle(title);
                    }
                    // The optional custom view and the message are both set, so a supplied view
                    // appears along with the text, not in place of it.
                    if (dialogView != null) {
                        alertBuilder.setView(dialogView);
                    }
                    alertBuilder.setMessage(message);

                    // Picks the label resource. For example, stringResId 0 or -5 gives
                    // R.string.ok, while a real resource id such as R.string.cancel is used as
                    // given.
                    int id = stringResId > 0 ? stringResId : R.string.ok;
                    alertBuilder.setPositiveButton(ct.getResources().getString(id), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (positiveBtnClickListener != null) {
                                positiveBtnClickListener.onClick(dialog, which);
                            }
                        }
                    });

                    try {
                        AlertDialog primaryDialog = alertBuilder.create();
                        // An Activity context gets a sub-window type tied to that activity. Any
                        // other context gets TYPE_SYSTEM_ALERT, which the platform accepts only
                        // for apps allowed to draw over other apps.
                        int dialogType = (ct instanceof Activity) ? WindowManager.LayoutParams.FIRST_SUB_WINDOW : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        primaryDialog.getWindow().setType(dialogType);
                        primaryDialog.show();
                    } catch (BadTokenException e) {
                        DebugLog.log(e);

                        AlertDialog primaryDialog = alertBuilder.create();
                        primaryDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        primaryDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * show list item to user with an OnClickListener to handle the item selected.
     **/
    public static void showMultiItemDialog(Context context, String title, ArrayList<HashMap<String, Object>> arrayItemList,
                                           boolean isShowRememberSetting,boolean getRememberSettingValue,
                                           OnCheckedChangeListener rememberSettingChangeListener,
                                           View.OnClickListener cancelBtnClickListener,
                                           View.OnClickListener listViewItemClickListener)
    {
        // Delegates with a null icon list. The nine-argument overload then passes true, so the
        // cancel button is shown.
        showMultiItemDialog(context, title, arrayItemList, null, isShowRememberSetting, getRememberSettingValue, rememberSettingChangeListener, cancelBtnClickListener, listViewItemClickListener);
    }

    /**
     * Same list dialog as the ten-argument showMultiItemDialog, with the cancel button always
     * visible. It cancels the current shared dialog, then on the UI thread builds a list from
     * arrayItemList, stores it in alertDialog and shows it. ct must be an Activity because it is
     * cast before use.
     */
    public static void showMultiItemDialog2(final Context ct, final String title,final ArrayList<HashMap<String, Object>> arrayItemList, final ArrayList<Integer> arrayItemIconList,final boolean isShowRememberSetting,final boolean getRememberSettingValue,final OnCheckedChangeListener rememberSettingChangeListener,final View.OnClickListener cancelBtnClickListener,final View.OnClickListener listViewItemClickListener)
    {
        try {
            // The earlier shared dialog is cancelled on the calling thread before the new one is
            // scheduled, so the new list does not open on top of it.
            if (alertDialog != null)
                alertDialog.cancel();

            if (ct != null) {
                // A non-Activity context throws ClassCastException here. The outer catch logs it,
                // so no dialog appears and the old one has already been cancelled.
                Activity activity = (Activity) ct;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Context appContext = ct.getApplicationContext();

                        // The application context is only tested for null and is not used further
                        // in this block.
                        if (appContext != null) {
                            View contentView = View.inflate(ct, R.layout.qbu_multi_item_dialog, null);
                            ListView itemListVIew = (ListView) contentView.findViewById(R.id.listView_Items);
                            final CheckBox rememberSettingCheckBox = (CheckBox) contentView.findViewById(R.id.checkBox_RememberSetting);
                            // Set default remember value
                            rememberSettingCheckBox.setChecked(getRememberSettingValue);
                            rememberSettingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (rememberSettingChangeListener != null) {
                                        rememberSettingChangeListener.onCheckedChanged(buttonView, isChecked);
                                    }
                                }
                            });

                            // When the remember row is shown, the checkbox takes the initial focus
                            // for D-pad or remote navigation. Otherwise its whole row is GONE.
                            if (isShowRememberSetting) {
                                contentView.findViewById(R.id.relativeLayout_RememberSetting).setVisibility(View.VISIBLE);
                                rememberSettingCheckBox.setFocusable(true);
                                rememberSettingCheckBox.requestFocus();
                            } else {
                                contentView.findViewById(R.id.relativeLayout_RememberSetting).setVisibility(View.GONE);
                            }

                            // The cancel handler reads the shared field at click time, so it
                            // dismisses the dialog that alertDialog holds at that moment, then
                            // calls the caller's listener with the button view.
                            final Button cancelBtn = (Button) contentView.findViewById(R.id.button_Cancel);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    if (cancelBtnClickListener != null) {
                                        cancelBtnClickListener.onClick(v);
                                    }
                                }
                            });
                            // set detault focus selection while first item selected
                            cancelBtn.setFocusable(true);
                            // With the remember row visible, pressing up from the cancel button
                            // moves focus to the checkbox.
                            if (isShowRememberSetting) {
                                cancelBtn.setNextFocusUpId(R.id.checkBox_RememberSetting);
                            }

                            // The adapter maps LISTVIEW_ITEM_MASTER_INFO and
                            // LISTVIEW_ITEM_SLAVE_INFO of each row map onto the two text views of
                            // qbu_two_line_info_item. The icon list is passed through and may be
                            // null.
                            final QBU_CustomizedSimpleAdapter adapter = new QBU_CustomizedSimpleAdapter(ct, arrayItemList, arrayItemIconList, R.layout.qbu_two_line_info_item, new String[]{LISTVIEW_ITEM_MASTER_INFO, LISTVIEW_ITEM_SLAVE_INFO}, new int[]{R.id.textView_MasterDescriptor, R.id.textView_SlaveDescriptor});
                            // Row taps reach the caller's listener through the adapter. Nothing in
                            // this method dismisses the dialog on a row tap, so the listener has
                            // to close it, for example with dismissMultiItemDialog.
                            adapter.setClickListener(listViewItemClickListener);

                            itemListVIew.setAdapter(adapter);
                            // set focus listener.
                            itemListVIew.setOnItemSelectedListener(new OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    // clear currently focus item
                                    View currentFocusItem = parent.getFocusedChild();
                                    if(currentFocusItem!=null) {
                                        parent.getFocusedChild().setFocusable(false);
                                    }

                                    if(view!=null)
                                    {
                                        view.setFocusable(true);
                                        view.requestFocus();
                                    }

                                    // This list has no header, so list positions equal item
                                    // indices. With three items, position 2 is the last, and
                                    // pressing down from it goes to the checkbox when the remember
                                    // row is shown.
                                    if(position==(arrayItemList.size()-1)) {
                                        if (isShowRememberSetting) {
                                            view.setNextFocusDownId(R.id.checkBox_RememberSetting);
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView)
                                {

                                }
                            });

                            // Lets rows hold focus themselves; choice mode NONE keeps the list
                            // from marking any row as checked.
                            itemListVIew.setItemsCanFocus(true);
                            itemListVIew.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            itemListVIew.setFocusable(true);
                            itemListVIew.requestFocus();

                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                            if(title!=null && !title.equals("")) {
                                alertBuilder.setTitle(title);
                            }
                            // Not cancelable, so the back key and outside touches leave it open.
                            // The cancel button, a row listener or other code must close it.
                            alertBuilder.setCancelable(false);
                            // The dialog is stored before show so the cancel handler, which reads
                            // alertDialog at click time, finds this dialog.
                            alertDialog = alertBuilder.setView(contentView).create();
                            alertDialog.show();
                        }
                    }
                });
            }
        }
        catch (Exception ex){
            DebugLog.log(ex);
        }
    }

    /**
     * show list item to user with an OnClickListener to handle the item selected.
     **/
    public static void showMultiItemDialog(Context context, String title,
                                           ArrayList<HashMap<String, Object>> arrayItemList,
                                           ArrayList<Integer> arrayItemIconList,
                                           boolean isShowRememberSetting,
                                           boolean getRememberSettingValue,
                                           OnCheckedChangeListener rememberSettingChangeListener,
                                           View.OnClickListener cancelBtnClickListener,
                                           View.OnClickListener listViewItemClickListener)
    {
        // Keeps the cancel button visible by passing true for isShowCancelBtn.
        showMultiItemDialog(context, title, arrayItemList, arrayItemIconList, isShowRememberSetting, getRememberSettingValue, rememberSettingChangeListener, cancelBtnClickListener, true, listViewItemClickListener);
    }

    /**
     * Full multi-item list dialog. It cancels the current shared dialog, then on ct's UI thread
     * builds a list of two-line rows with an optional remember checkbox and an optional cancel
     * button, stores it in alertDialog and shows it. A non-Activity ct fails the cast and is only
     * logged.
     */
    public static void showMultiItemDialog(final Context ct, final String title,final ArrayList<HashMap<String, Object>> arrayItemList, final ArrayList<Integer> arrayItemIconList,final boolean isShowRememberSetting,final boolean getRememberSettingValue,final OnCheckedChangeListener rememberSettingChangeListener, final View.OnClickListener cancelBtnClickListener, final boolean isShowCancelBtn, final View.OnClickListener listViewItemClickListener)
    {
        try
        {
            // Cancelling happens on the caller's thread before the new dialog is posted, so the
            // old dialog disappears even if building the new one later fails.
            if (alertDialog != null)
                alertDialog.cancel();

            if (ct != null)
            {
                Activity activity = (Activity) ct;

                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The application context is only checked for null; all inflation uses ct
                        // itself so the activity theme applies.
                        Context appContext = ct.getApplicationContext();

                        if (appContext != null)
                        {
                            View contentView = View.inflate(ct, R.layout.qbu_multi_item_dialog, null);
                            ListView itemListVIew = (ListView) contentView.findViewById(R.id.listView_Items);
                            final CheckBox rememberSettingCheckBox = (CheckBox) contentView.findViewById(R.id.checkBox_RememberSetting);
                            // Set default remember value
                            rememberSettingCheckBox.setChecked(getRememberSettingValue);
                            rememberSettingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
                            {
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                {
                                    if(rememberSettingChangeListener!=null)
                                    {
                                        rememberSettingChangeListener.onCheckedChanged(buttonView,isChecked);
                                    }
                                }
                            });

                            // When the row is shown, the checkbox requests focus first; the list's
                            // requestFocus further down can then take it.
                            if(isShowRememberSetting)
                            {
                                contentView.findViewById(R.id.relativeLayout_RememberSetting).setVisibility(View.VISIBLE);
                                rememberSettingCheckBox.setFocusable(true);
                                rememberSettingCheckBox.requestFocus();
                            }
                            else
                            {
                                contentView.findViewById(R.id.relativeLayout_RememberSetting).setVisibility(View.GONE);
                            }

                            final Button cancelBtn = (Button) contentView.findViewById(R.id.button_Cancel);
                            // A hidden cancel button keeps its listener but cannot be pressed.
                            // With setCancelable(false), the dialog then closes only through a row
                            // listener or other code.
                            if(!isShowCancelBtn)
                            {
                                cancelBtn.setVisibility(View.GONE);
                            }
                            cancelBtn.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    // Dismisses whatever the shared field holds when the button is
                                    // pressed, then forwards the click.
                                    alertDialog.dismiss();
                                    if(cancelBtnClickListener!=null)
                                    {
                                        cancelBtnClickListener.onClick(v);
                                    }
                                }
                            });
                            // set detault focus selection while first item selected
                            cancelBtn.setFocusable(true);
                            // Up from the cancel button leads to the checkbox only when the
                            // checkbox row is visible.
                            if(isShowRememberSetting) {
                                cancelBtn.setNextFocusUpId(R.id.checkBox_RememberSetting);
                            }

                            // Same two-line binding as showMultiItemDialog2; the icon list may be
                            // null.
                            final QBU_CustomizedSimpleAdapter adapter = new QBU_CustomizedSimpleAdapter(ct, arrayItemList, arrayItemIconList, R.layout.qbu_two_line_info_item, new String[] { LISTVIEW_ITEM_MASTER_INFO, LISTVIEW_ITEM_SLAVE_INFO }, new int[] { R.id.textView_MasterDescriptor, R.id.textView_SlaveDescriptor });
                            // Row taps go only to the caller's listener; the dialog stays open
                            // unless that listener dismisses it.
                            adapter.setClickListener(listViewItemClickListener);

                            itemListVIew.setAdapter(adapter);
                            // set focus listener.
                            itemListVIew.setOnItemSelectedListener(new OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // clear currently focus item
                                    View currentFocusItem = parent.getFocusedChild();
                                    if(currentFocusItem!=null) {
                                        parent.getFocusedChild().setFocusable(false);
                                    }

                                    if(view!=null)
                                    {
                                        view.setFocusable(true);
                                        view.requestFocus();
                                    }

                                    // Without a header, the last position is size minus one; for
                                    // five items, position 4 routes focus down to the checkbox
                                    // when the remember row is visible.
                                    if(position==(arrayItemList.size()-1)) {
                                        if (isShowRememberSetting) {
                                            view.setNextFocusDownId(R.id.checkBox_RememberSetting);
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            // Rows can take focus; choice mode NONE means nothing is marked
                            // checked.
                            itemListVIew.setItemsCanFocus(true);
                            itemListVIew.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            itemListVIew.setFocusable(true);
                            itemListVIew.requestFocus();

                            // Built with ct directly, so the dialog uses the activity's theme.
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                            if(title!=null && !title.equals("")) {
                                alertBuilder.setTitle(title);
                            }
                            // The back key and outside touches do not close this dialog.
                            alertBuilder.setCancelable(false);
                            // Stored before show so the cancel handler and dismissMultiItemDialog
                            // reach this instance.
                            alertDialog =  alertBuilder.setView(contentView).create();
                            alertDialog.show();
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }
    }

    /**
     * Two-button confirmation with a custom title view and an optional remember checkbox footer,
     * built on the UI thread for any Context. Null or empty button strings fall back to
     * R.string.yes and R.string.no. Each button dismisses the dialog and then calls its listener.
     */
    public static void showMessageDialog2(final Context ct, final String title,final String message, final boolean isShowCheckBox, final String checkBoxDescriptor, final OnCheckedChangeListener rememberSettingChangeListener, final String positiveBtnString, final DialogInterface.OnClickListener positiveBtnClickListener, final String negativeBtnString, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct == null)
            return;

        try
        {
            openDialogSafely(ct, new Runnable() {
                public void run() {
                    // The application context is used only for the default button label lookups.
                    Context context = ct.getApplicationContext();
                    if(context != null)
                    {
                        // The footer is inflated every time but attached only when isShowCheckBox
                        // is set.
                        View footerView = View.inflate(ct, R.layout.qbu_checkbox_footer_item, null);
                        final CheckBox rememberSettingCheckBox = (CheckBox) footerView.findViewById(R.id.checkBox_RememberSetting);
                        // A non-empty descriptor replaces the layout's own checkbox text;
                        // otherwise the layout text stays.
                        if(checkBoxDescriptor != null && !checkBoxDescriptor.equals("") )
                        {
                            TextView tv = (TextView) footerView.findViewById(R.id.textView_RememberSetting_Descriptor);
                            tv.setText(checkBoxDescriptor);
                        }

                        // Only user toggles reach the caller's listener, because no initial
                        // checked state is set here.
                        rememberSettingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(rememberSettingChangeListener!=null)
                                {
                                    rememberSettingChangeListener.onCheckedChanged(buttonView,isChecked);
                                }
                            }
                        });

                        // The custom title layout holds the title text and a divider image; the
                        // divider is hidden below when there is a message.
                        View titleView = View.inflate(ct, R.layout.qbu_component_custom_dialog_title, null);

                        TextView textViewAlertTitle = (TextView) titleView.findViewById(R.id.textView_AlertTitle);
                        textViewAlertTitle.setText(title);
                        // Applies the platform medium text style to the title; this is the older
                        // setTextAppearance form that takes a Context.
                        textViewAlertTitle.setTextAppearance(ct, android.R.style.TextAppearance_Medium);

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                        // Not cancelable: only the two buttons close it.
                        alertBuilder.setCancelable(false);
                        alertBuilder.setCustomTitle(titleView);
                        alertBuilder.setMessage(message);

                        // Without the flag, the footer and its listener are built but never added
                        // to the dialog.
                        if(isShowCheckBox)
                            alertBuilder.setView(footerView);

                        // A non-empty message hides the title divider; with a null or empty
                        // message, the divider stays visible.
                        if(message!=null && !message.isEmpty()) {
                            View divider = titleView.findViewById(R.id.imageView_TitleDivider);
                            divider.setVisibility(View.GONE);
                        }

                        String positiveBtnStringContainer = positiveBtnString;

                        // For example, a positiveBtnString of "" or null makes the button read
                        // R.string.yes from the application resources.
                        if (positiveBtnStringContainer == null || positiveBtnStringContainer.equals(""))
                            positiveBtnStringContainer = context.getResources().getString(R.string.yes);

                        alertBuilder.setPositiveButton(positiveBtnStringContainer, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                if(positiveBtnClickListener!=null)
                                {
                                    positiveBtnClickListener.onClick(dialog, which);
                                }
                            }
                        });

                        String negativeBtnStringContainer = negativeBtnString;

                        // The negative label falls back to R.string.no in the same way.
                        if (negativeBtnStringContainer == null || negativeBtnStringContainer.equals(""))
                            negativeBtnStringContainer = context.getResources().getString(R.string.no);

                        alertBuilder.setNegativeButton(negativeBtnStringContainer, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if(negativeBtnClickListener!=null)
                                {
                                    negativeBtnClickListener.onClick(dialog, which);
                                }
                            }
                        });

                        try
                        {
                            AlertDialog alertMessageDialog = alertBuilder.create();

                            // An Activity context gives a sub-window; others get a system alert
                            // window.
                            int dialogType = (ct instanceof Activity) ? WindowManager.LayoutParams.FIRST_SUB_WINDOW : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                            alertMessageDialog.getWindow().setType(dialogType);
                            alertMessageDialog.show();
                        }
                        catch (BadTokenException ex)
                        {
                            DebugLog.log(ex);

                            AlertDialog alertMessageDialog = alertBuilder.create();
                            alertMessageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            alertMessageDialog.show();
                        }
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // Catches only errors thrown while posting; errors inside the Runnable occur later on
            // the UI thread.
            DebugLog.log(ex);
        }
    }

    /**
     * Works from any thread and with any Context. The block is always posted to the main looper
     * and the window is a system alert unless ct is an Activity. A null arrayItemList becomes an empty list.
     */
    public static void showMultiItemDialogByHandler(final Context ct, final String title, final String description, final String subDescription, final ArrayList<HashMap<String, Object>> arrayItemList, final ArrayList<Integer> arrayItemIconList, final boolean isShowRememberSetting, final boolean getRememberSettingValue, final String checkboxDescriptor,
                                                    final OnCheckedChangeListener rememberSettingChangeListener, final View.OnClickListener cancelBtnClickListener, final boolean isShowCancelBtn, final String cancelBtnDescriptor, final View.OnClickListener listViewItemClickListener)
    {
        // The themed wrapper is used only for the builder, so the dialog frame takes
        // qbu_DefaultTheme while the inflated content uses ct's own theme.
        ContextThemeWrapper CTW = new ContextThemeWrapper(ct, R.style.qbu_DefaultTheme);

        // A null item list becomes an empty list, so the adapter and the last-row check below
        // always have a list to work with.
        final ArrayList<HashMap<String, Object>> finalArrayItemList = arrayItemList != null ? arrayItemList : new ArrayList<HashMap<String, Object>>();

        try
        {
            // A Handler on the main looper always posts, even when called on the main thread, so
            // the dialog is built after the current message. A null ct throws here and is only
            // logged.
            Handler handler = new Handler(ct.getApplicationContext().getMainLooper());
            handler.post(new Runnable() {
                public void run()
                {
                    // The application context is only checked for null.
                    Context context = ct.getApplicationContext();
                    if(context != null)
                    {
                        View contentView = View.inflate(ct, R.layout.qbu_multi_item_dialog, null);

                        ListView itemListView = (ListView) contentView.findViewById(R.id.listView_Items);

                        final CheckBox rememberSettingCheckBox = (CheckBox) contentView.findViewById(R.id.checkBox_RememberSetting);
                        // The checkbox itself is always visible; whether the user sees it depends
                        // on the remember row's visibility below.
                        rememberSettingCheckBox.setVisibility(View.VISIBLE);
                        rememberSettingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
                        {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                if(rememberSettingChangeListener!=null)
                                {
                                    rememberSettingChangeListener.onCheckedChanged(buttonView, isChecked);
                                }
                            }
                        });

                        // The header is added only for a non-empty description. It shifts every
                        // list position by one, which the selection listener corrects with
                        // getHeaderViewsCount.
                        if(description!=null && !description.isEmpty())
                        {
                            View headerView = View.inflate(ct, R.layout.qbu_choice_twoline_title, null);
                            TextView txtTitle = (TextView)headerView.findViewById(R.id.txtTitle);
                            TextView txtSubTitle = (TextView)headerView.findViewById(R.id.txtSubTitle);
                            txtTitle.setText(description);
                            // Without a subtitle, the header shows only the description line.
                            if(subDescription!=null && !subDescription.isEmpty())
                                txtSubTitle.setText(subDescription);
                            else
                                txtSubTitle.setVisibility(View.GONE);
                            itemListView.addHeaderView(headerView);
                        }

                        // Here the initial state is applied after the listener was attached, and
                        // only when the row is shown. If setChecked changes the box's state, the
                        // caller's listener fires once while the dialog is built.
                        if(isShowRememberSetting)
                        {
                            contentView.findViewById(R.id.relativeLayout_RememberSetting).setVisibility(View.VISIBLE);
                            rememberSettingCheckBox.setFocusable(true);
                            rememberSettingCheckBox.requestFocus();
                            rememberSettingCheckBox.setChecked(getRememberSettingValue);
                            // A non-empty descriptor replaces the layout's checkbox text.
                            if(checkboxDescriptor!=null && !checkboxDescriptor.isEmpty()) {
                                TextView textView = (TextView)contentView.findViewById(R.id.textView_RememberSetting_Descriptor);
                                textView.setText(checkboxDescriptor);
                            }
                        }
                        else
                        {
                            contentView.findViewById(R.id.relativeLayout_RememberSetting).setVisibility(View.GONE);
                        }

                        final Button cancelBtn = (Button) contentView.findViewById(R.id.button_Cancel);
                        // A hidden cancel button keeps its default label; a custom label applies
                        // only when the button is shown.
                        if(!isShowCancelBtn)
                            cancelBtn.setVisibility(View.GONE);
                        else if(cancelBtnDescriptor!= null && !cancelBtnDescriptor.isEmpty())
                        {
                            cancelBtn.setText(cancelBtnDescriptor);
                        }

                        cancelBtn.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // Dismisses the shared dialog current at click time, if any, and
                                // then forwards the click.
                                if(alertDialog != null)
                                    alertDialog.dismiss();
                                if(cancelBtnClickListener!=null)
                                {
                                    cancelBtnClickListener.onClick(v);
                                }
                            }
                        });
                        // set detault focus selection while first item selected
                        cancelBtn.setFocusable(true);
                        if(isShowRememberSetting) {
                            cancelBtn.setNextFocusUpId(R.id.checkBox_RememberSetting);
                        }

                        // The same two-line binding, fed with the null-safe list.
                        final QBU_CustomizedSimpleAdapter adapter = new QBU_CustomizedSimpleAdapter(ct, finalArrayItemList, arrayItemIconList, R.layout.qbu_two_line_info_item, new String[] { LISTVIEW_ITEM_MASTER_INFO, LISTVIEW_ITEM_SLAVE_INFO }, new int[] { R.id.textView_MasterDescriptor, R.id.textView_SlaveDescriptor });
                        adapter.setClickListener(listViewItemClickListener);

                        // Row text is left-aligned through the adapter.
                        adapter.setTextViewGravity(android.view.Gravity.LEFT);

                        itemListView.setAdapter(adapter);
                        // set focus listener.
                        itemListView.setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // clear currently focus item
                                View currentFocusItem = parent.getFocusedChild();
                                if(currentFocusItem!=null) {
                                    parent.getFocusedChild().setFocusable(false);
                                }

                                if(view!=null)
                                {
                                    view.setFocusable(true);
                                    view.requestFocus();
                                }

                                // Converts the list position to an item index by subtracting the
                                // header count. With a description header and three items, the
                                // last item is at position 3, and 3 - 1 equals 3 - 1, so
                                // down-navigation is routed to the checkbox.
                                if(position - ((ListView) parent).getHeaderViewsCount() == (finalArrayItemList.size()-1)) {
                                    if (isShowRememberSetting) {
                                        view.setNextFocusDownId(R.id.checkBox_RememberSetting);
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // Rows can hold focus, no row is marked checked, and the list asks for
                        // focus last.
                        itemListView.setItemsCanFocus(true);
                        itemListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                        itemListView.setFocusable(true);
                        itemListView.requestFocus();

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CTW);
                        if(title!=null && !title.isEmpty()) {
                            // The appended newline makes the title text end with an empty line.
                            alertBuilder.setTitle(title + "\n");
                        }
                        alertBuilder.setCancelable(false);
                        // Stored in the shared field before show, so cancel handlers and
                        // dismissMultiItemDialog reach it.
                        alertDialog = alertBuilder.setView(contentView).create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        // A sub-window when ct is an Activity, otherwise a system alert window.
                        int dialogType = (ct instanceof Activity) ? WindowManager.LayoutParams.FIRST_SUB_WINDOW : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        // The window type is set before show, as the platform requires.
                        alertDialog.getWindow().setType(dialogType);
                        try {
                            // A rejected token is only logged: there is no system-alert retry
                            // here, and alertDialog still refers to the unshown dialog.
                            alertDialog.show();
                        } catch (BadTokenException ex) {
                            DebugLog.log(ex);
                        }
                    }
                }
            });
        }
        catch (Exception ex){
            DebugLog.log(ex);
        }
    }

    /**
     * Same yes/no confirmation as showMessageDialog2, but always posted to ct's main looper
     * through a Handler, and the checkbox footer with its listener is created only when
     * isShowCheckBox is set.
     */
    public static void showMessageDialog2WithVersionCheck(final Context ct, final String title,final String message, final boolean isShowCheckBox, final String checkBoxDescriptor, final OnCheckedChangeListener rememberSettingChangeListener, final String positiveBtnString, final DialogInterface.OnClickListener positiveBtnClickListener, final String negativeBtnString, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct == null)
            return;

        try
        {
            // Posting defers construction even on the main thread; a null ct was already rejected
            // above.
            android.os.Handler handler = new android.os.Handler(ct.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Context context = ct.getApplicationContext();
                    if(context != null)
                    {
                        // The custom title view carries the title text and the divider that is
                        // hidden when there is a message.
                        View titleView = View.inflate(ct, R.layout.qbu_component_custom_dialog_title, null);

                        TextView textViewAlertTitle = (TextView) titleView.findViewById(R.id.textView_AlertTitle);
                        textViewAlertTitle.setText(title);
                        textViewAlertTitle.setTextAppearance(ct, android.R.style.TextAppearance_Medium);

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                        // Not cancelable: only the two buttons close it.
                        alertBuilder.setCancelable(false);
                        alertBuilder.setCustomTitle(titleView);
                        alertBuilder.setMessage(message);

                        // The footer, its descriptor and its listener exist only in this branch,
                        // so without the flag no checkbox is ever built.
                        if (isShowCheckBox) {
                            View footerView = View.inflate(ct, R.layout.qbu_checkbox_footer_item, null);
                            CheckBox rememberSettingCheckBox = (CheckBox) footerView.findViewById(R.id.checkBox_RememberSetting);
                            if (checkBoxDescriptor != null && !checkBoxDescriptor.equals("")) {
                                TextView tv = (TextView) footerView.findViewById(R.id.textView_RememberSetting_Descriptor);
                                tv.setText(checkBoxDescriptor);
                            }

                            rememberSettingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (rememberSettingChangeListener != null) {
                                        rememberSettingChangeListener.onCheckedChanged(buttonView, isChecked);
                                    }
                                }
                            });

                            alertBuilder.setView(footerView);
                        }

                        // A non-empty message hides the title divider; with no message, the
                        // divider stays visible under the title.
                        if(message!=null && !message.isEmpty()) {
                            View divider = titleView.findViewById(R.id.imageView_TitleDivider);
                            divider.setVisibility(View.GONE);
                        }

                        String positiveBtnStringContainer = positiveBtnString;

                        // Null or empty falls back to R.string.yes, for example "" gives the yes
                        // label.
                        if (positiveBtnStringContainer == null || positiveBtnStringContainer.equals(""))
                            positiveBtnStringContainer = context.getResources().getString(R.string.yes);
                        alertBuilder.setPositiveButton(positiveBtnStringContainer, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                if(positiveBtnClickListener!=null)
                                {
                                    positiveBtnClickListener.onClick(dialog, which);
                                }
                            }
                        });

                        String negativeBtnStringContainer = negativeBtnString;

                        // Null or empty falls back to R.string.no.
                        if (negativeBtnStringContainer == null || negativeBtnStringContainer.equals(""))
                            negativeBtnStringContainer = context.getResources().getString(R.string.no);
                        alertBuilder.setNegativeButton(negativeBtnStringContainer, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if(negativeBtnClickListener!=null)
                                {
                                    negativeBtnClickListener.onClick(dialog, which);
                                }
                            }
                        });

                        try
                        {
                            AlertDialog alertMessageDialog = alertBuilder.create();

                            // Sub-window for an Activity, system alert window otherwise.
                            int dialogType = (ct instanceof Activity) ? WindowManager.LayoutParams.FIRST_SUB_WINDOW : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                            alertMessageDialog.getWindow().setType(dialogType);
                            alertMessageDialog.show();
                        }
                        catch (BadTokenException ex)
                        {
                            DebugLog.log(ex);

                            AlertDialog alertMessageDialog = alertBuilder.create();
                            alertMessageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            alertMessageDialog.show();
                        }
                    }
                }
            });
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }
    }

    /**
     * show message dialog to user with an OnClickListener to handle the yes selected
     * **/
    public static void showMessageDialog3(Context context, String title, String message, boolean isShowCheckBox, String checkBoxDescriptor, OnCheckedChangeListener rememberSettingChangeListener, DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener)
    {
        // Uses the fixed R.string.yes and R.string.no labels.
        showMessageDialog(context, title, message, isShowCheckBox, checkBoxDescriptor, rememberSettingChangeListener, R.string.yes, R.string.no, positiveBtnClickListener, negativeBtnClickListener);
    }

    /**
     * show message dialog to user with an OnClickListener to handle the yes selected
     * **/
    public static void showMessageDialog(Context context, String title, String message, boolean isShowCheckBox, String checkBoxDescriptor, OnCheckedChangeListener rememberSettingChangeListener, int positiveBtnStringResId, int negativeBtnStringResId, DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener)
    {
        // Starts with the checkbox unchecked and the dialog not cancelable.
        showMessageDialog(context, title, message, isShowCheckBox, false, checkBoxDescriptor, rememberSettingChangeListener, false, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener);
    }

    /**
     * show message dialog to user with an OnClickListener to handle the yes selected
     * **/
    public static void showMessageDialog(final Context context, final String title, final String message, final boolean isShowCheckBox, final boolean isChecked, final String checkBoxDescriptor, final OnCheckedChangeListener rememberSettingChangeListener, final boolean cancelable, final int positiveBtnStringResId, final int negativeBtnStringResId, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        // configMessageDialog does all the work; this overload only exposes every option.
        configMessageDialog(context, title, message, isShowCheckBox, isChecked, checkBoxDescriptor, rememberSettingChangeListener, cancelable, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener);
    }

    public static void showSingleChoiceDialog(Context context, String title, String[] items, int position, DialogInterface.OnClickListener singChoiceClickListener, DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener)
    {
        // An empty subtitle makes the picker use the plain title instead of the two-line header.
        showSingleChoiceDialog(context, title, "",  items, position, singChoiceClickListener, positiveBtnClickListener, negativeBtnClickListener);
    }

    /**
     * show single choice dialog to user.
     * */
    public static void showSingleChoiceDialog(Context context, String title, String subtitle, String[] items, int position, DialogInterface.OnClickListener singChoiceClickListener, DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener)
    {
        // Shows both the OK and the cancel button.
        showSingleChoiceDialog(context, title, subtitle, items, position,  singChoiceClickListener, positiveBtnClickListener, negativeBtnClickListener, true, true);
    }

    public static void showSingleChoiceDialog(final Context context, final String title, final String subtitle, final String[] items, final int position, final DialogInterface.OnClickListener singChoiceClickListener, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener, final boolean showPositiveBtn, final boolean showNegativeBtn)
    {
        // The picker is not cancelable by back key or outside touch.
        showSingleChoiceDialog(context, title, subtitle, items, position, false, singChoiceClickListener, positiveBtnClickListener, negativeBtnClickListener, showPositiveBtn, showNegativeBtn);
    }

    /**
     * show single choice dialog to user.
     * */
    public static void showSingleChoiceDialog(final Context ct, final String title, final String subtitle, final String[] messageList, final int position, final boolean cancelable, final DialogInterface.OnClickListener singChoiceClickListener, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener, final boolean showPositiveBtn, final boolean showNegativeBtn)
    {
        // A null context returns before anything is posted.
        if(ct == null) {
            return;
        }

        // Negative starting positions are clamped to 0, for example -1 becomes 0; values above
        // zero are passed on unchanged.
        final int userSelectIndex = position >= 0 ? position : 0;

        try
        {
            // Posting to the main looper defers construction, even when already on the main
            // thread.
            Handler handler = new Handler(ct.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = ct.getApplicationContext();

                    if (context != null) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                        alertBuilder.setCancelable(cancelable);
                        // The plain title is set only when there is no subtitle. With a subtitle,
                        // both lines go into the custom header that is set on the created dialog
                        // further down.
                        if(subtitle == null || subtitle.isEmpty()) {
                            alertBuilder.setTitle(title);
                        }

                        // The shared index is reset when the picker is built, so OK without any
                        // row tap reports the starting index, for example 0 for position -1.
                        mQualitySelectedItem = userSelectIndex;
                        alertBuilder.setSingleChoiceItems(messageList, userSelectIndex, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // A row tap only records the index and informs the caller; the
                                // dialog stays open until a button or cancel.
                                mQualitySelectedItem = which;

                                if (singChoiceClickListener != null) {
                                    singChoiceClickListener.onClick(dialog, which);
                                }
                            }
                        });

                        if (showPositiveBtn) {
                            alertBuilder.setPositiveButton(context.getResources().getString(R.string.qbu_ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The positive button dismisses the dialog, then reports
                                    // through a null DialogInterface with which set to the
                                    // recorded index. For example, tapping row 2 and then OK calls
                                    // onClick(null, 2).
                                    dialog.dismiss();

                                    if (positiveBtnClickListener != null) {
                                        positiveBtnClickListener.onClick(null, mQualitySelectedItem);
                                    }
                                }
                            });
                        }

                        if (showNegativeBtn) {
                            // The negative button dismisses and passes the real dialog and the
                            // button's own which value.
                            alertBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (negativeBtnClickListener != null) {
                                        negativeBtnClickListener.onClick(dialog, which);
                                    }
                                }
                            });
                        }

                        AlertDialog alertMessageDialog = alertBuilder.create();
                        // The same cancelable flag governs outside touches.
                        alertMessageDialog.setCanceledOnTouchOutside(cancelable);

                        // Sub-window for an Activity, system alert window otherwise; unlike the
                        // message dialogs, a rejected token is not retried.
                        int dialogType = (ct instanceof Activity) ? WindowManager.LayoutParams.FIRST_SUB_WINDOW : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        alertMessageDialog.getWindow().setType(dialogType);

                        // The two-line header replaces the title on the already created dialog,
                        // which is allowed because it has not been shown yet.
                        if(subtitle!=null && !subtitle.isEmpty())
                        {
                            LayoutInflater inflater = LayoutInflater.from(ct);
                            View headerView = inflater.inflate(R.layout.qbu_choice_twoline_title, null);

                            TextView txtTitle = (TextView)headerView.findViewById(R.id.txtTitle);
                            TextView txtSubTitle = (TextView)headerView.findViewById(R.id.txtSubTitle);
                            txtTitle.setText(title);
                            txtSubTitle.setText(subtitle);

                            alertMessageDialog.setCustomTitle(headerView);
                        }

                        alertMessageDialog.show();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }
    }

    /**
     * show single choice dialog to user.
     * */
    public static AlertDialog showSingleChoiceDialog2(Context context, String title, String[] messageList, int position, final DialogInterface.OnClickListener singChoiceClickListener)
    {
        // A null context returns null and shows nothing.
        if(context == null) {
            return null;
        }

        try
        {
            // A thread without a Looper cannot create the dialog, so it is created and shown on
            // the main thread while this thread waits for it.
            if (Looper.myLooper() == null) {
                // The task calls this method again on the main thread, where a Looper exists, so
                // the normal path below builds the dialog. This thread blocks in task.get() until
                // that happens; an exception from get lands in the catch below and yields null.
                FutureTask<AlertDialog> task = new FutureTask<AlertDialog>(new Callable<AlertDialog>() {
                    @Override
                    public AlertDialog call() {
                        return showSingleChoiceDialog2(context, title, messageList, position, singChoiceClickListener);
                    }
                });
                new android.os.Handler(Looper.getMainLooper()).post(task);
                return task.get();
            }

            // The title is set as given, null included.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(title);

            // A row tap dismisses the dialog first and then reports the index; there is no confirm
            // step.
            alertBuilder.setSingleChoiceItems(messageList, position, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (singChoiceClickListener != null) {
                        singChoiceClickListener.onClick(dialog, which);
                    }
                }
            });

            // The cancel button only closes the dialog, because it has no listener.
            alertBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), null);

            // The dialog is created on the calling thread, which must have a Looper by this point;
            // only the show call is moved to the UI thread.
            final AlertDialog alertMessageDialog = alertBuilder.create();
            alertMessageDialog.setCanceledOnTouchOutside(false);

            // The show step is wrapped in a Runnable so it can run directly or be posted,
            // depending on the thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    alertMessageDialog.show();
                }
            };

            // For an Activity, runOnUiThread shows the dialog at once on the UI thread and posts
            // it otherwise. The window is typed as a sub-window first.
            if(context instanceof Activity) {
                alertMessageDialog.getWindow().setType(WindowManager.LayoutParams.FIRST_SUB_WINDOW);
                ((Activity)context).runOnUiThread(runnable);
            }else{
                alertMessageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                // A non-Activity context on the main thread shows right away. A thread with its
                // own non-main Looper posts the show to the main looper instead.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // on UI thread
                    runnable.run();
                }
                else {
                    // Background thread
                    android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                    mainHandler.post(runnable);
                }
            }

            // The dialog is returned even if its show is still pending, so callers must not assume
            // isShowing() is true yet.
            return alertMessageDialog;
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }

        return null;
    }

    /**
     * show sorting dialog to user.
     *  @param context
     *  @param arrayId the array id from resource.
     *  @param checkedItem the current selected sorting item.
     *  @param curSortingType the current sorting type.
     *  @param sortingDialogOnClickListener the listener to listen the result.
     **/
    public static boolean showSortingDialog(Context context, int arrayId, int checkedItem, int curSortingType, QBU_SortingDialogOnClickListener sortingDialogOnClickListener)
    {
        // Outside touches cancel the dialog by default.
        return showSortingDialog(context, arrayId, checkedItem, curSortingType, true, sortingDialogOnClickListener);
    }

    /**
     * show sorting dialog to user.
     *  @param context
     *  @param arrayId the array id from resource.
     *  @param checkedItem the current selected sorting item.
     *  @param curSortingType the current sorting type.
     *  @param cancelable Sets whether this dialog is canceled when touched outside.
     *  @param sortingDialogOnClickListener the listener to listen the result.
     **/
    public static boolean showSortingDialog(Context context, int arrayId, int checkedItem, int curSortingType, boolean cancelable, QBU_SortingDialogOnClickListener sortingDialogOnClickListener)
    {
        // Loads the choices from the string-array resource; a null context returns false without a
        // dialog.
        if(context!=null) {
            String[] messageList = context.getResources().getStringArray(arrayId);
            return showSortingDialog(context, messageList, checkedItem, curSortingType, cancelable, sortingDialogOnClickListener);
        }

        // false means no dialog was shown.
        return false;
    }

    /**
     * show sorting dialog to user.
     *  @param context
     *  @param messageList the sorting items to choose from.
     *  @param checkedItem the current selected sorting item.
     *  @param curSortingType the current sorting type.
     *  @param sortingDialogOnClickListener the listener to listen the result.
     **/
    public static boolean showSortingDialog(Context context, String[] messageList, int checkedItem, int curSortingType, QBU_SortingDialogOnClickListener sortingDialogOnClickListener)
    {
        // Outside touches cancel the dialog by default.
        return showSortingDialog(context, messageList, checkedItem, curSortingType, true, sortingDialogOnClickListener);
    }

    /**
     * show sorting dialog to user.
     *  @param context
     *  @param messageList the sorting items to choose from.
     *  @param checkedItem the current selected sorting item.
     *  @param curSortingType the current sorting type.
     *  @param cancelable Sets whether this dialog is canceled when touched outside.
     *  @param sortingDialogOnClickListener the listener to listen the result.
     **/
    public static boolean showSortingDialog(Context context, String[] messageList, int checkedItem, int curSortingType, boolean cancelable, QBU_SortingDialogOnClickListener sortingDialogOnClickListener)
    {
        try
        {
            // The dialog is shown only with a context, at least one choice and a listener. Any of
            // these missing gives false and no dialog.
            if((context != null) && (messageList != null) && (messageList.length != 0) && (sortingDialogOnClickListener != null))
            {
                // Out-of-range indexes fall back to the first entry. For example, checkedItem 5
                // with three choices, or -1, becomes 0.
                if((checkedItem < 0) || (checkedItem >= messageList.length))
                {
                    checkedItem = 0;
                }

                // The listener receives the choices, the clamped index and the current type before
                // the dialog exists. The same object then receives row taps and both button
                // presses.
                sortingDialogOnClickListener.setDefaultValue(messageList, checkedItem, curSortingType);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setTitle(R.string.sorting);

                // One listener serves the rows and both buttons, so it tells them apart by which:
                // a row index or a button constant. The positive button carries the descending
                // label and the negative one the ascending label.
                alertBuilder.setSingleChoiceItems(messageList, checkedItem, sortingDialogOnClickListener)
                        .setPositiveButton(R.string.str_sorting_dialog_descending, sortingDialogOnClickListener)
                        .setNegativeButton(R.string.str_sorting_dialog_ascending, sortingDialogOnClickListener);

                // This local dialog shadows the static field and is not stored, so
                // dismissMultiItemDialog does not reach it.
                AlertDialog alertDialog = alertBuilder.create();
                // cancelable affects only outside touches here; the builder keeps its default
                // back-key behaviour.
                alertDialog.setCanceledOnTouchOutside(cancelable);
                alertDialog.show();

                // Buttons exist only after show, which is why they are fetched here. The variable
                // ascending holds the positive button, labelled with
                // str_sorting_dialog_descending, and descending holds the negative one.
                Button ascending = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button descending = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                if((ascending != null) && (descending != null))
                {
                    // Highlights the button for the current type: type 1 colours the positive
                    // button qbu_holo_blue_light and the negative one qbu_black, type 0 does the
                    // reverse, and any other value leaves both black.
                    if(curSortingType == 1)
                    {
                        ascending.setTextColor(context.getResources().getColor(R.color.qbu_holo_blue_light));
                        descending.setTextColor(context.getResources().getColor(R.color.qbu_black));
                    }
                    else if(curSortingType == 0)
                    {
                        ascending.setTextColor(context.getResources().getColor(R.color.qbu_black));
                        descending.setTextColor(context.getResources().getColor(R.color.qbu_holo_blue_light));
                    }
                    else
                    {
                        ascending.setTextColor(context.getResources().getColor(R.color.qbu_black));
                        descending.setTextColor(context.getResources().getColor(R.color.qbu_black));
                    }
                }
                // true means the dialog was shown; exceptions in building it are logged and give
                // false.
                return true;
            }
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }
        // Reached when a precondition failed or an exception was caught.
        return false;
    }

    /**
     * Returns a Handler that creates and removes the shared waiting overlay for msg.what
     * WAITING_DIALOG_SHOW and WAITING_DIALOG_DISMISS. The message argument is not used, so the
     * overlay text is empty. The no-argument Handler constructor binds to the calling thread's
     * Looper and throws on a thread without one.
     */
    public static Handler getWaitingDialogHandler(final Activity activity, final CharSequence message, final boolean dialogCanceledOnTouchOutside, final DialogInterface.OnKeyListener onKeyListener)
    {
        // A null activity gives a null handler, so callers must check before sending.
        if(activity==null) {
            //the activity should not be null
            return null;
        }

        // Because it uses the caller's looper, messages are processed on whichever thread created
        // the handler.
        return new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Messages are acted on only when the handler's looper is the main one; on any
                // other looper, every message is silently ignored.
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    switch (msg.what)
                    {
                        case WAITING_DIALOG_SHOW:
                        {
                            try {
                                // Show is skipped while the activity is finishing or an overlay is
                                // already showing, so repeated show messages do not stack
                                // overlays. A stored overlay that is no longer showing is
                                // replaced.
                                if(!activity.isFinishing() && (mWaitingDialog==null || !mWaitingDialog.isShowing())) {
                                    // showTransparentDialog already shows the dialog, so the later
                                    // show() acts on a visible dialog. Back-key cancelling is
                                    // always enabled for the waiting overlay.
                                    mWaitingDialog = showTransparentDialog(activity, dialogCanceledOnTouchOutside, true, "", onKeyListener);

                                    if (mWaitingDialog != null) {
                                        mWaitingDialog.setCanceledOnTouchOutside(dialogCanceledOnTouchOutside);
                                        mWaitingDialog.show();
                                    }
                                }
                            }
                            catch (Exception ex) {
                                DebugLog.log(ex);
                            }
                        }
                        break;

                        case WAITING_DIALOG_DISMISS:
                        {
                            try {
                                // The overlay is dismissed only when it is showing and the
                                // activity is not finishing. The field is cleared in every case,
                                // so the next show message always creates a new overlay.
                                if (mWaitingDialog != null && mWaitingDialog.isShowing() && !activity.isFinishing()) {
                                    mWaitingDialog.dismiss();
                                }
                            }
                            catch (Exception ex) {
                                DebugLog.log(ex);
                            }
                            mWaitingDialog= null;
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Same show and dismiss handling as getWaitingDialogHandler, but the overlay shows the given
     * message text.
     */
    public static Handler getWaitingDialogHandlerWithMessage(final Activity activity, final String message, final boolean dialogCanceledOnTouchOutside, final DialogInterface.OnKeyListener onKeyListener)
    {
        if(activity==null) {
            //the activity should not be null
            return null;
        }

        return new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Messages delivered on a non-main looper are ignored.
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    switch (msg.what)
                    {
                        case WAITING_DIALOG_SHOW:
                        {
                            try {
                                // Guards against stacking: no new overlay while one is showing or
                                // the activity is finishing.
                                if(!activity.isFinishing() && (mWaitingDialog==null || !mWaitingDialog.isShowing())) {
                                    mWaitingDialog = showTransparentDialog(activity, dialogCanceledOnTouchOutside, true, message, onKeyListener);

                                    if (mWaitingDialog != null) {
                                        mWaitingDialog.setCanceledOnTouchOutside(dialogCanceledOnTouchOutside);
                                        mWaitingDialog.show();
                                    }
                                }
                            }
                            catch (Exception ex) {
                                DebugLog.log(ex);
                            }
                        }
                        break;

                        case WAITING_DIALOG_DISMISS:
                        {
                            try {
                                // Dismisses only a visible overlay of a live activity; the field
                                // is reset afterwards regardless.
                                if (mWaitingDialog != null && mWaitingDialog.isShowing() && !activity.isFinishing()) {
                                    mWaitingDialog.dismiss();
                                }
                            }
                            catch (Exception ex) {
                                DebugLog.log(ex);
                            }
                            mWaitingDialog= null;
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * msg.what value that asks the waiting handlers to show the overlay.
     */
    public static final int WAITING_DIALOG_SHOW = 1;

    /**
     * msg.what value that asks the waiting handlers to remove the overlay.
     */
    public static final int WAITING_DIALOG_DISMISS = 2;

    public static void showChoiceDialog(Context context, String title, String errorInfo, CharSequence[] messageList, final DialogInterface.OnClickListener itemClickListener, final DialogInterface.OnKeyListener onKeyListener, final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener)
    {
        // Shows the error text as plain text, not HTML.
        showChoiceDialog(context, title, errorInfo, false, messageList, itemClickListener, onKeyListener, cancelable, onCancelListener);
    }

    /**
     * Shows a list of one-line choices with an optional error or info line above it. Tapping a row
     * dismisses the dialog and reports the row index, and back-key and cancel events are forwarded
     * to the caller. The dialog is stored in the shared field, and ct must be an Activity.
     */
    public static void showChoiceDialog(final Context ct, final String title, final String errorInfo, final boolean isShowMessageAsHtmlFormat, final CharSequence[] messageList, final DialogInterface.OnClickListener itemClickListener, final DialogInterface.OnKeyListener onKeyListener, final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener)
    {
        if(ct != null)
        {
            try
            {
                // A non-Activity context fails this cast; the catch logs it and no dialog appears.
                Activity activity = (Activity) ct;

                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Context context = ct.getApplicationContext();
                        if (context != null)
                        {
                            View contentView = View.inflate(ct, R.layout.qbu_choice_item_dialog, null);
                            ListView itemListVIew = (ListView) contentView.findViewById(R.id.listView_Items);
                            TextView textViewErrorInfo = (TextView) contentView.findViewById(R.id.textView_error_info);
                            // The info line is shown only for non-empty text; otherwise its view
                            // is GONE.
                            if (errorInfo != null && !errorInfo.equals("")) {
                                textViewErrorInfo.setVisibility(View.VISIBLE);

                                if(isShowMessageAsHtmlFormat)
                                {
                                    // On API level N and above, the flagged fromHtml form is used;
                                    // older levels use the single-argument form.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                        textViewErrorInfo.setText(android.text.Html.fromHtml(errorInfo, android.text.Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        textViewErrorInfo.setText(android.text.Html.fromHtml(errorInfo));
                                    }

                                    // LinkMovementMethod makes links in the HTML text respond to
                                    // taps.
                                    textViewErrorInfo.setMovementMethod(LinkMovementMethod.getInstance());
                                }
                                else
                                {
                                    textViewErrorInfo.setText(errorInfo);
                                }
                            } else {
                                textViewErrorInfo.setVisibility(View.GONE);
                            }
                            // The remember row and the button bar are hidden, so the dialog has no
                            // buttons. It closes through a row tap, the back key, or an outside
                            // touch when cancelable.
                            contentView.findViewById(R.id.relativeLayout_RememberSetting).setVisibility(View.GONE);
                            contentView.findViewById(R.id.relativLayout_Buttons).setVisibility(View.GONE);
                            // Each CharSequence becomes a map holding only the master key. A null
                            // messageList gives an empty list.
                            ArrayList<HashMap<String, Object>> arrayItemList = new ArrayList<HashMap<String, Object>>();

                            if (messageList != null)
                            {
                                for (int i = 0; i < messageList.length; i++)
                                {
                                    HashMap<String, Object> item_map = new HashMap<String, Object>();
                                    item_map.put(LISTVIEW_ITEM_MASTER_INFO, messageList[i]);
                                    arrayItemList.add(item_map);
                                }
                            }

                            // One-line rows with no icons.
                            final QBU_CustomizedSimpleAdapter adapter = new QBU_CustomizedSimpleAdapter(ct, arrayItemList, null, R.layout.qbu_one_line_info_item, new String[] { LISTVIEW_ITEM_MASTER_INFO }, new int[] { R.id.textView_MasterDescriptor });
                            adapter.setClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view)
                                {
                                    // The row handler dismisses the shared dialog, then reads the
                                    // row index from the view's QBU_UtilViewHolder tag, using 0
                                    // when there is no tag. The caller receives the shared
                                    // alertDialog, already dismissed, as the DialogInterface.
                                    alertDialog.dismiss();

                                    QBU_UtilViewHolder rowHolder = (QBU_UtilViewHolder) view.getTag();

                                    int rowPosition = rowHolder != null ? rowHolder.position : 0;

                                    if(itemClickListener!=null)
                                    {
                                        itemClickListener.onClick(alertDialog, rowPosition);
                                    }
                                }
                            });
                            itemListVIew.setAdapter(adapter);
                            // set focus listener.
                            itemListVIew.setOnItemSelectedListener(new OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // clear currently focus item
                                    View currentFocusItem = parent.getFocusedChild();
                                    if(currentFocusItem!=null) {
                                        parent.getFocusedChild().setFocusable(false);
                                    }

                                    if(view!=null)
                                    {
                                        view.setFocusable(true);
                                        view.requestFocus();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            itemListVIew.setItemsCanFocus(true);
                            itemListVIew.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            itemListVIew.setFocusable(true);
                            itemListVIew.requestFocus();

                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                            if (title != null && !title.equals("")) {
                                alertBuilder.setTitle(title);
                            }

                            // Back-key handler. It checks no key action, so it runs for both the
                            // down and up events of one press and calls the caller's listener each
                            // time. Returning false leaves the event to the dialog's own back
                            // handling.
                            alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
                            {

                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
                                {
                                    if (keyCode == KeyEvent.KEYCODE_BACK)
                                    {
                                        if (dialogInterface != null)
                                        {
                                            dialogInterface.dismiss();
                                        }

                                        if (onKeyListener != null)
                                        {
                                            onKeyListener.onKey(dialogInterface, keyCode, event);
                                        }
                                    }

                                    return false;
                                }
                            });

                            // Cancel dismisses explicitly and then forwards the cancel to the
                            // caller.
                            alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    if (dialogInterface != null) {
                                        dialogInterface.dismiss();
                                    }

                                    if (onCancelListener != null) {
                                        onCancelListener.onCancel(dialogInterface);
                                    }
                                }
                            });

                            // Stored before show so the row handler, which reads the shared field,
                            // dismisses this dialog.
                            alertDialog = alertBuilder.setView(contentView).create();
                            // Only outside-touch cancelling is set from the flag; the builder's
                            // own cancelable setting keeps its default.
                            alertDialog.setCanceledOnTouchOutside(cancelable);
                            alertDialog.show();
                        }
                    }
                });
            }
            catch (Exception ex)
            {
                DebugLog.log(ex);
            }
        }
    }

    /**
     * Shows a title, an icon and OK and cancel buttons. Each button dismisses the dialog, then
     * calls its listener. The dialog is not cancelable and ct must be an Activity.
     */
    public static void showAlertDialog(final Context ct, final String title, final int iconResID, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null)
        {
            try
            {
                Activity activity = (Activity) ct;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Context context = ct.getApplicationContext();
                        if (context != null)
                        {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                            alertBuilder.setCancelable(false);
                            alertBuilder.setTitle(title);
                            // The icon resource id is passed on without checks.
                            alertBuilder.setIcon(iconResID);
                            alertBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (positiveBtnClickListener != null) {
                                        positiveBtnClickListener.onClick(dialog, which);
                                    }
                                }
                            });

                            alertBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (negativeBtnClickListener != null) {
                                        negativeBtnClickListener.onClick(dialog, which);
                                    }
                                }
                            });

                            // This dialog is local only, so the shared alertDialog field is
                            // unaffected.
                            final AlertDialog alertMessageDialog = alertBuilder.create();
                            alertMessageDialog.setCanceledOnTouchOutside(false);
                            alertMessageDialog.show();
                        }
                    }});
            }
            catch (Exception ex)
            {
                DebugLog.log(ex);
            }
        }
    }

    /**
     * Same as showAlertDialog but with a single OK button; the back key and outside touches do not
     * close it.
     */
    public static void showAlertDialog2(final Context ct, final String title, final int iconResID, final DialogInterface.OnClickListener positiveBtnClickListener)
    {
        if(ct != null)
        {
            try
            {
                Activity activity = (Activity) ct;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Context context = ct.getApplicationContext();
                        if (context != null)
                        {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                            alertBuilder.setCancelable(false);
                            alertBuilder.setTitle(title);
                            alertBuilder.setIcon(iconResID);
                            alertBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (positiveBtnClickListener != null) {
                                        positiveBtnClickListener.onClick(dialog, which);
                                    }
                                }
                            });

                            final AlertDialog alertMessageDialog = alertBuilder.create();
                            alertMessageDialog.setCanceledOnTouchOutside(false);
                            alertMessageDialog.show();
                        }
                    }});
            }
            catch (Exception ex)
            {
                DebugLog.log(ex);
            }
        }
    }

    public static void showAlertDialog3(Context context, String title, String message, int iconResID, boolean isCancelableByTouchOutside, DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener)
    {
        // Passes no cancel listener.
        showAlertDialog3(context, title, message, iconResID, isCancelableByTouchOutside, positiveBtnClickListener, negativeBtnClickListener, null);
    }

    /**
     * Shows a title, a message and an optional icon. OK and cancel buttons appear only for
     * non-null listeners; with both null, no button is shown and closing depends on the
     * outside-touch flag. ct must be an Activity.
     */
    public static void showAlertDialog3(final Context ct, final String title, final String message, final int iconResID, final boolean isCancelableByTouchOutside, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener, final OnCancelListener cancelListener)
    {
        if(ct != null)
        {
            try
            {
                Activity activity = (Activity) ct;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Context context = ct.getApplicationContext();
                        if (context != null)
                        {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                            alertBuilder.setCancelable(false);
                            alertBuilder.setTitle(title);

                            // -1 means no icon. Any other value, including 0, is passed to
                            // setIcon.
                            if(iconResID != -1)
                                alertBuilder.setIcon(iconResID);

                            alertBuilder.setMessage(message);

                            // A button without a listener is left out entirely rather than shown
                            // as a plain close button.
                            if(positiveBtnClickListener!=null)
                            {
                                alertBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        if (positiveBtnClickListener != null) {
                                            positiveBtnClickListener.onClick(dialog, which);
                                        }
                                    }
                                });
                            }

                            if(negativeBtnClickListener!=null) {
                                alertBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        if (negativeBtnClickListener != null) {
                                            negativeBtnClickListener.onClick(dialog, which);
                                        }
                                    }
                                });
                            }
                            // The caller's cancel listener is attached as given, with no extra
                            // dismiss wrapper.
                            if(cancelListener!=null) {
                                alertBuilder.setOnCancelListener(cancelListener);
                            }

                            final AlertDialog alertMessageDialog = alertBuilder.create();
                            // Outside-touch cancelling follows the caller's flag, even though the
                            // builder was set non-cancelable.
                            alertMessageDialog.setCanceledOnTouchOutside(isCancelableByTouchOutside);
                            alertMessageDialog.show();
                        }
                    }});
            }
            catch (Exception ex) {
                DebugLog.log(ex);
            }
        }
    }

    /**
     * Places the caller's EditText in a new FrameLayout with side margins and shows it with OK and
     * cancel buttons. The keyboard opens shortly after the dialog appears and is hidden again on
     * OK or cancel. ct must be an Activity. The EditText must not already have a parent, since
     * ViewGroup.addView throws for a child that has one.
     */
    public static void showEditTextDialog(final Context ct, final String title, final String message, final EditText et, final String editTextString, final String positiveBtnString, final String negativeBtnString, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null)
        {
            try
            {
                Activity activity = (Activity) ct;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Context context = ct.getApplicationContext();
                        if (context != null)
                        {
                            // The horizontal margin comes from the preference_child_padding_side
                            // dimension, applied to both sides of the field.
                            int horizontalMargin = ct.getResources().getDimensionPixelSize(R.dimen.preference_child_padding_side);

                            FrameLayout fl = new FrameLayout(ct);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(horizontalMargin, 0, horizontalMargin, 0);
                            et.setLayoutParams(lp);
                            fl.addView(et);

                            // Preloads the field with the given text; null gives an empty field.
                            et.setText(editTextString);

                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                            // Cancelable, so the back key cancels the dialog; the cancel listener
                            // attached below then hides the keyboard.
                            alertBuilder.setCancelable(true);
                            alertBuilder.setTitle(title);
                            alertBuilder.setMessage(message);
                            alertBuilder.setView(fl);

                            // The OK label falls back to R.string.ok when positiveBtnString is
                            // null or empty.
                            alertBuilder.setPositiveButton(positiveBtnString!=null && !positiveBtnString.equals("") ? positiveBtnString:context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The keyboard is hidden while the field's window token is
                                    // still valid, before the dialog is dismissed.
                                    QCL_ScreenUtil.hideSoftInput(ct, et.getWindowToken());
                                    dialog.dismiss();

                                    if(positiveBtnClickListener!=null)
                                    {
                                        positiveBtnClickListener.onClick(dialog, which);
                                    }
                                }
                            });

                            alertBuilder.setNegativeButton(negativeBtnString!=null && !negativeBtnString.equals("") ? negativeBtnString:context.getResources().getString(R.string.cancel),  new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // cancel() already dismisses the dialog and triggers the
                                    // cancel listener that hides the keyboard; the dismiss() that
                                    // follows has nothing left to do.
                                    dialog.cancel();
                                    dialog.dismiss();

                                    if(negativeBtnClickListener!=null)
                                    {
                                        negativeBtnClickListener.onClick(dialog, which);
                                    }
                                }
                            });

                            final AlertDialog alert = alertBuilder.create();
                            // The cancel listener is attached after show; this still works because
                            // it is read only when a cancel happens.
                            alert.show();

                            alert.setOnCancelListener(new OnCancelListener()
                            {
                                public void onCancel(DialogInterface dialog)
                                {
                                    QCL_ScreenUtil.hideSoftInput(ct, et.getWindowToken());
                                }
                            });

                            // Show the soft keyboard shortly after the dialog appears
                            et.requestFocus();
                            // After 200 ms, the keyboard is requested for the field through
                            // InputMethodManager.
                            et.postDelayed(new Runnable() {
                                public void run() {
                                    InputMethodManager keyboard = (InputMethodManager)ct.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    keyboard.showSoftInput(et, 0);
                                }
                            }, 200);

                            // The keyboard's done action presses the positive button
                            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    boolean ret = false;
                                    // The keyboard's done action clicks the positive button, so it
                                    // follows the same path: hide the keyboard, dismiss, call the
                                    // listener. The event is consumed; other actions return false
                                    // and keep their default handling.
                                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                                        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                        if(button != null)
                                            button.performClick();

                                        ret = true;
                                    }

                                    return ret;
                                }
                            });
                        }
                    }});
            }
            catch (Exception ex)
            {
                DebugLog.log(ex);
            }
        }
    }

    /**
     * Shows a caller-supplied view with two labelled buttons for any Context through
     * openDialogSafely. Null or empty labels fall back to R.string.ok and R.string.cancel. Each
     * button dismisses the dialog, then calls its listener.
     */
    public static void showEditRatingDialog(final Context ct, final String title,float rating, final View customDialogView, final String positiveBtnString, final String negativeBtnString, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct == null)
            return;

        try
        {
            openDialogSafely(ct, new Runnable() {
                public void run() {
                    Context context = ct.getApplicationContext();
                    if(context != null)
                    {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                        // Not cancelable: only the buttons close it.
                        alertBuilder.setCancelable(false);
                        alertBuilder.setTitle(title);

                        // The caller's view becomes the dialog content; the method adds no title
                        // or message text beyond the title.
                        alertBuilder.setView(customDialogView);

                        alertBuilder.setPositiveButton(positiveBtnString!=null && !positiveBtnString.equals("") ? positiveBtnString:context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                if(positiveBtnClickListener!=null)
                                {
                                    positiveBtnClickListener.onClick(dialog, which);
                                }
                            }
                        });

                        alertBuilder.setNegativeButton(negativeBtnString!=null && !negativeBtnString.equals("") ? negativeBtnString:context.getResources().getString(R.string.cancel),  new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                if(negativeBtnClickListener!=null)
                                {
                                    negativeBtnClickListener.onClick(dialog, which);
                                }
                            }
                        });

                        try
                        {
                            AlertDialog alertMessageDialog = alertBuilder.create();

                            // Sub-window for an Activity, system alert window otherwise.
                            int dialogType = (ct instanceof Activity) ? WindowManager.LayoutParams.FIRST_SUB_WINDOW : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                            alertMessageDialog.getWindow().setType(dialogType);
                            alertMessageDialog.show();
                        }
                        catch (BadTokenException ex)
                        {
                            DebugLog.log(ex);

                            AlertDialog alertMessageDialog = alertBuilder.create();
                            alertMessageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            alertMessageDialog.show();
                        }
                    }
                }
            });
        }
        catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Shared builder behind the yes/no showMessageDialog overloads: optional title, message, an
     * optional remember checkbox with an initial state, and yes/no labels from resources. It runs
     * through runOnUiThread, so ct must be an Activity. A failed cast is caught and logged.
     */
    private static void configMessageDialog(final Context ct, final String title, final String message, final boolean isShowCheckBox, final boolean isChecked, final String checkBoxDescriptor, final OnCheckedChangeListener rememberSettingChangeListener, final boolean cancelable, final int positiveBtnStringResId, final int negativeBtnStringResId, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct == null)
            return;

        try
        {
            Activity activity = (Activity) ct;
            activity.runOnUiThread(new Runnable() {
                public void run()
                {
                    Context context = ct.getApplicationContext();
                    if(context != null)
                    {
                        // The footer with the checkbox is always inflated but attached only when
                        // isShowCheckBox is true.
                        View footerView = View.inflate(ct, R.layout.qbu_checkbox_footer_item, null);
                        final CheckBox rememberSettingCheckBox = (CheckBox) footerView.findViewById(R.id.checkBox_RememberSetting);
                        if(checkBoxDescriptor != null && !checkBoxDescriptor.equals("") )
                        {
                            TextView tv = (TextView) footerView.findViewById(R.id.textView_RememberSetting_Descriptor);
                            tv.setText(checkBoxDescriptor);
                        }
                        rememberSettingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                if(rememberSettingChangeListener!=null)
                                {
                                    rememberSettingChangeListener.onCheckedChanged(buttonView,isChecked);
                                }
                            }
                        });

                        // The initial state is set after the listener is attached. If setChecked
                        // changes the box, for example isChecked true on a box that starts
                        // unchecked, the caller's listener fires while the dialog is built, even
                        // when the footer is not shown.
                        rememberSettingCheckBox.setChecked(isChecked);

                        // The AppCompat light theme wrapper styles the dialog independently of
                        // ct's theme.
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ct, R.style.Theme_AppCompat_Light));
                        alertBuilder.setCancelable(cancelable);
                        // A null or empty title means no title area.
                        if(title!=null && !title.equals("")) {
                            alertBuilder.setTitle(title);
                        }
                        alertBuilder.setMessage(message);
                        if(isShowCheckBox)
                            alertBuilder.setView(footerView);

                        // Resource ids of zero or less fall back to defaults. For example,
                        // positiveBtnStringResId 0 gives R.string.yes, and below
                        // negativeBtnStringResId 0 gives R.string.no.
                        int positiveBtnString = positiveBtnStringResId > 0 ? positiveBtnStringResId : R.string.yes;
                        alertBuilder.setPositiveButton(context.getResources().getString(positiveBtnString), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                if(positiveBtnClickListener!=null)
                                {
                                    positiveBtnClickListener.onClick(dialog, which);
                                }
                            }
                        });

                        int negativeBtnString = negativeBtnStringResId > 0 ? negativeBtnStringResId : R.string.no;
                        alertBuilder.setNegativeButton(context.getResources().getString(negativeBtnString), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if(negativeBtnClickListener!=null)
                                {
                                    negativeBtnClickListener.onClick(dialog, which);
                                }
                            }
                        });

                        AlertDialog alertMessageDialog = alertBuilder.create();

                        // ct has already passed the Activity cast, so this always picks
                        // FIRST_SUB_WINDOW here.
                        int dialogType = (ct instanceof Activity) ? WindowManager.LayoutParams.FIRST_SUB_WINDOW : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        alertMessageDialog.getWindow().setType(dialogType);

                        // There is no token-failure retry in this path.
                        alertMessageDialog.show();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }
    }

    /**
     * Runs the runnable on the UI thread: through the Activity if there is one,
     * otherwise through a handler on the main looper.
     * */
    private static void openDialogSafely(@NonNull Context context, @NonNull Runnable runnable)
    {
        // runOnUiThread runs the block at once when already on the activity's UI thread and
        // otherwise posts it.
        if(context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.runOnUiThread(runnable);
        } else {
            // Use applciation context instead
            Context appContext = context.getApplicationContext();
            // Any other context posts through a main-looper Handler, so the block always runs
            // later, even when the caller is on the main thread.
            android.os.Handler mainHandler = new android.os.Handler(appContext.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    /**
     * Uses a sub-window of the Activity that ct must be. The message goes into the
     * layout's own text view rather than setMessage, and the title divider is always hidden.
     */
    public static void showMessageImageDialog(final Context ct, final String title, final String message, final String positiveBtnString, final DialogInterface.OnClickListener positiveBtnClickListener, final String negativeBtnString, final DialogInterface.OnClickListener negativeBtnClickListener) {
        // A null context does nothing; a non-Activity context fails the cast below and is only
        // logged.
        if (ct != null)
        {
            try
            {
                Activity activity = (Activity) ct;
                activity.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        Context context = ct.getApplicationContext();
                        if (context != null)
                        {
                            // The message is placed in the textView_message view of the
                            // qbu_choosesdcard_permission layout, which then serves as the dialog
                            // content.
                            View content = View.inflate(ct, R.layout.qbu_choosesdcard_permission, null);
                            TextView textview = (TextView) content.findViewById(R.id.textView_message);
                            textview.setText(message);
                            View titleView = View.inflate(ct, R.layout.qbu_component_custom_dialog_title, null);

                            TextView textViewAlertTitle = (TextView) titleView.findViewById(R.id.textView_AlertTitle);
                            textViewAlertTitle.setText(title);
                            textViewAlertTitle.setTextAppearance(ct, android.R.style.TextAppearance_Medium);

                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                            // Not cancelable: only the two buttons close it.
                            alertBuilder.setCancelable(false);
                            alertBuilder.setCustomTitle(titleView);
                            alertBuilder.setView(content);

                            View divider = titleView.findViewById(R.id.imageView_TitleDivider);
                            divider.setVisibility(View.GONE);

                            String positiveBtnStringContainer = positiveBtnString;

                            // Null or empty labels fall back to R.string.yes and R.string.no.
                            if (positiveBtnStringContainer == null || positiveBtnStringContainer.equals(""))
                                positiveBtnStringContainer = context.getResources().getString(R.string.yes);
                            alertBuilder.setPositiveButton(positiveBtnStringContainer, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();

                                    if(positiveBtnClickListener!=null)
                                    {
                                        positiveBtnClickListener.onClick(dialog, which);
                                    }
                                }
                            });

                            String negativeBtnStringContainer = negativeBtnString;

                            if (negativeBtnStringContainer == null || negativeBtnStringContainer.equals(""))
                                negativeBtnStringContainer = context.getResources().getString(R.string.no);
                            alertBuilder.setNegativeButton(negativeBtnStringContainer, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if(negativeBtnClickListener!=null)
                                    {
                                        negativeBtnClickListener.onClick(dialog, which);
                                    }
                                }
                            });

                            final AlertDialog alertMessageDialog = alertBuilder.create();
                            // The Activity cast above guarantees FIRST_SUB_WINDOW at this point.
                            int dialogType = (ct instanceof Activity) ? WindowManager.LayoutParams.FIRST_SUB_WINDOW : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                            alertMessageDialog.getWindow().setType(dialogType);
                            alertMessageDialog.show();
                        }
                    }
                });
            }
            catch (Exception ex)
            {
                DebugLog.log(ex);
            }
        }
    }

    /**
     * this dialog is a transparent dialog
     */
    public static Dialog showTransparentDialog(final Context ct, final boolean dialogCanceledOnTouchOutside, final boolean cancelableByKeyBack, final String strMessage, final DialogInterface.OnKeyListener onKeyListener) {
        // Off the main thread it returns null without creating a dialog; the waiting handlers
        // check for null before showing.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            DebugLog.log("Dialog should run on UI thread");
            return null;
        }

        // The overlay uses QBU_TransparentDialog with an AppCompat no-action-bar theme.
        Dialog mloadingDlg = new QBU_TransparentDialog(ct,R.style.Theme_AppCompat_NoActionBar);

        try {
            mloadingDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key cancels the dialog only when cancelableByKeyBack is true, then
                    // forwards the event. With no key-action check, this runs for both the down
                    // and the up event of one press.
                    if (cancelableByKeyBack && keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();

                        if (onKeyListener != null) {
                            onKeyListener.onKey(dialog, keyCode, event);
                        }
                    }

                    return false;
                }
            });
            // The same flag governs the platform's own back handling.
            mloadingDlg.setCancelable(cancelableByKeyBack);
            // The text goes into load_wording. If that view is missing, the exception is logged
            // and the partly configured dialog is still returned, possibly not shown.
            TextView loadWordView = (TextView) mloadingDlg.findViewById(R.id.load_wording);
            loadWordView.setText(strMessage);
            // The dialog is shown here, so callers receive a dialog that is already visible.
            mloadingDlg.show();
            ((QBU_TransparentDialog) mloadingDlg).setDialogCanceledOnTouchOutside(dialogCanceledOnTouchOutside);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        // Returned even if setup failed part-way.
        return mloadingDlg;
    }

    public static Dialog showTransparentDialog(final Context ct, final boolean dialogCanceledOnTouchOutside, final boolean cancelableByKeyBack, final String strMessage) {
        // No key listener is forwarded.
        return showTransparentDialog(ct, dialogCanceledOnTouchOutside, cancelableByKeyBack, strMessage, null);
    }

    /**
     * Builds but does not show a QBU_RetryTransparentDialog with white message text, an optional
     * progress view and a click listener; the caller must call show(). Off the main thread it
     * returns null.
     */
    public static Dialog createTransparentDialog(final Context ct, final boolean cancelableByKeyBack, boolean showProgress, final String strMessage, final DialogInterface.OnKeyListener onKeyListener, final DialogInterface.OnClickListener clickListener) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            DebugLog.log("Dialog should run on UI thread");
            return null;
        }

        Dialog mloadingDlg = new QBU_RetryTransparentDialog(ct,R.style.Theme_AppCompat_NoActionBar);

        try {
            mloadingDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key cancels only when allowed; the caller's key listener is
                    // informed for each back event.
                    if (cancelableByKeyBack && keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();

                        if (onKeyListener != null) {
                            onKeyListener.onKey(dialog, keyCode, event);
                        }
                    }

                    return false;
                }
            });
            ((QBU_RetryTransparentDialog) mloadingDlg).setClickListener(clickListener);
            // this dialog should not be dismissed for the touch on the screen outside
            mloadingDlg.setCancelable(cancelableByKeyBack);
            // Outside touches never cancel this overlay, whatever cancelableByKeyBack is.
            mloadingDlg.setCanceledOnTouchOutside(false);

            ((QBU_RetryTransparentDialog) mloadingDlg).setTouchDismiss(false);
            TextView loadWordView = (TextView) mloadingDlg.findViewById(R.id.load_wording);
            loadWordView.setText(strMessage);
            // The message text is forced to white.
            loadWordView.setTextColor(Color.WHITE);
            View progress = mloadingDlg.findViewById(R.id.load_progress);
            // showProgress toggles the load_progress view between VISIBLE and GONE.
            progress.setVisibility(showProgress? View.VISIBLE:View.GONE);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return mloadingDlg;
    }

    /**
     * Shows an update notice titled with the new version, a release-notes link and up to three
     * buttons. The store button appears when Google Play services are available and
     * QCL_AndroidDevice.isKoibotDevice() is false; the download button appears otherwise; the
     * close button is always there. Each button can switch off automatic update checks when the
     * not-remind switch is on, and then dismisses the shared dialog.
     */
    @UiThread
    public static void showNewVersionReleaseDialog(Context ct, String downloadUrl, String sversion, boolean isNoRemindShow)
    {
        try {
            PackageManager packageManager = ct.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                // Reads the application label into appName. On failure, applicationInfo stays null
                // and appName keeps its earlier value.
                applicationInfo = packageManager.getApplicationInfo(ct.getPackageName(), 0);
                appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            } catch (final PackageManager.NameNotFoundException e) {
                DebugLog.log(e);
            }

            // The package name feeds the store link of the left button.
            final String appPackageName = applicationInfo.packageName;

            if(ct != null)
            {
                // ct must be an Activity for this cast; other contexts end in the outer catch.
                Activity activity = (Activity) ct;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ct, R.style.Theme_AppCompat_Light));
                        View contentView = View.inflate(ct, R.layout.qbu_new_version_release_dialog, null);
                        alertBuilder.setView(contentView);
                        alertBuilder.setCancelable(true);
                        TextView tv_title = (TextView) contentView.findViewById(R.id.title);
                        // The title reads the qbu_new_version_release text, then " : ", then the
                        // version string.
                        tv_title.setText(ct.getResources().getString(R.string.qbu_new_version_release)+ " : " +sversion);

                        TextView tv_notes = (TextView) contentView.findViewById(R.id.textviewReleseNote);
                        // Starts empty, so a formatting failure leaves the link pointing at an
                        // empty address.
                        String FW_URL = "";
                        try {

                            // The release-notes address is built from
                            // QCL_HelperUtil.getLanguageString() and appName.
                            FW_URL = String.format("https://www.vendor.example/%1s/product_x_down/firmware_log.php?kw=Vendor %2s Android&fsn=6834", QCL_HelperUtil.getLanguageString(), appName);
                            // Only spaces are escaped: an app label containing spaces gets %20 in
                            // their place, and other characters pass through unchanged.
                            FW_URL = FW_URL.replace(" ", "%20");
                            DebugLog.log(FW_URL);
                        }catch (Exception e) {
                            DebugLog.log(e);
                        }


                        // Builds an HTML anchor around the detailed-version label in parentheses,
                        // placed after the release-note text.
                        String htmlurlTag = ct.getString(R.string.qbu_notes_new_version_release)+" <a href=\""+FW_URL+"\">"+"("+ct.getString(R.string.qbu_detailed_version_course)+")</a > ";
                        tv_notes.setLinksClickable(true);
                        tv_notes.setText(Html.fromHtml(htmlurlTag));
                        // LinkMovementMethod lets the anchor open the address when tapped.
                        tv_notes.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_notes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        LinearLayout linearLayoutNotRemindNextTime = (LinearLayout) contentView.findViewById(R.id.linearLayout_NotRemindNextTime);
                        // The not-remind row is always visible; the switch inside it is shown only
                        // when isNoRemindShow is true.
                        linearLayoutNotRemindNextTime.setVisibility(android.view.View.VISIBLE);
                        SwitchCompat checkBox = (SwitchCompat) contentView.findViewById(R.id.switchcompat_not_remond_next_time);
                        if (isNoRemindShow) {
                            checkBox.setVisibility(android.view.View.VISIBLE);
                        } else {
                            checkBox.setVisibility(android.view.View.GONE);
                        }

                        Button button_left = (Button) contentView.findViewById(R.id.btn_left);
                        // The store button and the download button below use the same condition in
                        // reverse, so exactly one of the two is shown.
                        if (QCL_AndroidDevice.isGooglePlayServicesAvailable(ct) && !QCL_AndroidDevice.isKoibotDevice()) {
                            button_left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the store listing through a market URI built from the
                                    // package name.
                                    Uri uri = Uri.parse(String.format("market://details?id=%s", appPackageName));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    ct.startActivity(intent);
                                    // Auto-update is turned off only when the switch is offered
                                    // and checked; otherwise the setting is left unchanged.
                                    if (isNoRemindShow) {
                                        if (checkBox.isChecked()) {
                                            QCL_SoftwareUpdateHelper.setAutoSoftwareUpdate(ct, false);
                                        }
                                    }
                                    // Dismisses whatever the shared field holds at click time.
                                    alertDialog.dismiss();
                                }
                            });
                            button_left.setVisibility(android.view.View.VISIBLE);
                        } else {
                            button_left.setVisibility(android.view.View.GONE);
                        }

                        Button button_center = (Button) contentView.findViewById(R.id.btn_center);
                        // Shown exactly when the store button is hidden.
                        if (QCL_AndroidDevice.isGooglePlayServicesAvailable(ct) && !QCL_AndroidDevice.isKoibotDevice()) {
                            button_center.setVisibility(android.view.View.GONE);
                        } else {
                            button_center.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // QBU_Toolbar activities first get a QBU_DynamicPermission
                                        // and run checkPermission with 200 and null arguments. The
                                        // download starts only on grant, and a denial shows a
                                        // short toast. Any other context starts
                                        // DownloadAndInstallTask straight away.
                                        if (ct instanceof QBU_Toolbar) {
                                            ((QBU_Toolbar) ct).setQbuDynamicPermission(new QBU_DynamicPermission((Activity) ct, new QBU_DynamicPermissionCallback() {
                                                @Override
                                                public void onPermissionsGranted() {
                                                    new QCL_SoftwareUpdateHelper.DownloadAndInstallTask(ct).execute(downloadUrl);
                                                }

                                                @Override
                                                public void onPermissionsDenied(ArrayList<Integer> codes) {
                                                    Toast.makeText(ct, ct.getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                                                }
                                            }));

                                            ((QBU_Toolbar) ct).getQbuDynamicPermission().checkPermission(200, null, null, null);
                                        } else {
                                            new QCL_SoftwareUpdateHelper.DownloadAndInstallTask(ct).execute(downloadUrl);
                                        }
                                    } catch (Exception all) {
                                        all.printStackTrace();
                                    }

                                    // The switch is read at click time, so the user's latest
                                    // choice applies.
                                    if (isNoRemindShow) {
                                        if (checkBox.isChecked()) {
                                            QCL_SoftwareUpdateHelper.setAutoSoftwareUpdate(ct, false);
                                        }
                                    }

                                    alertDialog.dismiss();
                                }
                            });
                            button_center.setVisibility(android.view.View.VISIBLE);
                        }

                        Button button_right = (Button) contentView.findViewById(R.id.btn_right);
                        // The close button only records the not-remind choice and dismisses; it
                        // starts no update.
                        button_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (isNoRemindShow) {
                                    if (checkBox.isChecked()) {
                                        QCL_SoftwareUpdateHelper.setAutoSoftwareUpdate(ct, false);
                                    }
                                }
                                alertDialog.dismiss();

                            }
                        });
                        // The new dialog replaces the shared reference before show, so the three
                        // button handlers close this dialog unless another method stores a
                        // different one first.
                        alertDialog = null;
                        alertDialog = alertBuilder.create();
                        alertDialog.show();
                    }
                });
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Shows a non-cancelable notice about the current software with two buttons. Both record the
     * given version through setSoftwareVersion and close the shared dialog; the left one also
     * opens the release-notes page in a browser. ct must be an Activity.
     */
    @UiThread
    public static void showSoftwareFeatureDialog(Context ct, final String version)
    {
        try {
            PackageManager packageManager = ct.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(ct.getPackageName(), 0);
                // appName is refreshed here and read later, when the left button builds its
                // address.
                appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            } catch (final PackageManager.NameNotFoundException e) {
                DebugLog.log(e);
            }

            if(ct != null)
            {
                Activity activity = (Activity) ct;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ct, R.style.Theme_AppCompat_Light));
                        View contentView = View.inflate(ct, R.layout.qbu_latest_software_feature_dialog, null);
                        alertBuilder.setView(contentView);
                        // Not cancelable: only the two buttons close it.
                        alertBuilder.setCancelable(false);
                        TextView textView = (TextView) contentView.findViewById(R.id.message);
                        try {
                            // The package lookup's result is not used; the message text is set
                            // only when the lookup succeeds, and otherwise the text view keeps its
                            // layout state.
                            ct.getPackageManager().getApplicationInfo(ct.getPackageName(), 0);
                            textView.setText(ct.getString(R.string.qbu_updates_automatically_or_check_for_updates_manually));
                            textView.setGravity(Gravity.CENTER);
                            textView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }

                        View button_left = contentView.findViewById(R.id.btn_left);
                        button_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The address is built at click time from the current appName and
                                // language string, with spaces escaped as %20; a failure leaves it
                                // empty.
                                String FW_URL = "";
                                try {
                                    FW_URL = String.format("https://www.vendor.example/%1s/product_x_down/firmware_log.php?kw=Vendor %2s Android&fsn=6834", QCL_HelperUtil.getLanguageString(), appName);
                                    FW_URL = FW_URL.replace(" ", "%20");
                                    DebugLog.log(FW_URL);
                                }catch (Exception e) {
                                    DebugLog.log(e);
                                }

                                // Opens the address with ACTION_VIEW.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FW_URL));
                                ct.startActivity(intent);
                                // The version is recorded after the page is opened and before the
                                // dialog closes.
                                QCL_SoftwareUpdateHelper.setSoftwareVersion(ct, version);
                                alertDialog.dismiss();
                            }
                        });

                        View button_right = contentView.findViewById(R.id.btn_right);
                        button_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The right button only records the version and closes the dialog.
                                QCL_SoftwareUpdateHelper.setSoftwareVersion(ct, version);
                                alertDialog.dismiss();
                            }
                        });

                        // Stored in the shared field before show so both button handlers dismiss
                        // this dialog.
                        alertDialog = null;
                        alertDialog = alertBuilder.create();
                        alertDialog.show();
                    }
                });
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
