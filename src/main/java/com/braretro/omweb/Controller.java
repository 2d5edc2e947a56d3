/*
 * Front controller that routes each request to a page under /WEB-INF/ by session, authentication
 * and request parameters. Without a session, service forwards to /validate.do when an auth
 * parameter is given and to the log-in page otherwise. With a session, nextView sends
 * unauthenticated users to a log-in page. Authenticated users go to a requested view, to the
 * desktop, or to a JSP built from event, loadID, classname and the session's space_id. Forwards
 * that set a next state go through the four-argument fwd, and ValidateServlet supplies the
 * authenticated flag, space_id and spacename read here.
 */
package com.braretro.omweb;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLEJBBrowser;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.syslog.LogManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class Controller extends HttpServlet {
               
    Logger logger = LogManager.getLogger(this.getClass());
    /**
     * Fetched on the first request in service and kept for the servlet's life; getClass on it
     * resolves classname during event routing.
     */
    CLBrowser clbrowser;

    AppVO appvo;
    
    /**
     * True only for a session whose authenticated attribute is Boolean true; a null session or a
     * missing attribute counts as not authenticated.
     */
    private boolean isAuthenticated(HttpSession session) {

        if (session==null)
            return false;
        
        Boolean bAuth = (Boolean)session.getAttribute("authenticated");
        
        return bAuth!=null?bAuth.booleanValue():false;
    }
    
    /**
     * Normalises the path, resolving . and .. segments, and requires the result to start with
     * /WEB-INF/. Example: /WEB-INF/jsp/../save.jsp becomes /WEB-INF/save.jsp and passes, while
     * /WEB-INF/../index.jsp becomes /index.jsp and fails; a URISyntaxException also fails.
     */
    private static boolean isUnderBase(String path) {
        try {
            String normalized = new URI(null, null, path, null).normalize().getPath();
            return normalized != null && normalized.startsWith(HttpServlet.URL_BASE);
        }
        catch (URISyntaxException e) {
            return false;
        }
    }
    
    
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        
    	// The browser and app are obtained once and then reused by every request; a failure is
    	// rethrown as a ServletException.
    	if(this.clbrowser==null)
    	{
    		try {
				this.clbrowser = CLEJBBrowser.getInstance();
    			if(this.appvo == null)
    			{
    				this.appvo = clbrowser.getApp();
    			}
    		} 
    		catch (Exception e){
				e.printStackTrace();
				throw new ServletException(e);
			}
    	}
    	
        // getSession(false) lets routing see whether a session already exists; the base fwd calls
        // getSession(), so the forward below opens one.
        HttpSession session = req.getSession(false);
        
        if (session!=null)
            nextView(req,res,session);
        else
            try {
                // no session: a log-in with an encoded authenticator, else the log-in page
                String auth = req.getParameter("auth");
                fwd(req,res,auth!=null && auth.length()>0 ? "/validate.do" : HttpServlet.URL_LOGIN);
            } catch (java.io.IOException e) {
                throw new ServletException(e);
            }
    }
    
    /**
     * Stores nextState under the state attribute, then forwards; without a session it goes to the
     * log-in page with no state set, and any failure is wrapped in a ServletException.
     */
    protected void fwd(HttpServletRequest req, HttpServletResponse res, String path,String nextState) throws ServletException{
        
        try {
            
            // Get session
            HttpSession session = req.getSession(false);
            
            if (session==null) {                
                
                fwd(req,res,HttpServlet.URL_LOGIN);
                return;
                
            }
            
            // Set session next state
            session.setAttribute(HttpServlet.SESSION_ATTR_STATE,nextState);
            
            // forward
            fwd(req,res,path);
        }
        catch (Exception e) {
            
            e.printStackTrace();
            
            ServletException se = new ServletException();
            se.initCause(e);
            throw se;
        }
    }
    
    /**
     * Handles requests that have a session. bfwd records that a forward was made, so later steps
     * and the catch block don't forward a second time. doFwd is set when the event parameter is
     * non-empty and is not the text null.
     */
    protected void nextView(HttpServletRequest req, HttpServletResponse res, HttpSession session) throws ServletException{
        
        // forward() flag set(varying mode)
        boolean bfwd = false;
        boolean doFwd = false;
        int loadID = 0;
        
        try {
                     
            // Read state and event
            String state = (String)session.getAttribute(HttpServlet.SESSION_ATTR_STATE);
            String event = req.getParameter(HttpServlet.SESSION_ATTR_EVENT);
            String sloadID = req.getParameter("loadID");            
            String version = req.getParameter("version");
            
            String view = req.getParameter("view");
            
            if(event!=null && !event.equals("null") && event.length()>0)
            	doFwd = true;
            
            // Unauthenticated sessions go to the JSF log-in page when version is 2 and to
            // /login.do for any other version, and the method ends.
            if (!isAuthenticated(session)) {
            	
            	logger.debug("Not authenticated");
            	
            	// if there is an authenticator and there is no session pass through
            	String auth = req.getParameter("auth");
            	if(auth!=null && !auth.equals("null") && auth.length()>0 && session==null){
            		fwd(req,res,"/validate.do");
            		return;
            	}
            	
            	if(version!=null && version.equals("2")){
            		logger.debug("Version 2 -> login.jsf ");
            		fwd(req,res,"/pages/login.jsf");
            		bfwd = true;
            	}
            	else{
            		logger.debug("Version 1 -> login.do ");
            		fwd(req,res,"/login.do");
            		bfwd = true;
            	}
            	return;
            }
            
            
            logger.debug("Authenticated");
			
			// The texts null and default both mean no view.
			if(view !=null && view.equals("null")) view = null;
			if(view != null && view.equals("default")) view = null;
			
			// A requested view must normalise to a path under /WEB-INF/; it opens with the home
			// state, and bfwd then keeps the event routing below from running.
			if(view != null && view.length()>0 && !bfwd){
				if(!isUnderBase(view))
					throw new ServletException("Invalid view: " + view);
				logger.debug("Forwarding to view... "+view+" state:"+HttpServlet.STATE_HOME);
				fwd(req,res, view,HttpServlet.STATE_HOME);
				bfwd = true;
			}
            
            // Get the history
            Vector<String> history = HttpServlet.getHistory(session);
            
            if (history==null)
                history = new Vector<String>();
            
            int histSize = history.size();
            
            
            // no event (e.g. a log-in after a failed one): the desktop
            if (!bfwd && !doFwd) {
            	logger.debug("Forwarding to desktop... "+HttpServlet.URL_DESKTOP);
                fwd(req,res,HttpServlet.URL_DESKTOP);
                return;
            }
        
            
            // loadID stays 0 when absent, which selects the plain base-plus-event page below; a
            // non-numeric value throws and leads to the error page.
            if (sloadID != null){
                loadID = Integer.parseInt(sloadID);
            }
            
            String classname = req.getParameter("classname");
                
            // space_id and spacename are set by ValidateServlet at log-in; if either is missing,
            // toString throws and the error page is shown.
            int space_id = Integer.parseInt(session.getAttribute("space_id").toString());
            String spacename = session.getAttribute("spacename").toString();
            
            logger.debug("state:" + state);
            logger.debug("event received:" + event);

        if(doFwd && !bfwd){
        		
                // Without a recorded state the event is ignored and the desktop opens in the home
                // state.
                if (state==null) {
                	logger.debug("Forwarding to desktop... "+HttpServlet.URL_DESKTOP);
                    fwd(req,res,HttpServlet.URL_DESKTOP,HttpServlet.STATE_HOME);
                    bfwd = true;
                }
                else {
                    if (event==null) {
                    	logger.debug("Forwarding to desktop... "+HttpServlet.URL_DESKTOP);
                        fwd(req,res,HttpServlet.URL_DESKTOP,HttpServlet.STATE_HOME);
                        bfwd = true;
                    }
                    else if(event.equals("save")){
                    	// save goes to /WEB-INF/save.jsp and sets the save state.
                    	logger.debug("Forwarding to... "+" (save) "+HttpServlet.URL_BASE + event + ".jsp");
                        fwd(req,res,HttpServlet.URL_BASE + event + ".jsp",HttpServlet.STATE_SAVE);
                        bfwd = true;
                    }
                    else if (event.equals("login")) {
                    	// login goes to /WEB-INF/login.do and leaves the recorded state unchanged.
                    	logger.debug("Forwarding to... "+" (login) "+HttpServlet.URL_BASE + event + ".do");
                        fwd(req,res,HttpServlet.URL_BASE + event + ".do");
                        bfwd = true;
                    }
                    else if( event.equals(HttpServlet.STATE_MODULE)){                    	
                    	// The chosen item is kept under the module attribute, and the desktop is
                    	// shown in the home state.
                    	session.setAttribute(HttpServlet.STATE_MODULE, req.getParameter("item"));
                    	logger.debug("Forwarding to... "+" (module) "+HttpServlet.URL_DESKTOP);
                		fwd(req,res,HttpServlet.URL_DESKTOP,HttpServlet.STATE_HOME);
                		bfwd = true;
                    }
                    else {
                    			
                    	ClassVO cvo = null;
                    	String url2go;
                    	
                    	// classname is resolved only when given; without it cvo stays null, so
                    	// loadID 1 to 3 throw and the error page is shown.
                    	if(classname != null){
                    		cvo = this.clbrowser.getClass(classname);  
                    	}

                        // loadID picks the page. 1 and 2 use the space folder and the lower-cased
                        // class name, and 3 uses folder 1 with the class name as is. 4 and 5 drop
                        // the class name, using the space folder or folder 1. Any other value
                        // gives /WEB-INF/<event>.jsp. Example: space_id 7, event edit, class Order
                        // and loadID 1 give /WEB-INF/jsp/7/edit_order.jsp.
                        if(loadID==1)
                        	url2go = HttpServlet.URL_BASE + "jsp/"+space_id+"/" + event + "_"+cvo.getName().toLowerCase()+".jsp";
                        else if(loadID==2)
                        	url2go = HttpServlet.URL_BASE + "jsp/"+space_id+"/" + event + "_"+cvo.getName().toLowerCase()+".jsp";
                        else if(loadID==3)
                        	url2go = HttpServlet.URL_BASE + "jsp/1/" + event + "_"+cvo.getName()+".jsp";
                        else if(loadID==4)
                        	url2go = HttpServlet.URL_BASE + "jsp/"+space_id+"/" + event + ".jsp";
                        else if(loadID==5)
                        	url2go = HttpServlet.URL_BASE + "jsp/1/" + event + ".jsp";
                        else
                        	url2go = HttpServlet.URL_BASE + event + ".jsp";
                        
                        // The event is part of the path, so the normalised result is checked; with
                        // loadID 0 an event of ../x gives /x.jsp and is refused.
                        if(!isUnderBase(url2go))
                        	throw new ServletException("Invalid event: " + event);
                        
                        if(!bfwd){
                        	logger.debug("Forwarding to...  "+url2go );
                        	System.out.println(url2go);
                    		fwd(req,res,url2go);
                    		bfwd = true;
                        }
                    }
                }                
        	}
        
        }
        catch (Exception e) {
        	
            e.printStackTrace();
            
            try {
            	// Forwards to the error page only when nothing was forwarded yet; if that forward
            	// fails too, its exception is wrapped in a ServletException.
            	if(!bfwd){
            		fwd(req, res, HttpServlet.URL_ERROR);
            		bfwd = true;
            	}
            }
            catch (Exception ee) {
                
                ServletException se = new ServletException();
                se.initCause(ee);
                throw se;
            }
        }
    }

}
