package com.lanmetro.base.ui.activity.fragment;

import com.lanmetro.base.ui.R;

public class QBU_RightDrawerFragment extends QBU_ParentFragment{

    /**
     * Children go into this drawer container, which must exist in the layout returned below.
     */
    public QBU_RightDrawerFragment(){
        //important define which container view will be affected
        mContainerViewId = R.id.qbu_fl_right_drawer_container;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_right_drawer_fragment;
    }

}
