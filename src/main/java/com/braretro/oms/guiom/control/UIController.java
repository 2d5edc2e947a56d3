package com.braretro.oms.guiom.control;

import com.braretro.oms.blapi.ServiceNotFoundException;
import com.braretro.oms.guiom.CLGuiomBase;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * 
 * Dispatches events to the business, data access and UI delegates
 * 
 */
public class UIController implements OMSEventListener {

	private static final String DEFAULT_REFRESH_EVENT_TYPES = "2,3,4";

	Logger logger;

	DataAccessDelegate ddelegate;

	UIDelegate uidelegate;

	BusinessDelegate bdelegate;

	/** The Event types that we refresh the internal frame after */
	String[] refreshEvents;

	public UIController() {
	}

	/**
	 * Must run before onEvent, because the constructor leaves the logger, the delegates and the
	 * refresh list null.
	 */
	public void init() {
		logger = Logger.getLogger(getClass());

		ddelegate = new DataAccessDelegate();

		uidelegate = new UIDelegate();

		bdelegate = new BusinessDelegate();

		setRefreshEventTypes();
	}

	/**
	 * If the config read fails or returns nothing, the default "2,3,4" is used. Values are not
	 * trimmed, so "2, 3" yields " 3", which never matches type 3.
	 */
	private void setRefreshEventTypes() {
		String sRefreshEventTypes = "";

		try {
			sRefreshEventTypes = CLGuiomBase.getStaticBrowser().getConfigItemValue("GUIOM",
					"RefreshAfterEventTypes");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (sRefreshEventTypes == null || sRefreshEventTypes.length() == 0) {
			sRefreshEventTypes = DEFAULT_REFRESH_EVENT_TYPES;
		}

		this.refreshEvents = sRefreshEventTypes.split(",");
	}

	public String onEvent(OMSEvent e) throws Exception {
		// pass the event to the appropriate delegates
		// depending on its type
		switch (e.getType()) {
			// The business delegate handles the event first. The data access delegate runs only if
			// no service was found.
			case OMSEvent.DATA_EVT: {
				// first, do the main operations through the
				// appropriate BL service/ invokers
				try {
					bdelegate.onEvent(e);
				}
				catch (ServiceNotFoundException snfe) {
					// if no servers were found, go on with DAO processing
					ddelegate.onEvent(e);
				}

				break;
			}
			case OMSEvent.BIZ_EVT:
			// A ServiceNotFoundException is not caught here and propagates to the event source.
			case OMSEvent.APPSRV_SVC_EVT: {
				// pass the event to the BL delegate
				bdelegate.onEvent(e);

				break;
			}
			case OMSEvent.UI_EVT: {
				// handle user requests to manipulate the UI
				// (open forms, refresh, export to file and so on)
				// note the order of the two lines below:
				// the pattern is:
				// 1) allow the Business layer to (optionally)
				// add more information to the UI event
				// 2) pass the now more valuable evtnt
				// to the UI layer to do it's business
				try {
					bdelegate.onEvent(e);
				}
				catch (ServiceNotFoundException snfe) {
				}
				// Runs even when no business service was found, so UI requests still work without
				// servers.
				uidelegate.onEvent(e);

				break;
			}
		}

		// The type is compared as a decimal string, so type 3 matches "3". This also applies to
		// types the switch ignores.
		if (Arrays.asList(refreshEvents).contains("" + e.getType())) {
			CLGuiomBase.getDesk().refresh();
		}

		// Always null, so the event source never shows a dialog for this listener.
		return null;
	}

	/**
	 * Resets the registry of internal frames.
	 * 
	 * 
	 */
	public void flush() {
		uidelegate.flush();
	}
}
