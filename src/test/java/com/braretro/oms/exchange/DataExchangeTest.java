/*
 * Runs DataExchange.main as a command line against a live MySQL database: export by a spec and
 * schema export, an import that must match an existing row by its key and relink a reference, an
 * import that must end on a Java-serialized archive and fail on a cut-off one, and fixSequentials.
 * Rows get ids and names unique per run, and the tests that insert them delete them again before
 * their asserts.
 */
package com.braretro.oms.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/** The command line exports the rows a spec names and the model as CSV, imports an export, and raises the sequences. */
public class DataExchangeTest {
	static final String[] DB = { "mysql", "127.0.0.1", "3306", "oms", "admin", "admin" };

	static String[] args(String... a) {
		String[] r = java.util.Arrays.copyOf(a, a.length + 6);
		System.arraycopy(DB, 0, r, a.length, 6);
		return r;
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin");
	}

	static long value(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		rs.next();
		return rs.getLong(1);
	}

	/** Adds a t_person row with an id a little above the t_person sequence; returns the id. */
	static long addPerson(Connection c, String name) throws Exception {
		// Fifty above the sequence's last id plus System.nanoTime() % 50: with a last id of 1000
		// and a nanoTime ending in 37, the row gets 1087.
		long oid = value(c, "SELECT obj_last_id FROM oms_seq WHERE obj_name = 't_person'") + 50 + System.nanoTime() % 50;
		c.createStatement().executeUpdate("INSERT INTO t_person (oid, lastname, email) VALUES (" + oid + ", '" + name + "', 'x@" + name + "')");
		return oid;
	}

	/**
	 * Writes a spec that exports the t_person rows of that last name, keyed by last name, with their user and campaign.
	 * The campaign subtask's own filter does not narrow the persons.
	 */
	static void writeSpec(File spec, String name) throws Exception {
		Files.write(spec.toPath(), ("<HOLMES><transaction comments=\"t\"><task id=\"p\" action=\"export\" focus=\"t_person\" keys=\"lastname\">"
				+ "<filter property=\"lastname\" operator=\"equal\" value=\"" + name + "\"/>"
				+ "<subtask through=\"t_person.person2user@oms_user.id\" action=\"export-ref\" keys=\"username\"/>"
				+ "<subtask through=\"t_person.person2campaign@t_campaign.oid\" action=\"export\" keys=\"name\">"
				+ "<filter property=\"lastname\" operator=\"equal\" value=\"none\"/></subtask></task></transaction></HOLMES>").getBytes());
	}

	@Test
	public void exportAndExportSchema() throws Exception {
		File data = File.createTempFile("oms-export", ""), schema = File.createTempFile("oms-schema", ".csv");
		String spec = new File(getClass().getResource("/data/specs/spec_descriptions.xml").toURI()).getPath();
		DataExchange.main(args("export", spec, data.getPath()));
		DataExchange.main(args("exportSchema", schema.getPath()));
		File gz = new File(data.getPath() + ".gz"); // the export is written gzipped beside the given name
		assertTrue(gz.length() > 0);
		gz.delete();
		assertTrue(new String(Files.readAllBytes(schema.toPath())).contains("t_case"));
		data.delete();
		schema.delete();
	}

