package com.braretro.sv;

import com.braretro.omcrm.olapi.DMC;

public interface SVC extends DMC {

	/**
	 * Wanapass authentication header Key
	 */
	public final static String WP_AUTH_HDR = "wanapass-authenticated";
	/**
	 * Wanapass authentication username Key
	 */
	public final static String WP_AUTH_USR = "wanapass-login";
	/**
	 * Wanapass authentication password Key
	 */
	public final static String WP_AUTH_PWD = "wanapass-password";
	/**
	 * Wanapass client header Key
	 */
	public final static String WP_CLNT_HDR = "X-Wanapass-Client";
	
	/**
	 * Facebook access token header Key
	 */
	public final static String WP_FB_TOKEN = "X-Wanapass-fbAccessToken";
	
	/**
	 * Field name for size of result list
	 */
	public final static String FIELD_COUNT = "count"; 
	
	public final static String FIELD_DELIVERY = "delivery";

}
