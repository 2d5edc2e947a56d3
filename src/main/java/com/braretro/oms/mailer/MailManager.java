package com.braretro.oms.mailer;

import com.braretro.mail.SendMail;
import com.braretro.oms.olapi.CLEJBBrowser;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.Operator;

import java.util.Map;
import java.util.regex.Matcher;

public class MailManager {
  CLEJBBrowser clbrowser = CLEJBBrowser.getInstance();
  
  public MailManager() throws Exception {    
  }
  
  public void sendDocumentJavaMail(String email, String docName, String lang, Map values) throws Exception {
    /* Prepare a document query */
    QueryTree qt = new QueryTree(clbrowser);
    // The query is built on the oms_doc table with root index 0.
    qt.setRoot(0,
        "oms_doc");

    Filter[] ff = new Filter[2];
    ff[0] = new Filter("oms_doc", "name", Operator.EQUAL, docName);
    ff[1] = new Filter("oms_doc", "lang", Operator.EQUAL, lang);
    qt.addFilter(0, ff);
    qt.prepareStatements();

    /* Execute query */
    InstanceSet is = qt.getInstanceSet(0);

    /* Check instanceSet trully has one instance */
    if (is.getInstanceCount() != 1)  {
      // Exactly one document must match both name and lang; zero or several matches raise
      // DataException.
      throw new DataException("Document " + docName + " (lang " + lang + ") not found!");
    }

    /* Take the first result */
    Instance doc = is.getInstance(0);
    
    String subject = (String)doc.getValue("subject");
    String body = (String)doc.getValue("body");
    
    
    
    // Every <key> in subject and body is replaced. replaceAll reads the key as a regex and the
    // value is quoted, so '$' or '\' in a value is taken literally. A null value throws
    // NullPointerException.
    for (Object key : values.keySet().toArray()) {      
      subject = subject.replaceAll("<" + key + ">",Matcher.quoteReplacement(values.get(key).toString()));
      body  = body.replaceAll("<" + key + ">",Matcher.quoteReplacement(values.get(key).toString()));
    }
    
    SendMail.sendJavaMail(email, subject, body);
  }
  
  /**
   * Returns a new instance on every call, not a shared one.
   */
  public static MailManager getInstance() throws Exception {    
    return new MailManager();
  }

}
