package com.braretro.oms.ws.server;

import javax.xml.ws.WebFault;

/**
 * The fault of the Holmes service (exec2, execSvc): a message and its FaultInfo.
 */
@WebFault(name = "FaultInfo")
public class GenericFault extends Exception {

	private FaultInfo faultInfo;

	public GenericFault(String message, FaultInfo faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public GenericFault(String message, FaultInfo faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	public FaultInfo getFaultInfo() {
		return faultInfo;
	}
}
