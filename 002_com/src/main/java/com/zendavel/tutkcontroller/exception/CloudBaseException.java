/*
 * A checked base type for cloud errors that declares no fields or constructors.
 */
package com.zendavel.tutkcontroller.exception;

public class CloudBaseException extends Exception {
}
