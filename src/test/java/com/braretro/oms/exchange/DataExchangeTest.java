package com.braretro.oms.exchange;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The command line exports the rows a spec names, and the model as CSV. */
public class DataExchangeTest {
	static final String[] DB = { "mysql", "127.0.0.1", "3306", "oms", "admin", "admin" };

	static String[] args(String... a) {
		String[] r = java.util.Arrays.copyOf(a, a.length + 6);
		System.arraycopy(DB, 0, r, a.length, 6);
		return r;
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
}
