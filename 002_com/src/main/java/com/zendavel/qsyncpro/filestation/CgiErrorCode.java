package com.zendavel.qsyncpro.filestation;

/**
 * Values are unique only within one group: 0 is both command success and an invalid login, 1 is
 * both login and WFM2 success, and -2, -4 and -10 mean different things for login and qboxapi.cgi.
 * Read a code only against the request that returned it.
 */
public class CgiErrorCode {
    public static final int S_COMMAND_SUCCESS                  = 0;
    public static final int S_LOGIN_SUCCESS                    = 1;
    public static final int S_WFM2_SUCCESS = 1;
    // Login and Connect Error Code
    public static final int E_LOGIN_QSYNC_NOT_ENABLE           = -1;
    public static final int E_LOGIN_NOT_QSYNC_USER             =-2;
    /**
     * Zero collides with S_COMMAND_SUCCESS, so a login result of 0 is a failure.
     */
    public static final int E_LOGIN_INVALID_USER_NAME_OR_PWD =  0;
    public static final int E_LOGIN_USER_NO_EXIST = -4;
    public static final int E_LOGIN_QSYNC_INIT_FAILURE         = -10;
    public static final int E_LOGIN_VOLUME_READ_DELETABLE = -46;
    public static final int E_LOGIN_CONNECT_TO_SERVER_FAILED_404 = -5000; // for login server URL is invalid
    public static final int E_LOGIN_FORCE_HTTPS_REDIRECT = -101; // When Force HTTPs is turn on
    public static final int E_LOGIN_HOME_FOLDER_DISABLED = -15; // When user has disabled their personal folder
    public static final int E_LOGIN_QSYNC_DEVICE_BLOCKED = -16; // When user block access to Qsync
    public static final int E_LOGIN_QSYNC_DEVICE_WIPED = -19; // When user wipe out their devices from web qsync
    public static final int E_LOGIN_STATION_DISABLE             =8;
    // cgi common error code
    public static final int E_COMMAND_FILE_EXISTENCE            =2;
    public static final int E_COMMAND_PERMISSION_DENY           =4; //Permission deny

    //cgi other error code
    //filemanage cgi
    public static final int E_COMMAND_WFM2_OPEN_FILE_FAIL       =7;
    public static final int E_COMMAND_WFM2_FILE_NO_EXIST        =5;
    public static final int E_COMMAND_WFM2_ILLEGAL_NAME         =12;
    //qboxapi.cgi
    public static final int E_COMMAND_QBOX_NO_SUCH_USER         =-4;
    public static final int E_COMMAND_QBOX_FILE_OPERATION_FAIL  =-10;
    public static final int E_COMMAND_QBOX_NO_SUCH_FILE         =-3;
    public static final int E_COMMAND_QBOX_PERMISSION_DENY      =-2;
    public static final int E_COMMAND_QBOX_DUPLICATE_EVENT      =-6;
    public static final int E_COMMAND_QBOX_BAD_EVENT_ID         =-8;
    public static final int E_COMMAND_QBOX_ARRAY_OVERFLOW       =-18;
    public static final int E_COMMAND_QBOX_SQL_EXEC             =-21;
    public static final int E_COMMAND_QBOX_DB_OPEN              =-20;
    public static final int E_COMMAND_QBOX_PROFILE_FILE_TYPE    =-41;
    public static final int E_COMMAND_QBOX_PROFILE_FILE_SIZE    =-42;
    public static final int E_COMMAND_QBOX_PROFILE_FILE_TIME    =-43;
}
