/*
 * Managed bean for "v_userad" records; the long constructor loads one by id or throws
 * DataException.
 */
package com.braretro.sv.faces.mgdbeans;

public class AdMB extends BaseMB {

	public static final String CLASSNAME = "v_userad";

	public AdMB() throws Exception {
	}

	public AdMB(long oid) throws Exception {
		super();
		load(oid);
	}

	@Override
	public String getClassname() {
		return CLASSNAME;
	}

}
