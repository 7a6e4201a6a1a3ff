/*
 * QID login activity that supplies its own login fragment and answers the three callback methods
 * by forwarding each to a protected hook. By default the target server is null, the assigned QID
 * is an empty string, and the pre-finish hook only writes a debug log line. A subclass that
 * overrides these hooks changes what the callbacks return.
 */
package com.lanmetro.base.wrapper.qid;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.qid.QBU_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

public class QBW_QidLogin extends QBU_QidLogin
{
    public static final String DEBUG_TAG = "[QBW]---";

    public final static int RESULT_CODE_TARGET_SERVER_MATCH = 10;
    public final static int RESULT_CODE_TARGET_SERVER_NOT_MATCH = 11;
    
    private QBW_QidLoginFragment mQidFragment = null;
    
    @Override
    protected Fragment getQidLoginFragment()
    {
        // Each call makes a new fragment and stores it in mQidFragment, replacing any earlier one.
        mQidFragment = new QBW_QidLoginFragment();
        return mQidFragment;
    }

    @Override
    protected void beforeActivityFinished()
    {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin beforeActivityFinished()");
    }

    @Override
    public QCL_Server getTargetServerCallback()
    {
        return getTargetServer();
    }

    @Override
    public String getAssignedQidCallback()
    {
        return getAssignedQid();
    }

    @Override
    public void beforeActivityFinishedCallBack()
    {
        beforeActivityFinished();
    }

    protected String getAssignedQid()
    {
        return "";
    }

    protected QCL_Server getTargetServer()
    {
        return null;
    }
}
