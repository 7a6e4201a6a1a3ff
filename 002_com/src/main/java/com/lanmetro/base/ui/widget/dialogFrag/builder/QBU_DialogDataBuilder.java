/*
 * Keeps one dialog-data object per builder and exposes the fields common to every dialog;
 * subclasses add setters for their own data type over the same object. B is the concrete builder,
 * bound to itself, and D its data type, so getDialogData returns that object to
 * QBU_DialogBuilderBase.show without a cast.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

/**
 * The setters that every dialog of QBU_DialogDef shares. Each returns the concrete builder so
 * that the calls chain; the values go straight into the dialog data that show() hands over.
 */
public abstract class QBU_DialogDataBuilder<B extends QBU_DialogDataBuilder<B, D>, D extends QBU_DialogDef.DialogData> extends QBU_DialogBuilderBase {
    /**
     * Final and set once in the constructor from the instance each subclass creates; every
     * subclass shown passes a new object.
     */
    protected final D data;

    protected QBU_DialogDataBuilder(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface, D data) {
        super(context, createFragmentClass, dialogMgrInterface);
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    protected B self() {
        // The cast holds because each subclass names itself as B, e.g. QBU_SortDialogFragment
        // extends QBU_DialogDataBuilder<QBU_SortDialogFragment, ...>, so a chain like
        // setTitle(...).setSortingOptionList(...) keeps the subclass type.
        return (B) this;
    }

    @Override
    protected D getDialogData() {
        return data;
    }

    public B setTitle(String title) { data.title = title; return self(); }
    public B setMessage(String message) { data.message = message; return self(); }
    public B setCancelable(boolean cancelable) { data.cancelable = cancelable; return self(); }
    public B setCanceledOnTouchOutside(boolean canceledOnTouchOutside) { data.canceledOnTouchOutside = canceledOnTouchOutside; return self(); }
    public B setCustomView(View customView) { data.customView = customView; return self(); }
    public B setIconResID(int iconResID) { data.iconResID = iconResID; return self(); }
    /**
     * Button text can be stored as a resource id and as a string; both fields are kept and neither
     * setter clears the other. The neutral button has only the resource-id form.
     */
    public B setPositiveBtnStringResId(int strResId) { data.positiveButtonText = strResId; return self(); }
    public B setNegativeBtnStringResId(int strResId) { data.negativeButtonText = strResId; return self(); }
    public B setNeutralBtnStringResId(int strResId) { data.neutralButtonText = strResId; return self(); }
    public B setPositiveBtnString(String text) { data.positiveButtonString = text; return self(); }
    public B setNegativeBtnString(String text) { data.negativeButtonString = text; return self(); }
    public B setPositiveBtnClickListener(DialogInterface.OnClickListener listener) { data.onPositiveClickListener = listener; return self(); }
    public B setNegativeBtnClickListener(DialogInterface.OnClickListener listener) { data.onNegativeClickListener = listener; return self(); }
    public B setNeutralBtnClickListener(DialogInterface.OnClickListener listener) { data.onNeutralClickListener = listener; return self(); }
    public B setShowPositiveBtn(boolean show) { data.showPositiveBtn = show; return self(); }
    public B setShowNegativeBtn(boolean show) { data.showNegativeBtn = show; return self(); }
    public B setShowNeutralBtn(boolean show) { data.showNeutralBtn = show; return self(); }
    public B setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) { data.onKeyListener = onKeyListener; return self(); }
    /**
     * Both this and setOnCancelListener write onCancelListener, so whichever is called last
     * decides the listener.
     */
    public B setCancelListener(DialogInterface.OnCancelListener cancelListener) { data.onCancelListener = cancelListener; return self(); }
    public B setOnCancelListener(DialogInterface.OnCancelListener cancelListener) { data.onCancelListener = cancelListener; return self(); }
}
