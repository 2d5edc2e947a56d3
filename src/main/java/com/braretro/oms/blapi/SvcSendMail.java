package com.braretro.oms.blapi;

import com.braretro.mail.Mailer;
import com.braretro.mail.SendMail;
import com.braretro.oms.blapi.helpers.OMSActionHelper;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.olapi.dao.Doc;
import com.braretro.syslog.LogManager;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * <p>
 * SvcSendMail
 * <p/>
 * This sevice send emails. The following parameters are read from the SvcContext:
 *   
 * A. For the "sendmail" action:
 *    1. fromAddr (String): the sender's e-mail address
 *    2. toAddr (String): the receipient of the mail
 *    3. ccAddr (String): the CC
 *    4. subject  (String): the e-mail subject
 *    5. body (String): the email body
 *    
 * B. For the "sendmaildoc" action:
 *    1. toAddr (String): the receipient of the mail
 *    2. fromAddr (optional) (String): the sender's e-mail address
 *    3. ccAddr (optional) (String): the CC
 *    4. doc_name (String): the e-mail template name; defined in the t_docs table 
 *    5. lang (String): the ewmail template's language
 *    6. salutation (optional) (String): to be inserted as-is in the <salutation> variable
 *    7. firstname (optional) (String)
 *    8. lastname (optional) (String)
 *    In addition, every context entry is used as a template parameter.
 * </p>
 */
public class SvcSendMail extends BasicSvc {
  
  public static final String ACTION_NAME_SENDMAIL = "sendmail";
  
  public static final String ACTION_NAME_SENDMAIL_DOC = "sendmaildoc";

  public static final String PARAM_FROM_ADDR = "fromAddr";
  
  public static final String PARAM_TO_ADDR = "toAddr";

  public static final String PARAM_CC_ADDR = "ccAddr";

  public static final String PARAM_SUBJECT = "subject";
  
  public static final String PARAM_BODY = "body";
  
  public static final String PARAM_DOC_NAME = "doc_name";
  
  public static final String PARAM_DOC_LANG = "lang";
  
  public static final String PARAM_SALUTATION = "salutation";
  
  public static final String PARAM_FIRST = "firstname";
  
  public static final String PARAM_LAST = "lastname";

  /**
   * The exec method sends e-mails.
   */
  public SvcContext exec(SvcContext sc) throws ServiceException {
  
    OMSActionHelper helper = new OMSActionHelper(getBrowser());
    logger.debug(sc.toString());
    
    SendMail sm = SendMail.getInstance();
    Message mesg = sm.newMessage();
    
    Instance actionItem = (Instance)sc.get("action_item");
    
    try {
      if( sc.containsKey(PARAM_BODY) ) {
        
        try {
          Address fromAddr = new InternetAddress((String)sc.get(PARAM_FROM_ADDR));
          Address toAddr = new InternetAddress((String)sc.get(PARAM_TO_ADDR));
          Address ccAddr = sc.get(PARAM_CC_ADDR) == null ? null : new InternetAddress((String)sc.get(PARAM_CC_ADDR));
          
          mesg.setFrom(fromAddr);
          mesg.setRecipient(Message.RecipientType.TO, toAddr);
          if (ccAddr != null) mesg.setRecipient(Message.RecipientType.CC, ccAddr);
          mesg.setSubject((String)sc.get(PARAM_SUBJECT));
          mesg.setText((String)sc.get(PARAM_BODY));
          
          sm.send(mesg);
          
          sc.put("status",Status.STATUS_SUCCESS);
          sc.put("status_reason", "Delivered");
          
        } catch (MessagingException e) {
          
        	ServiceException se = new ServiceException("SendMail service failed: "+e.getLocalizedMessage());
        	se.initCause(e);
        	throw se;
        	
        }
        
      } else if( sc.containsKey(PARAM_DOC_NAME) ) { //try to send a formatted e-mail (need a template from the DB)
        
        try {
          
          String address = (String)sc.get(PARAM_TO_ADDR);
          
          Address toAddr = null;
          
          if( sc.containsKey(PARAM_FIRST) && sc.containsKey(PARAM_LAST) ) {
            String first = (String)sc.get(PARAM_FIRST);
            String last = (String)sc.get(PARAM_LAST);
            
            toAddr = new InternetAddress(address,first+" "+last);
          } else {
            toAddr = new InternetAddress(address);
          }
            
          Address fromAddr = null;
          if( sc.containsKey(PARAM_FROM_ADDR)  ) {
            fromAddr = new InternetAddress((String)sc.get(PARAM_FROM_ADDR));
          }
          
          Address[] ccAddr = null;
          if( sc.containsKey(PARAM_CC_ADDR) ) {
            ccAddr = new InternetAddress[] { new InternetAddress((String)sc.get(PARAM_CC_ADDR)) };
          }
          
          String documentName = (String)sc.get(PARAM_DOC_NAME);
          String lang = (String)sc.get(PARAM_DOC_LANG);
          
          sendDocumentJavaMail(browser, toAddr, fromAddr, ccAddr, 
              documentName, lang, sc);
          
        } catch (Exception e) {
          
            ServiceException se = new ServiceException("SendMail service failed: "+e.getLocalizedMessage());
            se.initCause(e);
            throw se;
          
        }
        
      }
      
    } catch (ServiceException e) {
      throw e; // a mail that was not sent fails the action item
    } catch (Exception e) {
      ServiceException se = new ServiceException("SendMail service failed: "+e.getLocalizedMessage());
      se.initCause(e);
      throw se;
    }
    
    return sc;
    
  }
  
