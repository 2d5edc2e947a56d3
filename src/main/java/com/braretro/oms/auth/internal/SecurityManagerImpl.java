package com.braretro.oms.auth.internal;

import com.braretro.oms.auth.PermVO;
import com.braretro.oms.auth.Session;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.log4j.Logger;

/**
 * Loads the permission rows for one session's roles once, grouped per role. Each rule's
 * when-expression is evaluated in a single shared JavaScript engine.
 */
public class SecurityManagerImpl implements com.braretro.oms.auth.SecurityManager{
	private CLBrowser browser;
	private InstanceSet roleperms;
	private HashMap<Long, InstanceSet> roleid2perm;
	private HashMap<String, InstanceSet> rolename2perm;
	private ClassVO clsvo;
	private ScriptEngineManager scrmgr; 
	private ScriptEngine jsEngine;
	private Logger logger;

	/**For server side implementation*/
	public SecurityManagerImpl(CLBrowser clb) throws QueryTreeException{
		// With a null session no permissions are loaded.
		this(clb,null); //no session means no permissions, no access
	}

	/**For client side implementation*/
	public SecurityManagerImpl(CLBrowser clb, Session s) throws com.braretro.util.SecurityException{
		logger = Logger.getLogger(getClass());
		this.browser = clb;
		roleid2perm = new HashMap<Long, InstanceSet>();
		rolename2perm = new HashMap<String, InstanceSet>();
		clsvo = browser.getClass("omsv_rbac_roleperms");
		// Must run after clsvo is assigned, because loadRolesPerms builds each per-role set from
		// it.
		loadRolesPerms(s);
		initScriptEngine();
	}

	public boolean checkRead(Session session,QueryTree queryTree){
		//TODO iterate the whole queryTree applying the security check.
		return false;
	}
	
	public boolean checkSave(Session session, QuerySave save){
		//TODO apply save-security. Either check everything inside 
		//	the QuerySave or apply the filtering inside the QuerySave, or both. 
		return false; 
	}
	
	public InstanceSet filter(Session session, InstanceSet instances, String accessType){
		DataInstanceSet isFiltered;
		String objname = null;
		boolean ret = false;
		boolean copy = true;
		
		// Administrators get the input set itself back, not a filtered copy.
		if(session.isSystemAdmin()){
			//System administrators are not filtered
			return instances;
		} else {
		
			PermVO[] perms = getPermVOs(session.getRoles());
			isFiltered = new DataInstanceSet(instances, false);
			
			for(Instance focus : instances.getInstances()){
				// The instance is kept unless the last applicable class permission denies it. It
				// is also kept when no class permission applies.
				copy = true;
				for (PermVO perm : perms) {
					if(perm.getMode().equals(accessType)){
						//check for class-perm
						if(perm.getObjtype().equals(PermVO.OBJTYPE_CLASS)){
							objname = focus.getClassname();
							if(conditions_apply(session, objname, focus,null, perm)){
								ret = perm.getAllow();
								copy = ret;
								logger.debug(perm+" applied --> "+(ret?"shown":"filtered"));
							}else{
								logger.debug("Perm:"+perm+" -not applicable");
							}
						}else if(perm.getObjtype().equals(PermVO.OBJTYPE_PROPERTY)){
							//Loop over properties
							for(int i=0; i<focus.getPropertyCount(); i++){
								objname = focus.getPropertyNames()[i];
								if(conditions_apply(session, objname, focus,null, perm)){
									ret = perm.getAllow();
									logger.debug(perm+" applied --> "+ret);
									// A deny nulls that value on focus. Property permissions never
									// remove the instance.
									if(!ret)
										focus.setValue(i, null);
								}else{
									logger.debug("Perm:"+perm+" -not applicable");
								}
							}
						}
					}
				}
				if(copy) isFiltered.addInstance(focus);
			}
		}
		return isFiltered;
	}
	
	public boolean exec(Session session, String method, Instance focus, String[] args){
		boolean ret;
		PermVO[] perms;
		
		// The user named sa passes every execute check.
		if(session.getUsername().equals("sa"))
			return true;
		
		ret = false;
		perms = getPermVOs(session.getRoles());
		logger.debug("checking exec perm allowed for method "+method);
		// Each applicable permission overwrites ret, so the last match in role order, then rank
		// order, decides. If none applies, execution is denied.
		for (PermVO perm : perms) {
			if(perm.getMode().equals(PermVO.PERM_TYPE_EXECUTE)){
				if(conditions_apply(session, method, focus,args, perm)){
					ret = perm.getAllow();
					logger.debug(perm+" applied --> exec allow? "+ret);
				}
			}	
		}
		logger.debug("Exec Method "+method+"?"+ret);
		return ret;
	}

