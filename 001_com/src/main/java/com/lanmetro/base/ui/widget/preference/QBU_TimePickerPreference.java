/*
 * A time-duration preference: it keeps a millisecond count, persists it as a decimal string, and
 * shows it as an HH:MM:SS summary. The preference reads its hint and its minTimeMs attribute from
 * XML. CreateDialogFragment hands the current time, the minimum and the hint to a nested dialog
 * fragment that hosts a 24-hour picker. The picker's change callback enables or disables OK
 * against the minimum. On OK, the picker's milliseconds pass through the change listener and then
 * setTime, which persists the value and refreshes the summary.
 */
package com.lanmetro.base.ui.widget.preference;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.timepicker.QBU_24HourTimePicker;

import java.util.concurrent.TimeUnit;

public class QBU_TimePickerPreference extends androidx.preference.DialogPreference {

    private EditText mDataResolveEditText;
    private long mTime = 0;
    private String mHint;
    private long mMinTmeMs = 0;

    @RequiresApi(api = 21)
    public QBU_TimePickerPreference(Context context, AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    public QBU_TimePickerPreference(Context context, AttributeSet attrs, int resId) {
        super(context, attrs, resId);
        init(context,attrs);
    }

    @TargetApi(21)
    public QBU_TimePickerPreference(Context context) {
        // Skips init, so the hint stays null and the minimum time stays 0.
        super(context);
    }

    public QBU_TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mDataResolveEditText = new EditText(context, attrs);
        mHint = mDataResolveEditText.getHint() != null ? mDataResolveEditText.getHint().toString() : null;
        // Without minTimeMs the minimum is 0 ms. The value is read as an int, so it is limited to
        // the int range.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QBU_TimePickerPreference, 0, 0);
        mMinTmeMs = a.getInteger(R.styleable.QBU_TimePickerPreference_minTimeMs, 0);
        a.recycle();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When the XML gives no default, the persisted string is parsed, falling back to "0". When
        // a default exists it is used directly. restoreValue is not consulted either way.
        if(defaultValue == null) {
            mTime = Long.parseLong(getPersistedString("0"));
        }
        else{
            mTime = Long.parseLong((String)defaultValue);
        }
        setSummary(getSummary());
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long value) {
        mTime = value;
        persistString(Long.toString(value));
        setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary() {
        // Drops whole days and shows only the remainder. For example, 3,723,000 ms gives 1 hour,
        // 62 minus 60 = 2 minutes and 3723 minus 3720 = 3 seconds, so "01:02:03". A value of 25
        // hours shows as "01:00:00".
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(mTime) -
                        TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(mTime)),
                TimeUnit.MILLISECONDS.toMinutes(mTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mTime)),
                TimeUnit.MILLISECONDS.toSeconds(mTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mTime)));
    }

    public DialogFragment CreateDialogFragment()
    {
        // The fragment gets a copy of the values as they are when the dialog opens.
        return TimePreferenceDialogFragmentCompat.newInstance(mTime,mMinTmeMs,mHint);
    }

    public static class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment,QBU_24HourTimePicker.TimeChangeListener{
        private static final String DEAFAULT_TIME_MILLIS = "DEFATUL_TIMES";
        private static final String HINT_MESSAGE = "TITTLE_HINT";
        private static final String MINIMUM_TIME_MS = "MIN_TIME_MS";
        private QBU_24HourTimePicker mPicker;
        private AlertDialog mDialog;

        private long mTime = 0;
        private long mMinTimeMs = 0;
        private String mHint = "";

        public TimePreferenceDialogFragmentCompat(){
            super();
        }

        public static TimePreferenceDialogFragmentCompat newInstance(long defautMillis,long minTimeMs,String hint) {
            final Bundle b = new Bundle();
            final TimePreferenceDialogFragmentCompat fragment =
                    new TimePreferenceDialogFragmentCompat();

            b.putLong(DEAFAULT_TIME_MILLIS,defautMillis);
            b.putString(HINT_MESSAGE,hint);
            b.putLong(MINIMUM_TIME_MS,minTimeMs);
            fragment.setArguments(b);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mDialog =(AlertDialog) super.onCreateDialog(savedInstanceState);
            return mDialog;
        }

        @Override
        protected View onCreateDialogView(Context context) {
            // Arguments are unpacked here, before inflation, because onBindDialogView relies on
            // these fields.
            mTime = getArguments().getLong(DEAFAULT_TIME_MILLIS);
            mHint = getArguments().getString(HINT_MESSAGE);
            mMinTimeMs = getArguments().getLong(MINIMUM_TIME_MS);
            return LayoutInflater.from(getContext()).inflate(R.layout.qbu_timepicker_preference_dialog,null);
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            mPicker = (QBU_24HourTimePicker) view.findViewById(R.id.qbu_time_picker);
            mPicker.setTimeMillis(mTime);
            mPicker.setTimeChangeListener(this);
            TextView hintView = (TextView) view.findViewById(R.id.qbu_number_picker_hint);
            // When the hint is null or empty, the hint view keeps whatever visibility the layout
            // gives it.
            if(mHint != null && !mHint.isEmpty())
            {
                hintView.setText(mHint);
                hintView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                // Read from the picker only on OK; a cancelled dialog leaves both this field and
                // the preference unchanged.
                mTime = mPicker.getTimeMills();
                DialogPreference preference = getPreference();
                if (preference instanceof QBU_TimePickerPreference) {
                    final QBU_TimePickerPreference dialogPreference = (QBU_TimePickerPreference) preference;
                    // mTime is boxed to a Long for the listener; setTime runs only if the listener
                    // accepts the value.
                    if (dialogPreference.callChangeListener(mTime)) {
                        dialogPreference.setTime(mTime);
                    }
                }
            }
        }

        @Override
        public Preference findPreference(CharSequence key) {
            // Ignores the key and returns the dialog's own preference.
            return getPreference();
        }

        @Override
        public void OnTimeChangeListener(int hour, int minute, int second, int millis) {
             // Compares the millis value the picker reports with the minimum. For example, with a
             // minimum of 5000, a value of 4999 disables OK and 5000 enables it. mDialog must
             // already be set by onCreateDialog.
             if(millis < mMinTimeMs)
                 mDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
             else
                 mDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
