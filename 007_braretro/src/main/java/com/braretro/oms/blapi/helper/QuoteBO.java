package com.braretro.oms.blapi.helper;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;

public class QuoteBO extends BaseBO {

	CLBrowser browser = null;
	public QuoteBO(CLBrowser browser) {
		this.browser = browser;
	}
	
	/**
	 * Creates a t_quote copying the project's header fields, attaches the given line items through
	 * line2quote and links the quote to the project. On an exception it returns null.
	 */
	public Instance generate(Instance project, InstanceSet lineitems) {
		Instance quote = null;
		try {
			quote = browser.newInstance("t_quote");
			quote.setValue("ref", project.getValue("name"));
			quote.setValue("status", project.getValue("status"));
			quote.setValue("condition", project.getValue("project_condition"));
			quote.setValue("creator", project.getValue("creator"));
			quote.setValue("owner", project.getValue("owner"));
			quote.setValue("last_modified_by", project.getValue("last_modified_by"));
			
			QuerySave qs = new QuerySave(browser);
			qs.addInstance(0, quote);
			qs.addInstanceSet(1, lineitems);
			qs.addInstanceRO(2, project);
			qs.relateInstancesOMS(1, 0, "line2quote", null, null, true);
			qs.relateInstancesM2O(0, 2, "t_quote.quote2project@t_project.oid");

			qs.prepareStatements();
			qs.save();
		} catch (Exception e) {
			e.printStackTrace();
			quote = null;
		}
		return quote;
	}
}
