package com.zendavel.qsyncpro.filestation;

/**
 * Result of removing a team-folder event.
 */
public class RemoveEventReturnValue extends CgiReturnValue {
}
