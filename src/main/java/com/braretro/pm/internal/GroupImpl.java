/*
 * Runs one group of a process tree: a pm_group definition paired with a pm_group_inst row for the
 * current run. startGroup inserts the row and links it to the definition, to the process instance
 * and, if present, to the parent group instance. It then reads the child definitions through
 * pm_group2children and starts each child on its own thread through WrkGroup, which calls start on
 * a new GroupImpl by reflection. Serial groups join each child thread before starting the next;
 * parallel groups do not wait. Status is read from and written to the row as Status bit flags. The
 * static browser is shared by every group and is locked for class lookups and for the
 * insert-and-query step.
 */
package com.braretro.pm.internal;

import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Query;
import com.braretro.pm.Group;
import com.braretro.pm.PMException;
import com.braretro.syslog.LogManager;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class GroupImpl implements Group {

	/**
	 * grp is the definition and grpInst the row for this run. grpInst stays null until start or
	 * setGrpInst, and getStatus, getId and setStatus dereference it.
	 */
	Instance grpInst, grp;
	ClassVO grpinstcvo, grpcvo;
	Logger logger = LogManager.getLogger(getClass());

	/**
	 * Every other constructor chains here. Each construction reassigns the shared static browser
	 * from SvcPlatform, replacing any browser given to setBrowser.
	 */
	public GroupImpl() throws PMException {
		browser = SvcPlatform.getStaticBrowser();
		synchronized (browser) {
			grpinstcvo = browser.getClass("pm_group_inst");
			grpcvo = browser.getClass("pm_group");
		}

	}

	/**
	 * These are the rows a new pm_group_inst is linked to. A null value leaves that relation unset
	 * when the row is inserted.
	 */
	private Instance procInst, parentGroupInst;

	/**
	 * Prepares a group that has not started yet; no row exists until start inserts one.
	 */
	public GroupImpl(Instance group, Instance procInst,
			Instance parentGroupInst2) throws PMException {
		this();
		this.grp = group;
		this.procInst = procInst;
		this.parentGroupInst = parentGroupInst2;
	}

	/**
	 * Binds an existing row; setGrpInst loads the definition, the process instance and the parent
	 * from its reference fields.
	 */
	public GroupImpl(Instance grpInst) throws PMException {
		this();
		this.setGrpInst(grpInst);
	}

	@Override
	public String getName() {
		return (String) grp.getValue("name");
	}

	static CLBrowser browser;

	/**
	 * A missing type returns 0, which is neither serial nor parallel. startGroup then starts the
	 * children without joining them, as for a parallel group.
	 */
	@Override
	public int getType() {
		if (grp == null) {
			throw new RuntimeException("grp is null!");
		} else {
			if (grp.getValue("type") == null)
				return 0;
			else
				return (Integer) grp.getValue("type");
		}
	}

	/**
	 * A missing status reads as 0, so every isX check returns false.
	 */
	@Override
	public int getStatus() {
		if (grpInst.getValue("status") == null)
			return 0;
		else
			return (Integer) grpInst.getValue("status");
	}

	@Override
	public long getId() {
		return grpInst.getId();
	}

	@Override
	public Instance getGrp() {
		return this.grp;
	}

	@Override
	public Instance getGrpInst() {
		return this.grpInst;
	}

	/**
	 * Everything is saved in one QuerySave. Index 0 is the new row with status ST_NEW and index 1
	 * the definition. The next free index goes to procInst and then to the parent, only for those
	 * that are non-null, so the parent sits at index 2 without a procInst and at 3 with one.
	 */
	private Instance insertGroupInst(Instance group, Instance procInst,
			Instance parentGroupInst) throws QuerySaveException,
			RemoteException, SQLException {
		DataInstance di = new DataInstance(browser.getClass("pm_group_inst"));
		di.setValue("start_time", Query.getTimestamp());
		di.setValue("status", (Integer) ST_NEW);
		QuerySave qs = new QuerySave(browser);
		qs.addInstance(0, di);
		qs.addInstanceRO(1, group);
		qs.relateInstancesM2O(0, 1, "pm_group_inst2pm_group");
		int bridx = 2;
		if (procInst != null) {
			qs.addInstanceRO(bridx, procInst);
			qs.relateInstancesM2O(0, bridx, "pm_group_inst2pm_proc_inst");
			bridx++;
		}
		if (parentGroupInst != null) {
			qs.addInstanceRO(bridx, parentGroupInst);
			qs.relateInstancesM2O(0, bridx, "pm_group_inst2parent");
		}
		qs.prepareStatements();
		qs.save();
		return di;
	}

	/**
	 * Inserts a group instance and starts its child groups
	 */
	private void startGroup() throws PMException {
		try {
			// These checks run inside the try, so they reach the caller rewrapped as "Cannot start
			// group".
			if (grp == null) {
				throw new PMException("grp not initialized");
			}
			if (procInst == null) {
				throw new PMException("procInst not initialized");
			}
			logger.debug("PM:" + procInst.getId() + ":start group " + grp);
			Instance grpInst;
			InstanceSet is;
			// The browser is shared by the threads of every process and group: one at a time.
			synchronized (browser) {
				// The insert and setGrpInst run under the lock before any child is created, so
				// each child thread receives a saved grpInst to link as its parent.
				grpInst = insertGroupInst(grp, procInst, parentGroupInst);
				setGrpInst(grpInst);
				QueryTree qt = new QueryTree(browser);
				qt.setRoot(0, grp);
				qt.addBranch(1, 0, "pm_group2children");
				qt.prepareStatements();
				is = qt.getInstanceSet(1);
			}
			// Children are started after the lock is released. Each child's startGroup takes the
			// same lock, so joining a serial child while holding it would block both threads.
			if (is != null) {
				if (is.getInstanceCount() > 0) {
					for (Instance group : is.getInstances()) {
						// Each child gets this run's row as parent and shares the process
						// instance. For a serial group with children A and B, B's thread starts
						// only after A's thread ends. If A is parallel, its thread can end while
						// A's own children still run.
						Group gChild = new GroupImpl(group, procInst, grpInst);
						WrkGroup g = new WrkGroup(gChild, "start");
						Thread t = new Thread(g);
						logger.debug("PM:" + procInst.getId() + "."
								+ grpInst.getId() + ":start child group "
								+ group);
						t.start();
						logger.debug("PM:" + procInst.getId() + "."
								+ grpInst.getId() + ":group " + group
								+ " started");
						/*
						 * In case of serial group, we have to wait for t to
						 * finish, then go for the next child
						 */
						if (getType() == TYPE_PARALLEL) {
							/* Nothing to do */
						} else if (getType() == TYPE_SERIAL) {
							/* Wait for t to finish before going for the next thread */
							try {
								// An interrupt is ignored, and the loop moves to the next child
								// without waiting any longer.
								t.join();
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}
		} catch (Exception e) {
			PMException pme = new PMException("Cannot start group " + grp);
			pme.initCause(e);
			throw pme;
		}

	}

	/**
	 * The guard applies only when a row is already bound: ST_RUNNING or ST_CANCELLED refuses to
	 * start. startGroup always inserts a fresh row, even if one was bound.
	 */
	@Override
	public void start() throws PMException {
		if (grpInst != null) {
			if (isRunning())
				throw new PMException("group already running: " + grp);
			else if (isCancelled())
				throw new PMException("group cancelled; aborting: " + grp);
		}
		startGroup();
	}

	@Override
	public void suspend() throws PMException {

	}

	/**
	 * force sets ST_SUSPENDED on the in-memory row without saving it. A running status (2) becomes
	 * 8, so start no longer refuses it. The group then restarts on a new thread, and errors on
	 * that thread never reach this caller.
	 */
	@Override
	public void resume(boolean force) throws PMException {
		if (force) {
			this.setStatus(ST_SUSPENDED);
		}
		try {
			WrkGroup w = new WrkGroup(this, "start"); // the group runs again from its start
			Thread t = new Thread(w);
			t.start();
		} catch (Exception e) {
			PMException pme = new PMException(
					"Cannot resume work group thread");
			pme.initCause(e);
		}
	}

	@Override
	public void stop() throws PMException {

	}

	@Override
	public void setResponse(HashMap map) throws PMException {

	}

	@Override
	public Group getParent() {
		return null;
	}

	@Override
	public Group[] getChildren() {
		return null;
	}

	@Override
	public Group[] getSiblings() {
		return null;
	}

	@Override
	public boolean isTop() {
		return false;
	}

	/**
	 * While getChildren returns null, isLeaf is true and hasChildren is false unless a subclass
	 * overrides getChildren.
	 */
	@Override
	public boolean isLeaf() {
		return getChildren() == null;
	}

	@Override
	public boolean isSerial() {
		return getType() == TYPE_SERIAL;
	}

	@Override
	public boolean isParallel() {
		return getType() == TYPE_PARALLEL;
	}

	@Override
	public boolean hasChildren() {
		return (getChildren() != null && getChildren().length > 0);
	}

	/**
	 * Status is a set of bit flags. A status of 0x2|0x20 = 34 reports both running and error.
	 */
	@Override
	public boolean isRunning() {
		return ((getStatus() & ST_RUNNING) != 0);
	}

	@Override
	public boolean isWaiting() {
		return ((getStatus() & ST_WAITING) != 0);
	}

	@Override
	public boolean isSuspended() {
		return (getStatus() & ST_SUSPENDED) != 0;
	}

	@Override
	public boolean isCancelled() {
		return (getStatus() & ST_CANCELLED) != 0;
	}

	@Override
	public boolean isError() {
		return (getStatus() & ST_ERROR) != 0;
	}

	public CLBrowser getBrowser() {
		return browser;
	}

	/**
	 * Writes the static field, so the change applies to every GroupImpl and ProcessImpl until the
	 * next constructor reassigns it.
	 */
	public void setBrowser(CLBrowser browser) {
		GroupImpl.browser = browser;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * instance must be non-null. Each cached reference (definition, process instance, parent) is
	 * reloaded only when the row's oid differs from the cached object's id. A null reference keeps
	 * the cache unchanged. These lookups run without the browser lock.
	 */
	public void setGrpInst(Instance instance) throws PMException {
		this.grpInst = instance;
		Long grpOid = (Long) grpInst.getValue("gi2group");
		if (grpOid != null) {
			if (grp == null || (grpOid.longValue() != grp.getId())) {
				try {
					grp = browser.getInstance("pm_group", grpOid);
				} catch (Exception e) {
					PMException pme = new PMException(
							"Exception while updating group definition for group oid "
									+ grpOid);
					pme.initCause(e);
					throw pme;
				}
			}
		}
		Long procInstOid = (Long) grpInst.getValue("gi2proc_inst");
		if (procInstOid != null) {
			if (procInst == null
					|| (procInstOid.longValue() != procInst.getId())) {
				try {
					procInst = browser.getInstance("pm_proc_inst", procInstOid);
				} catch (Exception e) {
					PMException pme = new PMException(
							"Exception while setting process instance ref with oid "
									+ procInstOid);
					pme.initCause(e);
					throw pme;
				}
			}
		}
		Long parentOid = (Long) grpInst.getValue("gi2parent_group_inst");
		if (parentOid != null) {
			if (parentGroupInst == null
					|| (parentOid.longValue() != parentGroupInst.getId())) {
				try {
					this.parentGroupInst = browser.getInstance(
							"pm_group_inst", parentOid);
				} catch (Exception e) {
					PMException pme = new PMException(
							"Exception while setting parent group instance with oid "
									+ parentOid);
					pme.initCause(e);
					throw pme;
				}
			}
		}
	}

	public void setGrp(Instance model) {
		this.grp = model;
	}

	/**
	 * Stores the value on the in-memory row only; nothing is saved here.
	 */
	@Override
	public void setStatus(int status) {
		grpInst.setValue("status", new Integer(status));
	}

	/**
	 * Runnable that finds a public method by name on the group's runtime class and calls it on
	 * run. For a ProcessImpl, "start" therefore resolves to ProcessImpl.start.
	 */
	final class WrkGroup implements Runnable {
		Group group;
		Method m;

		/**
		 * A failed lookup is only printed, which leaves m null, so run later fails through its own
		 * exception path.
		 */
		public WrkGroup(Group group, String method, Class<?>... parameterTypes)
				throws PMException {
			this.group = group;
			try {
				Class c = group.getClass();
				try {
					m = c.getMethod(method, parameterTypes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				PMException pme = new PMException(
						"Cannot start work group thread for group " + group);
				pme.initCause(e);
				throw pme;
			}
		}

		/**
		 * args stays null unless setArgs is called. Method.invoke treats null as no arguments,
		 * which fits a zero-parameter method such as start.
		 */
		private Object[] args;

		public void setArgs(Object... args) {
			this.args = args;
		}

		/**
		 * A failure is wrapped in a PMException, printed and rethrown as a RuntimeException that
		 * ends the thread. A joining parent does not see it.
		 */
		@Override
		public void run() {
			try {
				m.invoke(this.group, args);
			} catch (Exception e) {
				PMException pme = new PMException("Exception while invoking "
						+ m);
				pme.initCause(e);
				pme.printStackTrace();
				RuntimeException rte = new RuntimeException(
						pme.getLocalizedMessage());
				rte.initCause(pme);
				throw rte;
			}
		}

	}
}
