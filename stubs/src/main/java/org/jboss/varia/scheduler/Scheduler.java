// Stand-in for the JBoss scheduler service (a host program that is not here): it creates the
// Schedulable class it is given and calls perform() every period, for the given number of
// repetitions (-1: without end).
package org.jboss.varia.scheduler;

import java.util.Date;

public class Scheduler {

	/** Arguments: schedulable class name, period in milliseconds, repetitions. */
	public static void main(String[] args) throws Exception {
		Schedulable target = (Schedulable) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		long period = Long.parseLong(args[1]);
		long remaining = Long.parseLong(args[2]);
		while (remaining != 0) {
			if (remaining > 0)
				remaining--;
			target.perform(new Date(), remaining);
			if (remaining != 0)
				Thread.sleep(period);
		}
	}
}
