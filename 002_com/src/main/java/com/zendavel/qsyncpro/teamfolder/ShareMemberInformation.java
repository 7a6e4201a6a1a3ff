package com.zendavel.qsyncpro.teamfolder;

import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_member;

/**
 * One row of the change-members list: the member record from the NAS, the label of its user type,
 * and the row's check state (1 checked, 0 unchecked, -1 not decided yet).
 */
public class ShareMemberInformation {

    private qbox_team_folder_get_member.ShareMemberUserInfo shareMemberUserInfo = null;
    private String userType = "";
    private int selected = -1;

    public qbox_team_folder_get_member.ShareMemberUserInfo getShareMemberUserInfo() {
        return shareMemberUserInfo;
    }

    public void setShareMemberUserInfo(qbox_team_folder_get_member.ShareMemberUserInfo shareMemberUserInfo) {
        this.shareMemberUserInfo = shareMemberUserInfo;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
