/*
 * Logs elapsed times in seconds. start marks the beginning, each lap reports the time since the
 * previous lap, and end reports the total since start.
 */
package com.braretro.util;

import java.util.Date;

import org.apache.log4j.Logger;

public class Chrono {
    Date dtStart;
    Date dtEnd;
    Date dtLap;
    Logger logger;

    public Chrono() {
        this.logger = Logger.getLogger(getClass());
    }

    public Chrono(Logger logger) {
        this.logger = logger;
    }

    public void start(String msg) {
        dtStart = new Date();
        dtLap = dtStart;
        logger.info("Start: "+msg);
    }

    public void lap(String msg) {
        dtEnd = new Date();
        // Milliseconds become seconds, so 1500 ms logs as 1.5. start must run first, because dtLap
        // is null until then.
        float f = (float)(this.dtEnd.getTime() - this.dtLap.getTime());
        this.dtLap = dtEnd;
        f = f / 1000;
        logger.info("Elapsed Time: " + f + " s. @ " + msg);
    }

    public void end(String msg) {
        // Resetting the lap mark to the start makes end report the whole run.
        dtLap = this.dtStart;
        this.lap(msg);
        logger.info("End: "+msg);
    }

}
