package com.braretro.facebook;

import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.Version;

public class FBClientFactory {

	static FacebookClient fbClient;
	
	public static FacebookClient getFBClient( String appId, String appSecret ) {
		if( fbClient == null ){
			fbClient = new SimpleFacebookClient(appId, appSecret);
		}
		return fbClient;
	}

	/**
	 * A client for the user's token; the Graph API's base URL is the setting oms.facebookGraphUrl
	 * (system property) when given, else Facebook's.
	 */
	public static FacebookClient getFBClient( String token ){
		DefaultFacebookClient client = new DefaultFacebookClient(token, Version.VERSION_2_5);
		if (System.getProperty("oms.facebookGraphUrl") != null)
			client.setFacebookGraphEndpointUrl(System.getProperty("oms.facebookGraphUrl"));
		return client;
	}
	
}
