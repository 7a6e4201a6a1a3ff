/*
 * Defines the dialog kinds that QBU_DialogMgr.createDialog can make and the data each one carries.
 * DialogData holds the fields every kind shares, and each subclass adds the fields of one kind. In
 * a dialog class, newDialogInstance casts the data object to its own data class and, in all but
 * DialogTransparent, calls DialogCommon.applyCommon to start a fresh BuilderExt. It then adds its
 * own list, title or view and returns that view, or null when the builder's own lists and buttons
 * make up the dialog.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerWithDot;
import com.lanmetro.base.ui.widget.dialog.QBU_CustomizedSimpleAdapter;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogMessageDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogTransparentDataBuilder;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The dialogs that QBU_DialogMgr.createDialog makes: each Mode pairs the dialog class, built by
 * reflection with a (Context) constructor, with the builder that collects its data.
 */
public final class QBU_DialogDef {
    /**
     * Keys of the two lines of a MultiItemDialog item.
     */
    public static final String LISTVIEW_ITEM_MASTER_INFO = "item_master_info";
    public static final String LISTVIEW_ITEM_SLAVE_INFO = "item_slave_info";

    /**
     * T is the builder type of the mode: dialogDataBuilder must be T or a subclass of it, while
     * dialogClass may be any class.
     */
    public static class Mode<T> {
        public final Class<?> dialogClass;
        public final Class<? extends T> dialogDataBuilder;

        public Mode(Class<?> dialogClass, Class<? extends T> dialogDataBuilder) {
            this.dialogClass = dialogClass;
            this.dialogDataBuilder = dialogDataBuilder;
        }
    }

    /**
     * The type bound requires DialogMessageDataBuilder to be a QBU_MessageDialog and
     * DialogTransparentDataBuilder to match its own mode; every other mode names its own QBU_
     * builder class directly.
     */
    public static final Mode<QBU_MessageDialog> MessageDialog = new Mode<QBU_MessageDialog>(DialogMessage.class, DialogMessageDataBuilder.class);
    public static final Mode<QBU_CheckBoxMessageDialog> CheckboxMessageDialog = new Mode<QBU_CheckBoxMessageDialog>(DialogCheckboxMessage.class, QBU_CheckBoxMessageDialog.class);
    public static final Mode<QBU_MessageImageDialog> MessageImageDialog = new Mode<QBU_MessageImageDialog>(DialogMessageImage.class, QBU_MessageImageDialog.class);
    public static final Mode<QBU_MessageStepsDialog> MessageStepsDialog = new Mode<QBU_MessageStepsDialog>(DialogMessageSteps.class, QBU_MessageStepsDialog.class);
    public static final Mode<QBU_MultiItemDialog> MultiItemDialog = new Mode<QBU_MultiItemDialog>(DialogMultiItem.class, QBU_MultiItemDialog.class);
    public static final Mode<QBU_SingleChoiceDialog> SingleChoiceDialog = new Mode<QBU_SingleChoiceDialog>(DialogSingleChoice.class, QBU_SingleChoiceDialog.class);
    public static final Mode<QBU_SortDialogFragment> SortDialog = new Mode<QBU_SortDialogFragment>(DialogSort.class, QBU_SortDialogFragment.class);
    public static final Mode<QBU_ListChoiceDialog> ListChoiceDialog = new Mode<QBU_ListChoiceDialog>(DialogListChoice.class, QBU_ListChoiceDialog.class);
    public static final Mode<QBU_ThreeBtnCustomDialog> ThreeBtnCustomDialog = new Mode<QBU_ThreeBtnCustomDialog>(DialogThreeBtnCustom.class, QBU_ThreeBtnCustomDialog.class);
    public static final Mode<DialogTransparentDataBuilder> transparentDialog = new Mode<DialogTransparentDataBuilder>(DialogTransparent.class, DialogTransparentDataBuilder.class);

