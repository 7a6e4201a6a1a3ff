/*
 * A numeric text preference: it stores its value as a string, shows that string as its summary,
 * and edits it in a dialog whose OK button is enabled only while the typed number lies in a
 * configured range. The preference reads its hint and its min/max range from XML attributes at
 * construction time. CreateDialogFragment copies the key, current text, hint and range into the
 * arguments of a nested dialog fragment. That fragment checks each edit, then on OK parses and
 * range-checks the text once more before passing it back through setText, which persists it and
 * notifies listeners.
 */
package com.lanmetro.base.ui.widget.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.lanmetro.base.ui.R;

public class QBU_NumberInputPreference extends DialogPreference {

    // For EditText property
    private String mHint;
    private String mText;
    /**
     * Built only from the XML attributes so that the standard android:hint value can be read; it
     * is never shown.
     */
    private EditText mDataResolveEditText;
    /**
     * Set by the first setText call, so that the first value is persisted even when it equals the
     * current one (for example, both null).
     */
    private boolean mTextSet;
    private int inputMin;
    private int inputMax;

    public QBU_NumberInputPreference(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    public QBU_NumberInputPreference(Context context, AttributeSet attrs, int resId) {
        super(context, attrs, resId);
        init(context,attrs);
    }

    public QBU_NumberInputPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    /**
     * Skips init, so the hint stays null and both inputMin and inputMax keep the Java default of
     * 0.
     */
    public QBU_NumberInputPreference(Context context) {
        super(context);
    }

    private void init(Context context,AttributeSet attrs){
        mDataResolveEditText = new EditText(context,attrs);
        mHint = mDataResolveEditText.getHint() != null ? mDataResolveEditText.getHint().toString() : null;
        // Without a min_value the lower bound is 0, and without a max_value the upper bound is
        // Integer.MAX_VALUE, so any non-negative int is accepted.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QBU_NumberInputPreference, 0, 0);
        inputMin = a.getInteger(R.styleable.QBU_NumberInputPreference_min_value,0);
        inputMax = a.getInteger(R.styleable.QBU_NumberInputPreference_max_value,Integer.MAX_VALUE);
        a.recycle();
    }

    /**
     * Gets the text that will be persisted as the preference's value.
     *
     * @return The current preference value.
     */
    public String getText() {
        return mText;
    }

    /**
     * Saves the text to the {@link android.content.SharedPreferences}.
     *
     * @param text The text to save.
     */
    public void setText(String text) {
        final boolean changed = !TextUtils.equals(mText, text);
        // Change and dependency notifications fire only when the value really differs, while the
        // write to storage also happens on the very first call.
        if (changed || !mTextSet) {
            mText = text;
            mTextSet = true;
            persistString(text);
            if (changed) {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        return mText;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current mText serves as the fallback if nothing has been persisted
        // yet.
        setText(restoreValue ? getPersistedString(mText) : (String) defaultValue);
    }

    public DialogFragment CreateDialogFragment()
    {
        // The fragment receives a snapshot of the text and range, so later changes to this
        // preference do not reach a dialog that is already open.
        return EditTextPreferenceDialogFragmentCompat.newInstance(getKey(),getText(),mHint,inputMin,inputMax);
    }

    public static class EditTextPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat implements TargetFragment,TextWatcher {

        private static final String ARG_VALUE = "qbu_string_value";
        private static final String ARG_HINT = "qbu_hint_value";
        private static final String ARG_MIN = "qbu_min_value";
        private static final String ARG_MAX = "qbu_max_value";

        EditText editText;
        TextView hintTetxtView;
        int min;
        int max;
        AlertDialog mDialog;
        public EditTextPreferenceDialogFragmentCompat(){
            super();
        }

        public static EditTextPreferenceDialogFragmentCompat newInstance(
                String key,String value,String hint,int min,int max) {
            final Bundle b = new Bundle();
            final EditTextPreferenceDialogFragmentCompat fragment =
                    new EditTextPreferenceDialogFragmentCompat();
            // ARG_KEY is the base class's key; getPreference later uses it to look the preference
            // up again through TargetFragment.
            b.putString(ARG_KEY, key);
            b.putString(ARG_VALUE,value);
            // Stored as a Serializable but read back with getString; this works because the value
            // is a String.
            b.putSerializable(ARG_HINT,hint);
            b.putInt(ARG_MIN,min);
            b.putInt(ARG_MAX,max);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        protected View onCreateDialogView(Context context) {
            return LayoutInflater.from(context).inflate(R.layout.qbu_edit_text_number_input_dialog,null);
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            String text = getArguments().getString(ARG_VALUE);
            editText = (EditText) view.findViewById(R.id.editText);
            editText.setText(text);
            // The listener is attached after the initial text is set, so the preset value is not
            // validated and the OK button keeps its default enabled state.
            editText.addTextChangedListener(this);

            String hint = getArguments().getString(ARG_HINT);
            hintTetxtView = (TextView) view.findViewById(R.id.preference_hint);
            hintTetxtView.setText(hint);
            min = getArguments().getInt(ARG_MIN);
            max = getArguments().getInt(ARG_MAX);
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                DialogPreference preference = getPreference();
                if (preference instanceof QBU_NumberInputPreference) {
                    final QBU_NumberInputPreference dialogPreference = (QBU_NumberInputPreference) preference;
                    String text = editText.getText().toString();
                    if(text.length() > 0) {
                        // Text that reaches this point is repeated here against the same bounds
                        // used while typing, because the dialog may close with input the watcher
                        // never saw.
                        int val = Integer.parseInt(text);
                        if(val >= min && val <= max){
                            // The change listener receives the Editable rather than the String; a
                            // false return leaves the stored value unchanged.
                            if (dialogPreference.callChangeListener(editText.getText())) {
                                dialogPreference.setText(text);
                            }
                        }
                    }
                }
            }
            editText.removeTextChangedListener(this);
        }

        @Override
        public Preference findPreference(CharSequence key) {
            // Ignores the key and returns the dialog's own preference.
            return getPreference();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is detached while it rewrites the Editable below, so that the clear and
            // append do not call it again recursively.
            editText.removeTextChangedListener(this);
            if (s.length() > 0)
            {
                int val = Integer.MAX_VALUE;
                try {
                    val = Integer.parseInt(s.toString());
                }
                catch(Exception ex){
                    // unparsable input keeps Integer.MAX_VALUE
                }

                if(val > max){
                    mDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                }
                else if(val >= 0 && val < min){
                    mDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                }
                else {
                    mDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
                    s.clear();
                    s.append(Integer.toString(val));
                }
            }
            else
                mDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
            editText.addTextChangedListener(this);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Kept so that afterTextChanged can reach the positive button, which exists only once
            // the dialog has been created.
            mDialog =(AlertDialog) super.onCreateDialog(savedInstanceState);
            return mDialog;
        }
    }
}
