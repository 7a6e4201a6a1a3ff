/*
 * Same shape as the 4xx type; callers tell the two apart by catching the subclass.
 */
package com.zendavel.tutkcontroller.exception;

public class CloudHttp5XxException extends CloudBaseException {
}