    /**
     * What every dialog shows: title, message, up to three buttons (a text wins over a string
     * resource id; neither gives OK/Cancel), an optional custom view and its listeners.
     */
    public static class DialogData {
        public String title;
        public String message;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        /**
         * A string resource id; 0 or below makes buttonText fall back to the default label.
         */
        public int positiveButtonText;
        public int negativeButtonText;
        /**
         * The neutral button has no String field, so only this id or the OK default labels it.
         */
        public int neutralButtonText;
        public String positiveButtonString;
        public String negativeButtonString;
        public DialogInterface.OnClickListener onPositiveClickListener;
        public DialogInterface.OnClickListener onNegativeClickListener;
        public DialogInterface.OnClickListener onNeutralClickListener;
        /**
         * All three show flags start false, so a fresh DialogData adds no buttons through
         * applyCommon.
         */
        public boolean showPositiveBtn;
        public boolean showNegativeBtn;
        public boolean showNeutralBtn;
        /**
         * Used as the dialog content by DialogMessage and DialogThreeBtnCustom; setDialogView
         * first detaches it from any parent it still has.
         */
        public View customView;
        /**
         * Applied only when greater than 0.
         */
        public int iconResID;
        public DialogInterface.OnKeyListener onKeyListener;
        public DialogInterface.OnCancelListener onCancelListener;

        public DialogData() {
        }

