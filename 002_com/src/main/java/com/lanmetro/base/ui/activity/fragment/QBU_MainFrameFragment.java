/*
 * Fragment that sets the inherited mContainerViewId to the main container id and uses the main
 * frame layout as its content.
 */
package com.lanmetro.base.ui.activity.fragment;

import com.lanmetro.base.ui.R;

public class QBU_MainFrameFragment extends QBU_ParentFragment {

    public QBU_MainFrameFragment() {
        mContainerViewId = R.id.qbu_fl_main_container;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_main_frame_fragment;
    }
}
