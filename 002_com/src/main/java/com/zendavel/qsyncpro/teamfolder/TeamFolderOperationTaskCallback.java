/*
 * Reports a team folder task's start, its result, or its cancellation.
 */
package com.zendavel.qsyncpro.teamfolder;

public interface TeamFolderOperationTaskCallback {
    public void onPreparing();
    public void onCompleted(TeamFolderOperationTaskResult result);
    public void onCancelled();
}
