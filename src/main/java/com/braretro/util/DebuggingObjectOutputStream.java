package com.braretro.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * An ObjectOutputStream that writes to nowhere and logs (at debug level) the class of every
 * object it serializes, so that a NotSerializableException thrown by writeObject can be traced
 * to the object graph path that led to it.
 */
public class DebuggingObjectOutputStream extends ObjectOutputStream {
	private static Logger logger = Logger.getLogger(DebuggingObjectOutputStream.class);

	public DebuggingObjectOutputStream() throws IOException {
		this(OutputStream.nullOutputStream());
	}

	public DebuggingObjectOutputStream(OutputStream out) throws IOException {
		super(out);
		enableReplaceObject(true);
	}

	protected Object replaceObject(Object obj) throws IOException {
		if (obj != null && logger.isDebugEnabled())
			logger.debug("writing " + obj.getClass().getName());
		return obj;
	}
}
