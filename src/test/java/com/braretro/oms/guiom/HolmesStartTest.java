package com.braretro.oms.guiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braretro.util.Messages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the desktop client (Holmes.main, through HolmesDriver) in a child JVM on the display
 * of the surrounding xvfb-run, against the database of bin/create-db.sh, and answers its login
 * dialog. The child runs in a new folder (its working directory and OMS_HOME).
 */
public class HolmesStartTest {

	private String out;

	private File dir;

	private int run(String... args) throws Exception {
		dir = Files.createTempDirectory("holmes").toFile();
		return run(dir, args);
	}

	private int run(File dir, String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = HolmesDriver.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		File cwd = new File(dir, "cwd"); // another folder than OMS_HOME
		cwd.mkdir();
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt"));
		pb.environment().put("OMS_HOME", dir.getPath());
		Process p = pb.start();
		assertTrue("client ended", p.waitFor(120, TimeUnit.SECONDS));
		out = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()), StandardCharsets.UTF_8);
		return p.exitValue();
	}

	@Test
	public void rightPasswordOpensTheMainWindowWithTheSeededMenus() throws Exception {
		int rc = run("ok", "admin", "admin");
		assertEquals(out, 0, rc);
		assertTrue(out, out.contains("MENU File:Refresh|Reset|Refresh Model|Refresh Server Model|Exit|"));
		assertTrue(out, out.contains("MENU View:Console|Toolbars|Memory Usage|Web Browser|"));
		assertTrue(out, out.contains("MENU Help:Welcome|About|"));
		assertTrue(out, out.contains("MENU Window:Cascade|Tile|Minimize All|Close All|"));
		// the visible classes of the model: t_customer under its label
		assertTrue(out, out.matches("(?s).*MENU New:[^\n]*\\|Customer\\|.*"));
		assertTrue(out, out.matches("(?s).*MENU Select:[^\n]*\\|Customer\\|.*"));
		// the module's classes are read through the model's relation class2module
		assertFalse(out, out.contains("class2module"));
		assertTrue(out, out.contains("CLGuiom exitForm: exiting"));
	}

	@Test
	public void theSettingsSavedOnExitAreReadAtTheNextStart() throws Exception {
		assertEquals(out, 0, run("toolbar", "admin", "admin"));
		assertTrue(new File(dir, "omsgui.properties").exists());
		assertEquals(out, 0, run(dir, "ok", "admin", "admin"));
		assertTrue(out, out.contains("TOOLBARS |File/Refresh|"));
	}

	@Test
	public void wrongPasswordShowsTheFailureAndExitsWithMinusOne() throws Exception {
		int rc = run("wrong", "admin", "wrong");
		assertEquals(out, 255, rc);
		assertTrue(out, out.contains("MESSAGE: " + Messages.getString("CLGuiom.0")));
		assertFalse(out, out.contains("MENU "));
	}

	@Test
	public void cancelExitsWithZero() throws Exception {
		int rc = run("cancel");
		assertEquals(out, 0, rc);
		assertFalse(out, out.contains("MENU "));
	}
}
