/*
 * Receives clicks from the action buttons of a team folder list row, each call passing the clicked
 * view, the row position and that row's item.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.view.View;

import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder;

/**
 * Implementers get one method per button, and all six share the same parameters.
 */
public interface TeamFolderItemBtnClickListener {
    public void OnEditBtnClick(View v, int position, qbox_team_folder.TeamFolderItem shareEventItem);
    public void OnLeaveBtnClick(View v, int position, qbox_team_folder.TeamFolderItem shareEventItem);
    public void OnUnshareBtnClick(View v, int position, qbox_team_folder.TeamFolderItem shareEventItem);
    public void OnAcceptBtnClick(View v, int position, qbox_team_folder.TeamFolderItem shareEventItem);
    public void OnDenyBtnClick(View v, int position, qbox_team_folder.TeamFolderItem shareEventItem);
    public void OnRemoveShareEventBtnClick(View v, int position, qbox_team_folder.TeamFolderItem shareEventItem);
}
