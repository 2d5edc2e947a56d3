package com.braretro.oms.auth;

import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;

/**
 * Role-based checks on behalf of a Session. exec covers the EXECUTE mode on methods. The
 * accessType given to filter is compared with each permission's mode, so it should be one of the
 * PermVO.PERM_TYPE_ constants, such as SELECT. The roles and user values of the Session passed in
 * decide each result.
 */
public interface SecurityManager {

	/**
	 * @param session {@link Session} represents the holder of authorized roles
	 * @param method the actual method to call
	 * @param focus the object instance the method is called on
	 * @param args the arguments to that method
	 * 
	 * @return true if the execution is allowed
	 * */
	public boolean exec(Session session, String method, Instance focus, String[] args);

	/**
	 * Required to check for read access of a particular tree of object-instances. This 
	 * is required to apply security checks to a number of attached instances and to each 
	 * property value. A complete tree (sql-join) needs to be checked at once.
	 * 
	 * Might achieve this by looping over the hierarchy checking all nodes one after the 
	 * other.
	 * 
	 * @param session {@link Session} represents the holder of authorized roles
	 * @param toCheck the {@link QueryTree} containing the object-tree the current user wants 
	 * 		to access for read, which will be checked by the SecurityManager
	 * */
	public boolean checkRead(Session session, QueryTree toCheck);

	/**
	 * Required to check for write access of a particular object-instance. Write here means 
	 * either insert or update. This implementation will approve or disapprove write access 
	 * to the complete object-graph of the save, because the save will only be performed once.
	 * 
	 * Might achieve this by looping over the hierarchy, implementation will need to be decided
	 * depending on the capabilities of the QuerySave.
	 * 
	 * @param session {@link Session} represents the holder of authorized roles
	 * @param save the actual {@link QuerySave} the current user (as defined by the session) 
	 * 		wants to apply which will be checked by the SecurityManager
	 * */
	public boolean checkSave(Session session, QuerySave save);

	/**
	 * Removes all instances from a given {@link InstanceSet} the current user is not allow 
	 * to access.
	 * */
	public InstanceSet filter(Session session, InstanceSet instances, String accessType);

}
