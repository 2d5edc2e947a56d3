/*
 * Builds CRM records through a CLBrowser and saves them. It then fires workflow methods (validate,
 * project2quote, project2order, project2invoice, clone, launch) on freshly loaded instances and
 * checks the resulting rows with SQL through HolmesDriver.sql. Names and titles carry RUN, so
 * lookups by title, as in the clone check, count only this run's rows.
 */
package com.braretro.oms.helper;

import static com.braretro.omcrm.CrmDesk.*;
import static com.braretro.oms.guiom.HolmesDriver.sql;
import static org.junit.Assert.*;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.Instance;

import org.junit.Test;

/** Project documents and the campaign, through the workflow buttons of the running client. */
public class ProjectDocumentsTest {

	/**
	 * Saves one financial line of a project. The sales amount is price times qty, and the purchase
	 * side uses a unit price one lower. So (10, 3) gives sales 30 and purchase 27, and (5, 2)
	 * gives sales 10 and purchase 8; the expected totals below rest on this rule.
	 */
	static Instance detail(CLBrowser b, long project, String product, float price, float qty) throws Exception {
		Instance d = b.newInstance("t_financial_detail");
		d.setValue("detail2project", project);
		d.setValue("product", product);
		d.setValue("sales_unit_price", price);
		d.setValue("sales_unit_qty", qty);
		d.setValue("sales_amount", price * qty);
		d.setValue("purchase_unit_price", price - 1);
		d.setValue("purchase_unit_qty", qty);
		d.setValue("purchase_amount", (price - 1) * qty);
		save(d);
		return d;
	}

	@Test
	public void projectToQuoteOrderInvoiceCloneValidate() throws Exception {
		CLBrowser b = browser();
		Instance prod = b.newInstance("t_m_product");
		prod.setValue("name", "prod" + RUN);
		prod.setValue("density", 0.8f);
		long prodId = save(prod);
		Instance p = b.newInstance("t_project");
		p.setValue("title", "project " + RUN);
		p.setValue("status", 1);
		long pid = save(p);
		// Only this first detail names the product saved above, while the second names a product
		// that was never saved, so the checks after validate look only at d1.
		long d1 = detail(b, pid, "prod" + RUN, 10, 3).getId();
		detail(b, pid, "other" + RUN, 5, 2);

		// validate is expected to resolve the detail's product name to the product's key and to
		// record the project-product pair in mtm_project_product.
		method("validate", b.getInstance("t_project", pid));
		assertEquals("" + prodId, sql("SELECT detail2product FROM t_financial_detail WHERE oid=?", d1));
		assertEquals("" + prodId, sql("SELECT product_id FROM mtm_project_product WHERE project_id=?", pid));

		// The quote's line items sum the sales amounts, 30 + 10 = 40, while the order below sums
		// the purchase amounts, 27 + 8 = 35.
		method("project2quote", b.getInstance("t_project", pid));
		String q = sql("SELECT oid FROM t_quote WHERE quote2project=?", pid);
		assertEquals("40", sql("SELECT SUM(l.amount_value) FROM t_line_item l JOIN mtm_line_item m ON m.line_id=l.oid WHERE m.rel_id=128 AND m.doc_id=?", q));
		method("project2order", b.getInstance("t_project", pid));
		String o = sql("SELECT oid FROM t_order WHERE order2project=?", pid);
		assertEquals("35", sql("SELECT SUM(l.amount_value) FROM t_line_item l JOIN mtm_line_item m ON m.line_id=l.oid WHERE m.rel_id=127 AND m.doc_id=?", o));
		// The invoice carries the sales total 40 and one t_invoice_detail per financial detail,
		// hence the count of 2.
		method("project2invoice", b.getInstance("t_project", pid));
		String inv = sql("SELECT oid FROM t_invoice WHERE invoice2project=?", pid);
		assertEquals("40", sql("SELECT amount FROM t_invoice WHERE oid=?", inv));
		assertEquals("2", sql("SELECT COUNT(*) FROM t_invoice_detail WHERE invoice_id=?", inv));

		Instance c = b.getInstance("t_project", pid);
		c.setValue(0, null); // the form clears the key before "clone"
		// Cloning leaves two projects with this run's title, the original and the copy.
		method("clone", c);
		assertEquals("2", sql("SELECT COUNT(*) FROM t_project WHERE title=?", "project " + RUN));
	}

	/**
	 * The project has an account but no site, so the shipping addresses on the quote, order and
	 * invoice must all resolve to the account's bill2address street.
	 */
	@Test
	public void quoteShipsToTheAccountAddressWhenTheProjectHasNoSite() throws Exception {
		CLBrowser b = browser();
		Instance addr = b.newInstance("t_address");
		addr.setValue("street", "street " + RUN);
		long aid = save(addr);
		Instance acc = b.newInstance("t_account");
		acc.setValue("name", "acc" + RUN);
		acc.setValue("bill2address", aid);
		Instance p = b.newInstance("t_project");
		p.setValue("title", "shipped " + RUN);
		p.setValue("status", 1);
		// The account is saved inline, and its returned key becomes the project's project2account.
		p.setValue("project2account", save(acc));
		long pid = save(p);
		method("project2quote", b.getInstance("t_project", pid));
		String a = "SELECT a.street FROM t_quote q JOIN t_address a ON a.oid=q.%s WHERE q.quote2project=?";
		assertEquals("street " + RUN, sql(String.format(a, "ship2address"), pid));
		assertEquals("street " + RUN, sql(String.format(a, "to2address"), pid));
		method("project2order", b.getInstance("t_project", pid));
		assertEquals("street " + RUN, sql("SELECT a.street FROM t_order o JOIN t_address a ON a.oid=o.ship2address WHERE o.order2project=?", pid));
		method("project2invoice", b.getInstance("t_project", pid));
		assertEquals("street " + RUN, sql("SELECT a.street FROM t_invoice i JOIN t_address a ON a.oid=i.shipto2address WHERE i.invoice2project=?", pid));
	}

	/**
	 * Two persons tied to the campaign should yield two queued items of the sendmaildoc action
	 * whose focus is the campaign's id.
	 */
	@Test
	public void launchCampaignQueuesOneMailPerPerson() throws Exception {
		CLBrowser b = browser();
		Instance camp = b.newInstance("t_campaign");
		camp.setValue("name", "camp" + RUN);
		camp.setValue("email_doc", "escalation");
		long cid = save(camp);
		for (int i = 0; i < 2; i++) {
			Instance p = b.newInstance("t_person");
			p.setValue("lastname", "p" + i + RUN);
			p.setValue("email", "p" + i + RUN + "@localhost");
			p.setValue("person2user", 1L);
			p.setValue("person2campaign", cid);
			save(p);
		}
		method("launch", b.getInstance("t_campaign", cid));
		assertEquals("2", sql("SELECT COUNT(*) FROM oms_action_item i JOIN oms_action a ON a.id=i.action_id"
				+ " WHERE a.name='sendmaildoc' AND i.focus_type=116 AND i.focus_id=?", cid));
	}
}
