/*
 * Finds and instantiates the JInternalFrame that handles a given action on a class for a given
 * user. The handler class name comes from form records, looked up first in the user's own space
 * and then in the "baseline" space. When no class-specific form exists, the lookup is repeated
 * without a class name. The class is loaded through the browser's findClass and created with its
 * no-arg constructor; instantiation errors are printed and return null.
 */
package com.braretro.oms.guiom.control;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;

import javax.swing.JInternalFrame;

import org.apache.log4j.Logger;

public class FormMapper {
	
    Logger logger = Logger.getLogger(this.getClass());
    
	public static JInternalFrame getInternalFrame(CLBrowser clbrowser, String action,String classname,String user)throws ClassNotFoundException,QueryTreeException{
		
	    JInternalFrame retFrame = null;
	    
	    String handlerClassName = getHandlerClassName(clbrowser, action, classname,user);
	    // In this second pass, the user's space matches forms whose obj_name is empty, and the
	    // baseline space matches any form for the action.
	    if(handlerClassName == null)
	    	handlerClassName = getHandlerClassName(clbrowser, action, null,user);
	    //Load Class
	    Class handlerClass = clbrowser.findClass(handlerClassName);	
	    try {
			// A loaded class that does not extend JInternalFrame throws ClassCastException to the
			// caller.
			retFrame = (JInternalFrame) handlerClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return retFrame;
    }

	private static String getHandlerClassName(CLBrowser clbrowser,
			String action, String classname,String user) {  //用户空间优先
		try {
			QueryTree qt = new QueryTree();
			qt.setRoot(0,"oms_employee");
			qt.addFilter(0, "xlogin", Operator.EQUAL,user);
			qt.addBranch(1,0,"oms_employee.space_id-->oms_gui_form.space_id");
			qt.addFilter(1, "action", Operator.EQUAL,action); //FORM的状态
			if(classname != null)
			  qt.addFilter(1,"obj_name", Operator.EQUAL,classname);
			else
			  qt.addFilter(1,"obj_name",Operator.EQUAL,"");
			
			qt.prepareStatements();			
			InstanceSet is = qt.getInstanceSet(1);
			
			// When several forms match, the first instance the query returns wins.
			if(is.getInstanceCount() != 0){
				Instance in = is.getInstance(0);
				return (String)in.getValue("handler_class_name");
			}else{
				qt = new QueryTree();
				qt.setRoot(0,"oms_gui_space");
				qt.addFilter(0, "name", Operator.EQUAL,"baseline");

				qt.addBranch(1,0,"oms_gui_space.id-->oms_gui_form.space_id");
				qt.addFilter(1, "action", Operator.EQUAL,action); //FORM的状态
				// With a null classname no obj_name filter is added, so any baseline form for the
				// action matches.
				if(classname != null)
				  qt.addFilter(1,"obj_name", Operator.EQUAL,classname);
					
				qt.prepareStatements();			
				is = qt.getInstanceSet(1);
				
				if(is.getInstanceCount() != 0){
					Instance in = is.getInstance(0);
					return (String)in.getValue("handler_class_name");
				}
			}
			
			
		} catch (QueryTreeException e) {
			// Query failures are rethrown unchecked and pass through getInternalFrame uncaught.
			throw new RuntimeException(e);
		}
		return null;		
	}

}
