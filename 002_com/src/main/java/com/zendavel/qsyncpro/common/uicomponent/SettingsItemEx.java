/*
 * Builds one settings row with a title, a value and an optional right-side description. The value
 * is shown as plain text, an editable field or a checkbox, depending on the type picked by
 * setType. The stored mType decides which child view setValue, getValue and the hint setters
 * target, so setType should run before them. For edit rows with an Activity, it also wires focus
 * handling and keyboard hiding, and it can switch the field between masked and visible password
 * text. Two static helpers hide the soft keyboard and show a single-choice dialog.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;

public class SettingsItemEx extends LinearLayout {
    public final static int TYPE_TEXT_ITEM = 0;
    public final static int TYPE_EDIT_ITEM = 1;
    public final static int TYPE_CHECK_ITEM = 2;
    
    /**
     * Evaluates to 2 + 1 = 3, the number of row types.
     */
    public final static int TYPE_COUNT = TYPE_CHECK_ITEM + 1;
    
    /**
     * Stays TYPE_TEXT_ITEM until setType changes it, so value calls go to the plain TextView by
     * default.
     */
    private int mType = TYPE_TEXT_ITEM;
    /**
     * True means the edit field shows masked characters; only toggleEditPasswordShowHide flips it.
     */
    private boolean mPasswordHidden = true;
    private Activity mActivity = null;
    
    public SettingsItemEx(Context context) {
        super(context);
    }
    public SettingsItemEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SettingsItemEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * These helpers cast whatever view has the id to a TextView, so each id must exist in this
     * item's children.
     */
    private void setTextValue(int itemId, int stringId) {
        TextView textView = (TextView)findViewById(itemId);
        textView.setText(stringId);
    }
    
    private void setTextValue(int itemId, String str) {
        TextView textView = (TextView)findViewById(itemId);
        textView.setText(str);
    }
    
    private void setTextHintValue(int itemId, int stringId) {
        TextView textView = (TextView)findViewById(itemId);
        textView.setHint(stringId);
    }
    
    private void setTextHintValue(int itemId, String str) {
        TextView textView = (TextView)findViewById(itemId);
        textView.setHint(str);
    }
    
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    
    public void setType(int type) {
        setType(type, false, null);
    }
    
    public void setType(int type, boolean showRightDesc) {
        setType(type, showRightDesc, null);
    }
    
    public void setType(int type, boolean showRightDesc, Activity activity) {
        // A negative type returns at once, leaving views and mType unchanged.
        if (type < 0 || type > TYPE_COUNT) {
            return;
        }
        
        mType = type;
        
        // For types 0 to 2, exactly one of the three value views stays VISIBLE and the other two
        // are GONE.
        findViewById(R.id.IDTV_ITEM_VALUE).setVisibility((type == TYPE_TEXT_ITEM) ? VISIBLE : GONE);
        findViewById(R.id.IDET_ITEM_VALUE).setVisibility((type == TYPE_EDIT_ITEM) ? VISIBLE : GONE);
        findViewById(R.id.IDCB_ITEM).setVisibility((type == TYPE_CHECK_ITEM) ? VISIBLE : GONE);
        findViewById(R.id.IDTV_RIGHT_DESC).setVisibility((showRightDesc) ? VISIBLE : GONE);
        
        if (type == TYPE_EDIT_ITEM) {
            // A null argument keeps the Activity given earlier through setActivity.
            mActivity = activity != null ? activity : mActivity;
            
            // Without any Activity, the edit field gets no focus listener or focus setup.
            if (mActivity != null) {
                findViewById(R.id.IDET_ITEM_VALUE).setOnFocusChangeListener(new OnFocusChangeListener() {
                    // Reads mActivity when focus changes, so a later setActivity call changes
                    // which Activity gets its keyboard hidden.
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            hideSoftKeyboard(mActivity);
                        }
                    }
                });
                
                findViewById(R.id.IDET_ITEM_VALUE).setFocusable(true);
                findViewById(R.id.IDET_ITEM_VALUE).requestFocus();
                setNextFocusDownId(R.id.IDET_ITEM_VALUE);
                
                // Links the edit field and the description in both directions, so left/right focus
                // moves between them.
                if (showRightDesc) {
                    findViewById(R.id.IDTV_RIGHT_DESC).setFocusable(true);
                    findViewById(R.id.IDET_ITEM_VALUE).setNextFocusRightId(R.id.IDTV_RIGHT_DESC);
                    findViewById(R.id.IDTV_RIGHT_DESC).setNextFocusLeftId(R.id.IDET_ITEM_VALUE);
                }
            }
        }
    }
    
    public void setTitle(int stringId) {
        setTextValue(R.id.IDTV_ITEM_NAME, stringId);
    }
    
    public void setTitle(String str) {
        setTextValue(R.id.IDTV_ITEM_NAME, str);
    }
    
    /**
     * Edit rows write into the EditText; text and checkbox rows both write into the value
     * TextView.
     */
    public void setValue(int stringId) {
        setTextValue((mType != TYPE_EDIT_ITEM) ? R.id.IDTV_ITEM_VALUE : R.id.IDET_ITEM_VALUE, stringId);
    }
    
    public void setValue(String str) {
        setTextValue((mType != TYPE_EDIT_ITEM) ? R.id.IDTV_ITEM_VALUE : R.id.IDET_ITEM_VALUE, str);
    }
    
    public String getValue() {
        TextView textView = (TextView)findViewById((mType != TYPE_EDIT_ITEM) ? R.id.IDTV_ITEM_VALUE : R.id.IDET_ITEM_VALUE);
        return textView.getText().toString();
    }
    
    public void setHintValue(int stringId) {
        setTextHintValue((mType != TYPE_EDIT_ITEM) ? R.id.IDTV_ITEM_VALUE : R.id.IDET_ITEM_VALUE, stringId);
    }
    
    public void setHintValue(String str) {
        setTextHintValue((mType != TYPE_EDIT_ITEM) ? R.id.IDTV_ITEM_VALUE : R.id.IDET_ITEM_VALUE, str);
    }
    
    public void setEditInputType(int inputType) {
        EditText editText = (EditText)findViewById(R.id.IDET_ITEM_VALUE);
        editText.setInputType(inputType);
    }
    
    /**
     * Traced: the flag is set to false and the toggle flips it to true, so the field ends masked
     * and the description shows the password_show string.
     */
    public void enableEditPasswordInputType() {
        setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mPasswordHidden = false;
        toggleEditPasswordShowHide();
    }
    
    public void toggleEditPasswordShowHide() {
        EditText editText = (EditText)findViewById(R.id.IDET_ITEM_VALUE);
        
        mPasswordHidden = !mPasswordHidden;
        // Masked text uses PasswordTransformationMethod; visible text uses
        // HideReturnsTransformationMethod, which shows the characters as typed.
        editText.setTransformationMethod(mPasswordHidden ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        
        // The label names the next action: "show" while masked, "hide" while visible.
        setRightDesc(mPasswordHidden ? R.string.password_show : R.string.password_hide);
    }
    
    public void setRightDesc(int stringId) {
        setTextValue(R.id.IDTV_RIGHT_DESC, stringId);
    }
    
    public void setRightDesc(String str) {
        setTextValue(R.id.IDTV_RIGHT_DESC, str);
    }
    
    public TextView getRightDescView() {
        return (TextView)findViewById(R.id.IDTV_RIGHT_DESC);
    }
    
    public void setChecked(boolean checked) {
        CheckBox checkBox = (CheckBox)findViewById(R.id.IDCB_ITEM);
        checkBox.setChecked(checked);
    }
    
    public boolean isChecked() {
        CheckBox checkBox = (CheckBox)findViewById(R.id.IDCB_ITEM);
        return checkBox.isChecked();
    }
    
    /**
     * Each missing piece (Activity, input service, focused view, window token) makes it return
     * silently, so it is a no-op when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        
        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null) {
            return;
        }
        
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        
        IBinder binder = focus.getWindowToken();
        if (binder == null) {
            return;
        }
        
        inputManager.hideSoftInputFromWindow(binder, 0);
    }
    
    public static void showSingleChoiceDialog(Context context, int stringId, String[] items, int defaultIndex, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A negative stringId leaves the dialog without a title.
        if (stringId >= 0) {
            builder.setTitle(stringId);
        }
        
        // defaultIndex is preselected. Tapping an item passes its index to listener, but the
        // dialog does not close by itself.
        builder.setSingleChoiceItems(items, defaultIndex, listener);
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
