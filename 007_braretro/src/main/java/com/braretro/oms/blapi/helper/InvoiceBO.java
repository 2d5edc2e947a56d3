/*
 * Turns a project and its line items into a saved invoice. Each line item is copied field by field
 * into a new invoice detail, and the invoice header takes the project's account and site
 * references. One QuerySave then stores the invoice and all its details together and links them to
 * the project.
 */
package com.braretro.oms.blapi.helper;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;

public class InvoiceBO extends BaseBO {
	/**
	 * Supplies class definitions and new instances, and is handed to the QuerySave that stores the
	 * result.
	 */
	CLBrowser browser = null;

	public InvoiceBO(CLBrowser browser) {
		this.browser = browser;
	}

	/**
	 * Builds one t_invoice and one t_invoice_detail per line item and saves them in one QuerySave.
	 * An empty line item set gives an invoice with no details. On any exception the trace is
	 * printed and a RuntimeException wrapping the cause is thrown.
	 */
	public Instance generate(Instance project, InstanceSet lineitems) {
		Instance invoice = null;
		DataInstanceSet invoiceDetails = null;
		try {
			// The detail set is typed by the t_invoice_detail class so all details can be
			// registered as one set at slot 1.
			invoiceDetails = new DataInstanceSet(browser.getClass("t_invoice_detail"));
			for (int line = 0; line< lineitems.getInstanceCount(); line++) {
				Instance lineitem = lineitems.getInstance(line);
				Instance invoic_detail = browser.newInstance("t_invoice_detail");
				invoic_detail.setValue("description", lineitem.getValue("line"));
				invoic_detail.setValue("unit_cost", lineitem.getValue("unit_price"));
				invoic_detail.setValue("quantity", lineitem.getValue("unit_qty"));
				invoic_detail.setValue("amount", lineitem.getValue("amount_value"));
				invoic_detail.setValue("currency_code", lineitem.getValue("currency"));
				invoic_detail.setValue("vat_rate", lineitem.getValue("vat_rate"));
				invoic_detail.setValue("vat_value", lineitem.getValue("vat_value"));
				invoic_detail.setValue("total_amount", lineitem.getValue("total_value"));
				invoic_detail.setValue("unit_cost", lineitem.getValue("unit_price"));
				invoic_detail.setValue("metric_unit", lineitem.getValue("metric_unit"));
				invoiceDetails.addInstance(invoic_detail);
			}
			invoice = browser.newInstance("t_invoice");
			invoice.setValue("invoice2account", project.getValue("project2account"));
			invoice.setValue("invoice2site", project.getValue("project2site"));
			
			QuerySave qs = new QuerySave(browser);
			// Slots 0, 1 and 2 are the handles the relate calls use: details in slot 1 point to
			// the invoice in slot 0, and the invoice points to the project in slot 2.
			qs.addInstance(0, invoice);
			qs.addInstanceSet(1, invoiceDetails);
			// The project joins the save only so the invoice can be related to it.
			qs.addInstanceRO(2, project);
			qs.relateInstancesM2O(1, 0, "t_invoice_detail.invoice_id@t_invoice.oid");
			qs.relateInstancesM2O(0, 2, "t_invoice.invoice2project@t_project.oid");

			// All instances and relations are declared before statements are prepared and the save
			// runs.
			qs.prepareStatements();
			qs.save();
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the quote and order helpers, which return null, this rethrows, so callers see
			// the failure as an unchecked exception.
			throw new RuntimeException("Invoice generation failed", e);
		}
		return invoice;
	}
}
