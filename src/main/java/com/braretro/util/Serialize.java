package com.braretro.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Java serialization to bytes, the form in which the web service sends results and service
 * contexts (read back with ObjectInputStream, e.g. SvcContext.deserial).
 */
public class Serialize {

	/** The object's serialization bytes; an object that cannot be serialized throws IllegalArgumentException. */
	public static byte[] write(Object o) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			oos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot serialize " + o.getClass().getName(), e);
		}
	}
}
