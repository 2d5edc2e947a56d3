/*
 * Runs the action poller through two triggers in turn, the EJB Timer bean of the embedded
 * container and the JBoss Scheduler's main with ActionPollerSchedulable, and checks that each
 * delivers a mail queued just before it. Each half queues its own subject, so the status read
 * through ActionPollerTest.status belongs to that half only. WebServer.initEJB comes first, since
 * both the CLEJBBrowser that queues and the "ejb/Timer" lookup go through the container.
 */
package com.braretro.oms.daemon;

import static org.junit.Assert.assertEquals;

import com.braretro.oms.blapi.SvcSendMail;
import com.braretro.oms.olapi.CLEJBBrowser;
import com.braretro.oms.servlet.WebServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Date;

import javax.naming.InitialContext;

import org.jboss.varia.scheduler.Scheduler;
import org.junit.Test;

/** The schedulers that drive the action poller: the EJB Timer in the container, and the scheduler stand-in calling ActionPollerSchedulable. */
public class SchedulersTest {

	static String queue(String what) throws Exception {
		String subject = what + " " + System.nanoTime();
		Date from = new Date(System.currentTimeMillis() - 60000), to = new Date(System.currentTimeMillis() + 3600000);
		SvcSendMail.scheduleEmail(CLEJBBrowser.getInstance(), from, to, null, "oms@localhost", "user@localhost", null, subject, "hi");
		return subject;
	}

	@Test
	public void timerAndSchedulableRunThePoller() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.setUser("oms@localhost", "oms", "oms");
		mail.start();
		try {
			WebServer.initEJB();
			String byTimer = queue("timer");
			Object timer = new InitialContext().lookup("ejb/Timer");
			// The timer's "actions" method is called by reflection, so the test needs no
			// compile-time type for the bean.
			timer.getClass().getMethod("actions").invoke(timer);
			assertEquals(2, ActionPollerTest.status(byTimer));

			String bySchedulable = queue("schedulable");
			Scheduler.main(new String[] { ActionPollerSchedulable.class.getName(), "0", "1" });
			assertEquals(2, ActionPollerTest.status(bySchedulable));
		} finally {
			mail.stop();
		}
	}
}
