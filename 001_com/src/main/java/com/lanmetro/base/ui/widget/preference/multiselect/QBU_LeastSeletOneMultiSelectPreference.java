package com.lanmetro.base.ui.widget.preference.multiselect;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import java.util.Set;

/**
 * A multi-select list preference that keeps its old value when every entry is unchecked, so at
 * least one entry always stays selected.
 */
public class QBU_LeastSeletOneMultiSelectPreference extends MultiSelectListPreference {

    public QBU_LeastSeletOneMultiSelectPreference(Context context) {
        super(context);
    }

    public QBU_LeastSeletOneMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        if (newValue instanceof Set && ((Set) newValue).isEmpty()) {
            return false;
        }
        return super.callChangeListener(newValue);
    }
}
