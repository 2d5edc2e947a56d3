/*
 * Logs users in on GET or POST. Credentials come from the user and pass parameters, or from a
 * base64 auth parameter holding user:pass, and are checked with the CLEJBBrowser set up in init.
 * On success the session is replaced by a new one holding the authenticated flag, home state, user
 * and employee instances, the employee's space_id and that space's name. On failure the session is
 * marked not authenticated and given an error message. Both outcomes then forward to
 * controller.evt, and an exception leads to the error page.
 */
package com.braretro.omweb;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLEJBBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;
import com.braretro.syslog.LogManager;
import com.braretro.util.cipher.Base64;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ValidateServlet extends HttpServlet {

	private Instance userInstance;
	private Instance employeeInstance;
	private Instance employeeGroupInstance;
	String space_id;
	
	Logger logger;

	private CLBrowser browser;
	private AppVO	appvo;

	/**
	 * A failure is only logged and leaves browser null; process calls init again in that case
	 * before authenticating.
	 */
	public void init() {
		
		this.logger = LogManager.getLogger(this.getClass());
		
		logger.debug("Initializing JSP");
		
		try{
		    browser = CLEJBBrowser.getInstance();
		    appvo = browser.getApp();
		}
		catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Exception :" + ex.getMessage());
		}

	}

	public void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		// Creates a session if needed so the user name can be stored before the credentials are
		// checked.
		HttpSession session = req.getSession();
		session.setAttribute("request",req);
		
		String user = req.getParameter(HttpServlet.HTTP_PARAM_USER);
		session.setAttribute(HttpServlet.HTTP_PARAM_USER,user);
		
		String pass = req.getParameter(HttpServlet.HTTP_PARAM_PASS);

		// Read encoded authentication
        String auth = req.getParameter("auth");
        
        // When given, auth overrides the user and pass parameters. The decoded text is split at
        // the first colon only, so a:b:c gives user a and password b:c. Text without a colon
        // leaves pass null, which fails authentication.
        if(auth!=null && !auth.equals("null") && auth.length()>0){
        	
        	String clearauth = new String(Base64.decode(auth));
        	
        	String[] lap = clearauth.split(":", 2);
        	
        	user = lap[0];
        	pass = lap.length > 1 ? lap[1] : null; 
        }
        
        
        try {
			if(this.browser == null){
				init();
			}
		
			// A missing user or pass skips the browser call and takes the failure branch.
			if(user!=null && pass!=null && this.browser.authenticate(user, pass)==CLBrowser.AuthState.AUTH_OK){
				
				logger.info("User "+user+" authenticated.");
				// The old session is replaced, so attributes from before log-in, including the
				// ones set above, are dropped; request and user are set again on the new session.
				session.invalidate();
				session = req.getSession(true);
				session.setAttribute("request",req);
				// Uses the user request parameter rather than the decoded name, so an auth-only
				// log-in stores null here.
				session.setAttribute(HttpServlet.HTTP_PARAM_USER,req.getParameter(HttpServlet.HTTP_PARAM_USER));
				session.setAttribute(HttpServlet.SESSION_ATTR_AUTHENTICATED,new Boolean(true));
				session.setAttribute(HttpServlet.SESSION_ATTR_STATE,HttpServlet.STATE_HOME);
			
				Instance userInstance = this.browser.getInstance("oms_user","username", user);
				userInstance = this.browser.getInstance("oms_user","username", user);
				Instance employeeInstance = this.browser.getInstance("oms_employee","xlogin", user);
				// The employee is matched by xlogin and its group by the employee's group_id; a
				// missing employee row throws, which ends in the error page.
				Instance employeeGroupInstance = this.browser.getInstance("oms_employee_group","oid", employeeInstance.getValue("group_id").toString());
				
				String space_id = employeeInstance.getValue("space_id").toString();
				
				session.setAttribute("space_id", space_id);
				session.setAttribute(HttpServlet.SESSION_ATTR_USER_INSTANCE,userInstance);
				session.setAttribute(HttpServlet.SESSION_ATTR_EMPLOYEE_INSTANCE,employeeInstance);
				
				
				// Look up the name of the employee's GUI space
				QueryTree qt = new QueryTree(this.browser);
				// Reads the first oms_gui_space row whose id equals space_id; its name becomes the
				// spacename attribute that Controller requires.
				qt.setRoot("oms_gui_space");
				qt.addFilter(0, "id", Operator.EQUAL, space_id);
				qt.prepareStatements();
				
				InstanceSet isSpaceName = qt.getInstanceSet(0);
				
				Instance instance = isSpaceName.getInstance(0);
				
				String spacename = instance.getValue("name").toString();
				session.setAttribute("spacename", spacename);
				
			}
			else{
				logger.warn("User "+user+" failed to authenticate.");
				// The session from the start of process is still valid here; state is cleared and
				// authenticated is set to false, so isAuthenticated in Controller returns false
				// for it.
				session = req.getSession(false);
				session.setAttribute(HttpServlet.SESSION_ATTR_STATE,null);
				
				if(session!=null)
					session.setAttribute(HttpServlet.SESSION_ATTR_AUTHENTICATED,new Boolean(false));
				
				session.setAttribute(HttpServlet.ERROR_MESSAGE,"User name or Password do not match");
			}
			
			logger.info("forwarding to "+HttpServlet.URL_CONTROLLER);
			try{
				// Both outcomes continue at the controller URL within the same request.
				req.getRequestDispatcher(HttpServlet.URL_CONTROLLER).forward(req,res);			
			}
			catch (Exception e){
				System.err.print(e.getLocalizedMessage());
				throw new ServletException(e);
			}
	      
		} catch (Exception e) {
			// Any failure, including a forward error above, marks the session not authenticated,
			// stores the message prefixed with Login failed, and forwards to the error page.
			String mesg = e.getLocalizedMessage();
			System.out.println(mesg); // print error message
			e.printStackTrace(); // print exception stack trace
			session.setAttribute(HttpServlet.SESSION_ATTR_AUTHENTICATED,new Boolean(false));
			session.setAttribute(HttpServlet.ERROR_MESSAGE,"Login failed: " + mesg);
			req.getRequestDispatcher(HttpServlet.URL_ERROR).forward(req,res);
		}
		
		
	}

	/**
	 * GET and POST are handled the same way.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		process(req,res);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		process(req,res);
	}

}
