/*
 * Builds sales or purchase line items from a project's financial details and passes them to the
 * invoice, quote or order helpers. Both builders load the focus project's details through
 * project2financial_detail. They then map either the sales_ or the purchase_ fields onto new
 * t_line_item instances. Each generate method pairs one builder with one helper and the stored
 * focus project.
 */
package com.braretro.oms.blapi.helper;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;

public class ProjectBO extends BaseBO {
	/**
	 * The project every method works on; it is set once, in the constructor.
	 */
	Instance focus = null;
	CLBrowser browser = null;

	public ProjectBO(CLBrowser browser, Instance focus) {
		this.browser = browser;
		this.focus = focus;
	}
	
	public DataInstanceSet buildSalesLineItems() {
		DataInstanceSet lineitems = null;
		try {
			QueryTree qt = new QueryTree();
			qt.setRoot(0, focus);
			// Branch 1 hangs from root 0 and is read back with getInstanceSet(1) once the
			// statements are prepared.
			qt.addBranch(1, 0, "project2financial_detail", true);
			qt.prepareStatements();

			InstanceSet isFinDetails = qt.getInstanceSet(1);
			System.out.println(isFinDetails.getInstanceCount());
			
			lineitems = new DataInstanceSet(browser.getClass("t_line_item"));
			for (int line = 0; line < isFinDetails.getInstanceCount(); line++) {
				Instance detail = isFinDetails.getInstance(line);
				Instance lineitem = browser.newInstance("t_line_item");
				lineitem.setValue("line", detail.getValue("product"));
				lineitem.setValue("unit_price", detail.getValue("sales_unit_price"));
				lineitem.setValue("unit_qty", detail.getValue("sales_unit_qty"));
				lineitem.setValue("amount_value", detail.getValue("sales_amount"));
				lineitem.setValue("currency", detail.getValue("sales_currency"));
				// total_value takes the same sales_amount as amount_value; no VAT is added here.
				lineitem.setValue("total_value", detail.getValue("sales_amount"));
				lineitem.setValue("metric_unit", detail.getValue("sales_metric_unit"));
				lineitems.addInstance(lineitem);
			}			
		} catch (Exception e) {
			// On failure the result is null if the query failed. If the loop failed, the result is
			// a partly filled set.
			e.printStackTrace();
		}
		return lineitems;
	}

	/**
	 * Mirrors buildSalesLineItems but reads the purchase_ fields.
	 */
	public DataInstanceSet buildPurchaseLineItems() {
		DataInstanceSet lineitems = null;
		try {
			QueryTree qt = new QueryTree();
			qt.setRoot(0, focus);
			qt.addBranch(1, 0, "project2financial_detail", true);
			qt.prepareStatements();

			InstanceSet isFinDetails = qt.getInstanceSet(1);
			System.out.println(isFinDetails.getInstanceCount());
			
			lineitems = new DataInstanceSet(browser.getClass("t_line_item"));
			for (int line = 0; line < isFinDetails.getInstanceCount(); line++) {
				Instance detail = isFinDetails.getInstance(line);
				Instance lineitem = browser.newInstance("t_line_item");
				lineitem.setValue("line", detail.getValue("product"));
				lineitem.setValue("unit_price", detail.getValue("purchase_unit_price"));
				lineitem.setValue("unit_qty", detail.getValue("purchase_unit_qty"));
				lineitem.setValue("amount_value", detail.getValue("purchase_amount"));
				lineitem.setValue("currency", detail.getValue("purchase_currency"));
				lineitem.setValue("total_value", detail.getValue("purchase_amount"));
				lineitem.setValue("metric_unit", detail.getValue("purchase_metric_unit"));
				lineitems.addInstance(lineitem);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lineitems;
	}

	public Instance generateInvoice() {
		InvoiceBO invoiceBO = new InvoiceBO(browser);
		InstanceSet lineitems = buildSalesLineItems();
		// If buildSalesLineItems returned null, generate fails on its first use of lineitems
		// inside its try block. That failure then surfaces as its RuntimeException.
		Instance invoice = invoiceBO.generate(focus, lineitems);
		return invoice;
	}

	public Instance generateSalesQuote() {
		QuoteBO quoteBO = new QuoteBO(browser);
		InstanceSet lineitems = buildSalesLineItems();
		// QuoteBO.generate returns null instead of throwing when saving fails.
		Instance quote = quoteBO.generate(focus, lineitems);
		return quote;
	}

	public Instance generatePurchaseOrder() {
		OrderBO orderBO = new OrderBO(browser);
		InstanceSet lineitems = buildPurchaseLineItems();
		// Purchase orders use purchase-side line items; OrderBO.generate returns null on failure.
		Instance order = orderBO.generate(focus, lineitems);
		return order;
	}

}
