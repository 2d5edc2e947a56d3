/*
 * Opens an object when its component is double-clicked. The constructor captures the component's
 * value once as a Long oid. openResult builds an OMSUIAction with command "open", the class
 * resolved by name from the desktop's browser, and that oid, then sends it through the desktop.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.ui.OMSUIAction;
import com.braretro.oms.guiom.control.MouseListenerBase;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.syslog.LogManager;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

class LabelListener extends MouseListenerBase {
  CLDesktop desk;
  String classname;
  Long value;
  Logger logger = LogManager.getLogger(LabelListener.class);

  public LabelListener(CLDesktop desk, String classname, Component comp) {
    this.desk = desk;
    this.classname = classname;
    if (comp instanceof UIComponent) {
      try {
        // Read only once, so later changes to the component's value are not seen. A non-Long value
        // logs an error, and that value or any non-UIComponent leaves the oid null.
        value = (Long) ((UIComponent)comp).getValue();
       } catch (Exception e) {
          logger.error("Expected a Long as component's value - comp:" + comp.toString());
       }
    }
  }

  public void mouseClicked(MouseEvent e) {
    // Reacts only to a click count of exactly 2, so triple clicks do nothing.
    if (e.getClickCount() == 2) {
      openResult();
    }
  }

  public void openResult() {
    OMSAction dummyAction = new OMSUIAction();
    dummyAction.putValue("ActionCommandKey","open");
    dummyAction.putValue("class",desk.getBrowser().getClass(classname));
    dummyAction.putValue("oids",value);
    // Send failures are printed and not passed on to the caller.
    try {
      desk.send(dummyAction);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
