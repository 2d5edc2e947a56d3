package com.braretro.oms.guiom.control;

/**
 * Receives the events sent through an OMSEventSource.
 */
public interface OMSEventListener {

	/**
	 * Handles an event. A reply of the form "code|text" is shown to the user by
	 * OMSEventSourceImpl; null means nothing to show.
	 */
	String onEvent(OMSEvent e) throws Exception;
}
