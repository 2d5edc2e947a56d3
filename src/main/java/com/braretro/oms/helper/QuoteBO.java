/*
 * Builds and saves a quote from a project and a prepared set of line items. Address copies are
 * taken from the project's site and account, and the quote copies reference, status, condition and
 * ownership fields from the project. The quote, the line items as given, and three addresses go
 * through one QuerySave linked to the read-only project. Any failure is rethrown as
 * IllegalStateException.
 */
package com.braretro.oms.helper;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;

public class QuoteBO extends BaseBO {
	
	CLBrowser browser;

	public QuoteBO(CLBrowser browser) {
		super();
		this.browser = browser;
	}

	/**
	 * generate
	 * @param project & lineitems
	 * @return
	 */
	public Instance generate(Instance project, InstanceSet lineitems) {
		
		// Built inside the try block; any error there is rethrown, so an unsaved quote is never
		// returned.
		Instance quote = null;	

		try{
			
			 // Get the corresponding account and site if any
			
			Long accOid = (Long) project.getValue("project2account");
			Long siteOid = (Long) project.getValue("project2site");
			
			Instance account = null;
			Instance site = null;
			
			// The blank addresses remain when no source address exists, so all three slots are
			// still saved.
			Instance toAddress = browser.newInstance("t_address");
			Instance shipAddress = browser.newInstance("t_address");
			Instance billAddress = browser.newInstance("t_address");
			boolean hasShipAddress = false;
			
			// Duplicate addresses
			
			if(siteOid != null){
				
				site = browser.getInstance("t_site", siteOid);
				
				if(site != null){
					
					// A site shipping address takes priority; hasShipAddress keeps the account's
					// address out of the ship slot.
					Long addrOid = (Long) site.getValue("site2ship_address");
					
					if((addrOid != null) && (addrOid > 0L)){
						
						shipAddress = browser.getInstance("t_address", addrOid);
						shipAddress.setId(0L);
						hasShipAddress = true;
					}
				}
			}
			
			if(accOid != null){
				
				account = browser.getInstance("t_account", accOid);
				
				Long addrOid = (Long) account.getValue("bill2address");

				if((addrOid != null) && (addrOid > 0L)){
					
					// Each slot gets its own loaded instance, and the reset id makes each one a
					// duplicate saved with the quote.
					toAddress = browser.getInstance("t_address", addrOid);
					toAddress.setId(0L);
					
					billAddress = browser.getInstance("t_address", addrOid);
					billAddress.setId(0L);
					
					if(!hasShipAddress){
						
						shipAddress = browser.getInstance("t_address", addrOid);
						shipAddress.setId(0L);
					}
				}
			}
			
			// The quote's ref takes the project's name.
			quote = browser.newInstance("t_quote");
			quote.setValue("ref", project.getValue("name"));
			quote.setValue("status", project.getValue("status"));
			quote.setValue("condition", project.getValue("project_condition"));
			quote.setValue("creator", project.getValue("creator"));
			quote.setValue("owner", project.getValue("owner"));
			quote.setValue("last_modified_by", project.getValue("last_modified_by"));
			
			QuerySave qs = new QuerySave(browser);
			qs.addInstance(0, quote);
			// Line items are saved as passed in, so the caller's instances become the quote's
			// lines.
			qs.addInstanceSet(1, lineitems);
			qs.addInstanceRO(2, project);
			qs.addInstance(3, toAddress);
			qs.addInstance(4, billAddress);
			qs.addInstance(5, shipAddress);
			
			// Each line item is related to the quote through line2quote.
			qs.relateInstancesOMS(
					1, 0, "line2quote", 
					null, null, true);
			
			qs.relateInstancesM2O(0, 2, 
					"t_quote.quote2project@t_project.oid");
			
			qs.relateInstancesM2O(0, 3, 
					"t_quote.to2address@t_address.oid");
			
			qs.relateInstancesM2O(0, 4, 
					"t_quote.bill2address@t_address.oid");
			
			qs.relateInstancesM2O(0, 5, 
					"t_quote.ship2address@t_address.oid");
			
			qs.prepareStatements();
			qs.save();
		
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping the failure means callers never receive an unsaved quote.
			throw new IllegalStateException("Quote could not be generated", e);
		}
		
		return quote;
	}
}
