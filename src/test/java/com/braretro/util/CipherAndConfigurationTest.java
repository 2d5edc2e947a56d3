package com.braretro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import com.braretro.modules.PackageConfiguration;
import com.braretro.util.cipher.Base64;
import com.braretro.util.cipher.MD5;

public class CipherAndConfigurationTest {

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("ce5e11d5992f6659c46add2dc968b6a3", MD5.hash("Test001!"));
		assertEquals("21232f297a57a5a743894a0e4a801fc3", MD5.hash("admin"));
	}

	@Test
	public void base64KnownVectorsAndLineBreaks() {
		assertEquals("TWFu", Base64.encodeBytes("Man".getBytes()));
		assertEquals("YWRtaW46YWRtaW4=", Base64.encodeBytes("admin:admin".getBytes()));
		assertArrayEquals("admin:admin".getBytes(), Base64.decode("YWRt\r\naW46YWRtaW4="));
	}

	@Test
	public void loadsClasspathFileWithoutOverwriteAndFallsBackToParent() throws Exception {
		PackageConfiguration parent = new PackageConfiguration();
		parent.setConfigProperty("onlyInParent", "p");
		Configuration child = new Configuration(parent);
		assertEquals("p", child.getConfigProperty("onlyInParent"));
		assertEquals("d", child.getConfigProperty("missing", "d"));

		PackageConfiguration c = new PackageConfiguration();
		c.setConfigProperty("dbType", "kept");
		c.load(getClass(), "data_access.properties", false);
		assertEquals("kept", c.getConfigProperty("dbType"));
		assertEquals("127.0.0.1", c.getConfigProperty("dbServer"));
	}

	@Test
	public void aFileOnDiskComesBeforeTheClasspath() throws Exception {
		File f = File.createTempFile("cfg", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("fromDisk=yes\n");
		w.close();
		PackageConfiguration c = new PackageConfiguration();
		c.load(getClass(), f.getAbsolutePath(), true);
		assertEquals("yes", c.getConfigProperty("fromDisk"));
		assertNull(c.getConfigProperty("dbServer"));
	}
}
