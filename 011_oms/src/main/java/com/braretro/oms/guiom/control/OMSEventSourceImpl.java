package com.braretro.oms.guiom.control;

import com.braretro.oms.guiom.actions.OMSAction;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Dispatches events to its listeners in registration order.
 */
public class OMSEventSourceImpl implements OMSEventSource {


	private Logger logger;
	
	private Vector listeners;

	private static OMSEventSourceImpl singleton;

	/**
	 * The constructor is public, so instances with their own listener lists can exist besides the
	 * singleton.
	 */
	public OMSEventSourceImpl() {
		if (this.listeners == null)
			listeners = new Vector();
		logger = Logger.getLogger(getClass());

	}

	/* (non-Javadoc)
	 * @see com.braretro.oms.guiom.control.OMSEventSource#removeAllListeners()
	 */
	public void removeAllListeners(){
		listeners.clear();
	}
	
	/**
	 * Returns the shared event source, creating it on first use.
	 * 
	 * @return the singleton instance
	 */
	public static OMSEventSourceImpl getSingleton() {
		if (singleton == null) {
			singleton = new OMSEventSourceImpl();
		}
		return singleton;
	}
	
	
	/**
	 * Alternative to the invocation of a new OMSEvent with the OMSEvent
	 * constructors.<br>
	 * Creates and fires a new OMSEvent with the provided arguments.
	 * 
	 * @param actionType
	 *            Desired action type.
	 * @param actionName
	 *            Desired actionName.
	 * @param va
	 *            The object to be passed into the OMSEvent.
	 */
	public void send(int actionType, String actionName, Object[] va) {
		OMSAction action = new OMSAction(actionType);
		action.putValue(Action.ACTION_COMMAND_KEY, actionName);
		action.putValue("args", va);
		OMSEvent evt = new OMSEvent(this, action);
		try {
			send(evt);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Alternative to the invocation of a new OMSEvent with the OMSEvent
	 * constructors.<br>
	 * Creates and fires a new OMSEvent with the provided arguments.
	 * 
	 * @param actionType
	 *            Desired action type.
	 * @param actionName
	 *            Desired actionName.
	 * @param o
	 *            The object to be passed into the OMSEvent.
	 */
	public void send(int actionType, String actionName, Object o) {
		OMSAction action = new OMSAction(actionType);
		action.putValue(Action.ACTION_COMMAND_KEY, actionName);
		// Wrapping the single object keeps "args" an Object[] for every listener.
		Object[] va = new Object[1];
		va[0] = o;
		action.putValue("args", va);
		OMSEvent evt = new OMSEvent(this, action);
		try {
			send(evt);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param o
	 */
	public synchronized void addOMSEventListener(OMSEventListener o) {
		// A listener registered twice still gets each event only once.
		if (listeners.contains(o))
			return;
		listeners.addElement(o);
	}

	/**
	 * 
	 * @param o
	 */
	public synchronized void removeOMSEventListener(OMSEventListener o) {
		listeners.removeElement(o);
	}

	/**
	 * Send the desired event to all registered listeners.
	 * @param evt
	 */
	public void send(OMSEvent evt) throws Exception{
			int i = 0;
			int size;

			// The count is read once, so a listener added during a send only gets later events.
			size = listeners.size();
			if(size==0) return;
			
			String log = ">>> Sending >>> \n"+evt.toString();
			logger.debug(log);

			while (i < size) {
				// An exception from a listener stops delivery to the remaining listeners and
				// reaches the caller.
				String msg = ((OMSEventListener) listeners.elementAt(i))
						.onEvent(evt);
				if(msg!=null){
					// show the listener's message to the user
					String[] codeMsg = msg.split("\\|"); // code and message
					// "E12|Not found" shows "Not found". A message with no '|', more than one, or
					// an empty part after '|' shows nothing.
					if(codeMsg.length==2){
						JFrame parent = new JFrame();
						try {
							JOptionPane.showMessageDialog(parent,codeMsg[1]);
						}
						finally {
							parent.dispose();
						}
					}
				}
				i++;
			}
	}

	/**
	 * Send the event built from the given action to all registered listeners.
	 * @param action
	 */
	public void send(OMSAction action) throws Exception {
		send(new OMSEvent(this,action));
	}
	
}
