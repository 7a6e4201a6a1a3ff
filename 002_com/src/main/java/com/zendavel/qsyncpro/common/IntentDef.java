/*
 * Holds the name string used for the initial setup entry.
 */
package com.zendavel.qsyncpro.common;

public final class IntentDef
{
    public static String InitialSetup = "InitialSetup";
}
