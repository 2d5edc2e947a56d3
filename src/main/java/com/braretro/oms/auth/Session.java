/*
 * Resolves a user's roles. It first loads the direct grants through rbac_role2user, then follows
 * role2parent one level at a time until a level has no parents. The roles are merged with the
 * highest ancestors first, and their names are exposed through getRoles. Any failure falls back to
 * the single DEFAULT_ROLE.
 */
package com.braretro.oms.auth;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;

import java.util.Vector;

public class Session {

	public static final String DEFAULT_ROLE = "holmes user";
	
	CLBrowser browser;
	InstanceSet roleInstances;
	/**
	 * Role names taken from the "name" column. SecurityManagerImpl loads the permissions for
	 * exactly these names.
	 */
	Object[] roles;
	Instance userInstance;
	
	public Session(CLBrowser browser, Instance user) throws QueryTreeException{
		this.browser = browser;
		this.userInstance = user;
		
		Vector<InstanceSet> roles = new Vector<InstanceSet>();
		try{
			//Collect direct role-grants of user.
			QueryTree qt = new QueryTree(browser);
			qt.setRoot(0, user);
			qt.addBranch(1, 0, "rbac_role2user", false);
			qt.prepareStatements();
			InstanceSet directRoles = qt.getInstanceSet(1);
			InstanceSet chldRoles = directRoles;
			roles.add(chldRoles);
			
			// Each pass climbs one level, and the loop stops only when a query finds no parent
			// roles.
			while(true){
				//Collect parent roles
				qt = new QueryTree(browser);
				qt.setRoot(0, "oms_rbac_roles");
				qt.addFilter(0, "id", Operator.IN, chldRoles.getValuesByColumn("role2parent"));
				qt.prepareStatements();
				InstanceSet parentRoles = qt.getInstanceSet(0);
				if(parentRoles.getInstanceCount() == 0)
					break;
				roles.add(parentRoles);
				chldRoles = parentRoles;
			}
			
			roleInstances = new DataInstanceSet(browser.getClass("oms_rbac_roles"));
			// Walking the levels backwards puts the ancestors first. For example, user role A with
			// parent B, whose parent is C, gives [C, B, A]. Because the last matching rule
			// decides, the direct roles' rules win.
			for(int i = roles.size()-1; i>=0; i--){
				((DataInstanceSet)roleInstances).addInstance(roles.elementAt(i).getInstances());
			}
			this.roles = roleInstances.getValuesByColumn("name");
		}catch(Exception e){
			// After any exception, roleInstances may be left null and only the default role name
			// remains.
			this.roles = getDefaultRole();
			e.printStackTrace();
		}
		
	}

	private Object[] getDefaultRole() {
		return new Object[]{DEFAULT_ROLE};
	}

	public String getUsername(){
		return (String)userInstance.getValue("username");
	}
	
	public Long getUserId(){
		return (Long)userInstance.getValue("id");
	}
	
	public Object[] getRoles(){
		return roles;
	}

	public Instance getUserInstance(){
		return userInstance;
	}

	public boolean isSystemAdmin() {
		boolean isSystemAdmin = false;
		try {
			// A missing or non-Integer value raises an exception, which is caught, so the user
			// counts as not an admin.
			isSystemAdmin = ((Integer)this.getUserInstance().getValue("is_system_admin")) > 0;
		}catch(Throwable t){
			isSystemAdmin = false;
		}
		return isSystemAdmin;
	}

}
