/*
 * Wraps one project (focus) and offers queries over its financial details. validate fills missing
 * product links on the details and then relates the products to the project. The class also
 * converts financial details into sales or purchase line items and passes them to InvoiceBO,
 * QuoteBO or OrderBO. validate runs the detail fix first so the product query then sees the newly
 * set detail2product links. Sales items feed invoices and quotes; purchase items feed orders.
 */
package com.braretro.oms.helper;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;

public class ProjectBO extends BaseBO {
	
	/**
	 * Project instance that roots every query and is the target of every generated document.
	 */
	Instance focus;
	CLBrowser browser;
	
	public ProjectBO(CLBrowser browser, Instance focus) {
		super();
		this.browser = browser;
		this.focus = focus;
	}

	public InstanceSet qryFinancialDetails() 
			throws QueryTreeException {
		
		QueryTree qt = new QueryTree();
		qt.setRoot(0, focus);
		qt.addBranch(1, 0, "project2financial_detail", true);
		qt.prepareStatements();
		
		InstanceSet isFinDetails = qt.getInstanceSet(1);

		return isFinDetails;
	}
	
	public InstanceSet qryProducts() 
			throws QueryTreeException {
		
		QueryTree qt = new QueryTree(browser);
		qt.setRoot(0, focus);
		qt.addBranch(1, 0, "project2financial_detail", true);
		// Products are reached through each detail's detail2product link; set 2 holds them.
		qt.addBranch(2, 1, "t_financial_detail.detail2product@t_m_product.oid", true);
		qt.prepareStatements();
		
		InstanceSet isProducts = qt.getInstanceSet(2);
		
		return isProducts;
	}

	public InstanceSet qrySite() 
			throws QueryTreeException {
		
		QueryTree qt = new QueryTree(browser);
		qt.setRoot(0, focus);
		qt.addBranch(1, 0, "project2financial_detail", true);
		qt.addBranch(2, 1, "t_financial_detail.detail2product@t_m_product.oid", true);
		qt.prepareStatements();
		
		InstanceSet isProducts = qt.getInstanceSet(2);
		
		return isProducts;
	}

	/**
	 * A detail with a null or zero detail2product but a non-empty product name is linked to a
	 * t_m_product with exactly that name. Every changed detail is gathered into one save.
	 */
	private void validateFinDetails() throws QueryTreeException, QuerySaveException {
		
		InstanceSet details = qryFinancialDetails();
		QuerySave qs = null;
		
		int id = 0;
		for (Instance detail: details.getInstances()){
			
			Long detail2product = (Long) detail.getValue("detail2product");
			String productName = (String) detail.getValue("product");
			
			if(	(detail2product == null) || (detail2product == 0)){
				
				if(	(productName != null) && (productName.length() > 0)){
					
					QueryTree qt = new QueryTree(browser);
					qt.setRoot(0, "t_m_product");
					qt.addFilter(0, "name", Operator.EQUAL, productName);
					qt.prepareStatements();
					
					// Only ids are fetched; if several products share the name, the first one is
					// used.
					InstanceSet is = qt.getInstanceIds(0);
					
					if((is != null) && (is.getInstanceCount() > 0)){
						
						detail.setValue("detail2product", is.getInstance(0).getId());
						// The QuerySave is created lazily so nothing is saved when no detail
						// changes.
						if(qs == null) qs = new QuerySave();
						// id gives each changed detail its own slot, so two fixed details use
						// slots 0 and 1 in a single save.
						qs.addInstance(id++, detail);
					}
				}
			}
		}
		
		if((id > 0) && (qs != null)){
			qs.prepareStatements();
			qs.save();
		}
	}