  private static SvcContext getSendmailContext(String fromAddr, String toAddr, String ccAddr,
      String subject, String body) {
    
    SvcContext sc = new SvcContext();
    sc.put(PARAM_FROM_ADDR, fromAddr);
    sc.put(PARAM_TO_ADDR, toAddr);
    sc.put(PARAM_CC_ADDR, ccAddr);
    sc.put(PARAM_SUBJECT, subject);
    sc.put(PARAM_BODY, body);
    
    return sc;
    
  }
  
  /**
   * This static method is the entry point to schedule an e-mail.
   * @param clbrowser a registered CLBrowser object
   * @param activationTime when to start sending the e-mails (may be null if immediate sending needed)
   * @param expirationTime when to stop the sending
   * @param focus the Instance that this email relates to. May be null.
   * @param fromAddr the sender's e-mail
   * @param toAddr the (single) addressee's e-mail
   * @param ccAddr the (single) CC address
   * @param subject the E-mail's subject
   * @param body the E-mail's body
   * @throws Exception if something goes wrong
   */
  public static void scheduleEmail(CLBrowser clbrowser,
      Date activationTime, Date expirationTime, Instance focus,
      String fromAddr, String toAddr, String ccAddr,
      String subject, String body)
  throws Exception
  {
    scheduleEmail(clbrowser, activationTime, expirationTime,
        getSendmailContext(fromAddr,toAddr,ccAddr,subject,body), focus);
  }

  private static void scheduleEmail(CLBrowser clbrowser,
      Date activationTime, Date expirationTime, 
      SvcContext serviceContext, Instance focus)
  throws Exception
  {
   
   OMSActionHelper helper = new OMSActionHelper(clbrowser);
   Instance ai = helper.newActionItem(ACTION_NAME_SENDMAIL);
   ai.setValue("activation_date", activationTime);
   ai.setValue("expiration_date", expirationTime);
   ai.setValue("status", Status.STATUS_NEW);

   helper.insertActionItem(ai, serviceContext, focus);
   
  }
  
  private static SvcContext getSendmailDocContext(
      String fromAddr, String toAddr, String ccAddr,
      String docName, String lang, String salutation,
      String firstname, String lastname,
      Map<? extends String, ? extends Object> otherParams) {
    
    SvcContext sc = new SvcContext();
    if( fromAddr != null ) { sc.put(PARAM_FROM_ADDR, fromAddr); }
    if( toAddr != null ) {sc.put(PARAM_TO_ADDR, toAddr); }
    if( ccAddr != null ) { sc.put(PARAM_CC_ADDR, ccAddr); }
    if( docName != null ) { sc.put(PARAM_DOC_NAME, docName); }
    if( lang != null ) { sc.put(PARAM_DOC_LANG, lang); }
    if( salutation != null ) { sc.put(PARAM_SALUTATION, salutation); }
    if( firstname != null ) { sc.put(PARAM_FIRST, firstname); }
    if( lastname != null ) { sc.put(PARAM_LAST, lastname); }
    if( otherParams != null ) { sc.putAll(otherParams); }
    return sc;
    
  }
  
