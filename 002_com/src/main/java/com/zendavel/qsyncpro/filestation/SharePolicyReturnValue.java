package com.zendavel.qsyncpro.filestation;

/**
 * Result of setting the client share-folder policy.
 */
public class SharePolicyReturnValue extends CgiReturnValue {
}
