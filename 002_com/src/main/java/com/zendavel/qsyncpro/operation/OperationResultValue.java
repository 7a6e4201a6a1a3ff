/*
 * Integer result codes for operations, in three independent groups: general S_ and E_ codes, WFM2_
 * codes and QBox ERR_ codes. The groups reuse numbers, so a value only has meaning next to the
 * group it came from. For example, 0 is S_OK but also WFM2_FAIL, and -2 is E_NO_CONSTRUCT but also
 * ERR_QBOX_PERMISSION_DENY.
 */
package com.zendavel.qsyncpro.operation;

public class OperationResultValue {
	/**
	 * In the general group success is zero or positive, and OperationAsyncTask sets S_OK when an
	 * action succeeds.
	 */
	public static final int S_OK             			= 0;
	public static final int S_OK_APPVERSION_SUPPORT     = 1;
	public static final int S_OK_FILE_EXIST             = 2;
	
	/**
	 * General failure codes are all negative, running from -1 down to -31 without gaps.
	 * OperationTaskResult starts at -1, the same value as E_FAILED, so an action that never sets a
	 * result reads as failed.
	 */
	public static final int E_FAILED             		= -1;
	public static final int E_NO_CONSTRUCT				= -2;
	public static final int E_PERMISSION_ERROR			= -3;
	public static final int E_CONNECTION_FAIL			= -4;
	public static final int E_NETWORK_DISCONNECTED		= -5;
	public static final int E_PARAMETER_INVALID			= -6;
	public static final int E_CANCELLED				  	= -7;
	public static final int E_NO_ENABLE_STATION		  	= -8;
	public static final int E_CONTROLLER_IS_NULL      	= -9;
	public static final int E_NOT_SYSTEM_ADMIN_USER     = -10;
	public static final int E_NO_ENABLE_WEB     		= -11;
	public static final int E_FIRMWARE_NOT_SUPPORTED   	= -12;
	public static final int E_APPVERSION_GREATER_THAN_MAXVERSION  =  -13;
	public static final int E_APPVERSION_NOT_SUPPORT   	=  -14;
	public static final int E_OUTOF_MAX_NUMBER			=  -15;
	public static final int E_FOLDER_PATH_NO_WRITE_PERMISSION = -16;
	public static final int E_FILE_NOT_EXIST 			= -17;
	public static final int E_ILLEGAL_NAME      		= -18;
	public static final int E_NO_SUCH_USER 				= -19;
	public static final int E_BAD_EVENT_ID 				= -20;
	public static final int E_DUPLICATE_EVENT			= -21;
	public static final int E_FILE_OPERATION_FAILED		= -22;
	public static final int E_DB_OPEN					= -23;
	public static final int E_SQL_EXEC					= -24;
	public static final int E_OPEN_FILE_FAIL			= -25;
	public static final int E_QUOTA          			= -26;
	public static final int E_INVALID_USER           	= -27;
	public static final int E_MEM_ALLOCATION			= -28;
	public static final int E_SHARE_SHARED 	 			= -29;
	public static final int E_SHARE_PARENT  			= -30;
	public static final int E_SHARE_CHILD    			= -31;
	//---------------------------- WFM2 add ----------------------------
	public static final int WFM2_FAIL      							= 0;
	/**
	 * WFM2 codes count up from 0, which is the failure value in this group. Success is 1 and the
	 * other outcomes run from 2 to 15, so the negative-means-failure test of the general group
	 * does not apply here.
	 */
	public static final int WFM2_SUCCESS                            = 1;
	public static final int WFM2_FILE_EXIST                         = 2;
	public static final int WFM2_AUTH_FAIL                          = 3;
	public static final int WFM2_PERMISSION_DENY					= 4;
	public static final int WFM2_FILE_NO_EXIST                      = 5;
	public static final int WFM2_EXTRACTING                         = 6;
	public static final int WFM2_OPEN_FILE_FAIL                     = 7;
	public static final int WFM2_DISABLE                            = 8;
	public static final int WFM2_QUOTA_ERROR                        = 9;
	public static final int WFM2_SRC_PERMISSION_DENY                = 10;
	public static final int WFM2_DES_PERMISSION_DENY                = 11;
	public static final int WFM2_ILLEGAL_NAME                       = 12;
	public static final int WFM2_EXCEED_ISO_MAX                     = 13;
	public static final int WFM2_EXCEED_SHARE_MAX                   = 14;
	public static final int WFM2_NEED_CHECK                         = 15;
	//---------------------------- QBox add ----------------------------
	public static final int ERR_FAILED = -1;
	/**
	 * QBox codes are negative, from -1 to -14, then jump to -20 and -21 for the database codes.
	 * ERR_FAILED equals E_FAILED, but most same-named codes differ, such as ERR_QBOX_SHARE_CHILD
	 * at -14 against E_SHARE_CHILD at -31.
	 */
	public static final int ERR_QBOX_PERMISSION_DENY	= -2;		
	public static final int ERR_QBOX_NO_SUCH_FILE      	= -3;
	public static final int ERR_QBOX_NO_SUCH_USER 	 	= -4;
	public static final int ERR_QBOX_INVALID_USER	  	= -5;
	public static final int ERR_QBOX_DUPLICATE_EVENT   	= -6;
	public static final int ERR_QBOX_BAD_PARAMETER	 	= -7;
	public static final int ERR_QBOX_BAD_EVENT_ID   	= -8;
	public static final int ERR_QBOX_BAD_STATUS	  		= -9;
	public static final int ERR_QBOX_FILE_OPERATION_FAIL = -10;
	public static final int ERR_QBOX_MEM_ALLOCATION	  	= -11;
	public static final int ERR_QBOX_SHARE_SHARED     	= -12;
	public static final int ERR_QBOX_SHARE_PARENT	  	= -13;
	public static final int ERR_QBOX_SHARE_CHILD        = -14;
	public static final int ERR_QBOX_DB_OPEN            = -20;
	public static final int ERR_QBOX_SQL_EXEC           = -21;
}
