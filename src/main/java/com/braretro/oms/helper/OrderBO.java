/*
 * Builds and saves an order from a project and a prepared set of line items. Address copies are
 * taken from the project's site and account, and the order copies reference, status, condition and
 * ownership fields from the project. The order, the line items as given, and three addresses go
 * through one QuerySave linked to the project. The project is held read-only. Any failure is
 * rethrown as IllegalStateException.
 */
package com.braretro.oms.helper;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;

public class OrderBO extends BaseBO {
	
	CLBrowser browser;

	public OrderBO(CLBrowser browser) {
		super();
		this.browser = browser;
	}

	/**
	 * generate
	 * @param project & lineitems
	 * @return
	 */
	public Instance generate(Instance project, InstanceSet lineitems) {
		
		// Built inside the try block; any error there is rethrown, so an unsaved order is never
		// returned.
		Instance order = null;	

		try{
			
			 // Get the corresponding account and site if any
			
			Long accOid = (Long) project.getValue("project2account");
			Long siteOid = (Long) project.getValue("project2site");
			
			Instance account = null;
			Instance site = null;
			
			// The blank addresses remain when no source address exists, so each of the three
			// address slots is still saved.
			Instance toAddress = browser.newInstance("t_address");
			Instance shipAddress = browser.newInstance("t_address");
			Instance billAddress = browser.newInstance("t_address");
			boolean shipFromSite = false;
			
			// Duplicate addresses
			
			if(siteOid != null){
				
				site = browser.getInstance("t_site", siteOid);
				
				if(site != null){
					
					// A site shipping address takes priority; shipFromSite keeps the account's
					// address out of the ship slot.
					Long addrOid = (Long) site.getValue("site2ship_address");
					
					if((addrOid != null) && (addrOid > 0L)){
						
						shipAddress = browser.getInstance("t_address", addrOid);
						shipAddress.setId(0L);
						shipFromSite = true;
					}
				}
			}
			
			if(accOid != null){
				
				account = browser.getInstance("t_account", accOid);
				
				Long addrOid = (Long) account.getValue("bill2address");

				if((addrOid != null) && (addrOid > 0L)){
					
					// Separate loads give each slot its own instance, and the reset id makes each
					// one a duplicate saved for the order.
					toAddress = browser.getInstance("t_address", addrOid);
					toAddress.setId(0L);
					
					billAddress = browser.getInstance("t_address", addrOid);
					billAddress.setId(0L);
					
					if(!shipFromSite){
						
						shipAddress = browser.getInstance("t_address", addrOid);
						shipAddress.setId(0L);
					}
				}
			}
			
			// The order's ref takes the project's name.
			order = browser.newInstance("t_order");
			order.setValue("ref", project.getValue("name"));
			order.setValue("status", project.getValue("status"));
			order.setValue("condition", project.getValue("project_condition"));
			order.setValue("creator", project.getValue("creator"));
			order.setValue("owner", project.getValue("owner"));
			order.setValue("last_modified_by", project.getValue("last_modified_by"));
			
			QuerySave qs = new QuerySave(browser);
			qs.addInstance(0, order);
			// Line items are saved as passed in, not copied, so the caller's instances are the
			// ones linked to the order.
			qs.addInstanceSet(1, lineitems);
			qs.addInstanceRO(2, project);
			qs.addInstance(3, toAddress);
			qs.addInstance(4, billAddress);
			qs.addInstance(5, shipAddress);
			
			// Each line item is related to the order through line2order.
			qs.relateInstancesOMS(
					1, 0, "line2order", 
					null, null, true);
			
			qs.relateInstancesM2O(0, 2, 
					"t_order.order2project@t_project.oid");
			
			qs.relateInstancesM2O(0, 3, 
					"t_order.to2address@t_address.oid");
			
			qs.relateInstancesM2O(0, 4, 
					"t_order.bill2address@t_address.oid");
			
			qs.relateInstancesM2O(0, 5, 
					"t_order.ship2address@t_address.oid");
			
			qs.prepareStatements();
			qs.save();
		
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping the failure means callers never receive an unsaved order.
			throw new IllegalStateException("Order could not be generated", e);
		}
		
		return order;
	}
}
