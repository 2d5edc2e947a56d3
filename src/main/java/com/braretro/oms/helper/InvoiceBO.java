/*
 * Builds and saves an invoice from a project and its line items. Each line item is copied into a
 * new invoice detail, and the net and gross amounts are summed along the way. Address copies are
 * taken from the project's site and account. The invoice, its details and three addresses go
 * through one QuerySave, linked to the project, which is held read-only. Any failure is rethrown
 * as IllegalStateException.
 */
package com.braretro.oms.helper;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;

public class InvoiceBO extends BaseBO{
	
	CLBrowser browser;

	public InvoiceBO(CLBrowser browser) {
		super();
		this.browser = browser;
	}

	/**
	 * generate
	 * @param project & lineitems
	 * @return
	 */
	public Instance generate(Instance project, InstanceSet lineitems) {
		
		// Built inside the try block; any error there is rethrown, so an unsaved invoice is
		// never returned.
		Instance invoice = null;	
		DataInstanceSet invoiceDetails = null;

		try{
			
			 // Get the corresponding account and site if any
			
			Long accOid = (Long) project.getValue("project2account");
			Long siteOid = (Long) project.getValue("project2site");
			
			Instance account = null;
			Instance site = null;
			
			// Blank addresses stay in place when no site or account address exists, so all three
			// address slots are still filled at save time.
			Instance toAddress = browser.newInstance("t_address");
			Instance shipAddress = browser.newInstance("t_address");
			Instance billAddress = browser.newInstance("t_address");
			boolean shipFromSite = false;
			
			double amount = 0;
			double totalAmount = 0;

			// Create & populate InvoiceDetails
			
			invoiceDetails = new DataInstanceSet(browser.getClass("t_invoice_detail"));

			for (int line=0; line<lineitems.getInstanceCount(); line++){
				Instance lineitem = lineitems.getInstance(line);
				Instance invoiceDetail = browser.newInstance("t_invoice_detail");
				invoiceDetail.setValue("description", lineitem.getValue("line"));
				invoiceDetail.setValue("incoterm", lineitem.getValue("incoterm"));
				invoiceDetail.setValue("unit_cost", lineitem.getValue("unit_price"));
				invoiceDetail.setValue("quantity", lineitem.getValue("unit_qty"));
				invoiceDetail.setValue("amount", lineitem.getValue("amount_value"));
				invoiceDetail.setValue("currency_code", lineitem.getValue("currency"));
				invoiceDetail.setValue("vat_rate", lineitem.getValue("vat_rate"));
				invoiceDetail.setValue("vat_value", lineitem.getValue("vat_value"));
				invoiceDetail.setValue("total_amount", lineitem.getValue("total_value"));
				invoiceDetail.setValue("unit_cost", lineitem.getValue("unit_price"));
				invoiceDetail.setValue("metric_unit", lineitem.getValue("metric_unit"));

				invoiceDetails.addInstance(invoiceDetail);
				
				// Compute the financial total amount
				if(invoiceDetail.getValue("amount") != null)
					amount += ((Number)invoiceDetail.getValue("amount")).doubleValue();
				// Null amounts are skipped, and casting to Number accepts any numeric type the
				// field holds.
				if(invoiceDetail.getValue("total_amount") != null)
					totalAmount += ((Number)invoiceDetail.getValue("total_amount")).doubleValue();
			}
			// When the gross sum is zero, the net sum is used: amounts 100 and 50 with null totals
			// give amount 150 and totalAmount 150. Totals that cancel to zero, such as +10 and
			// -10, also take this path.
			if(totalAmount == 0) totalAmount = amount;
			
			// Create & populate Invoice
			
			invoice = browser.newInstance("t_invoice");
			invoice.setValue("amount", amount);
			invoice.setValue("total_amount", totalAmount);
			// These are the same raw oids read into accOid and siteOid above.
			invoice.setValue("invoice2account", project.getValue("project2account"));
			invoice.setValue("invoice2site", project.getValue("project2site"));
			
			// Duplicate addresses
			
			if(siteOid != null){
				
				site = browser.getInstance("t_site", siteOid);
				
				if(site != null){
					
					// The site's shipping address wins for shipping; shipFromSite stops the
					// account branch from overwriting it.
					Long addrOid = (Long) site.getValue("site2ship_address");
					
					if((addrOid != null) && (addrOid > 0L)){
						
						shipAddress = browser.getInstance("t_address", addrOid);
						// The id is reset to 0 so the loaded address is saved as a duplicate
						// attached to the invoice, in line with the "Duplicate addresses" step.
						shipAddress.setId(0L);
						shipFromSite = true;
					}
				}
			}
			
			if(accOid != null){
				
				account = browser.getInstance("t_account", accOid);
				
				Long addrOid = (Long) account.getValue("bill2address");

				if((addrOid != null) && (addrOid > 0L)){
					
					// The same address is loaded three times so each slot holds its own instance
					// that is saved as a separate copy.
					toAddress = browser.getInstance("t_address", addrOid);
					toAddress.setId(0L);
					
					billAddress = browser.getInstance("t_address", addrOid);
					billAddress.setId(0L);
					
					// Shipping falls back to the account's billing address only when the site
					// supplied none.
					if(!shipFromSite){
						
						shipAddress = browser.getInstance("t_address", addrOid);
						shipAddress.setId(0L);
					}
				}
			}
			
			// Factorize everything
			
			QuerySave qs = new QuerySave(browser);
			// Slot numbers 0 to 5 are the keys used by the relate calls below, so renumbering a
			// slot means updating its relations too.
			qs.addInstance(0, invoice);
			qs.addInstanceSet(1, invoiceDetails);
			// The project is only linked and is added read-only, so its own fields are not
			// written.
			qs.addInstanceRO(2, project);
			qs.addInstance(3, toAddress);
			qs.addInstance(4, billAddress);
			qs.addInstance(5, shipAddress);
			
			// Every detail in slot 1 points many-to-one at the invoice through invoice_id.
			qs.relateInstancesM2O(1, 0, 
					"t_invoice_detail.invoice_id@t_invoice.oid");
			
			qs.relateInstancesM2O(0, 2, 
					"t_invoice.invoice2project@t_project.oid");
			
			qs.relateInstancesM2O(0, 3, 
					"t_invoice.to2address@t_address.oid");
			
			qs.relateInstancesM2O(0, 4, 
					"t_invoice.billto2address@t_address.oid");
			
			qs.relateInstancesM2O(0, 5, 
					"t_invoice.shipto2address@t_address.oid");
			
			// Statements are prepared after all instances and relations are registered and before
			// save, matching the order used throughout these helpers.
			qs.prepareStatements();
			qs.save();
		
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get an unchecked exception instead of a null or partly saved invoice.
			throw new IllegalStateException("Invoice could not be generated", e);
		}
		
		return invoice;
	}
}
