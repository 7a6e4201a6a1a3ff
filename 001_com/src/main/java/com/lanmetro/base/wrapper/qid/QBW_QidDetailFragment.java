/*
 * Detail fragment whose info update passes the activity and mQidAccountInfo to
 * QBW_QidHelper.updateAllQIDInfo and reports success.
 */
package com.lanmetro.base.wrapper.qid;

import com.lanmetro.base.ui.activity.qid.QBU_QidDetailFragment;

public class QBW_QidDetailFragment extends QBU_QidDetailFragment
{
    @Override
    protected boolean updateQidInfo()
    {
        QBW_QidHelper.updateAllQIDInfo(getActivity(), mQidAccountInfo);
        return true;
    }
}
