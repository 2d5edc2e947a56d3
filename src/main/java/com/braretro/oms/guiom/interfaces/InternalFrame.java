/*
 * Internal frames both listen for and emit OMS events. They carry an Integer key and a parent key,
 * and are initialised from an Object array or an ActionEvent.
 */
package com.braretro.oms.guiom.interfaces;

import com.braretro.oms.guiom.control.OMSEventListener;
import com.braretro.oms.guiom.control.OMSEventSource;

import java.awt.event.ActionEvent;

public interface InternalFrame extends OMSEventListener,OMSEventSource {
   void init(Object[] obj);

   void init(ActionEvent cmd);

   public Integer getKey();

   public Integer getParentKey();

   public void addOMSEventListener(OMSEventListener comp);

}
