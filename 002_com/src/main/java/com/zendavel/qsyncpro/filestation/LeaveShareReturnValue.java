package com.zendavel.qsyncpro.filestation;

/**
 * Result of leaving a team folder.
 */
public class LeaveShareReturnValue extends CgiReturnValue {
}
