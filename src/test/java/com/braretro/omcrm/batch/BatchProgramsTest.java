/*
 * Runs each batch program's main against the test database and checks the t_person count it prints
 * against counts read over JDBC. One t_person row is inserted before all tests and deleted after
 * them, so the table is never empty and QueryView has a known oid to log.
 */
package com.braretro.omcrm.batch;

import static org.junit.Assert.assertTrue;

import com.braretro.oms.daemon.ActionPollerTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The batch programs print per class "name|count" (QueryView logs the oids of v_contact) for a t_person row the test adds. */
public class BatchProgramsTest {
	interface Main {
		void run(String[] a) throws Exception;
	}

	static Connection c;
	static long oid;

	@BeforeClass
	public static void addPerson() throws Exception {
		c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin");
		ResultSet rs = c.createStatement().executeQuery("SELECT obj_last_id FROM oms_seq WHERE obj_name = 't_person'");
		rs.next();
		// With obj_last_id 1000 and a nanoTime ending in 37, the oid is 1000 + 50 + 37 = 1087.
		oid = rs.getLong(1) + 50 + System.nanoTime() % 50; // above the ids the sequence gives out
		c.createStatement().executeUpdate("INSERT INTO t_person (oid, lastname) VALUES (" + oid + ", 'batch" + oid + "')");
	}

	@AfterClass
	public static void removePerson() throws Exception {
		c.createStatement().executeUpdate("DELETE FROM t_person WHERE oid = " + oid);
		c.close();
	}

	static int persons() throws Exception {
		ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM t_person");
		rs.next();
		return rs.getInt(1);
	}

	/** Runs main with System.out captured; the printed t_person count lies between the counts before and after. */
	static void countsPersons(Main m) throws Exception {
		int before = persons();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush puts each print straight into the buffer; finally restores the stream even if
		// main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			m.run(ActionPollerTest.DB);
		} finally {
			System.setOut(out);
		}
		// Multiline mode anchors the pattern to a whole line, so a line t_person|42 yields 42.
		Matcher x = Pattern.compile("(?m)^t_person\\|(\\d+)$").matcher(buf.toString());
		assertTrue(buf.toString(), x.find());
		int n = Integer.parseInt(x.group(1));
		// The count may change while main runs, so it only has to lie between the counts before
		// and after; before is at least 1 because of the inserted row.
		assertTrue(n + " not in " + before + ".." + persons(), before >= 1 && before <= n && n <= persons());
	}

	@Test
	public void runStats() throws Exception {
		countsPersons(RunStats::main);
	}

	@Test
	public void slaManager() throws Exception {
		countsPersons(SLAManager::main);
	}

	@Test
	public void test() throws Exception {
		countsPersons(com.braretro.omcrm.batch.Test::main);
	}

	@Test
	public void testBatch() throws Exception {
		countsPersons(TestBatch::main);
	}

	@Test
	public void queryView() throws Exception {
		StringWriter log = new StringWriter();
		// SimpleLayout writes level, ' - ' and message, so a logged oid appears as INFO - followed
		// by it.
		Logger.getLogger(QueryView.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		QueryView.main(ActionPollerTest.DB);
		assertTrue(log.toString(), log.toString().contains("INFO - " + oid));
	}
}
