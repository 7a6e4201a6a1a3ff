package com.zendavel.qsyncpro.filestation;

/**
 * Result of unsharing a team folder; pid names the job that unshares it.
 */
public class UnShareReturnValue extends CgiReturnValue {
}
