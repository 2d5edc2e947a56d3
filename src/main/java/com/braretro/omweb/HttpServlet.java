/*
 * Holds the page paths, session attribute names, states, events and request parameter names that
 * the servlets of this package share, plus a static fwd used for their internal forwards. fwd
 * appends each path to a per-session history capped at MAX_HIST_SIZE entries before dispatching,
 * and getHistory reads that list back.
 */
package com.braretro.omweb;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base servlet holding the shared URLs, session attribute names, states and
 * events, and forwarding with a per-session navigation history.
 */
public class HttpServlet extends javax.servlet.http.HttpServlet {
	
	/*
	 * Default page types
	 */
	public static final String URL_CONTROLLER					= "/controller.evt";
	
	/**
	 * Controller builds event pages under this prefix and checks forward targets against it in
	 * isUnderBase.
	 */
	public static final String URL_BASE							= "/WEB-INF/";
	
	public static final String URL_LOGIN						= "/WEB-INF/login.html";
	public static final String URL_DESKTOP						= "/WEB-INF/desktop.jsp";
	/**
	 * Same page as URL_LOGIN.
	 */
	public static final String URL_LOGINFAIL					= "/WEB-INF/login.html";
	public static final String URL_ERROR						= "/WEB-INF/error.jsp";
	public static final String ERROR_MESSAGE					= "error";
	
	/*
	 * Session Attributes
	 */
	public static final String SESSION_ATTR_AUTHENTICATED		= "authenticated";
	public static final String SESSION_ATTR_HISTORY				= "history";
	public static final String SESSION_ATTR_USER_INSTANCE		= "userInstance";
	public static final String SESSION_ATTR_EMPLOYEE_INSTANCE	= "employeeInstance";
	public static final String SESSION_ATTR_STATE				= "state";
	public static final String SESSION_ATTR_EVENT				= "event";
	
	/*
	 * Application states
	 */
	public static final String STATE_NULL						= "";
	public static final String STATE_HOME						= "home";
	public static final String STATE_SELECT						= "select";
	public static final String STATE_EDIT						= "edit";
	public static final String STATE_RELATE						= "relate";
	public static final String STATE_SAVE						= "save";
	public static final String STATE_MODULE						= "module";
	
	/*
	 * Application events
	 */
	public static final String EVENT_NEW						= "New";
	public static final String EVENT_SELECT						= "select";
	public static final String EVENT_OPEN						= "open";
	public static final String EVENT_ADD_RELATE					= "addrelate";
	public static final String EVENT_SELECT_RELATE				= "selrelate";
	public static final String EVENT_RELATE						= "relate";
	public static final String EVENT_UNRELATE					= "unrelate";
	public static final String EVENT_CONFIRM					= "confirm";
	public static final String EVENT_CANCEL						= "cancel";
	public static final String EVENT_BACK						= "back";
	public static final String EVENT_MODULE						= "module";
	
	/*
	 * Request params
	 */
	public static final String HTTP_PARAM_USER					= "user"; 
	public static final String HTTP_PARAM_PASS					= "pass";
	public static final String HTTP_PARAM_VERSION				= "version";
	public static final String HTTP_PARAM_VIEW					= "view";
	
	/*
	 * Other static constants
	 */
	public static final int MAX_HIST_SIZE						= 20;
	
	
	/**
	 * getSession() creates a session when none exists, so each forward through here leaves the
	 * request with a session and an updated history. The path is recorded before dispatch, even if
	 * the forward then fails. A null dispatcher sends the request to the error page instead.
	 */
	public static void fwd(HttpServletRequest req, HttpServletResponse res, String path) throws ServletException, IOException {
		
		HttpSession session = req.getSession();
		
		if(session!=null){
			updateHistory(session,path);
		}
		
		RequestDispatcher rd = req.getRequestDispatcher(path);
		
		if(rd!=null)
			rd.forward(req,res);
		else
			fwd(req, res,URL_ERROR);		
	}
	
	/**
	 * Creates and stores the history list on first use; later calls change the stored Vector in
	 * place, so no further setAttribute is needed.
	 */
	@SuppressWarnings("unchecked")
	private static void updateHistory(HttpSession session, String path) {
		
		if(session==null)
			return;
		
		Vector<String> history = (Vector)session.getAttribute(HttpServlet.SESSION_ATTR_HISTORY);
		
		if(history == null){
			history = new Vector<String>();
			session.setAttribute(HttpServlet.SESSION_ATTR_HISTORY, history);
		}
		
		history.add(path);
		
		// Keeps the newest MAX_HIST_SIZE paths: when the list grows from 20 to 21, the loop runs
		// once and removes index 0, the oldest path.
		if(history.size() > HttpServlet.MAX_HIST_SIZE){
			for(int i=0;i<history.size()-HttpServlet.MAX_HIST_SIZE;i++)
				history.remove(i);
		}
	}
	
	
	/**
	 * This function retrieves full history (String).
	 */
	public static Vector<String> getHistory(HttpSession session){
		// Returns null when nothing has been forwarded in this session yet, which Controller
		// replaces with an empty list.
		return (Vector<String>)session.getAttribute(HttpServlet.SESSION_ATTR_HISTORY);
	}

	
}
