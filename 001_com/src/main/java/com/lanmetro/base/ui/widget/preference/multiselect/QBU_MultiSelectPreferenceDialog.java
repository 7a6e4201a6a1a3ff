/*
 * Shows the checklist of a multi-select preference, created through newInstance for the
 * preference's key.
 */
package com.lanmetro.base.ui.widget.preference.multiselect;

import android.os.Bundle;

import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat;

/**
 * The checklist dialog of a QBU_LeastSeletOneMultiSelectPreference.
 */
public class QBU_MultiSelectPreferenceDialog extends MultiSelectListPreferenceDialogFragmentCompat {

    /**
     * The key is stored under ARG_KEY, where the androidx base dialog looks up its preference,
     * also after recreation.
     */
    public static QBU_MultiSelectPreferenceDialog newInstance(String key) {
        QBU_MultiSelectPreferenceDialog fragment = new QBU_MultiSelectPreferenceDialog();
        Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }
}
