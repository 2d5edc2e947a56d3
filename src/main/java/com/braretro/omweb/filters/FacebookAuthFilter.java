/*
 * Servlet filter that authenticates each request and records the outcome in request attributes for
 * downstream code. If a session already exists and is not new, the stored login and Facebook token
 * are copied onto the request, which is marked as authenticated. Otherwise a Facebook token header
 * is tried first: the token is checked by fetching the "me" user, and on success a session is
 * created. Without a token, a Basic Authorization header is checked through CLEJBBrowser. The
 * request is passed down the chain even when authentication fails.
 */
package com.braretro.omweb.filters;

import com.braretro.facebook.FBClientFactory;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLEJBBrowser;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.sv.SVC;
import com.braretro.syslog.LogManager;
import com.braretro.util.cipher.BasicAuth;
import com.restfb.FacebookClient;
import com.restfb.types.User;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class FacebookAuthFilter implements Filter {

	/**
	 * Set by init from the filter parameters; static, so they are shared by every instance and are
	 * returned by the static getters.
	 */
	static String appId;
	static String appSecret;
	/**
	 * Assigned only in init, so doFilter depends on init having run before the first request.
	 */
	static Logger logger;

	public void init(FilterConfig config) throws ServletException {
		this.logger = LogManager.getLogger( this.getClass() );
		this.appId = config.getInitParameter("appId");
		this.appSecret = config.getInitParameter("appSecret");
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain next) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		// Passing false does not create a session, and a session that is still new is treated as
		// not yet authenticated.
		HttpSession session = req.getSession(false);
		if( session == null || session.isNew() ){
			logger.debug("Session not found");
			String token = req.getHeader(SVC.WP_FB_TOKEN);
			if( token != null && token.length() > 0 ) {
				logger.debug("Facebook access token found");
				// A new client is built on every request that carries a token, using the Graph URL
				// override when that property is set.
				FacebookClient facebookClient = FBClientFactory.getFBClient(token);
				if( facebookClient != null ) {
					logger.debug("Facebook client initialized");
					User user = null;
					try {
						// Fetching "me" is the check on the token: if it fails, user stays null
						// and no attributes are set.
						user = facebookClient.fetchObject("me", User.class);
					} catch (com.restfb.exception.FacebookException e) {
						// a token Facebook refuses: the request stays without credentials (401)
						logger.error("Facebook authentication failed: " + e.getMessage());
					}
					if( user != null ){
						logger.debug("Facebook authentication successful. User: " + user.getName() + "; " + user.getId());
						// For example, a Facebook id of 12345 gives the login "fb12345".
						String username = "fb" + user.getId();
						req.setAttribute(SVC.WP_AUTH_USR, username);
						req.setAttribute(SVC.WP_AUTH_HDR, String.valueOf(CLBrowser.AuthState.AUTH_OK));
						req.setAttribute(SVC.WP_FB_TOKEN, token);
						logger.debug("Session created for facebook user " + user.getId());
						// Creating the session here lets the next request take the
						// existing-session branch without calling Facebook again.
						HttpSession ses = req.getSession(true);
						ses.putValue(SVC.WP_AUTH_USR, username);
						ses.putValue(SVC.WP_FB_TOKEN, token);
					}
				}				
			} else {
				String hdrAuthentication = req.getHeader("Authorization");
				if(hdrAuthentication != null) {
					logger.debug("Request does have AUTHORIZATION header");
					if (hdrAuthentication != null) {
						// The decoded value is used only when it splits into exactly login and
						// password; any other shape is logged as non-conformant.
						String[] lap = BasicAuth.decode(hdrAuthentication);
						if( lap != null && lap.length == 2 ) {
							req.setAttribute("user", lap[0]);
							logger.debug("  User: " + lap[0]);
							// This default remains when authenticate throws, so the check below
							// then marks the request as failed.
							CLBrowser.AuthState authentificationResult = CLBrowser.AuthState.AUTH_ERR_UNKNOWN;
							try {
								CLBrowser clbrowser = CLEJBBrowser.getInstance();
								authentificationResult = clbrowser.authenticate(lap[0], lap[1]);
								req.setAttribute(SVC.WP_AUTH_HDR, String.valueOf(authentificationResult));
								logger.error("Application authentication result: " + String.valueOf(authentificationResult));
							} catch (Exception ex) {
								ex.printStackTrace();
								logger.error("Application authentication failed with exception " + ex.getLocalizedMessage());
								// throwUnauthorized only prints the message and does not throw, so
								// execution continues to the result check.
								throwUnauthorized(new AuthenticationException("User Authentication failed (System)"));
								req.setAttribute(SVC.WP_AUTH_HDR, String.valueOf(CLBrowser.AuthState.AUTH_ERR_UNKNOWN));
							}
							if (authentificationResult != CLBrowser.AuthState.AUTH_OK) {
								logger.error("Application authentication failed");
								// This overwrites the header attribute set just above and blanks
								// the password attribute.
								req.setAttribute(SVC.WP_AUTH_PWD, "");
								req.setAttribute(SVC.WP_AUTH_HDR, String.valueOf(CLBrowser.AuthState.AUTH_FAILED));
							} else {
								logger.info("Application authentication successful");
								req.setAttribute(SVC.WP_AUTH_USR, lap[0]);
								req.setAttribute(SVC.WP_AUTH_PWD, lap[1]);
								req.setAttribute(SVC.WP_AUTH_HDR, String.valueOf(CLBrowser.AuthState.AUTH_OK));
								HttpSession ses = req.getSession(true);
								ses.putValue(SVC.WP_AUTH_USR, lap[0]);
								ses.putValue(SVC.WP_AUTH_PWD, lap[1]);
								ses.putValue(SVC.WP_FB_TOKEN, token);
							}
						} else {
							logger.error("Authentication missing or non conformant");
							throwUnauthorized(new AuthenticationException("Invalid Authentication header"));
						}
					}
				}
			}
		} else {
			// The stored login is trusted without being checked again, and the header attribute is
			// set to AUTH_OK.
			req.setAttribute(SVC.WP_AUTH_USR, session.getAttribute(SVC.WP_AUTH_USR));
			req.setAttribute(SVC.WP_AUTH_HDR, String.valueOf(CLBrowser.AuthState.AUTH_OK));
			logger.debug("Session found for user " + session.getAttribute(SVC.WP_AUTH_USR));
			// A token is copied only when the session holds one, which is the case for Facebook
			// logins.
			if( session.getAttribute(SVC.WP_FB_TOKEN) != null ){
				req.setAttribute(SVC.WP_FB_TOKEN, String.valueOf(session.getAttribute(SVC.WP_FB_TOKEN)));
			}
		}
		next.doFilter(request, response);
	}

	public void destroy() {
	}

	public static String getAppId() {
		return appId;
	}

	public static String getAppSecret() {
		return appSecret;
	}

	/**
	 * Writes the message to standard error and returns normally.
	 */
	private void throwUnauthorized(Throwable cause) {
		System.err.println(cause.getMessage());
	}
}
