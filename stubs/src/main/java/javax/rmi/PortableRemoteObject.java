/*
 * Stand-in for javax.rmi.PortableRemoteObject, which left the JDK with CORBA in Java 11.
 * The EJBs run in the same JVM (embedded OpenEJB), so narrow() is a checked cast: the
 * container's home proxy already implements the home interface. Only narrow() is used.
 */
package javax.rmi;

public class PortableRemoteObject {

	public static Object narrow(Object narrowFrom, Class<?> narrowTo) throws ClassCastException {
		if (narrowFrom == null || narrowTo.isInstance(narrowFrom))
			return narrowFrom;
		throw new ClassCastException(narrowFrom.getClass().getName() + " is not a " + narrowTo.getName());
	}
}
