package com.zendavel.qsyncpro.filestation;

/**
 * Result of denying a team folder shared with the user.
 */
public class DenyShareReturnValue extends CgiReturnValue {
}
