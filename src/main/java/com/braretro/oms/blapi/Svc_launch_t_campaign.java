/*
 * Wraps the first focus instance, whether given as an array or alone, in CampaignBO and launches
 * it.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.helper.CampaignBO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;

public class Svc_launch_t_campaign extends BasicSvc {

	public SvcContext exec(SvcContext context) throws ServiceException {

		Object oFocus = context.get("focus");
		Instance[] focus;
		if (oFocus instanceof Instance[]) {
			focus = (Instance[]) oFocus;
		} else {
			focus = new Instance[] { (Instance) oFocus };
		}
		CampaignBO campaign = new CampaignBO(browser, focus[0]);
		try {
			campaign.launch();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return context;
	}
}