	/**
	 * Relates the project to every product of its details through project2product, leaving the
	 * products read-only.
	 */
	private void validateProducts() throws QueryTreeException, QuerySaveException {
		
		InstanceSet isProducts = qryProducts();
		
		QuerySave qs = new QuerySave(browser);
		qs.addInstance(0, focus);
		qs.addInstanceSetRO(1, isProducts);
		qs.relateInstancesOMS(
				0, 1, "project2product", 
				null, null, true);
		qs.prepareStatements();
		qs.save();
	}
	
	/**
	 * Details must be fixed before products are queried, or newly linked products would be missed.
	 */
	public void validate() throws QueryTreeException, QuerySaveException{
		
		validateFinDetails();
		validateProducts();
	}

	/**
	 * Convert financial details into sales lineitems
	 * @return
	 */
	public DataInstanceSet buildSalesLineItems() {
		
		DataInstanceSet lineitems = null;
		
		try {
			
			QueryTree qt = new QueryTree();
			qt.setRoot(0, focus);
			qt.addBranch(1, 0, "project2financial_detail", true);
			qt.prepareStatements();
			
			InstanceSet isFinDetails = qt.getInstanceSet(1);
			System.out.println(isFinDetails.getInstanceCount());
			
			// A failure here is only printed, so the method then returns null or a partly filled
			// set.
			lineitems = new DataInstanceSet(browser.getClass("t_line_item"));
			
			for (int line=0; line<isFinDetails.getInstanceCount(); line++){
				
				Instance detail =isFinDetails.getInstance(line);
				
				Instance lineitem = browser.newInstance("t_line_item");
				lineitem.setValue("line", detail.getValue("product"));
				lineitem.setValue("incoterm", detail.getValue("sales_incoterm"));
				lineitem.setValue("unit_price", detail.getValue("sales_unit_price"));
				lineitem.setValue("unit_qty", detail.getValue("sales_unit_qty"));
				lineitem.setValue("amount_value", detail.getValue("sales_amount"));
				lineitem.setValue("currency", detail.getValue("sales_currency"));
				// total_value repeats sales_amount and no VAT fields are set, so InvoiceBO's gross
				// sum equals its net sum for these items.
				lineitem.setValue("total_value", detail.getValue("sales_amount"));
				lineitem.setValue("metric_unit", detail.getValue("sales_metric_unit"));

				lineitems.addInstance(lineitem);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return lineitems;
	}

	/**
	 * Convert financial details into purchase lineitems
	 * @return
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
			
			for (int line=0; line<isFinDetails.getInstanceCount(); line++){
				
				Instance detail =isFinDetails.getInstance(line);
				
				Instance lineitem = browser.newInstance("t_line_item");
				lineitem.setValue("line", detail.getValue("product"));
				// The purchase variant differs from the sales one only in reading the purchase_*
				// fields.
				lineitem.setValue("incoterm", detail.getValue("purchase_incoterm"));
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
	
	/**
	 * Invoke the service to generate an invoice
	 * @return
	 */
	public Instance generateInvoice() {
		
		InvoiceBO invoiceBO = new InvoiceBO(browser);
		
		// Invoices use the sales side of the financial details.
		InstanceSet lineitems = buildSalesLineItems();
		Instance invoice = invoiceBO.generate(focus, lineitems);
		
		return invoice;
	}
	
	/**
	 * Invoke the service to generate a sales quote
	 * @return
	 */
	public Instance generateSalesQuote() {
		
		QuoteBO quoteBO = new QuoteBO(browser);
		
		// Quotes use the sales side as well.
		InstanceSet lineitems = buildSalesLineItems();

		Instance quote = quoteBO.generate(focus, lineitems);
		
		return quote;
	}
	
	/**
	 * Invoke the service to generate a purchase order
	 * @return
	 */
	public Instance generatePurchaseOrder() {
		
		OrderBO orderBO = new OrderBO(browser);
		
		// Purchase orders use the purchase side.
		InstanceSet lineitems = buildPurchaseLineItems();
		
		Instance order = orderBO.generate(focus, lineitems);
		
		return order;
	}
}
