/*
 * Runs one t_case through the "save" service and then through the SLA manager, against a live
 * database and a GreenMail SMTP server. The save gets its input only through SvcContext keys, and
 * the checks read rows keyed by the id the save gave the case. The escalation half depends on the
 * first: it runs the "slamanager" action item the save left for that case, whose escalation time
 * lies a minute in the past.
 */
package com.braretro.oms.blapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.braretro.oms.blapi.helpers.OMSActionHelper;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Date;

import org.junit.Test;

/** Saving a t_case writes its activity, oms_wfo row and SLA item; the overdue SLA item escalates. */
public class SvcSaveAndSlaTest {
	@Test
	public void saveThenEscalate() throws Exception {
		CLBrowser b = CLGuiomBrowser.getGuiomBrowser();
		assertEquals(CLBrowser.AuthState.AUTH_OK, b.authenticate("admin", "admin"));
		b.impersonate("admin", "admin");
		new SvcPlatform(b);
		Instance c = b.newInstance("t_case");
		c.setValue("title", "SLA test " + System.nanoTime());
		// One minute in the past, so the case is already overdue when the SLA manager runs.
		c.setValue("escalation_time", new Date(System.currentTimeMillis() - 60000));
		SvcContext sc = new SvcContext();
		sc.put("ActionCommandKey", "save");
		sc.put("focus", new Instance[] { c });
		sc.put("user", b.getInstance("oms_user", 1));
		new SvcPlatform(b).getSvcLocator().findSvc("save", "t_case").exec(sc);
		long oid = (Long) c.getValue(0);
		assertEquals(1, b.getInstanceSet("oms_wfo", "focus_id", "" + oid).getInstanceCount());
		assertEquals(1, b.getInstanceSet("t_activity", "focus_id", "" + oid).getInstanceCount());

		OMSActionHelper h = new OMSActionHelper(b);
		Instance ai = h.queryActionItem(h.getActionId("slamanager"), c).getInstance(0);
		sc = new SvcContext();
		sc.put("action_item", b.getInstance("oms_action_item", ai.getId()));
		// Started before exec because the escalation mails during that call; the finally stops the
		// server even when an assertion fails.
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.setUser("oms@localhost", "oms", "oms");
		mail.start();
		try {
			assertEquals(3, new SvcSlaManager().exec(sc).get("status"));
			assertEquals(1, mail.getReceivedMessages().length);
			assertTrue(mail.getReceivedMessages()[0].getSubject().startsWith("Escalation: "));
		} finally {
			mail.stop();
		}
		assertEquals(1, b.getInstance("t_case", oid).getValue("escalation_level"));
		assertNotNull(b.getInstanceSet("oms_alert", "focus_id", "" + oid).getInstance(0));
	}
}
