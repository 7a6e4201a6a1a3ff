/*
 * Constants for team folder operation tasks: result codes, callback stage codes numbered 0 to 2,
 * and the action codes a task result can carry.
 */
package com.zendavel.qsyncpro.teamfolder;

public class TeamFolderOperationTaskDefineValue {

    public static final int SUCCESS = 0;
    public static final int PERMISSION_DENIED = 1;

    public static final int CALLBACK_PREPARING = 0;
    public static final int CALLBACK_COMPLETED = 1;
    public static final int CALLBACK_CANCELLED = 2;

    public enum ActionCode{
        /**
         * NONE is the action code a TeamFolderOperationTaskResult holds before one is assigned.
         */
        NONE,
        GET_TEAM_FOLDER_LIST,
        GET_SHARE_MEMBER_USER_LIST, //get Team member list
        GET_AD_INFO,
        ACCEPT_TEAM_FOLDER,
        DENY_TEAM_FOLDER,
        LEAVE_TEAM_FOLDER,
        UNSHARE_TEAM_FOLDER,
        UNSHARE_TEAM_FOLDER_BY_DIR,
        REMOVE_LOG,
        SET_SHARE_MEMBER_LIST,
        GET_USER_LIST,
        SHARE_TO,
        GET_SHARE_FOLDER_INFO, // get Team folder info
        IS_SHARE_FOLDER_CAN_SHARE,
    }
}
