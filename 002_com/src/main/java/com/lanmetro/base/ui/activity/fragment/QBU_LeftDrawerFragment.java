/*
 * Fragment that sets the inherited mContainerViewId to the left drawer container id and uses the
 * left drawer layout as its content.
 */
package com.lanmetro.base.ui.activity.fragment;

import com.lanmetro.base.ui.R;

public class QBU_LeftDrawerFragment extends QBU_ParentFragment {

    public QBU_LeftDrawerFragment() {
        mContainerViewId = R.id.qbu_fl_left_drawer_container;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_left_drawer_fragment;
    }
}
