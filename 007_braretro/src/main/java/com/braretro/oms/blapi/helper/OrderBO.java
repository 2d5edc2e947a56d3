package com.braretro.oms.blapi.helper;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;

public class OrderBO extends BaseBO {

	CLBrowser browser = null;
	public OrderBO(CLBrowser browser) {
		this.browser = browser;
	}
	
	/**
	 * Creates a t_order copying the project's header fields, attaches the given line items through
	 * line2order and links the order to the project. On an exception it returns null.
	 */
	public Instance generate(Instance project, InstanceSet lineitems) {
		Instance order = null;
		try {
			order = browser.newInstance("t_order");
			order.setValue("ref", project.getValue("name"));
			order.setValue("status", project.getValue("status"));
			order.setValue("condition", project.getValue("project_condition"));
			order.setValue("creator", project.getValue("creator"));
			order.setValue("owner", project.getValue("owner"));
			order.setValue("last_modified_by", project.getValue("last_modified_by"));
			
			QuerySave qs = new QuerySave(browser);
			qs.addInstance(0, order);
			qs.addInstanceSet(1, lineitems);
			qs.addInstanceRO(2, project);
			qs.relateInstancesOMS(1, 0, "line2order", null, null, true);
			qs.relateInstancesM2O(0, 2, "t_order.order2project@t_project.oid");

			qs.prepareStatements();
			qs.save();
		} catch (Exception e) {
			e.printStackTrace();
			order = null;
		}
		return order;
	}
}
