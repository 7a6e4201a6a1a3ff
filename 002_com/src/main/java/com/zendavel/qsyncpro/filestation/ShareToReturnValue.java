package com.zendavel.qsyncpro.filestation;

/**
 * Result of sharing a folder to users; pid names the job that shares it.
 */
public class ShareToReturnValue extends CgiReturnValue {
}
