/*
 * Wraps one record (instance) of a CLBrowser class, with each subclass naming the class through
 * getClassname. Beans come either from the global CLGuiomBrowser or from a given browser and class
 * name, and the latter also fetches the ClassVO and starts an empty DataInstance. The load methods
 * fill instance by id, by the "name" property or from JSON; save creates when the id is 0 and
 * updates otherwise, and delete removes the record or marks it deleted. Inside a JSF request the
 * bean also keeps the servlet request and any existing session.
 */
package com.braretro.sv.faces.mgdbeans;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.oms.olapi.DM;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.syslog.LogManager;

import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Base managed bean
 * 
 */
public  abstract class BaseMB {

	CLBrowser clbrowser;

	HttpSession session;
	HttpServletRequest request;
	ClassVO cls;
	Instance instance;

	Instance userInstance;
	Instance employeeInstance;

	Logger logger;

	/**
	 * The request is read only when a FacesContext exists, and getSession(false) returns the
	 * current session without creating one, so session stays null when there is none.
	 */
	private void init(ClassVO clsvo) {
		logger = LogManager.getLogger(BaseMB.class);


		if (FacesContext.getCurrentInstance() != null && FacesContext.getCurrentInstance().getExternalContext() != null) {
			request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();

			session = request.getSession(false);

		}
		if (clsvo != null) {
			instance = new DataInstance(clsvo);
		}

	}

	/**
	 * A bean built here keeps cls null until getClassVO is called, so load(JSONObject) on it
	 * throws "class not initialized".
	 */
	public BaseMB() throws Exception {
		if (clbrowser == null) {
			clbrowser = CLGuiomBrowser.getGuiomBrowser();
		}

		init(null);

	}

	public BaseMB(CLBrowser clbrowser,String classname) throws Exception {
		this.clbrowser = clbrowser;
		cls = clbrowser.getClass(classname);
		init(cls);
	}

	protected ClassVO getClassVO() {
		if(cls==null && getClassname()!=null){
			cls = clbrowser.getClass(getClassname());	
		}
		return cls;
	}

	abstract protected String getClassname();

	public Instance getInstance() {
		return instance;
	}

	public void setInstance(Instance inst) {
		this.instance = inst;
	}

	public void logout() {
		session.invalidate();
	}

	public void load(long oid) throws RemoteException, SQLException, DataException {
		instance = clbrowser.getInstance(getClassname(), oid);
		if (instance == null) {
			throw new  DataException("Record not found");
		}
	}

	/**
	 * The hit goes through setInstance rather than a plain assignment, so a subclass that
	 * overrides setInstance sees every record loaded by name.
	 */
	public void load(String name) throws RemoteException, SQLException, DataException {
		Instance instance = clbrowser.getInstance(getClassname(), "name", name);
		if (instance == null) {
			throw new  DataException("Record not found");
		} else {
			setInstance(instance);
		}
	}

	/**
	 * Only properties of cls whose JSON value is non-null are written, so absent keys keep the
	 * instance's current values; a null instance is first replaced by an empty one.
	 */
	public void load(JSONObject obj) throws Exception {

		if(cls==null){
			throw new DataException("class not initialized");
		}else{

			if (instance == null) {
				instance = new DataInstance(cls);
			}

			String[] K = cls.getPropertyNames();

			for (String k : K) {
				Object v = obj.get(k);

				if (v != null) {
					instance.setValue(k, v);
				}
			}
		}

	}

	public long getId() {
		return instance.getId();
	}

	public String getName() {
		if (instance != null)
			return (String) instance.getValue("name");
		else
			return null;
	}

	/**
	 * After the automatic fields are set, an id of 0 means a new record: create returns the key,
	 * which is stored back so a second save updates instead.
	 */
	public void save() throws QuerySaveException, RemoteException, SQLException, DataException {

		clbrowser.setAutomaticFields(instance);
		if (getId() == 0) {
			long pk = clbrowser.create(instance);
			instance.setId(pk);
		} else {
			clbrowser.update(instance);
		}
	}

	public Object get(String key) {
		if (instance == null)
			return null;
		return instance.getValue(key);
	}

	public void set(String key, Object value) {
		if (instance == null)
			return;
		instance.setValue(key, value);
	}

	public static void main(String[] args) {

	}

	/**
	 * A soft delete on a class with a "status" property sets it to DM.STATUS_DELETED and updates;
	 * otherwise the record is removed. A null instance does nothing.
	 */
	public void delete(boolean soft) throws RemoteException, SQLException, DataException {
		if (instance != null) {
			if (soft) {
				if (instance.hasProperty("status")) {
					instance.setValue("status", DM.STATUS_DELETED);
					clbrowser.update(instance);
				} else {
					clbrowser.delete(instance);
				}

			} else {
				clbrowser.delete(instance);
			}

		}
	}
}
