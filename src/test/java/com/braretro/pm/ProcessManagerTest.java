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

/** "start 1 focusId" runs the sample process (root + 2 steps); "resumeAll" runs its groups again. */
public class ProcessManagerTest {
	static int groupInsts(long focusId) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin");
				PreparedStatement ps = c.prepareStatement("SELECT count(*) FROM pm_proc_inst p JOIN pm_group_inst g"
						+ " ON g.gi2proc_inst = p.id WHERE p.pi2process = 1 AND p.focus_id = ? AND p.status = ?")) {
			ps.setLong(1, focusId);
			ps.setInt(2, Status.ST_RUNNING);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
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
		assertEquals(3, groupInsts(focusId));
		ProcessManager.main(args("resumeAll"));
		int n = 0;
		for (int i = 0; i < 40 && n < 6; i++, Thread.sleep(250))
			n = groupInsts(focusId);
		assertEquals(6, n);
	}
}
