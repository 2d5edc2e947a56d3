/*
 * Base for services. Each instance takes the platform's shared browser when it is built, and
 * setBrowser can replace it. It also turns raw service arguments into an Instance or a ClassVO.
 * Subclasses still provide exec.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.syslog.LogManager;

import org.apache.log4j.Logger;

abstract public class BasicSvc implements Svc, Status {
  
  protected Logger logger = LogManager.getLogger(getClass());
  
  protected CLBrowser browser;
  
  public static String DELIM = "|";
  
  public BasicSvc() {
    // Reads the static browser set by the SvcPlatform constructor, so a service built before that
    // gets null.
    browser = SvcPlatform.getStaticBrowser();
  }
  
  public CLBrowser getBrowser() {
    return browser;
  }
  
  public void setBrowser(CLBrowser browser) {
    this.browser = browser;
  }
  
  /**
   * An Instance is returned as is and a String is decoded with XMLBean.readObject64. A decode
   * failure becomes a ServiceException carrying the cause, and null or any other type is rejected.
   */
  protected Instance unmarshallInstance(Object val) 
  throws ServiceException
  {
    if( val instanceof Instance ) {
      return (Instance)val;
    } else if( !(val instanceof Instance) && (val instanceof String) ) {
      try {
        return (Instance)XMLBean.readObject64((String)val);
      } catch (Exception e) {
        throw (ServiceException) new ServiceException("Cannot decode the Instance: "+e).initCause(e);
      }
    } else {
      throw new ServiceException("Argument is not an Instance nor a String:"+val);
    }      
  }

  /**
   * A String is resolved as a class name through the browser, and the lookup result is returned
   * unchecked.
   */
  protected ClassVO unmarshallClassVO(Object val)
  throws ServiceException
  {
    if( val instanceof ClassVO ) {
      return (ClassVO)val;
    } else if( !(val instanceof ClassVO) && (val instanceof String) ) {
      return browser.getClass((String)val);
    } else {
      throw new ServiceException("Argument is not a ClassVO nor a String:"+val);
    }
  }
  

}