        /**
         * Neutral button fields, the String labels, customView, icon and the key and cancel
         * listeners keep their defaults here.
         */
        public DialogData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside,
                          int positiveButtonText, int negativeButtonText,
                          DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener,
                          boolean showPositiveBtn, boolean showNegativeBtn) {
            this.title = title;
            this.message = message;
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            this.positiveButtonText = positiveButtonText;
            this.negativeButtonText = negativeButtonText;
            this.onPositiveClickListener = onPositiveClickListener;
            this.onNegativeClickListener = onNegativeClickListener;
            this.showPositiveBtn = showPositiveBtn;
            this.showNegativeBtn = showNegativeBtn;
        }
    }

    /**
     * The whole object is passed to BuilderExt.setTransparentDialog; applyCommon is not called for
     * this kind.
     */
    public static class DialogTransparentData extends DialogData {
        public boolean cancelableByKeyBack;
    }

    public static class DialogCheckboxMessageData extends DialogData {
        public boolean checkboxShow;
        public boolean checkboxIsChecked;
        public String checkboxDescriptor;
        public CompoundButton.OnCheckedChangeListener checkboxChangeListener;
        public boolean useCustomTitle;
    }

    public static class DialogMessageImageData extends DialogData {
        /**
         * Any value of 0 or below hides the image view, so the default -1 shows no image.
         */
        public int imageResId = -1;
    }

    public static class DialogMessageStepsData extends DialogData {
        public boolean autoSlideshow;
        public boolean showSkip;
        public boolean singleStep;
        /**
         * Left null, or with a context that is not an Activity, the steps layout is shown without
         * a pager.
         */
        public List<QBU_ViewpagerWithDot.StepsPageInfo> stepsPageInfoList;
    }

    public static class DialogMultiItemData extends DialogData {
        public String subMessage;
        /**
         * Each map holds the two lines of one row under LISTVIEW_ITEM_MASTER_INFO and
         * LISTVIEW_ITEM_SLAVE_INFO; null is replaced by an empty list.
         */
        public ArrayList<HashMap<String, Object>> arrayItemList;
        public ArrayList<Integer> arrayItemIconList;
        public boolean rememberSettingShow;
        public boolean isRememberSetting;
        public String checkboxDescriptor;
        public CompoundButton.OnCheckedChangeListener rememberSettingChangeListener;
        public View.OnClickListener cancelBtnClickListener;
        /**
         * True by default, so the cancel button shows unless it is turned off.
         */
        public boolean cancelBtnShow = true;
        public String cancelBtnDescriptor;
        public View.OnClickListener listViewItemClickListener;
        /**
         * -1 means the adapter's own gravity is kept.
         */
        public int textViewGravity = -1;
    }

    public static class DialogSingleChoiceData extends DialogData {
        public String subtitle;
        public String[] messageList;
        /**
         * Passed to setSingleChoiceItems as the checked row; the default 0 checks the first row.
         */
        public int selectIndex;
        public DialogInterface.OnClickListener singleChoiceClickListener;
    }

    public static class DialogSortData extends DialogData {
        /**
         * Read for its length without a null check, so it must be set before the dialog is built.
         */
        public String[] sortingOptionList;
        public int defaultSelectIndex;
        public int defaultDirection;
        /**
         * True by default, so an out-of-range defaultSelectIndex is replaced by 0.
         */
        public boolean reviseDefaultSelectIndex = true;
        /**
         * Dereferenced without a null check; it receives the row taps and both button taps of the
         * sort dialog.
         */
        public QBU_SortingDialogOnClickListener singChoiceClickListener;
    }

    public static class DialogListChoiceData extends DialogData {
        public boolean isShowMessageAsHtmlFormat;
        /**
         * Null is replaced by an empty array.
         */
        public CharSequence[] itemList;
        public DialogInterface.OnClickListener itemClickListener;
    }

    public static class DialogThreeBtnCustomData extends DialogData {
        public boolean isNoRemindShow;
        public boolean showLeftBtn;
        public boolean showCenterBtn;
        public boolean showRightBtn;
        public View.OnClickListener leftBtnListener;
        public View.OnClickListener centerBtnListener;
        public View.OnClickListener rightBtnListener;
    }

    /**
     * Fills the builder with the shared parts of DialogData. A button is added only when its
     * show flag is set.
     */
    public abstract static class DialogCommon extends QBU_DialogActivityFragment.DialogBase {
        protected DialogCommon(Context context) {
            super(context);
        }

        /**
         * Picks the label in order: a non-empty text, then resId if positive, then defaultResId.
         * For example ("Retry", 0, ok) gives "Retry", while ("", 0, ok) and (null, -1, ok) both
         * give the OK string.
         */
        protected String buttonText(String text, int resId, int defaultResId) {
            if (text != null && !text.isEmpty()) return text;
            return context.getString(resId > 0 ? resId : defaultResId);
        }

        /**
         * Replaces builder with a new BuilderExt, so anything set on the builder before this call
         * is lost, and each newDialogInstance calls it first. withMessage is false for dialogs
         * that show the message in their own layout or title view, or not at all.
         */
        protected void applyCommon(DialogData data, boolean withMessage) {
            builder = new BuilderExt(context);
            // A null or empty title leaves the builder without a title.
            if (data.title != null && !data.title.isEmpty()) builder.setTitle(data.title);
            if (withMessage && data.message != null && !data.message.isEmpty()) builder.setMessage(data.message);
            if (data.iconResID > 0) builder.setIcon(data.iconResID);
            // Both flags are applied even when false, so a fresh DialogData gives a dialog that
            // cannot be cancelled or dismissed by an outside touch.
            builder.setCancelable(data.cancelable);
            builder.setCanceledOnTouchOutside(data.canceledOnTouchOutside);
            if (data.showPositiveBtn)
                builder.setPositiveButton(buttonText(data.positiveButtonString, data.positiveButtonText, android.R.string.ok), data.onPositiveClickListener);
            if (data.showNegativeBtn)
                builder.setNegativeButton(buttonText(data.negativeButtonString, data.negativeButtonText, android.R.string.cancel), data.onNegativeClickListener);
            if (data.showNeutralBtn)
                builder.setNeutralButton(buttonText(null, data.neutralButtonText, android.R.string.ok), data.onNeutralClickListener);
            if (data.onKeyListener != null) builder.setOnKeyListener(data.onKeyListener);
            if (data.onCancelListener != null) builder.setOnCancelListener(data.onCancelListener);
        }

        /**
         * A null view is ignored. A View can have only one parent, so a view still attached to an
         * earlier layout is removed from it first; this lets a view kept in the data object be set
         * on a new dialog again.
         */
        protected void setDialogView(View view) {
            if (view == null) return;
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            builder.setView(view);
        }
    }

    public static class DialogMessage extends DialogCommon {
        public DialogMessage(Context context) {
            super(context);
        }

        /**
         * Returns customView as it is, which is null when the dialog has only a title, message and
         * buttons.
         */
        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            DialogData dialogData = (DialogData) data;
            applyCommon(dialogData, true);
            setDialogView(dialogData.customView);
            return dialogData.customView;
        }
    }

    /**
     * A message with a checkbox under it; with useCustomTitle the title is drawn by the
     * program's own title view.
     */
    public static class DialogCheckboxMessage extends DialogCommon {
        public DialogCheckboxMessage(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            DialogCheckboxMessageData d = (DialogCheckboxMessageData) data;
            // Both buttons are forced on by writing into the data object itself, overriding
            // whatever show flags the caller set.
            d.showPositiveBtn = true;
            d.showNegativeBtn = true;
            applyCommon(d, true);
            // The custom title view replaces the plain title that applyCommon set.
            if (d.useCustomTitle) {
                View titleView = View.inflate(context, R.layout.qbu_component_custom_dialog_title, null);
                ((TextView) titleView.findViewById(R.id.textView_AlertTitle)).setText(d.title);
                builder.setCustomTitle(titleView);
            }
            View footerView = View.inflate(context, R.layout.qbu_checkbox_footer_item, null);
            CheckBox checkBox = footerView.findViewById(R.id.checkBox_RememberSetting);
            checkBox.setChecked(d.checkboxIsChecked);
            // A null or empty descriptor keeps the text from the layout.
            if (d.checkboxDescriptor != null && !d.checkboxDescriptor.isEmpty())
                ((TextView) footerView.findViewById(R.id.textView_RememberSetting_Descriptor)).setText(d.checkboxDescriptor);
            // Attached after setChecked so the initial checked state does not fire the listener.
            checkBox.setOnCheckedChangeListener(d.checkboxChangeListener);
            // The footer is returned even when it is not set as the dialog view.
            if (d.checkboxShow) setDialogView(footerView);
            return footerView;
        }
    }

    public static class DialogMessageImage extends DialogCommon {
        public DialogMessageImage(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            DialogMessageImageData d = (DialogMessageImageData) data;
            // withMessage is false because the message goes into the layout's own text view below
            // the image.
            applyCommon(d, false);
            View view = View.inflate(context, R.layout.qbu_message_image_dialog, null);
            ImageView imageView = view.findViewById(R.id.imageView_dialog_image);
            if (d.imageResId > 0) imageView.setImageResource(d.imageResId);
            else imageView.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.textView_dialog_message)).setText(d.message);
            setDialogView(view);
            return view;
        }
    }

    /**
     * Pages of steps with dots; skip closes the dialog like cancel.
     */
    public static class DialogMessageSteps extends DialogCommon {
        public DialogMessageSteps(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            final DialogMessageStepsData d = (DialogMessageStepsData) data;
            applyCommon(d, false);
            View view = View.inflate(context, R.layout.qbu_message_steps_dialog, null);
            View skip = view.findViewById(R.id.textView_skip);
            skip.setVisibility(d.showSkip ? View.VISIBLE : View.GONE);
            // Skip cancels the dialog and then calls onCancelListener itself, passing this dialog
            // as the DialogInterface.
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                    if (d.onCancelListener != null) d.onCancelListener.onCancel(DialogMessageSteps.this);
                }
            });
            // QBU_ViewpagerWithDot takes an Activity, so the pager is built only when the context
            // is one and a page list is set.
            if (context instanceof Activity && d.stepsPageInfoList != null) {
                QBU_ViewpagerWithDot pager = new QBU_ViewpagerWithDot((Activity) context, view, d.autoSlideshow);
                pager.setSingleStep(d.singleStep);
                pager.init(d.stepsPageInfoList);
            }
            setDialogView(view);
            return view;
        }
    }

    /**
     * A list of two-line items with optional icons, a remember-this checkbox and a cancel
     * button. The item click listener gets the row view, whose tag holds the row position.
     */
    public static class DialogMultiItem extends DialogCommon {
        public DialogMultiItem(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            final DialogMultiItemData d = (DialogMultiItemData) data;
            // The message and sub message are put into the layout's own text views, each hidden
            // when null or empty.
            applyCommon(d, false);
            View view = View.inflate(context, R.layout.qbu_multi_item_dialog, null);
            TextView message = view.findViewById(R.id.textView_Message);
            message.setText(d.message);
            message.setVisibility(d.message != null && !d.message.isEmpty() ? View.VISIBLE : View.GONE);
            TextView subMessage = view.findViewById(R.id.textView_SubMessage);
            subMessage.setText(d.subMessage);
            subMessage.setVisibility(d.subMessage != null && !d.subMessage.isEmpty() ? View.VISIBLE : View.GONE);

            CheckBox remember = view.findViewById(R.id.checkBox_RememberSetting);
            remember.setChecked(d.isRememberSetting);
            // Attached after setChecked so the initial state does not fire the listener.
            remember.setOnCheckedChangeListener(d.rememberSettingChangeListener);
            // Unlike the checkbox dialog, only null keeps the layout's text here; an empty string
            // is applied and blanks it.
            if (d.checkboxDescriptor != null)
                ((TextView) view.findViewById(R.id.textView_RememberSetting_Descriptor)).setText(d.checkboxDescriptor);
            // The checkbox is set up fully even when its row is hidden.
            view.findViewById(R.id.relativeLayout_RememberSetting).setVisibility(d.rememberSettingShow ? View.VISIBLE : View.GONE);

            Button cancelBtn = view.findViewById(R.id.button_Cancel);
            if (d.cancelBtnDescriptor != null) cancelBtn.setText(d.cancelBtnDescriptor);
            cancelBtn.setVisibility(d.cancelBtnShow ? View.VISIBLE : View.GONE);
            // The dialog is dismissed before cancelBtnClickListener runs, and the button closes it
            // even with no listener set.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (d.cancelBtnClickListener != null) d.cancelBtnClickListener.onClick(v);
                }
            });

            ListView listView = view.findViewById(R.id.listView_Items);
            // A null item list becomes an empty one; the icon list is passed as it is, null
            // included.
            QBU_CustomizedSimpleAdapter adapter = new QBU_CustomizedSimpleAdapter(context,
                    d.arrayItemList != null ? d.arrayItemList : new ArrayList<HashMap<String, Object>>(), d.arrayItemIconList,
                    R.layout.qbu_two_line_info_item,
                    new String[]{LISTVIEW_ITEM_MASTER_INFO, LISTVIEW_ITEM_SLAVE_INFO},
                    new int[]{R.id.textView_MasterDescriptor, R.id.textView_SlaveDescriptor});
            if (d.textViewGravity != -1) adapter.setTextViewGravity(d.textViewGravity);
            // Row taps go to this View.OnClickListener through the adapter, not to the ListView's
            // item-click callback.
            adapter.setClickListener(d.listViewItemClickListener);
            listView.setAdapter(adapter);
            setDialogView(view);
            return view;
        }
    }

    public static class DialogSingleChoice extends DialogCommon {
        public DialogSingleChoice(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            DialogSingleChoiceData d = (DialogSingleChoiceData) data;
            applyCommon(d, false);
            // The two-line custom title is used only with a non-empty subtitle; otherwise the
            // plain title from applyCommon stays.
            if (d.subtitle != null && !d.subtitle.isEmpty()) {
                View titleView = View.inflate(context, R.layout.qbu_choice_twoline_title, null);
                ((TextView) titleView.findViewById(R.id.txtTitle)).setText(d.title);
                ((TextView) titleView.findViewById(R.id.txtSubTitle)).setText(d.subtitle);
                builder.setCustomTitle(titleView);
            }
            builder.setSingleChoiceItems(d.messageList != null ? d.messageList : new String[0], d.selectIndex, d.singleChoiceClickListener);
            // The positive button hands on the chosen row as which, as its callers read it.
            final DialogInterface.OnClickListener positive = d.onPositiveClickListener;
            // Replaces the positive button that applyCommon added, but only when it is shown and
            // has a listener; otherwise applyCommon's button, if any, stays as it was. With row 2
            // checked, the caller's listener gets which = 2 instead of
            // DialogInterface.BUTTON_POSITIVE; with nothing checked it gets
            // ListView.INVALID_POSITION, -1. The cast requires the dialog passed in to be an
            // android.app.AlertDialog.
            if (d.showPositiveBtn && positive != null) {
                builder.setPositiveButton(buttonText(d.positiveButtonString, d.positiveButtonText, android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positive.onClick(dialog, ((android.app.AlertDialog) dialog).getListView().getCheckedItemPosition());
                    }
                });
            }
            // Null because the rows and buttons all live in the builder.
            return null;
        }
    }

    /**
     * Sorting options as single choice; the positive button sorts descending and the negative
     * one ascending. With reviseDefaultSelectIndex, an index out of range selects the first.
     */
    public static class DialogSort extends DialogCommon {
        public DialogSort(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            DialogSortData d = (DialogSortData) data;
            int selectIndex = d.defaultSelectIndex;
            // For example, with three options and index 5 the first option is selected; with
            // reviseDefaultSelectIndex false, index 5 is passed on unchanged.
            if (d.reviseDefaultSelectIndex && (selectIndex < 0 || selectIndex >= d.sortingOptionList.length)) {
                selectIndex = 0;
            }
            // The listener gets the options, the starting index and the direction before it is
            // attached, so it starts from the same state the list shows.
            d.singChoiceClickListener.setDefaultValue(d.sortingOptionList, selectIndex, d.defaultDirection);
            // Both show flags are cleared in the data object so applyCommon adds no OK or Cancel
            // buttons; the direction buttons below take their place. One listener then receives
            // row taps and both button taps, which it tells apart by the which value.
            d.showPositiveBtn = false;
            d.showNegativeBtn = false;
            applyCommon(d, false);
            builder.setSingleChoiceItems(d.sortingOptionList, selectIndex, d.singChoiceClickListener);
            builder.setPositiveButton(R.string.str_sorting_dialog_descending, d.singChoiceClickListener);
            builder.setNegativeButton(R.string.str_sorting_dialog_ascending, d.singChoiceClickListener);
            return null;
        }
    }

    public static class DialogListChoice extends DialogCommon {
        public DialogListChoice(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            DialogListChoiceData d = (DialogListChoiceData) data;
            applyCommon(d, false);
            // The two-line custom title is used only with a non-empty message; otherwise only the
            // plain title from applyCommon is shown. The message goes through Html.fromHtml when
            // isShowMessageAsHtmlFormat is set.
            if (d.message != null && !d.message.isEmpty()) {
                View titleView = View.inflate(context, R.layout.qbu_choice_twoline_title, null);
                ((TextView) titleView.findViewById(R.id.txtTitle)).setText(d.title);
                ((TextView) titleView.findViewById(R.id.txtSubTitle)).setText(d.isShowMessageAsHtmlFormat ? Html.fromHtml(d.message) : d.message);
                builder.setCustomTitle(titleView);
            }
            builder.setItems(d.itemList != null ? d.itemList : new CharSequence[0], d.itemClickListener);
            return null;
        }
    }

    /**
     * A custom view that holds its own left, center and right buttons (ids btn_left, btn_center,
     * btn_right); each is shown or hidden by its flag and closes the dialog before its listener
     * runs. The custom view also holds the "don't remind me" switch, when there is one.
     */
    public static class DialogThreeBtnCustom extends DialogCommon {
        public DialogThreeBtnCustom(Context context) {
            super(context);
        }

        /**
         * A button id missing from the view is skipped, so a layout may leave out any of the
         * three. Each button dismisses the dialog before its listener, which may be null, runs.
         */
        private void setButton(View root, int id, boolean show, final View.OnClickListener listener) {
            View button = root.findViewById(id);
            if (button == null) return;
            button.setVisibility(show ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) listener.onClick(v);
                }
            });
        }

        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            DialogThreeBtnCustomData d = (DialogThreeBtnCustomData) data;
            // With a null customView the dialog keeps only the title, message and buttons that
            // applyCommon set, and null is returned.
            applyCommon(d, true);
            if (d.customView == null) return null;
            setButton(d.customView, R.id.btn_left, d.showLeftBtn, d.leftBtnListener);
            setButton(d.customView, R.id.btn_center, d.showCenterBtn, d.centerBtnListener);
            setButton(d.customView, R.id.btn_right, d.showRightBtn, d.rightBtnListener);
            setDialogView(d.customView);
            return d.customView;
        }
    }

    public static class DialogTransparent extends DialogCommon {
        public DialogTransparent(Context context) {
            super(context);
        }

        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation dialogOperation) {
            DialogTransparentData d = (DialogTransparentData) data;
            // applyCommon is not called, so the shared title, button and cancel fields are not
            // applied here; setTransparentDialog receives the whole data object instead.
            builder = new BuilderExt(context);
            builder.setTransparentDialog(d);
            return null;
        }
    }
}
