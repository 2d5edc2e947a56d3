/*
 * Contract for a service: exec turns a context into a result context and uses a browser that can
 * be set.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.SvcContext;

public interface Svc {
  
  public static String KEY_VALUE_PAIR_DELIMITER = "|";
  
  public SvcContext exec(SvcContext is) throws ServiceException;
  
  public void setBrowser(CLBrowser browser);
  
  public CLBrowser getBrowser();

}
