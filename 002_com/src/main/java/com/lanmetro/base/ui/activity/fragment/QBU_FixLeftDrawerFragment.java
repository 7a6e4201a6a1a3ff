/*
 * Fragment that sets the inherited mContainerViewId to the fixed left drawer container id and uses
 * the fixed left drawer layout as its content.
 */
package com.lanmetro.base.ui.activity.fragment;

import com.lanmetro.base.ui.R;

public class QBU_FixLeftDrawerFragment extends QBU_ParentFragment {

    public QBU_FixLeftDrawerFragment() {
        mContainerViewId = R.id.qbu_fl_fix_left_drawer_container;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fix_left_drawer_fragment;
    }
}
