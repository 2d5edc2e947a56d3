/*
 * Guards requests with HTTP Basic login and a per-session message counter, checking credentials
 * against a client browser that the constructor builds. doFilter calls handsUp, which runs the
 * login check and then the sequence check in that order; an AuthenticationException from either
 * becomes a 401 response with a Basic challenge instead of passing the request on. The session
 * attribute "msgid" is the shared state: a successful login sets it to 0, the first msgid header
 * after that seeds it, and each later request must send the stored value plus one. A failed
 * sequence check invalidates the session, so the client must log in again.
 */
package com.braretro.oms.ws.server;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.blapi.SvcLocator;
import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.ejb.interfaces.OMGenEJBHome;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLBrowserImpl;
import com.braretro.oms.olapi.SSBrowser;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.oms.olapi.internal.BrowserFactory;
import com.braretro.syslog.Log;
import com.braretro.syslog.LogManager;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;
import com.braretro.util.cipher.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.jws.HandlerChain;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.ws.WebServiceException;

import org.apache.log4j.Logger;

@HandlerChain(file="")
public class AuthFilter implements Filter {
	/**
	 * Properties resource loaded into the shared package configuration when the filter is built.
	 */
	private static final String CONFIG_FILE = "ejb_access.properties";
	SSBrowser browser;

	Logger logger = LogManager.getLogger(getClass());

	CLBrowserImpl clbrowser;
	PackageConfiguration config;
	AppVO appvo;
	SvcPlatform svcp;
	SvcLocator svcloc;

	/**
	 * Fetches the package configuration before checking the stream, so config is assigned even
	 * when the properties resource cannot be opened; only a returned stream is loaded into it.
	 */
	private void configure() throws ConfigException {
		logger.debug("Configure: Loading properties:" + CONFIG_FILE);
		InputStream in = Configuration.openFile(getClass(), CONFIG_FILE);
		config = PackageManager.getInstance().getPackageConfiguration();
		if (in == null)
			return;
		config.load(in);

	}

	/**
	 * Builds the client browser used for credential checks. It gets a server browser from the
	 * factory and is initialized before the app, service platform and locator are read from it.
	 * Any failure aborts construction of the filter.
	 */
	public AuthFilter() throws Exception {
		configure();
		clbrowser = CLBrowserImpl.getCLBrowser();
		clbrowser.setServerBrowser(BrowserFactory.getSSBrowser(true));
		clbrowser.initApp();

		appvo = clbrowser.getApp();
		svcp = new SvcPlatform(clbrowser);
		svcloc = svcp.getSvcLocator();

		logger.info("Home interface is OMGenEJBHome #" + OMGenEJBHome.class.hashCode());
		logger.info("Constructor end. " );

	}

	/**
	 * Realm named in the WWW-Authenticate challenge of each 401 response.
	 */
	static String realm = "holmes";

	/**
	 * Reuses a session the client has already sent back. A missing or brand-new session means no
	 * login has been accepted yet, so Basic credentials are required on this request.
	 */
	private HttpSession authenticate(HttpServletRequest req) throws AuthenticationException {
		HttpSession session =  req.getSession(false);
		if (session == null || session.isNew()) {
			String username = null;
			String password = null;
			
			String auth = req.getHeader("Authorization");
			if (auth == null || !auth.startsWith("Basic ")) {
				throw new AuthenticationException("Authorization required");
			}
			// Drops the six characters of the "Basic " prefix, leaving the encoded credentials.
			auth = auth.substring(6);
			// The decoded bytes become text using the platform default charset.
			String clearauth = new String(Base64.decode(auth));
			// only the first colon separates user and password
			String[] lap = clearauth.split(":", 2);
			// A decoded value with no colon, such as "abc", splits into one element and is
			// rejected. "a:b:c" gives username "a" and password "b:c", and ":x" gives an empty
			// username.
			if (lap.length != 2)
				throw new AuthenticationException("Authorization format is invalid");
			username = lap[0];
			password = lap[1];
			// On success this creates the session and seeds msgid. Any other state, or null,
			// becomes an AuthenticationException, which doFilter turns into a 401.
			CLBrowser.AuthState authst = authenticate(req, username, password);
			if (authst != CLBrowser.AuthState.AUTH_OK) {
				throw new AuthenticationException("Permission denied " + (authst==null? "" : authst.toString() ));
			}
			
			// Returns the session just created by the credential check rather than creating
			// another.
			session = req.getSession(true);
		}
		
		
		return session;
	}

