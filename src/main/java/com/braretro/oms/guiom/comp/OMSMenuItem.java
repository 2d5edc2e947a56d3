package com.braretro.oms.guiom.comp;

import javax.swing.JMenuItem;

/**
 * A menu item that keeps the OMS action it was built for (the "action" of its oms_gui_control
 * row, or a key such as "Window:&lt;frame id&gt;"), the handler class named by the first args token
 * and the args themselves.
 */
public class OMSMenuItem extends JMenuItem {

	private String omsAction;

	private String handlerClass;

	private String[] args;

	public OMSMenuItem(String action) {
		super();
		this.omsAction = action;
	}

	public String getOMSAction() {
		return omsAction;
	}

	/**
	 * The key is the string the item was built with.
	 */
	public String getKey() {
		return omsAction;
	}

	public String getHandlerClass() {
		return handlerClass;
	}

	public void setHandlerClass(String handlerClass) {
		this.handlerClass = handlerClass;
	}

	public String[] getArgs() {
		return args;
	}

	public void setArgs(String[] args) {
		this.args = args;
	}
}
