/*
 * Read-only outcome of a team folder task: action code, result code, gathered info and session.
 * Its protected fields can only be set by subclasses or same-package code.
 */
package com.zendavel.qsyncpro.teamfolder;

import com.lanmetro.common.library.datastruct.QCL_Session;

public class TeamFolderOperationTaskResult {

    protected TeamFolderInfo teamFolderInfo = null;
    protected TeamFolderOperationTaskDefineValue.ActionCode actionCode = TeamFolderOperationTaskDefineValue.ActionCode.NONE;
    /**
     * -1 until set, distinct from both SUCCESS (0) and PERMISSION_DENIED (1).
     */
    protected int actionResult = -1;
    protected QCL_Session session = null;

    public TeamFolderInfo getTeamFolderInfo() {
        return teamFolderInfo;
    }

    public TeamFolderOperationTaskDefineValue.ActionCode getActionCode() {
        return actionCode;
    }

    public int getActionResult() {
        return actionResult;
    }

    public QCL_Session getSession() {
        return session;
    }
}
