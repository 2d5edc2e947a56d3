/*
 * Bean for any store class named at run time: getClassname returns the name of the ClassVO fetched
 * in the constructor, so the inherited load and save work on that class.
 */
package com.braretro.sv.faces.mgdbeans;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.DataInstance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.simple.JSONObject;

public class TableMB extends BaseMB {

	public static String S_DATE_FORMAT = "dd/MM/yyyy";
	public static DateFormat DATE_FORMAT = new SimpleDateFormat(TableMB.S_DATE_FORMAT);

	public TableMB(CLBrowser clbrowser,String classname) throws Exception {
		super(clbrowser,classname);
		// Fetches the class again and replaces the inherited instance with a fresh empty
		// DataInstance before any load.
		cls = this.clbrowser.getClass(classname);
		instance = new DataInstance(cls);
	}

	public TableMB(CLBrowser clbrowser,String classname, long oid) throws Exception {
		this(clbrowser,classname);
		load(oid);
	}



	public TableMB(CLBrowser clbrowser,String classname, JSONObject obj) throws Exception {
		this(clbrowser,classname);
		load(obj);
	}



	@Override
	protected String getClassname() {
		return cls.getName();
	}

}
