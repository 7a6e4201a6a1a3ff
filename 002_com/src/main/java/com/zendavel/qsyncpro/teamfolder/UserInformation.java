package com.zendavel.qsyncpro.teamfolder;

import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_user_list;

/**
 * One row of the share-to-users list: the user record from the NAS, the label of its user type,
 * and the row's check state (1 checked, 0 unchecked, -1 not decided yet).
 */
public class UserInformation {

    private qbox_get_user_list.ShareUserInfo userInfo = null;
    private String userType = "";
    private int selected = -1;

    public qbox_get_user_list.ShareUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(qbox_get_user_list.ShareUserInfo userInfo) {
        this.userInfo = userInfo;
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
