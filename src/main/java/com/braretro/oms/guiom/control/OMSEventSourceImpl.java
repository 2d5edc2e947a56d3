/*
 * Broadcasts OMSEvents to a list of registered OMSEventListener objects. The int/String send
 * variants pack the type, command name and arguments into an OMSAction under "ActionCommandKey"
 * and "args", wrap it in an OMSEvent with this object as source, and dispatch it. Listeners are
 * called in registration order, and the string a listener returns can pop up a message dialog.
 * getSingleton hands out one shared instance created on first use.
 */
package com.braretro.oms.guiom.control;

import com.braretro.oms.guiom.actions.OMSAction;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class OMSEventSourceImpl implements OMSEventSource {
	// ---------------------------------------------------------------------------------------------------------------
	// Fields
	// ---------------------------------------------------------------------------------------------------------------

	/**
	 * The logger
	 */
	private Logger logger;

	/**
	 * Stores the event listeners created locally
	 */
	private Vector localEventListeners;

	/**
	 * A default event source for the whole app comp
	 */
	private static OMSEventSourceImpl evtsrc = null;

	// ---------------------------------------------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------------------------------------------

	public OMSEventSourceImpl() {
		if (localEventListeners == null) {
			localEventListeners = new Vector();
		}

		logger = Logger.getLogger(getClass());
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------------------------------

	/**
	 * Removes all event listeners
	 */
	public void removeAllListeners() {
		localEventListeners.clear();
	}

	/**
	 * returns a default generic singleton event source
	 * 
	 * @return the shared event source
	 */
	public static OMSEventSourceImpl getSingleton() {
		// Created lazily on the first call; later calls return the same instance, so listeners
		// added through it are shared by all those callers.
		if (evtsrc == null) {
			evtsrc = new OMSEventSourceImpl();
		}

		return evtsrc;
	}

	public void send(int type, String name, Object[] value) {
		OMSAction action = new OMSAction(type);
		action.putValue("ActionCommandKey", name);
		action.putValue("args", value);

		OMSEvent event = new OMSEvent(this, action);

		// A listener exception stops the loop in send(OMSEvent), so later listeners miss the
		// event; this variant catches and prints it instead of passing it to the caller.
		try {
			send(event);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void send(int type, String name, Object value) {
		// Wraps the single value in a one-element array so listeners always find an Object[] under
		// "args".
		send(type, name, new Object[] { value });
	}

	public synchronized void addOMSEventListener(OMSEventListener l) {
		// Vector.contains compares with equals, so a listener already present is not added twice
		// and receives each event once.
		if (localEventListeners.contains(l)) {
			return;
		}

		localEventListeners.addElement(l);
	}

	public synchronized void removeOMSEventListener(OMSEventListener l) {
		localEventListeners.removeElement(l);
	}

	public void send(OMSEvent event) throws Exception {
		int size = localEventListeners.size();

		// With no listeners, nothing is logged or dispatched.
		if (size == 0) return;

		logger.debug(">>> Sending >>> \n" + event.toString());

		for (int i = 0; i < size; i++) {
			OMSEventListener listener = (OMSEventListener) localEventListeners.elementAt(i);
			String ret = listener.onEvent(event);
			// if the returned object is a message
			if (ret != null) {
				// Splits on a literal pipe: a reply such as "INFO|Saved" gives two tokens and
				// shows "Saved", while "Saved" alone or "a|b|c" shows nothing.
				String[] tokens = ret.split("\\|");
				// and if that's one message that we can handle
				if (tokens.length == 2) {
					// show it!!!
					JOptionPane.showMessageDialog(null, tokens[1]);
				}
			}
		}
	}

	public void send(OMSAction action) throws Exception {
		send(new OMSEvent(this, action));
	}
}
