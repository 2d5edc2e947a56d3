/*
 * For one campaign instance, finds every person linked to it and schedules one emailed document
 * per person. Each person's single linked user supplies the language. Each send time is one minute
 * later than the previous one. A failure for one person is printed and the loop goes on to the
 * next person, while a failure in the first query ends the run. sendEmail combines the campaign's
 * document name with the person's address and name fields.
 */
package com.braretro.oms.helper;

import com.braretro.oms.blapi.SvcSendMail;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.SvcContext;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class CampaignBO extends BaseBO {
	
	/**
	 * Campaign instance used as the query root, and the source of the email_doc document name.
	 */
	Instance focus;
	CLBrowser browser;
	
	static Logger logger = Logger.getLogger(CampaignBO.class);
	
	public CampaignBO(CLBrowser browser, Instance focus) {
		super();
		this.browser = browser;
		this.focus = focus;
	}
	
	public void launch() {

		try {
			
			QueryTree qt = new QueryTree(browser);
			qt.setRoot(0, focus);
			qt.addBranch(1, 0, 
					"t_campaign.oid@t_person.person2campaign");

			qt.prepareStatements();
			InstanceSet people = qt.getInstanceSet(1);
			
			java.util.Calendar cal = Calendar.getInstance();

			for(int i=0; i<people.getInstanceCount(); i++){
				
				Instance person = people.getInstance(i);
				
				// The calendar is shared across the loop and advanced before the per-person try,
				// so slots are now+1, now+2, now+3 minutes for three people, even when a person is
				// skipped.
				cal.add(Calendar.MINUTE, 1);
				Date activationTime = cal.getTime(); 
				
				try{
					
					QueryTree qt1 = new QueryTree(browser);
					qt1.setRoot(0, person);
					qt1.addBranch(1, 0, 
							"t_person.person2user@oms_user.id");

					qt1.prepareStatements();
					InstanceSet userset = qt1.getInstanceSet(1);
					
					// Exactly one user is required; with zero or several the person gets no email,
					// and the minute slot is still used up.
					if((userset != null) && (userset.getInstanceCount() == 1)){
					
						String lang = (String)userset.getCurrentInstance().getValue("lang");
												
						sendEmail(person, lang, activationTime);
					}
					else{
						logger.error("Cannot find associated user for person #" + person.getId() 
								+ ", required for the language selection!");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (QueryTreeException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Send mail
	 * @param person
	 * @param lang
	 * @param activationTime 
	 */
	private void sendEmail(Instance person, String lang, Date activationTime) {
		// 604800000 ms is 7 days, counted from the current time and not from activationTime.
		Date expirationTime = new Date(System.currentTimeMillis() + 604800000);
		String fromAddr = "support@mail.example";
		String toAddr = (String)person.getValue("email");
		String ccAddr = null;

		String docName = (String) focus.getValue("email_doc");
		
		String salutation = (String) person.getValue("title");
		String firstname = (String) person.getValue("firstname");
		String lastname = (String) person.getValue("lastname");

		// An empty SvcContext is passed as the extra parameter map.
		Map<? extends String, ? extends Object> otherParams = new SvcContext();

		try {
			SvcSendMail.scheduleEmailDocument(browser, activationTime, expirationTime
					, focus, fromAddr, toAddr, ccAddr, docName, lang, salutation, firstname, lastname, otherParams);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