	/**
	 * Requires each request's msgid header to be one more than the last accepted value. A stored
	 * 0, set at login, accepts any numeric first id or no header at all; after that the header is
	 * mandatory. Example: stored 0 and header "5" stores 5; the next request must send "6", and
	 * "7" or no header invalidates the session and is rejected.
	 */
	private void checkSequence(HttpServletRequest req) throws AuthenticationException {
		HttpSession session = req.getSession(false);
		String sReqMsgId = req.getHeader("msgid");
		
		// With no session there is nothing to compare against. handsUp has already run
		// authenticate before calling this.
		if (session==null)
			return;
		
		Integer sesMsgId = (Integer)session.getAttribute("msgid");
		int iSesMsgId = sesMsgId == null ? 0 : sesMsgId;
		
		if (sesMsgId == null || iSesMsgId == 0) {
			if (sReqMsgId != null) {
				try {
					Integer reqMsgId = Integer.parseInt(sReqMsgId);
					session.setAttribute ("msgid", reqMsgId);
				} catch (NumberFormatException nfe) {
					logger.error("invalid message id");
					session.invalidate();
					throw new AuthenticationException ("Invalid message id");
				}	
			}		
		} else {
			// seq>0, check for sequence
			
			if (sReqMsgId == null) {
				Log.error("required message id");
				session.invalidate();
				throw new AuthenticationException ("Required message id");
			}

			try {
				Integer reqMsgId = Integer.parseInt(sReqMsgId);
				// Integer addition wraps, so after a stored Integer.MAX_VALUE the only accepted
				// next id is Integer.MIN_VALUE.
				if (reqMsgId.equals(sesMsgId+1)) {
					// ok
					session.setAttribute("msgid", reqMsgId);
				} else {
					Log.error("request out of sequence");
					session.invalidate();
					throw new AuthenticationException ("Request out of sequence");					
				}
			} catch (NumberFormatException nfe) {
				Log.error("invalid message id");
				session.invalidate();
				throw new AuthenticationException ("Invalid message id");
			}
		}
		
	}

	/**
	 * Runs the login check before the sequence check, so a request that has just logged in sees
	 * msgid 0 and may start its sequence at any number. Non-HTTP requests are rejected.
	 */
	public void handsUp (ServletRequest request, ServletResponse response) 
			throws AuthenticationException {

		request.getParameterMap();
		request.getAttributeNames();
		if (request instanceof HttpServletRequest) {
			HttpServletRequest req = (HttpServletRequest) request;
			authenticate(req);
			checkSequence(req);
		} else {
			throw new AuthenticationException("Unsupported protocol");
		}
		
	}

	private void logAuthorized (String user) {
		System.out.println ("User " + user + " authenticated successfully.");
	}

	
	private void throwUnauthorized (Throwable cause) {
		System.err.println(cause.getMessage());
	}

	public void init(FilterConfig config) throws ServletException {
		
	}

	/**
	 * Passes the request down the chain only when both checks succeed. An AuthenticationException
	 * becomes a 401 with a Basic challenge; other exceptions, such as a WebServiceException from a
	 * backend error, propagate.
	 */
	public void doFilter(ServletRequest request, 
			ServletResponse response, 
			FilterChain next) 
			throws IOException, ServletException {	
		try {
			handsUp (request, response);
			next.doFilter(request, response);
		} catch (AuthenticationException e) {
			unauthorized((HttpServletResponse)response, e.getMessage());
		}
	}

	public void destroy() {
		
	}

	/**
	 * Checks credentials against the client browser. Any existing session is invalidated first, so
	 * a successful login always gets a fresh session and counter, and a failed one leaves the
	 * request without a session. Remote and SQL errors become a WebServiceException carrying the
	 * cause. An AuthenticationException from the browser counts as AUTH_FAILED.
	 */
	private CLBrowser.AuthState authenticate(
			HttpServletRequest request,
			String user, String password) {
		boolean bCreate = false;
		HttpSession session = request.getSession(bCreate);

		if (session != null)
			session.invalidate();

		try {
			CLBrowser.AuthState state = clbrowser.authenticate (user, password);
			switch (state) {
				case AUTH_OK:
					bCreate = true;
					session = request.getSession(bCreate);
					if (session == null)	
						throw new WebServiceException ("Authentication succeeded but HTTP Session could not be created");
					// A session that is not new would carry state from before this login, so it is
					// refused.
					if (!session.isNew())
						throw new WebServiceException ("Authentication succeeded but HTTP Session is not new!");
					// Zero marks the counter as unseeded, so checkSequence takes the first msgid
					// header as the start of the sequence.
					session.setAttribute ("msgid", new Integer(0));					
					break;

				default:
					
			}

			return state;				
		} catch (RemoteException e) {
			e.printStackTrace();
			WebServiceException wse = new WebServiceException ("Unexpected error:" + e.getMessage());
			// initCause throws if a cause is already set. Such a failure is ignored, and the
			// exception keeps its message.
			try { wse.initCause(e); } catch (Throwable ee) { /*Disregard*/ }
			throw wse;
		} catch (AuthenticationException e) {
			System.err.println("Authentication exception:" + e.getMessage());
			return CLBrowser.AuthState.AUTH_FAILED;
		} catch (SQLException e) {
			e.printStackTrace();
			WebServiceException wse = new WebServiceException ("Unexpected error:" + e.getMessage());
			try { wse.initCause(e); } catch (Throwable ee) { /*Disregard*/ }
			throw wse;
		} 	
	}

	/**
	 * The challenge header is set before sendError, because sendError commits the response.
	 */
	private void unauthorized (HttpServletResponse response, String message) throws IOException {
		response.setHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
		response.sendError(401, message);
	}

	private void unauthorized(HttpServletResponse response) throws IOException {
		unauthorized (response, "Unauthorized");
	}
}
