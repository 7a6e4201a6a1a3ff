/*
 * Integer ids for the server site, from development at 0 up to production at 3.
 */
package com.zendavel.tutkcontroller.definevalue;

public class CloudServerSiteType {

	public static final int DEV_SITE = 0;
	public static final int QA_SITE = 1;
	public static final int ALPHA_SITE = 2;
	public static final int PRODUCTION_SITE = 3;

}
