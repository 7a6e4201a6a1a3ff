/*
 * Carries the data gathered by team folder operations: the folder list, user and member lists,
 * folder details, ad info, the return value of each share action, plus a pid, a folder path, a
 * position and a response status. Beyond plain accessors there are two pieces of logic: the total
 * count is derived from the list, and clear resets only part of the state.
 */
package com.zendavel.qsyncpro.teamfolder;

import com.zendavel.qsyncpro.filestation.AcceptShareReturnValue;
import com.zendavel.qsyncpro.filestation.AdInfoResponse;
import com.zendavel.qsyncpro.filestation.DenyShareReturnValue;
import com.zendavel.qsyncpro.filestation.LeaveShareReturnValue;
import com.zendavel.qsyncpro.filestation.RemoveEventReturnValue;
import com.zendavel.qsyncpro.filestation.UnShareReturnValue;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_user_list;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_info;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_member;

import java.util.ArrayList;

public class TeamFolderInfo {
    /**
     * position starts at -1 until setPosition is called; totalCounts is only a cache rewritten by
     * getTotalCounts.
     */
    private int totalCounts = 0, position = -1;
    /**
     * Null means no list loaded yet; getTotalCounts treats that as 0 items.
     */
    private ArrayList<qbox_team_folder.TeamFolderItem> teamFolderList = null;
    private qbox_get_user_list userListInfo = null;
    private qbox_team_folder_get_member shareMemberUserInfo = null;
    private qbox_team_folder_get_info shareFolderInfo = null;
    private AdInfoResponse adInfo = null;
    private AcceptShareReturnValue acceptReturnInfo = null;
    private DenyShareReturnValue denyReturnInfo = null;
    private LeaveShareReturnValue leaveReturnInfo = null;
    private UnShareReturnValue unshareReturnInfo = null;
    private RemoveEventReturnValue removeEventReturnInfo = null;
    /**
     * pid and folderPath start as empty strings, not null, and clear puts them back to empty.
     */
    private String pid = "";
    private String folderPath = "";
    /**
     * -1 until setResponseStatus stores a status; clear does not reset it.
     */
    private int responseStatus = -1;

    public int getTotalCounts() {
        // Recomputed on every call from the list size, so a value passed to setTotalCounts is
        // replaced here: a list of 3 items returns 3 whatever was set, and a null list returns 0.
        totalCounts = (teamFolderList != null?teamFolderList.size():0);
        return totalCounts;
    }

    /**
     * The stored value only lasts until the next getTotalCounts call.
     */
    public void setTotalCounts(int totalCounts) {
        this.totalCounts = totalCounts;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The list is returned and stored by reference, so edits made through it change what
     * getTotalCounts reports.
     */
    public ArrayList<qbox_team_folder.TeamFolderItem> getTeamFolderList() {
        return teamFolderList;
    }

    public void setTeamFolderList(ArrayList<qbox_team_folder.TeamFolderItem> teamFolderList) {
        this.teamFolderList = teamFolderList;
    }

    public qbox_get_user_list getUserListInfo() {
        return userListInfo;
    }

    public void setUserListInfo(qbox_get_user_list userListInfo) {
        this.userListInfo = userListInfo;
    }

    public qbox_team_folder_get_member getShareMemberUserInfo() {
        return shareMemberUserInfo;
    }

    public void setShareMemberUserInfo(qbox_team_folder_get_member shareMemberUserInfo) {
        this.shareMemberUserInfo = shareMemberUserInfo;
    }

    public qbox_team_folder_get_info getShareFolderInfo() {
        return shareFolderInfo;
    }

    public void setShareFolderInfo(qbox_team_folder_get_info shareFolderInfo) {
        this.shareFolderInfo = shareFolderInfo;
    }

    public AdInfoResponse getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfoResponse adInfo) {
        this.adInfo = adInfo;
    }

    public AcceptShareReturnValue getAcceptReturnInfo() {
        return acceptReturnInfo;
    }

    public void setAcceptReturnInfo(AcceptShareReturnValue acceptReturnInfo) {
        this.acceptReturnInfo = acceptReturnInfo;
    }

    public DenyShareReturnValue getDenyReturnInfo() {
        return denyReturnInfo;
    }

    public void setDenyReturnInfo(DenyShareReturnValue denyReturnInfo) {
        this.denyReturnInfo = denyReturnInfo;
    }

    public LeaveShareReturnValue getLeaveReturnInfo() {
        return leaveReturnInfo;
    }

    public void setLeaveReturnInfo(LeaveShareReturnValue leaveReturnInfo) {
        this.leaveReturnInfo = leaveReturnInfo;
    }

    public UnShareReturnValue getUnshareReturnInfo() {
        return unshareReturnInfo;
    }

    public void setUnshareReturnInfo(UnShareReturnValue unshareReturnInfo) {
        this.unshareReturnInfo = unshareReturnInfo;
    }

    public RemoveEventReturnValue getRemoveEventReturnInfo() {
        return removeEventReturnInfo;
    }

    public void setRemoveEventReturnInfo(RemoveEventReturnValue removeEventReturnInfo) {
        this.removeEventReturnInfo = removeEventReturnInfo;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(int responseStatus) {
        this.responseStatus = responseStatus;
    }

    /**
     * Resets the count, the folder list, the user and member lists, ad info, pid and folder path;
     * shareFolderInfo, every action return value, position and responseStatus keep their values,
     * so a caller reusing the object must overwrite or ignore those.
     */
    public void clear(){
        totalCounts = 0;
        teamFolderList = null;
        userListInfo = null;
        shareMemberUserInfo = null;
        adInfo = null;
        pid = "";
        folderPath = "";
    }
}
