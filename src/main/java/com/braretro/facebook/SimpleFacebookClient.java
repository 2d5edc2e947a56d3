/*
 * Creates a Graph API client that acts as the application, trading the app id and secret for an
 * app access token.
 */
package com.braretro.facebook;

import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;

public class SimpleFacebookClient extends DefaultFacebookClient {

	public SimpleFacebookClient( String appId, String appSecret ){	
		FacebookClient.AccessToken accessToken = obtainAppAccessToken(appId, appSecret);
		this.accessToken = accessToken.getAccessToken();
	}
}
