/*
 * A process is the top-level group: a pm_process definition and a focus id, run through a
 * pm_proc_inst row. It is built either from a process id and a focus id for a new run, or from an
 * existing pm_proc_inst row, which lets it resume. Either way the definition is loaded through the
 * shared browser. start finds the root group through pm_process2pm_group and inserts a
 * pm_proc_inst row with ST_RUNNING only when none is held. It then starts the root GroupImpl,
 * which creates and runs the group tree. Failures set ST_ERROR in memory and, when a row exists,
 * save it there. Status here is a plain int field, not a group row.
 */
package com.braretro.pm.internal;

import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.sql.Query;
import com.braretro.pm.Group;
import com.braretro.pm.PMException;
import com.braretro.pm.Status;
import com.braretro.syslog.LogManager;

/**
 * A process is a group
 */
public class ProcessImpl extends GroupImpl implements com.braretro.pm.Process {

	Instance process;
	/**
	 * This field is separate from GroupImpl's private procInst; only this class's methods read or
	 * write it.
	 */
	Instance procInst;
	ClassVO grpinstcvo, grpcvo;
	long procId, focusId;
	/**
	 * In-memory status only; setStatus never saves it. handleException writes the row separately.
	 */
	int status;

	public long getFocusId() {
		return focusId;
	}

	public String getStatusReason() {
		return statusReason;
	}

	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}

	String statusReason;

	public Instance getProcess() {
		return process;
	}

	public long getProcId() {
		return procId;
	}

	public ProcessImpl() throws PMException {
		super();
		setLogger(LogManager.getLogger(getClass()));

	}

	/**
	 * Loads the definition at once and throws PMException if it cannot be read.
	 */
	public ProcessImpl(long procId, long focusId) throws PMException {
		this();
		this.procId = procId;
		this.focusId = focusId;
		this.process = getProcess(this.procId);
	}

	/**
	 * The implicit super() still sets the browser before getProcess runs. pi2process and focus_id
	 * must be non-null, or unboxing throws NullPointerException.
	 */
	public ProcessImpl(Instance procInst) throws PMException {
		this.procInst = procInst;
		this.procId = (Long) procInst.getValue("pi2process");
		this.focusId = (Long) procInst.getValue("focus_id");
		this.process = getProcess(procId);
	}

	@Override
	public Group getParent() {
		return null;
	}

	public static void main(String[] args) {

	}

	@Override
	public Instance getProcInst() {
		return this.procInst;
	}

	@Override
	public Instance getProc() {
		return this.process;
	}

	/**
	 * Static but uses the static browser, so some GroupImpl must have been constructed first.
	 */
	public static Instance getProcess(long procid) throws PMException {
		try {
			synchronized (browser) {
				return browser.getInstance("pm_process", procid);
			}
		} catch (Exception e) {
			PMException pme = new PMException();
			pme.initCause(e);
			throw pme;
		}
	}

	/**
	 * The caller holds the browser lock. The result is the first group linked to the process.
	 */
	public Instance getProcessRootGroup(Instance iProc)
			throws QueryTreeException {
		QueryTree qt = new QueryTree(browser);
		qt.setRoot(0, iProc);
		qt.addBranch(1, 0, "pm_process2pm_group");
		qt.prepareStatements();
		return qt.getInstanceSet(1).getInstance(0);
	}

	/**
	 * Same pattern as insertGroupInst. focus_type is copied from the definition, and focus_id
	 * comes from the caller.
	 */
	private Instance insertProcInst(Instance proc, long focusId, int status)
			throws QuerySaveException {
		DataInstance di = new DataInstance(browser.getClass("pm_proc_inst"));
		di.setValue("start_time", Query.getTimestamp());
		di.setValue("status", status);
		di.setValue("focus_type", proc.getValue("focus_type"));
		di.setValue("focus_id", focusId);
		QuerySave qs = new QuerySave(browser);
		qs.addInstance(0, di);
		qs.addInstanceRO(1, proc);
		qs.relateInstancesM2O(0, 1, "pm_proc_inst2pm_process");
		qs.prepareStatements();
		qs.save();
		return di;
	}

	/**
	 * Declares no exception; every failure goes through handleException. A resumed process reaches
	 * this through WrkGroup, keeps its row and builds a new root group row. The root is given the
	 * inherited grpInst as its parent, and none of this class's constructors set it.
	 */
	@Override
	public void start() {
		try {
			Instance iGrp;
			synchronized (browser) {
				iGrp = getProcessRootGroup(this.process);
				if (procInst == null) // a resumed process keeps its instance row
					procInst = insertProcInst(process, focusId, Status.ST_RUNNING);
			}
			Group grp = new GroupImpl(iGrp, procInst, grpInst);
			grp.start();
		} catch (Exception e) {
			// procInst is still null if the failure came before the insert; in that case nothing
			// is saved.
			handleException(e, procInst);
		}
	}

	/**
	 * A failure while recording the error is printed and dropped. The row's status is overwritten
	 * with ST_ERROR and the whole row is saved.
	 */
	private void handleException(Exception e, Instance procInst) {
		e.printStackTrace();
		try {
			setStatus(Status.ST_ERROR);
			setStatusReason(e.getLocalizedMessage());
			if (procInst != null) {
				procInst.setValue("status", Status.ST_ERROR);
				save();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * procInst must be non-null; handleException checks this before calling.
	 */
	public void save() throws PMException {
		try {
			synchronized (browser) {
				QuerySave qs = new QuerySave(browser);
				qs.addInstance(0, procInst);
				qs.prepareStatements();
				qs.save();
			}
		} catch (Exception e) {
			PMException pme = new PMException(
					"Exception while saving process instance " + procInst);
			pme.initCause(e);
			throw pme;
		}
	}

	/**
	 * isRunning, isError and the other checks on a ProcessImpl read this field, which starts at 0.
	 * After handleException, isError becomes true, and resume(true) turns this field, not a row,
	 * into ST_SUSPENDED.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
