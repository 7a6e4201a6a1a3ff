/*
 * Login screen that extends the base QID login, and during initControl reads a target server and
 * an optional assigned QID from its launching intent. It then hands both to subclasses through
 * protected getters.
 */
package com.zendavel.qsyncpro.qid;

import com.lanmetro.base.wrapper.qid.QBW_QidLogin2;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class QidLoginActivity extends QBW_QidLogin2 {

    private QCL_Server          mTargetServer = null;
    private String              mAssignedQid = "";

    @Override
    protected boolean initControl() {
        // The base setup runs first, so the intent values are read after it.
        super.initControl();
        // Holds null when the intent has no "targetServer" extra.
        mTargetServer = (QCL_Server) getIntent().getParcelableExtra( "targetServer" );
        // Without extras the QID stays an empty string, but a bundle lacking the "assignedQid" key
        // makes getString return null.
        if(getIntent().getExtras()!=null) {
            mAssignedQid  = getIntent().getExtras().getString( "assignedQid" );
        }
        return true;
    }

    protected QCL_Server getTargetServer() {
        return mTargetServer;
    }

    protected String getAssignedQid() {
        return mAssignedQid;
    }

    @Override
    protected void beforeActivityFinished() {
        super.beforeActivityFinished();
    }
}
