package com.zendavel.qsyncpro.filestation;

/**
 * Result of setting the members of a shared folder; pid names the job that applies them.
 */
public class ShareMemberReturnValue extends CgiReturnValue {
}
