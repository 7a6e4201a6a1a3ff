/*
 * A RelativeLayout that edits a duration as hours, minutes and seconds in three NumberPickers and
 * keeps the fields mHour, mMinute and mSecond in step with the millisecond total mTimeMillis. A
 * starting value comes from the defaultTimeMillis attribute or the long constructor and is split
 * into those fields. inflate() then loads the layout, and onFinishInflate() finds the pickers,
 * sets their ranges and copies the fields into them. Each picker change updates its field,
 * recomputes mTimeMillis and reports all four values to the optional TimeChangeListener. Whole
 * days in an incoming value are dropped.
 */
package com.lanmetro.base.ui.widget.timepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.lanmetro.base.ui.R;

import java.util.concurrent.TimeUnit;

public class QBU_24HourTimePicker extends RelativeLayout  implements NumberPicker.OnValueChangeListener {

    NumberPicker mSecondPicker;
    NumberPicker mHourPicker;
    NumberPicker mMinutePicker;
    TextView mHintTextView;

    private TimeChangeListener mListener;

    /**
     * Millisecond total; after setTimeMillis or a picker change it equals toMillis() of the three
     * fields.
     */
    long mTimeMillis = 0;
    int mHour;
    int mMinute;
    int mSecond;

    public interface TimeChangeListener {
        /**
         * total_mills is an int, filled from toMillis(); the largest value, 23:59:59, is
         * 86,399,000 and fits.
         */
        public void OnTimeChangeListener(int hour,int minute, int second, int total_mills);
    }

    public QBU_24HourTimePicker(Context context) {
        super(context);
        inflate();
    }

    /**
     * setTimeMillis runs before inflate(), so the pickers are still null here. The values reach
     * them later when onFinishInflate reads the fields.
     */
    public QBU_24HourTimePicker(Context context, long timeMillis) {
        super(context);
        setTimeMillis(timeMillis);
        inflate();
    }

    public QBU_24HourTimePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        getDefaultValue(attrs);
        inflate();
    }

    public QBU_24HourTimePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getDefaultValue(attrs);
        inflate();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public QBU_24HourTimePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getDefaultValue(attrs);
        inflate();
    }

    /**
     * Splits the attribute into fields the same way toTimes does. Example: 90,061,000 ms is 25
     * whole hours minus 24 for the day, giving 1; 1501 minutes minus 1500 gives 1; 90,061 seconds
     * minus 90,060 gives 1. mTimeMillis then becomes 3,661,000.
     */
    private void getDefaultValue(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QBU_24HourTimePicker, 0, 0);
        mTimeMillis = a.getInteger(R.styleable.QBU_24HourTimePicker_defaultTimeMillis, 0);
        a.recycle();
        // Zero or a negative attribute skips the split, so the fields keep their default 0 and
        // mTimeMillis keeps the raw value.
        if(mTimeMillis > 0){
            mHour = (int)(TimeUnit.MILLISECONDS.toHours(mTimeMillis) -
                    TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(mTimeMillis)));
            mMinute = (int)(TimeUnit.MILLISECONDS.toMinutes(mTimeMillis) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mTimeMillis)));
            mSecond = (int)(TimeUnit.MILLISECONDS.toSeconds(mTimeMillis) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mTimeMillis)));
            mTimeMillis = toMillis();
        }
    }

    private void inflate(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.widget_hour_minute_second_picker, this);
        // inflate() calls onFinishInflate() itself so the pickers are looked up and wired even
        // when the view is built in code.
        onFinishInflate();
    }

    /**
     * Normalizes the value by dropping whole days, then updates each picker only if it exists. The
     * null checks matter because the long constructor calls this before inflate().
     */
    public void setTimeMillis(long m){
        mTimeMillis = m;
        toTimes(mTimeMillis);
        mTimeMillis = toMillis();
        if(mHourPicker!=null)
            mHourPicker.setValue(mHour);
        if(mMinutePicker!=null)
            mMinutePicker.setValue(mMinute);
        if(mSecondPicker!=null)
            mSecondPicker.setValue(mSecond);
    }

    /**
     * Returns the normalized total, not the raw value passed to setTimeMillis.
     */
    public long getTimeMills(){
        return mTimeMillis;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHourPicker = (NumberPicker) findViewById(R.id.qbu_number_picker_hours);
        mHourPicker.setMaxValue(23);
        mHourPicker.setMinValue(0);
        mHourPicker.setValue(mHour);
        mHourPicker.setOnValueChangedListener(this);

        mMinutePicker = (NumberPicker) findViewById(R.id.qbu_number_picker_minutes);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setValue(mMinute);
        mMinutePicker.setOnValueChangedListener(this);

        mSecondPicker = (NumberPicker) findViewById(R.id.qbu_number_picker_seconds);
        mSecondPicker.setMaxValue(59);
        mSecondPicker.setMinValue(0);
        mSecondPicker.setValue(mSecond);
        mSecondPicker.setOnValueChangedListener(this);

        mHintTextView = (TextView) findViewById(R.id.qbu_number_picker_hint);
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        if(numberPicker == mHourPicker)
            mHour = newVal;
        else if(numberPicker == mMinutePicker)
            mMinute = newVal;
        else if(numberPicker == mSecondPicker)
            mSecond = newVal;

        mTimeMillis = toMillis();

        if(mListener !=null)
            mListener.OnTimeChangeListener(mHour,mMinute,mSecond,toMillis());
    }

    /**
     * Keeps only the remainder below each larger unit: hours below a day, minutes below an hour,
     * seconds below a minute.
     */
    private void toTimes(long duration){
        mHour = (int)(TimeUnit.MILLISECONDS.toHours(duration) -
                TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(duration)));
        mMinute = (int)(TimeUnit.MILLISECONDS.toMinutes(duration) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)));
        mSecond = (int)(TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Rebuilds the total from the fields using int arithmetic, e.g. 1 h 2 m 3 s gives 3,600,000 +
     * 120,000 + 3,000 = 3,723,000.
     */
    private int toMillis(){
        int millis = 0;
        millis = (mHour * 60 * 60 * 1000) + (mMinute * 60 * 1000) + (mSecond * 1000);
        return millis;
    }

    /**
     * Holds a single listener; a new call replaces the old one, and null stops notifications.
     */
    public void setTimeChangeListener(TimeChangeListener l){
        mListener = l;
    }
}
