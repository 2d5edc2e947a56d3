package com.braretro.oms.guiom.control;

/**
 * Sends events to the listeners registered on it.
 */
public interface OMSEventSource {

	void send(OMSEvent e) throws Exception;

	void addOMSEventListener(OMSEventListener listener);

	void removeAllListeners();
}
