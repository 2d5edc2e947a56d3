/*
 * Daemon entry point that loads its properties file, builds the single ProcessManager and creates
 * the shared service platform from the connected browser. Argument eight (index 7) then picks the
 * action. "resumeAll" runs this object on a new thread, which queries pm_proc_inst rows whose
 * status equals ST_RUNNING and force-resumes each as a ProcessImpl. "start" reads arguments nine
 * and ten as a process id and a focus id and starts a new ProcessImpl. getProcessManager works
 * only after main, or some other caller, has run the constructor once.
 */
package com.braretro.pm.daemon;

import com.braretro.modules.PackageManager;
import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.daemon.BasicPoller;
import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.sql.Operator;
import com.braretro.pm.PMException;
import com.braretro.pm.Status;
import com.braretro.pm.internal.ProcessImpl;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ProcessManager extends BasicPoller implements Runnable {

	private static final String CONFIG_FILE = "ejb_access.properties";
	static ProcessManager singleton;
	static SvcPlatform svcPlatform;
	static AppVO app;
	Logger logger;

	/**
	 * This method never creates the instance; it throws RuntimeException until a constructor has
	 * run.
	 */
	public static ProcessManager getProcessManager() {
		if (singleton == null) {
			throw new RuntimeException("PM not initialized");
		} else {
			return singleton;
		}
	}

	/**
	 * init runs before the singleton is recorded. Only the first instance becomes the singleton,
	 * and svcPlatform is created only once, from the browser that is already connected.
	 */
	private ProcessManager(String[] args) throws RemoteException, SQLException,
			ConfigException, ConnectionException, DataModelException {

		init(args);
		if (singleton == null) {
			singleton = this;
		}
		if (svcPlatform == null) {
			svcPlatform = new SvcPlatform(CLGuiomBrowser.getConnectedBrowser());
		}
	}

	/**
	 * Any failure while opening or loading the properties or while applying the arguments is
	 * printed and swallowed, so construction goes on with whatever configuration was loaded.
	 */
	protected void init(String[] args) {
		try {
			InputStream in = Configuration.openFile(getClass(), CONFIG_FILE);
			config = PackageManager.getInstance().getPackageConfiguration();
			config.load(in);
			configure(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			resumeAllProcesses();
		} catch (PMException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches status with EQUAL, not as a bit test. A row whose flags combine ST_RUNNING and
	 * ST_SUSPENDED (0x2|0x8 = 10) is therefore not returned for ST_RUNNING (2). Every failure is
	 * rethrown as a PMException that carries the cause.
	 */
	public InstanceSet getProcessesByStatus(int status) throws PMException {
		com.braretro.pm.Process[] ret = null;
		Vector<Process> procs = new Vector<Process>();
		try {
			QueryTree qt = new QueryTree(clbrowser);
			qt.setRoot("pm_proc_inst");
			qt.addFilter(0, "status", Operator.EQUAL, Integer.valueOf(status));
			qt.prepareStatements();
			return qt.getInstanceSet(0);
		} catch (Exception e) {
			PMException pme = new PMException();
			pme.initCause(e);
			throw pme;
		}
	}

	/**
	 * A failure on one instance is printed and the loop goes on to the next. resume(true) lets a
	 * row marked running be started again.
	 */
	public void resumeAllProcesses() throws PMException {
		InstanceSet procinsts = getProcessesByStatus(Status.ST_RUNNING);
		for (Instance inst : procinsts.getInstances()) {
			try {
				ProcessImpl proc = new ProcessImpl(inst);
				proc.resume(true);
			} catch (PMException pme) {
				pme.printStackTrace();
			}
		}
	}

	/**
	 * At least eight arguments are expected, and "start" needs ten. The two checks are
	 * independent, so any other value does nothing beyond construction. A failed construction
	 * prints the error and exits with status 1.
	 */
	public static void main(String[] args) {
		try {
			ProcessManager p = new ProcessManager(args);
			if (args[7].equals("resumeAll")) {
				Thread t = new Thread(p);
				t.start();
			}
			if (args[7].equals("start")) {
				try {
					ProcessImpl pi = new ProcessImpl(Long.parseLong(args[8]),
							Long.parseLong(args[9]));
					pi.start();

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (PMException e) {
					e.printStackTrace();
				}

			}
		} catch (RemoteException | SQLException | ConfigException
				| ConnectionException | DataModelException e1) {
			e1.printStackTrace();
			System.exit(1);
		}

	}

	/**
	 * Does the same as the "start" command but lets PMException reach the caller.
	 */
	public void startProcess(long procId, long focusId) throws PMException {
		com.braretro.pm.Process p = new ProcessImpl(procId, focusId);
		p.start();
	}

	@Override
	protected void doWork() {

	}

}
