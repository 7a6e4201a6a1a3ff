/*
 * Shows a toolbar screen whose main container holds a QID detail fragment. The fragment gets this
 * activity's launching Intent under the "Intent" argument key so it can read the same extras, and
 * the toolbar's up arrow is enabled.
 */
package com.lanmetro.base.wrapper.qid;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public class QBW_QidDetailActivity extends QBU_Toolbar
{
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        Fragment fg = new QBW_QidDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Intent", intent);
        fg.setArguments(bundle);
        replaceFragmentToMainContainer(fg);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected boolean processBackPressed()
    {
        return false;
    }
}
