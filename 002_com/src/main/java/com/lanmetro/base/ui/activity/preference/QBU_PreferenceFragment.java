/*
 * Base preference fragment that sends unhandled clicks to the host activity and turns on the up
 * arrow through whatever activity hosts it. It also opens dialogs for the library's own preference
 * types. Dialog choice runs in a fixed order: the subclass hook first, then built-in factories for
 * number input, time picker and at-least-one multi-select preferences, and last the base class. It
 * can also start a runtime permission check through a toolbar host.
 */
package com.lanmetro.base.ui.activity.preference;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.fix.PreferenceFragmentCompat;

import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_DrawerWithFixLeftRight;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.ui.widget.preference.QBU_NumberInputPreference;
import com.lanmetro.base.ui.widget.preference.QBU_TimePickerPreference;
import com.lanmetro.base.ui.widget.preference.multiselect.QBU_LeastSeletOneMultiSelectPreference;
import com.lanmetro.base.ui.widget.preference.multiselect.QBU_MultiSelectPreferenceDialog;

import java.util.ArrayList;

public abstract class QBU_PreferenceFragment extends androidx.preference.fix.PreferenceFragmentCompat {
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        // The activity is asked only when the base class did not handle the click and the activity
        // implements the start-fragment callback. Otherwise the click reports the base class's result.
        boolean handled = super.onPreferenceTreeClick(preference);
        if ( !handled && getActivity() instanceof  PreferenceFragmentCompat.OnPreferenceStartFragmentCallback ){
            return ( ( PreferenceFragmentCompat.OnPreferenceStartFragmentCallback )getActivity() ).onPreferenceStartFragment(this,preference);

        }
        return handled;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so each preference screen shows the up arrow.
        setActionBarDisplayHomeAsUpEnabled(true);
    }

    /**
     * Tests the host from the library's drawer and base activities down to plain AppCompat and
     * platform activities. Each branch calls that type's own up-arrow setter, and a detached
     * fragment or a missing action bar is skipped.
     */
    public void setActionBarDisplayHomeAsUpEnabled(boolean enabled) {

        Activity activity = getActivity();

        if (activity == null) {
            return;
        } else if (activity instanceof QBU_DrawerWithFixLeftRight) {
            ((QBU_DrawerWithFixLeftRight) activity).setActionBarDisplayHomeAsUpEnabled(enabled);
        } else if (activity instanceof QBU_Base) {
            ((QBU_Base) activity).setActionBarDisplayHomeAsUpEnabled(enabled);
        } else if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(enabled);
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(enabled);
            }
        }
    }

    /**
     * Subclass hook that returns a dialog for its own preference types; returning null lets the
     * built-in cases below or the base class handle the preference.
     */
    public abstract DialogFragment onDisplayCustomPreferenceDialogFragment(Preference preference);

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        DialogFragment dialogFragment = this.onDisplayCustomPreferenceDialogFragment(preference);

        if (dialogFragment == null) {
            if (preference instanceof QBU_NumberInputPreference) {
                dialogFragment = ((QBU_NumberInputPreference) preference).CreateDialogFragment();
            } else if( preference instanceof QBU_TimePickerPreference){
                dialogFragment = ((QBU_TimePickerPreference) preference).CreateDialogFragment();

                Bundle bundle =  dialogFragment.getArguments();
                // Check for non-null, simply add to it if exists
                if (bundle == null) {
                    bundle = new Bundle(1);
                }
                // Add our time picker preference key to it
                bundle.putString("key", preference.getKey());
                dialogFragment.setArguments(bundle);
            } else if( preference instanceof QBU_LeastSeletOneMultiSelectPreference) {
                // The multi-select dialog is built from the preference key alone.
                QBU_MultiSelectPreferenceDialog d = QBU_MultiSelectPreferenceDialog.newInstance(preference.getKey());
                dialogFragment = d;
            }
        }

        if (dialogFragment != null) {
            // Setting this fragment as the target lets the shown dialog reach back to it. When no
            // source produced a dialog, the base class decides what to show.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Only a QBU_Toolbar host can run the check: a new QBU_DynamicPermission built from the
     * activity and callback is stored on it, replacing any earlier one, and started with fixed
     * arguments. With no activity or another host type nothing happens, and the callback is not
     * handed on anywhere.
     */
    public void checkPermission(ArrayList<Integer> mPermissionRequest, QBU_DynamicPermissionCallback mCallback) {
        FragmentActivity m_Activity = this.getActivity();
        if (m_Activity != null) {
            if(m_Activity instanceof QBU_Toolbar) {
                QBU_Toolbar mQBU_Toolbar  =  ((QBU_Toolbar)m_Activity);
                mQBU_Toolbar.setQbuDynamicPermission(new QBU_DynamicPermission(m_Activity,mCallback));
                mQBU_Toolbar.getQbuDynamicPermission().checkPermission(200, "", null, null);

            }
        }
    }
}
