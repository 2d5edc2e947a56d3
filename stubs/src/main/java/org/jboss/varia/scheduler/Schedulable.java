// Stand-in for the JBoss 4 scheduler interface (org.jboss.varia.scheduler.Schedulable, from the
// JBoss varia module, not on Maven Central). The JBoss Scheduler MBean calls perform() at each
// scheduled time; here the Scheduler stand-in beside it does.
package org.jboss.varia.scheduler;

import java.util.Date;

public interface Schedulable {
	/**
	 * Called at each scheduled time with that time and the number of repetitions still to come
	 * (-1 for unlimited).
	 */
	void perform(Date now, long remainingRepetitions);
}