	@Test
	public void importUpdatesRowByKey() throws Exception {
		String name = "dex" + System.nanoTime();
		File spec = File.createTempFile("oms-spec", ".xml"), data = File.createTempFile("oms-export", ".gz");
		writeSpec(spec, name);
		try (Connection c = db()) {
			long oid = addPerson(c, name), cid = value(c, "SELECT MAX(oid) + 1 FROM t_campaign");
			c.createStatement().executeUpdate("INSERT INTO t_campaign (oid, name) VALUES (" + cid + ", '" + name + "')");
			c.createStatement().executeUpdate("UPDATE t_person SET person2user = 1, person2campaign = " + cid + " WHERE oid = " + oid);
			DataExchange.main(args("export", spec.getPath(), data.getPath()));
			// the destination has no user relation, and the campaign comes back under a new id
			String archive = new String(new java.util.zip.GZIPInputStream(new java.io.FileInputStream(data)).readAllBytes(), "UTF-8");
			// Rewrites the gzipped export in place: every occurrence of the user relation's name
			// becomes person2none, and the rest of the text is written back unchanged.
			try (java.io.OutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(data))) {
				out.write(archive.replace("t_person.person2user@oms_user.id", "t_person.person2none@oms_user.id").getBytes("UTF-8"));
			}
			// Moves the row away from the exported state, a changed email and no campaign, and
			// drops the campaign, so only the import can restore both.
			c.createStatement().executeUpdate("UPDATE t_person SET email = 'changed', person2campaign = NULL WHERE oid = " + oid);
			c.createStatement().executeUpdate("DELETE FROM t_campaign WHERE oid = " + cid);
			DataExchange.main(args("import", data.getPath())); // the row found by its key (lastname) is updated
			// Counts are taken before the cleanup so the rows go even when an assert fails: one
			// row per name shows an update rather than an insert, the email shows the restore, and
			// the join shows person2campaign points to a campaign of that name whatever its new
			// oid.
			long rows = value(c, "SELECT count(*) FROM t_person WHERE lastname = '" + name + "'");
			long restored = value(c, "SELECT count(*) FROM t_person WHERE oid = " + oid + " AND email = 'x@" + name + "'");
			long linked = value(c, "SELECT count(*) FROM t_person p JOIN t_campaign k ON k.oid = p.person2campaign WHERE p.oid = " + oid + " AND k.name = '" + name + "'");
			c.createStatement().executeUpdate("DELETE FROM t_person WHERE lastname = '" + name + "'");
			c.createStatement().executeUpdate("DELETE FROM t_campaign WHERE name = '" + name + "'");
			assertEquals(1, rows);
			assertEquals(1, restored);
			assertEquals(1, linked);
		}
		spec.delete();
		data.delete();
	}

	@Test(timeout = 120000)
	public void importEndsAfterTheLastBeanAndOnABrokenArchive() throws Exception {
		String name = "dej" + System.nanoTime();
		File spec = File.createTempFile("oms-spec", ".xml"), data = File.createTempFile("oms-export", ".gz");
		writeSpec(spec, name);
		// A static switch read by DataExchange, set back to true in the finally so later tests see
		// it true again.
		DataExchange.XML_SERIALIZATION = false; // the beans travel Java-serialized
		try (Connection c = db()) {
			addPerson(c, name);
			DataExchange.main(args("export", spec.getPath(), data.getPath()));
			DataExchange.main(args("import", data.getPath()));
			c.createStatement().executeUpdate("DELETE FROM t_person WHERE lastname = '" + name + "'");
		} finally {
			DataExchange.XML_SERIALIZATION = true;
		}
		// an archive cut off in its first bean fails the import
		Files.write(spec.toPath(), "<DataExchange><XMLBean>".getBytes());
		// The spec file now holds the cut-off archive; a normal return from main reaches fail(),
		// and only an XMLStreamException passes.
		try {
			DataExchange.main(args("import", spec.getPath()));
			fail();
		} catch (javax.xml.stream.XMLStreamException expected) {
		}
		spec.delete();
		data.delete();
	}

	@Test
	public void fixSequentialsRaisesSequence() throws Exception {
		try (Connection c = db()) {
			long oid = addPerson(c, "seq" + System.nanoTime());
			// fixSequentials must lift obj_last_id of t_person to at least the id addPerson placed
			// above it; the row is deleted before the assert.
			DataExchange.main(args("fixSequentials"));
			long last = value(c, "SELECT obj_last_id FROM oms_seq WHERE obj_name = 't_person'");
			c.createStatement().executeUpdate("DELETE FROM t_person WHERE oid = " + oid);
			assertTrue(last + " < " + oid, last >= oid);
		}
	}
}
