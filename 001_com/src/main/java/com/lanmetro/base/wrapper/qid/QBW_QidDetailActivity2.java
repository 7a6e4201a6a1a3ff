/*
 * Hosts the second QID detail fragment and passes it this activity's launching Intent as its
 * "Intent" argument. The activity keeps a reference to the fragment because the fragment starts
 * its sign-in screen through this activity and needs onActivityResult here passed on to it.
 */
package com.lanmetro.base.wrapper.qid;

import android.content.Intent;
import android.os.Bundle;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public class QBW_QidDetailActivity2 extends QBU_Toolbar
{
    private QBW_QidDetailFragment2 qbwQidDetailFragment;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        qbwQidDetailFragment = new QBW_QidDetailFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Intent", intent);
        if (qbwQidDetailFragment != null) {
            qbwQidDetailFragment.setArguments(bundle);
            replaceFragmentToMainContainer(qbwQidDetailFragment);
        }
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for the fragment's sign-in request arrive at this activity, so they are relayed
        // to the fragment, which may finish this activity.
        if (qbwQidDetailFragment != null) {
            qbwQidDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean processBackPressed()
    {
        return false;
    }
}
