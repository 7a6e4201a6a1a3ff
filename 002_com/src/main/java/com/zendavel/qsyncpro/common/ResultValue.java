/*
 * Integer result codes in two groups. In the API group, S_OK (0) and S_OK_APPVERSION_SUPPORT (1)
 * mean success and negative values mean distinct failures. The customer group reuses -1, 0 and 1
 * with other meanings, so a value only makes sense in its own group.
 */
package com.zendavel.qsyncpro.common;

public class ResultValue {
    // Basic API return value
    public final static int S_OK = 0;
    public final static int E_FAILED = -1;
    public final static int E_NO_CONSTRUCT = -2;
    public final static int E_PERMISSION_ERROR = -3;
    public final static int E_CONNECTION_FAIL = -4;
    public final static int E_NETWORK_DISCONNECTED = -5;
    public final static int E_PARAMETER_INVALID = -6;
    public final static int E_CANCELLED = -7;
    public final static int E_NO_ENABLE_STATION = -8;
    public final static int E_CONTROLLER_IS_NULL = -9;
    public final static int E_NOT_SYSTEM_ADMIN_USER = -10;
    public final static int E_NO_ENABLE_WEB = -11;
    public final static int E_FIRMWARE_NOT_SUPPORTED = -12;
    public final static int E_APPVERSION_GREATER_THAN_MAXVERSION = -13;
    public final static int E_APPVERSION_NOT_SUPPORT = -14;
    public final static int E_OUTOF_MAX_NUMBER = -15;
    public final static int E_FOLDER_PATH_NO_WRITE_PERMISSION = -16;

    /**
     * Positive success variant for the app-version check, alongside S_OK.
     */
    public final static int S_OK_APPVERSION_SUPPORT = 1;

    /**
     * RESULT_CUSTOMER_OK is -1, the same value as E_FAILED.
     */
    public final static int RESULT_CUSTOMER_OK = -1;
    public final static int RESULT_CUSTOMER_CANCELED = 0;
    public final static int RESULT_CUSTOMER_FIRST_USER = 1;
    public final static int RESULT_CUSTOMER_LOGIN_IMMEDIATELY = 100;

}
