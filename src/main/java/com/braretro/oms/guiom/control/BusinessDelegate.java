/*
 * Runs a business service for a GUI event. The action's name and the name of the action's class
 * are looked up through the SvcLocator of a SvcPlatform, built once in the constructor over
 * CLGuiom's static browser. The chosen service is then run on a context built from the action's
 * map, and onEvent reports the result codes that context carries back.
 */
package com.braretro.oms.guiom.control;

import com.braretro.oms.blapi.ServiceNotFoundException;
import com.braretro.oms.blapi.Svc;
import com.braretro.oms.blapi.SvcLocator;
import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.SvcContext;

public class BusinessDelegate implements OMSEventListener {

    //constants
    public static final int SVC_NOT_FOUND = 0;
    public static final int SVC_FOUND = 1;
    public static final int SVC_EXEC_OK = 2;
    public static final int SVC_EXEC_ERROR = 3;

    SvcPlatform plat;
    SvcLocator  locator;
    CLDesktop desk = CLGuiom.getDesk();

    public BusinessDelegate() {
        plat = new SvcPlatform(CLGuiom.getStaticBrowser());
        locator = plat.getSvcLocator();
    }

    public Svc findSvc(String action, String focusClass) throws ServiceNotFoundException {
        Svc svc = null;
        svc = locator.findSvc(action, focusClass);
        return svc;
    }


    /**
     * The service is found before the action's map is read, so an event without an action or class
     * fails with ServiceNotFoundException before anything here could dereference a null action.
     */
    public String onEvent(OMSEvent e) throws Exception {
        OMSAction a = e.getAction();
        ClassVO clsvo = a != null ? a.getClassVO() : null;
        Svc svc = findSvc(e);
        SvcContext context = SvcContext.map2context(a.getMap());
        context = svc.exec(context);
        // If only one of the two keys is set, string concatenation prints the other as "null":
        // RetCode 0 with no message gives "0|null". With neither key set the result is null.
        if( context.get("RetCode") != null || context.get("RetMessage")!=null ){
            return context.get("RetCode") + "|" + context.get("RetMessage");
        }
        return null;
    }

    public Svc findSvc(OMSEvent e) throws ServiceNotFoundException{
        OMSAction a = e.getAction();
        ClassVO clsvo = a != null ? a.getClassVO() : null;
        if( a == null || clsvo == null ){
            throw new ServiceNotFoundException("Event has no action or class");
        }
        return findSvc( a.getName(), clsvo.getName() );
    }


}
