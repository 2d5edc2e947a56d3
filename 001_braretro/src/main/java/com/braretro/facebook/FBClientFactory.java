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

	public static FacebookClient getFBClient( String token ){
		return new DefaultFacebookClient(token, Version.VERSION_2_5);
	}
	
}
