package com.braretro.system;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Class loader that caches the classes it defines. A class is looked up first
 * in the cache, then through the parent class loader and finally defined from
 * the class file found as a system resource.
 */

public class OMSClassLoader extends ClassLoader {

	// Shared instance: the first loader created

	static OMSClassLoader singleton;

	Logger logger;

	private Hashtable<String, Class> classes = new Hashtable<String, Class>();

	private OMSClassLoader() {
		this(OMSClassLoader.class.getClassLoader());
	}

	public OMSClassLoader(ClassLoader cl) {
		super(cl);
		if(singleton == null){
			singleton = this;
		}
		this.logger = Logger.getLogger(getClass());
	}

	/**
	 * Overrides loadClass in class ClassLoader; delegates to findClass.
	 *
	 * @param className The binary name of the class to be returned.
	 * @return The resulting <tt>Class</tt> object
	 */
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return findClass(className);



	}

	/**
	 * Overrides: findClass in class ClassLoader
	 *
	 * @param className
	 * @return Returns: A class with name
	 */
	public Class<?> findClass(String className) throws ClassNotFoundException {
		Class result = null;

		try {
			result = classes.get(className);
			if (result != null) {
				logger.debug("Found in cache... "+className);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			result = getParent().loadClass(className);
			if (result != null) {
				return result;
			}
		} catch (Exception e) {
		}
		try {

			String classPath = new File(ClassLoader.getSystemResource(
					className.replace('.', '/') + ".class").toURI()).getPath();

			byte[] classByte = readFile(classPath);

			result = defineClass(className, classByte, 0, classByte.length, null);

			classes.put(className, result);
			logger.debug("Found as resource... "+className);
			return result;

		} catch (Exception e) {

			// we could not find it, throw an exception
			ClassNotFoundException notFound = new ClassNotFoundException(
					className);
			throw notFound;
		}

	}

	public URL getResource(String name) {
		return getParent().getResource(name);
	}

	public InputStream getResourceAsStream(String name) {
		return getParent().getResourceAsStream(name);
	}

	/**
	 * Returns the bytecode of the class.
	 * <p>
	 * @param className
	 * <p>
	 * @return byte[] The bytecode of the class.
	 */
	public byte[] getBytecode(String className) {
		try {
			if (className == null) return null;
			String s = className.replace('.', '/') + ".class";
			URL u = getResource(s);
			if (u == null) {
				s = className.replace('.', File.separatorChar) + ".class";
				u = getResource(s);
			}
			if (u == null) {
				logger.debug("Resource not found... "+className);
				return null;
			}
			InputStream is = getResourceAsStream(s);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int count;
			while ( (count = is.read(b)) != -1) {
				baos.write(b, 0, count);
			}
			byte[] ret = baos.toByteArray();
			logger.debug("Returning class bytes for... "+className);
			return ret;
		}
		catch (Exception e) {
			Logger.getLogger(getClass()).error("Class not found:"+className +" (Exception: "
					+ e.getLocalizedMessage() + ")"
					);
			return null;
		}
	}

	/**
	 * Defines the class from the given bytecode and puts it into the class
	 * cache under its class name.
	 *
	 * <p>
	 * @param className
	 * @param classByte
	 * <p>
	 * @return Class classDef - the class Object, or null on failure.
	 */
	protected Class updateClassData(String className, byte[] classByte) {
		try {
			Class result = defineClass(className, classByte, 0, classByte.length, null);
			classes.put(className, result);
			Logger.getLogger(getClass()).debug("Updating class: "+className);
			return result;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	private byte[] readFile(String className) throws IOException {
		File f = new File(className);
		int size = (int) f.length();


		byte buff[] = new byte[size];

		FileInputStream fis = new FileInputStream(f);
		DataInputStream dis = new DataInputStream(fis);

		dis.readFully(buff); // read bytes into buffer

		dis.close();
		return buff;
	}

	/**
	 * The common method to get a OMSClassLoader instance. @return
	 * OMSClassLoader cl - the one and only instance of the class
	 */
	public static OMSClassLoader getSingleton() {
		if (singleton == null) {
			singleton = new OMSClassLoader();
		}
		return singleton;
	}

	/**
	 * testing main method We assume the first argument is the Class to
	 * instantiate, and the rest of the arguments need to be passed to String[]
	 * args of the main method in the new class.
	 * <p>
	 * @param args
	 * <p>
	 * @throws java.lang.Exception
	 * <p>
	 */
	static public void main(String[] args) throws Exception {
		// first argument is the class to load
		String progClass = args[0];
		// Construct commandLine arguments to pass to the loaded program
		String[] progArgs = new String[args.length - 1];
		System.arraycopy(args, 1, progArgs, 0, progArgs.length);
		OMSClassLoader ccl = new OMSClassLoader();

		Thread.currentThread().setContextClassLoader(ccl);

		Class<?> clas = ccl.loadClass(progClass);
		Class[] mainArgType = { (new String[0]).getClass() };
		Method main = clas.getMethod("main", mainArgType);
		Object[] argsArray = { progArgs };
		main.invoke(main, argsArray);
	}

}
