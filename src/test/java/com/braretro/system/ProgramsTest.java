/*
 * Runs other programs and JUnit 3 suites from JUnit 4 tests. One test passes a class name and
 * seven database arguments to OMSClassLoader.main, captures standard output, and compares the
 * oms_sch_class count that was printed with a direct JDBC count. The other tests wrap existing
 * JUnit 3 suites in TestRunner and assert they succeed.
 */
package com.braretro.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braretro.oms.daemon.ActionPollerTest;
import com.braretro.oms.olapi.OLTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.junit.Test;

/** OMSClassLoader's main runs a program it loads; the first commit's JUnit 3 tests pass from their runner. */
public class ProgramsTest {
	@Test
	public void classLoaderRunsProgram() throws Exception {
		String[] args = new String[8];
		args[0] = "com.braretro.omcrm.batch.RunStats";
		// The first seven entries of ActionPollerTest.DB fill args[1] to args[7], after the class
		// name in args[0].
		System.arraycopy(ActionPollerTest.DB, 0, args, 1, 7);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			OMSClassLoader.main(args);
		} finally {
			System.setOut(out);
		}
		assertTrue(Thread.currentThread().getContextClassLoader() instanceof OMSClassLoader);
		// (?m) lets ^ and $ match at each line, so a line like "oms_sch_class|12" anywhere in the
		// output is found, and group 1 holds 12.
		Matcher m = Pattern.compile("(?m)^oms_sch_class\\|(\\d+)$").matcher(buf.toString());
		assertTrue(buf.toString(), m.find());
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM oms_sch_class");
			rs.next();
			assertEquals(rs.getInt(1), Integer.parseInt(m.group(1)));
		}
	}

	@Test
	public void sqlTest() {
		// TestRunner.run prints its report and returns the result; wasSuccessful is false on any
		// failure or error.
		assertTrue(TestRunner.run(new TestSuite(com.braretro.oms.sql.SQLTest.class)).wasSuccessful());
	}

	@Test
	public void cipherTestAndTrTest() {
		assertTrue(TestRunner.run(new TestSuite(com.braretro.util.cipher.CipherTest.class)).wasSuccessful());
		assertTrue(TestRunner.run(com.braretro.sv.TRTest.suite()).wasSuccessful());
	}

	/** The whole OLTest suite; its tables and rows come from sql/oms_oltest.sql (bin/create-db.sh). */
	@Test
	public void olTest() {
		assertTrue(TestRunner.run(OLTest.suite()).wasSuccessful());
	}
}
