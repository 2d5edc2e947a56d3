/*
 * Static helpers that copy all data from a byte or character source into a sink in chunks of 16384
 * elements, logging each chunk at debug level. They return 0 on success or -1 on any exception
 * instead of throwing. The two-argument versions flush and close both ends on success and try to
 * close both on failure. The four-argument versions flush and close only when asked and close
 * nothing on failure, so the caller owns cleanup. A last variant writes one line to a PrintWriter
 * and closes it.
 */
package com.braretro.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class Copier implements GeisaDefines {

	/**
	 * Prefix used in the per-chunk and total debug messages.
	 */
	static private String CLASSNAME = "Copier";

	/**
	* Utility file/stream copy loop
	* NOTE: this method flushes and closes the Streams passed in
	*/
	public static int copy (InputStream in, OutputStream out) {
		Logger log = Logger.getLogger("com.braretro.oms.util.Copier");

		try {
			int len = 0;
			int offset = 0;
			byte[] buf = new byte [16384];
			log.debug("Starting...");
			// read returns -1 only at end of input, and it may return fewer bytes than the buffer
			// holds, so only the first len bytes are written. With full reads, 40000 bytes arrive
			// as 16384, 16384 and 7232, and offset ends at 40000.
			while ((len = in.read(buf)) != -1) {
				log.debug (CLASSNAME+".copy: WHIL offset="+offset+" len="+len+" buf.length()="+buf.length);
				offset += len;
				out.write (buf, 0, len);
			}
			log.debug (CLASSNAME+".copy: "+offset+" bytes copied successfully.");
			// Flushes before closing so buffered output reaches the sink; the input is closed
			// last.
			out.flush ();
			out.close ();
			in.close ();
			log.debug("Finished Successfully. Exiting...");
			return 0;

		} catch (Exception e) {
			log.debug("Exception...");
			e.printStackTrace ();
			// Each close has its own empty catch, so a failing output close still lets the input
			// close, and -1 is still returned.
			try { out.close (); } catch (Exception x) { }
			try { in.close (); } catch (Exception x) { }
			log.debug("(!) ERROR: Finished with errors. Exiting...");
			return -1;
		}
	}

	/**
	* Utility file/stream copy loop
	* NOTE: the Streams passed in are flushed/closed only as requested
	*/
	public static int copy (InputStream in, OutputStream out, boolean flush, boolean close) {
		Logger log = Logger.getLogger("com.braretro.util.Copier");

		try {
			int len = 0;
			int offset = 0;
			byte[] buf = new byte [16384];
			log.debug("Starting...");
			while ((len = in.read(buf)) != -1) {
				log.debug (CLASSNAME+".copy: WHIL offset="+offset+" len="+len+" buf.length()="+buf.length);
				offset += len;
				out.write (buf, 0, len);
			}
			log.debug (CLASSNAME+".copy: "+offset+" bytes copied successfully.");
			// flush and close are independent flags; close=true closes both streams.
			if (flush) out.flush ();
			if (close) out.close ();
			if (close) in.close ();
			log.debug("Finished Successfully. Exiting...");
			return 0;

		} catch (Exception e) {
			log.debug("Exception...");
			e.printStackTrace ();
			// Unlike the two-argument version, neither stream is closed here after a failure.
			log.debug("(!) ERROR: Finished with errors. Exiting...");
			return -1;
		}
	}

	/**
	* Utility file/stream copy loop
	* NOTE: this method flushes and closes the Streams passed in
	*/
	public static int copy (BufferedReader in, PrintWriter out) {
		Logger log = Logger.getLogger("com.braretro.util.Copier");

		try {
			int len = 0;
			int offset = 0;
			char[] buf = new char [16384];
			log.debug("Starting...");
			// Here len and offset count characters, not bytes.
			while ((len = in.read(buf)) != -1) {
				log.debug (CLASSNAME+".copy: WHIL offset="+offset+" len="+len+" buf.length()="+buf.length);
				offset += len;
				out.write (buf, 0, len);
			}
			log.debug (CLASSNAME+".copy: "+offset+" bytes copied successfully.");
			out.flush ();
			out.close ();
			in.close ();
			log.debug("Finished Successfully. Exiting...");
			return 0;

		} catch (Exception e) {
			log.debug("Exception...");
			e.printStackTrace ();
			try { out.close (); } catch (Exception x) { }
			try { in.close (); } catch (Exception x) { }
			log.debug("(!) ERROR: Finished with errors. Exiting...");
			return -1;
		}
	}



	/**
	* Utility file/stream copy loop
	* NOTE: the Streams passed in are flushed/closed only as requested
	*/
	public static int copy (BufferedReader in, PrintWriter out, boolean flush, boolean close) {
		Logger log = Logger.getLogger("com.braretro.util.Copier");

		try {
			int len = 0;
			int offset = 0;
			char[] buf = new char [16384];
			log.debug("Starting...");
			while ((len = in.read(buf)) != -1) {
				log.debug (CLASSNAME+".copy: WHIL offset="+offset+" len="+len+" buf.length()="+buf.length);
				offset += len;
				out.write (buf, 0, len);
			}
			log.debug (CLASSNAME+".copy: "+offset+" bytes copied successfully.");
			if (flush) out.flush ();
			if (close) out.close ();
			if (close) in.close ();
			log.debug("Finished Successfully. Exiting...");
			return 0;

		} catch (Exception e) {
			log.debug("Exception...");
			e.printStackTrace ();
			log.debug("(!) ERROR: Finished with errors. Exiting...");
			return -1;
		}
	}

	/**
	 * PrintWriter methods do not throw IOException, so write failures never reach the catch; -1
	 * comes only from runtime exceptions such as a null writer.
	 */
	public static int copy(String line, PrintWriter writer) {
		Logger log = Logger.getLogger("com.braretro.util.Copier");

		try {
			writer.println(line);
			writer.flush ();
			writer.close ();
			log.debug("Finished Successfully. Exiting...");
			return 0;
		} catch (Exception e) {
			e.printStackTrace ();
			log.debug("(!) ERROR: Finished with errors. Exiting...");
			return -1;
		}
	}
}
