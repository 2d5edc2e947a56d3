package com.braretro.pm;

import static org.junit.Assert.assertEquals;

import com.braretro.oms.daemon.ActionPollerTest;
import com.braretro.pm.daemon.ProcessManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Test;

/**
 * "start 1 focusId" runs the sample serial process (root + 2 steps), "start 2 focusId" the sample
 * parallel one (root + 2 branches); "resumeAll" runs the groups of every running process again,
 * each process on its own thread.
 */
public class ProcessManagerTest {
	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin");
	}

	static int count(Connection c, String sql, long procInst) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setLong(1, procInst);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/** The running instance of the process started for the focus id. */
	static long procInst(Connection c, long process, long focusId) throws Exception {
		try (PreparedStatement ps = c.prepareStatement("SELECT id FROM pm_proc_inst"
				+ " WHERE pi2process = ? AND focus_id = ? AND status = ?")) {
			ps.setLong(1, process);
			ps.setLong(2, focusId);
			ps.setInt(3, Status.ST_RUNNING);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}

	/** Waits for 3 group instances per run of each process, then checks that they hang together. */
	static void assertRuns(Connection c, long[] procInsts, int runs) throws Exception {
		for (long p : procInsts) {
			String all = "SELECT count(*) FROM pm_group_inst WHERE gi2proc_inst = ?";
			int n = 0;
			for (int i = 0; i < 40 && n < 3 * runs; i++, Thread.sleep(250))
				n = count(c, all, p);
			assertEquals(3 * runs, n);
			// each row names its group, and a step's parent is an instance of its group's parent
			assertEquals(0, count(c, "SELECT count(*) FROM pm_group_inst g LEFT JOIN pm_group d ON d.id = g.gi2group"
					+ " LEFT JOIN pm_group_inst pg ON pg.id = g.gi2parent_group_inst WHERE g.gi2proc_inst = ?"
					+ " AND (d.id IS NULL OR NOT d.group2parent <=> pg.gi2group OR pg.gi2proc_inst <> g.gi2proc_inst)", p));
			// each root instance has its two steps
			assertEquals(runs, count(c, "SELECT count(*) FROM pm_group_inst r WHERE r.gi2proc_inst = ?"
					+ " AND r.gi2parent_group_inst IS NULL"
					+ " AND (SELECT count(*) FROM pm_group_inst s WHERE s.gi2parent_group_inst = r.id) = 2", p));
			assertEquals(Status.ST_RUNNING, count(c, "SELECT status FROM pm_proc_inst WHERE id = ?", p));
		}
	}

	static String[] args(String... more) {
		String[] a = Arrays.copyOf(ActionPollerTest.DB, 7 + more.length);
		System.arraycopy(more, 0, a, 7, more.length);
		return a;
	}

	@Test
	public void startAndResume() throws Exception {
		long focusId = System.nanoTime() % 1000000000L;
		ProcessManager.main(args("start", "1", "" + focusId));
		ProcessManager.main(args("start", "1", "" + (focusId + 1)));
		ProcessManager.main(args("start", "2", "" + focusId));
		try (Connection c = db()) {
			long[] procInsts = { procInst(c, 1, focusId), procInst(c, 1, focusId + 1), procInst(c, 2, focusId) };
			try {
				assertRuns(c, procInsts, 1);
				for (int run = 2; run <= 5; run++) {
					ProcessManager.main(args("resumeAll"));
					assertRuns(c, procInsts, run);
				}
			} finally {
				// stop them, so that the next run's resumeAll does not take them up
				try (PreparedStatement ps = c.prepareStatement("UPDATE pm_proc_inst SET status = ? WHERE id = ?")) {
					ps.setInt(1, Status.ST_CANCELLED);
					for (long p : procInsts) {
						ps.setLong(2, p);
						ps.executeUpdate();
					}
				}
			}
		}
	}
}
