/*
 * A CLBrowser that can also run the service for an action and focus class.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.SvcContext;

public interface BSBrowser extends CLBrowser {
  
  public SvcContext execSvc(String action, String focusClassname, SvcContext svccontext);

}