  public static void scheduleEmailDocument(CLBrowser clbrowser, 
      Date activationTime, Date expirationTime, Instance focus,
      String fromAddr, String toAddr, String ccAddr,
      String docName, String lang,
      String salutation, String firstname, String lastname,
      Map<? extends String, ? extends Object> otherParams)
  throws Exception
  {
    scheduleEmailDocument(clbrowser, activationTime, expirationTime, 
        getSendmailDocContext(fromAddr, toAddr, ccAddr, docName, lang, 
            salutation, firstname, lastname, otherParams), focus);
  }

  
  private static void scheduleEmailDocument(CLBrowser clbrowser,
      Date activationTime, Date expirationTime, 
      SvcContext serviceContext, Instance focus)
  throws Exception
  {
   
   OMSActionHelper helper = new OMSActionHelper(clbrowser);
   Instance ai = helper.newActionItem(ACTION_NAME_SENDMAIL_DOC);
   ai.setValue("activation_date", activationTime);
   ai.setValue("expiration_date", expirationTime);
   ai.setValue("status", Status.STATUS_NEW);

   helper.insertActionItem(ai, serviceContext, focus);
   
  }

  /**
   * Resolve parameters in body and subject and send email
   *
   * @param browser the CLBrowser connection
   * @param email the destination email
   * @param documentName the doc name
   * @param lang the language
   * @param values the parameters to digest, key:value
   * @throws Exception if the template cannot be read or the mail cannot be sent
   *
   * @deprecated Use the other sendDocumentJavaMail
   */
  @Deprecated
  public static void sendDocumentJavaMail(CLBrowser browser, String email, String documentName, String lang,
                                          Map values) 
  throws Exception
  {
    Logger logger = LogManager.getLogger(SvcSendMail.class);

    Doc docDao = new Doc(browser);
  
    Instance doc = docDao.getDoc(documentName,lang);
    String subject = (String)doc.getValue("subject");
    String body = (String)doc.getValue("body");
  
    logger.debug("e-mailing template: "+documentName+"("+lang+")");
  
    Object[] keys = values.keySet().toArray();
    for( Object key : keys ) {
      logger.debug("processing template, replacing param "+key);
      if( values.get(key) == null ) {
        logger.error("Missing value for key: "+key);
      } else {
        subject = subject.replaceAll("<"+key+">",Matcher.quoteReplacement(values.get(key).toString()));
        body = body.replaceAll("<"+key+">",Matcher.quoteReplacement(values.get(key).toString()));
      }
    }
  
    SendMail.sendJavaMail(email,subject,body);
  
  }

  public static void sendDocumentJavaMail(CLBrowser browser,
                                          Address to, Address from, Address[] cc,
                                          String documentName, String lang,
                                          Map values)
  throws MessagingException, NamingException, DataException, QueryTreeException
  {
    Logger logger = LogManager.getLogger(SvcSendMail.class);

    Doc docDao = new Doc(browser);

    Instance doc = docDao.getDoc(documentName,lang);
    String subject = (String)doc.getValue("subject");
    String body = (String)doc.getValue("body");

    logger.debug("e-mailing template: "+documentName+"("+lang+")");

    try {
      String sWebContextPath = browser.getConfigItemValue("GUIOM", "WebContextPath");
      subject = subject.replaceAll("<WebContextPath>", Matcher.quoteReplacement(sWebContextPath));
      body = body.replaceAll("<WebContextPath>", Matcher.quoteReplacement(sWebContextPath));
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    for ( Object key : values.keySet().toArray() ) {
      logger.debug("processing template, replacing param "+key);
      Object oValue = values.get(key);
      String sValue = oValue == null ? "" : oValue.toString();
      logger.debug("Key: " + key + "; Value: " + sValue);
      subject = subject.replaceAll("<"+key+">", Matcher.quoteReplacement(sValue));
      body = body.replaceAll("<"+key+">", Matcher.quoteReplacement(sValue));
    }

    Mailer.ContentType contentType = Mailer.ContentType.fromValue((String) doc.getValue("content_type"));

    SendMail.sendJavaMail(to, from, cc, subject, body, contentType);

  }

  public static void main(String[] args) {
  }
}
