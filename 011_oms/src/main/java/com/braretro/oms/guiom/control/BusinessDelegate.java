/*
 * Runs business services for UI events. It resolves a service from the event action's name and the
 * name of its class, turns the action's map into a service context, executes the service and
 * reports any return code and message. The service locator comes from a platform built once per
 * instance around the static browser.
 */
package com.braretro.oms.guiom.control;

import com.braretro.oms.blapi.ServiceNotFoundException;
import com.braretro.oms.blapi.Svc;
import com.braretro.oms.blapi.SvcContext;
import com.braretro.oms.blapi.SvcLocator;
import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.guiom.CLDesktop;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.olapi.beans.ClassVO;

/**
 * This class provides a facade to the business layer.
 * 
 */
public class BusinessDelegate implements OMSEventListener {

	public static final int SVC_NOT_FOUND 	= 0;
	public static final int SVC_FOUND 		= 1;	
	public static final int SVC_EXEC_OK 	= 2;	
	public static final int SVC_EXEC_ERROR 	= 3;
	
	SvcPlatform platform;
	SvcLocator svcLocator;
	
	CLDesktop desktop = CLGuiom.getDesk();

	public BusinessDelegate() {
		platform = new SvcPlatform(CLGuiom.getStaticBrowser());
		svcLocator = platform.getSvcLocator();

	}

	/**
	 * 
	 * @param svcName
	 * @param className
	 * @return the service found by the locator
	 */
	public Svc findSvc(String svcName, String className) throws ServiceNotFoundException{
		Svc svc = null;
		svc = svcLocator.findSvc(svcName, className);
		return svc;
	}

	/* (non-Javadoc)
	 * @see com.braretro.oms.guiom.control.OMSEventListener#onEvent(com.braretro.oms.guiom.control.OMSEvent)
	 */
	public String onEvent(OMSEvent evt) throws Exception {
		OMSAction action = (OMSAction) evt.getAction();
		ClassVO vo = action != null ? action.getClassVO() : null; 		
		Svc svc = findSvc(evt);
		
		// Reaching this line means findSvc found both an action and a class, since it throws
		// otherwise, so action is not null here.
		SvcContext ctx = SvcContext.map2context(action.getMap());
		
		ctx = svc.exec(ctx);
		
		// If only one key is present, the other shows as null; for example, RetCode 5 alone gives
		// "5|null". The event source splits this on the bar and shows the second part.
		if(ctx.get("RetCode")!=null || ctx.get("RetMessage")!=null)	
			return (ctx.get("RetCode") + "|" + ctx.get("RetMessage"));
		else 
			return null;
	}

	/**
	 * 
	 * @param evt
	 * @return the service matching the event's action and class
	 */
	public Svc findSvc(OMSEvent evt) throws ServiceNotFoundException{
		Svc svc = null;
		OMSAction action = (OMSAction) evt.getAction();
		ClassVO vo = action != null ? action.getClassVO() : null; 
		if (action != null && vo !=null){
			svc = findSvc(action.getName(), vo.getName());
		} else {
			throw new ServiceNotFoundException("Event has no action or class");
		}
		return svc;
	}



}
