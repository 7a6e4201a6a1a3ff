/*
 * Grant-type strings: authorization_code, password, client_credentials and refresh_token are the
 * OAuth 2.0 values, and exchange_token is added alongside them.
 */
package com.zendavel.tutkcontroller.definevalue;

public class CloudGrantType {

	public static final String AUTHORIZATIOIN = "authorization_code";
	public static final String PASSWORD = "password";
	public static final String CLIENT_CREDENTIALS = "client_credentials";
	public static final String EXCHANGE_TOKEN = "exchange_token";
	public static final String REFRESH_TOKEN = "refresh_token";

}