	private void loadRolesPerms(Session s) throws com.braretro.util.SecurityException {
		int i;
		QueryTree qt;
		Object[] sroles;
		Long roleid = null;
		String rolename = null;
		DataInstanceSet rolepermset;
		try{
			sroles = (s == null ? null : s.getRoles());
			qt = new QueryTree(browser);
			qt.addBranch(0, "omsv_rbac_roleperms");
			qt.addFilter(0, "status", Operator.EQUAL, Integer.valueOf(1));
			if(sroles != null && sroles.length > 0)
				qt.addFilter(0, "rolename", Operator.IN, sroles);
			else
				return; // no session or no roles: no permissions, no access
			// The loop below starts a new group whenever getId changes between consecutive rows,
			// so rows of one group must be adjacent. rank orders rows within a role.
			qt.addSort(0, "rolename", Operator.ASC);
			qt.addSort(0, "rank", Operator.ASC);
			qt.prepareStatements();
			roleperms = qt.getInstanceSet(0);
			if(roleperms != null){
				rolepermset = null;
				roleid = null;
				rolename = null;
				for(i = 0; i<roleperms.getInstanceCount(); i++){
					Instance inst = roleperms.getInstance(i);
					if(roleid == null || roleid.longValue() != inst.getId()){
						if(rolepermset != null){
							roleid2perm.put(roleid, rolepermset);
							rolename2perm.put(rolename, rolepermset);
						}
						roleid = new Long(inst.getId());
						rolename = (String)inst.getValue("rolename");
						rolepermset = new DataInstanceSet(clsvo);
					}
					rolepermset.addInstance(inst);
				}
				// Stores the final group, which the loop closes only on an id change. With no
				// rows, a null key and null set are stored here.
				roleid2perm.put(roleid, rolepermset);
				rolename2perm.put(rolename, rolepermset);
			}
		}catch(Exception e){
			// Every failure reaches the caller as a
			// SecurityException with the original cause attached.
			com.braretro.util.SecurityException se = new com.braretro.util.SecurityException(e.getLocalizedMessage());
			se.initCause(e);
			throw(se);
		}
	}

	public void initScriptEngine(){
		this.scrmgr = new ScriptEngineManager();
		// getEngineByName returns null when no JavaScript engine is installed. evalExpression then
		// throws NullPointerException.
		this.jsEngine = this.scrmgr.getEngineByName("JavaScript");
	}
	
	public InstanceSet getPerms(long roleid){
		return roleid2perm.get(new Long(roleid));
	}
	
	public InstanceSet getPerms(String rolename){
		return rolename2perm.get(rolename);
	}
	
	/**
	 * Joins per-role sets in the order of roles and skips names with no loaded permissions. Each
	 * element must be a String.
	 */
	public InstanceSet getPerms(Object[] roles){
		DataInstanceSet ret = new DataInstanceSet(clsvo);
		for(Object role : roles){
			InstanceSet iset = getPerms((String)role);
			if(iset != null && iset.getInstanceCount() > 0)
				ret.addInstance(iset.getInstances());
		}
		return ret;
	}
	
	public PermVO[] getPermVOs(Object[] roles){
		InstanceSet iset = getPerms(roles);
		PermVO[] ret = new PermVO[iset.getInstanceCount()];
		int i = 0; 
		for(Instance inst : iset.getInstances()){
			ret[i++] = new PermVO(inst);
		}
		return ret;
	}
	
	public void execScript(String scr) {
		try{
			jsEngine.eval(scr);
		}catch(ScriptException ex){
			// Script errors are logged and swallowed, and ret is set to false so the rule does
			// not apply.
			logger.error("Evaluating expression: "+scr);
			ex.printStackTrace();
			jsEngine.put("ret", Boolean.FALSE);
		}
	}

	public boolean evalExpression(PermVO perm, Instance focus, Session s){
		boolean ret = false;
		// The engine is shared, so these bindings are reset before each evaluation. The script
		// sees username, user and focus.
		this.jsEngine.put("username", s.getUsername());
		this.jsEngine.put("user", s.getUserInstance());
		this.jsEngine.put("focus", focus);

		if(perm.getWhen()!=null && perm.getWhen().trim().length()>0){
			// Loads the compatibility script where one exists, so importPackage works. The load
			// error is ignored where it does not.
			execScript("try { load(\"nashorn:mozilla_compat.js\"); } catch (e) {} \nimportPackage(com.braretro.oms.olapi);"+perm.getWhen());
			// The when-expression must assign a boolean to ret. If it does not, the ret left by an
			// earlier expression is used. A null ret throws NullPointerException on unboxing.
			ret = (Boolean)jsEngine.get("ret");
		}else{
			// A blank or missing when-expression always applies.
			ret = true;
		}

		return ret;
	}
	
	/**
	 * Check if conditions apply
	 * 
	 * @param objname the methodname in case of permtype EXECUTE, otherwise the name of the object-class or property
	 * @param focus the Instance of focus in case of perm types SELECT, INSERT, UPDATE, DELETE
	 * @param args the arguments to that method in case of perm type EXECUTE
	 * @param perm the actual {@link PermVO}: the represented permission
	 * */
	private boolean conditions_apply(Session s, String objname,Instance focus, String[] args, PermVO perm){
		boolean ret = false;
		//check for method-perm
		if(perm.getObjtype().equals(PermVO.OBJTYPE_METHOD)){
			if(objname != null)
				if(Pattern.matches(perm.getObjname(), objname)){
					ret = evalExpression(perm, focus, s);
				}else{
					ret = false;
				}
			else{
				ret = false;
			}
		}
		// These are separate ifs, not else-if, but a permission has one objtype, so at most one
		// block sets ret. An unknown objtype never applies.
		if(perm.getObjtype().equals(PermVO.OBJTYPE_CLASS)){
			if(focus == null)
				return false;
			if(Pattern.matches(perm.getObjname(),focus.getClassname())){
				ret = evalExpression(perm, focus, s);
			}else{
				ret = false;
			}
		}
		if(perm.getObjtype().equals(PermVO.OBJTYPE_PROPERTY)){
			if(focus == null)
				return false;
			// The part of obj_name before the first dot is matched against the class name, and the
			// rest against the property name. For example, "orders.total" applies only to total.
			String[] parts = perm.getObjname().split("\\.", 2);
			if(Pattern.matches(parts[0],focus.getClassname())
					&& (parts.length < 2 || objname == null || Pattern.matches(parts[1], objname))){
				ret = evalExpression(perm, focus, s);
			}else{
				ret = false;
			}
		}
		return ret;
	}
}
