/*
 * Exercises the sv user bean against the database and checks the output of XMsg's main. The first
 * test signs in, saves a user, reloads it by id, looks it up by e-mail, then deletes it and checks
 * the e-mail count is back to zero. The second captures standard output while XMsg.main runs and
 * looks for one XML fragment.
 */
package com.braretro.sv;

import static org.junit.Assert.*;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.sv.faces.mgdbeans.UserMB;
import com.braretro.sv.rest.bean.XMsg;

import java.io.*;

import org.json.simple.JSONObject;
import org.junit.Test;

/** The sv beans on the database (tables of oms_sv.sql) and XMsg's demo. */
public class SvTest {

	@Test
	public void userBeanSaveLoadFind() throws Exception {
		CLGuiomBrowser b = (CLGuiomBrowser) CLGuiomBrowser.getGuiomBrowser();
		assertEquals(CLBrowser.AuthState.AUTH_OK, b.authenticate("admin", "admin"));
		// The base-36 timestamp gives each run its own username and e-mail, so the counts below
		// can expect exactly one account.
		String run = "sv" + Long.toString(System.currentTimeMillis(), 36), email = run + "@example.com";
		JSONObject o = new JSONObject();
		o.put("username", run);
		o.put("passwd", UserMB.encryptPassword("pw"));
		o.put("is_system_admin", 0);
		o.put("login_fails", 0);
		o.put("lastname", "Tester");
		o.put("email", email);
		o.put("name", run);
		UserMB u = new UserMB(b, o);
		u.save();
		UserMB loaded = new UserMB(b, u.getId());
		assertEquals(run + " Tester " + email, loaded.getName() + " " + loaded.getLastName() + " " + loaded.getEmail());
		assertEquals(1, UserMB.countAccountsByEmail(b, email));
		UserMB[] found = UserMB.findByEmail(b, email);
		assertEquals(1, found.length);
		assertEquals(u.getId(), found[0].getId());
		loaded.delete(false);
		assertEquals(0, UserMB.countAccountsByEmail(b, email));
	}

	@Test
	public void xmsgMainMarshals() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is encoded as UTF-8 here and decoded as UTF-8 below, so the ñ in the expected
		// text compares equal.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			XMsg.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String xml = buf.toString("UTF-8");
		assertTrue(xml, xml.contains("<XMsg><msg>Espa\u00f1a</msg><rc>0</rc></XMsg>"));
	}
}
