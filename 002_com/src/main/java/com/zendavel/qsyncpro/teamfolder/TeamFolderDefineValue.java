/*
 * Holds share button action names and a list paging helper for team folders.
 */
package com.zendavel.qsyncpro.teamfolder;

public class TeamFolderDefineValue {

    public enum ShareBtnAction {
        SHARE_BTN_ACTION_NONE,
        SHARE_BTN_ACTION_MODIFY,
        SHARE_BTN_ACTION_ACCEPT,
        SHARE_BTN_ACTION_DENY,
        SHARE_BTN_ACTION_UNSHARE,
        SHARE_BTN_ACTION_LEAVE,
        SHARE_BTN_ACTION_REMOVE,
        SHARE_BTN_ACTION_DELINK,
        SHARE_BTN_ACTION_COPYLINK
    }

    public static int TEAM_FOLDER_LIST_ITEMS_PER_PAGE = 100;
    /**
     * Returns inclusive 0-based bounds for a 1-based page: page 2 at 100 per page gives 100 and
     * 199.
     */
    public static int[] getListItemBound(int page, int itemsPerPage){
        return new int[]{(page - 1) * itemsPerPage, (page * itemsPerPage) - 1};
    }
}
