package com.braretro.oms.olapi.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Map;
import java.util.HashMap;

/**
 * The named values that a business service reads and returns (e.g. RetCode, RetMessage).
 */
public class SvcContext extends HashMap<String, Object> {

	public static SvcContext map2context(Map map) {
		SvcContext context = new SvcContext();
		if (map != null)
			context.putAll(map);
		return context;
	}

	/** Reads back a context sent as Java serialization bytes. */
	public static SvcContext deserial(byte[] b) throws ClassNotFoundException {
		try {
			ObjectInputStream ois = open(b);
			try {
				return (SvcContext) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A stream that reads Java serialization bytes of the classes that isAllowedClass lets in, as contexts and beans travel. */
	static ObjectInputStream open(byte[] b) throws IOException {
		return new ObjectInputStream(new ByteArrayInputStream(b)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isAllowedClass(desc.getName()))
					throw new InvalidClassException(desc.getName(), "class not allowed in a context");
				return super.resolveClass(desc);
			}
		};
	}

	/** Classes that a serialized context or bean may hold: the JDK's java.*, this application's own and the instances' ImageIcon. */
	private static boolean isAllowedClass(String name) {
		String n = name;
		while (n.startsWith("["))
			n = n.substring(1);
		if (n.length() == 1)
			return true;
		if (n.startsWith("L") && n.endsWith(";"))
			n = n.substring(1, n.length() - 1);
		return n.startsWith("java.") || n.startsWith("com.braretro.") || n.startsWith("javax.swing.ImageIcon");
	}

	/** The arguments of a remote call, kept under ARGS. */
	public Object[] getArguments() {
		return (Object[]) get("ARGS");
	}

	/** The class whose service runs (CLSNAME), "" for the service of no class. */
	public String getClsName() {
		String clsName = (String) get("CLSNAME");
		return clsName != null ? clsName : "";
	}

	/** Wraps this context in a bean, as exec results travel between tiers. */
	public XMLBean toXMLBean() {
		XMLBean b = new XMLBean();
		b.setO(this);
		return b;
	}
}
