/*
 * A CloudBaseException subclass with no message, so the failure kind is carried by its type.
 */
package com.zendavel.tutkcontroller.exception;

public class CloudHttp4XxException extends CloudBaseException {
}
