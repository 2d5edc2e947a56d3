/*
 * Base JSP tag that the tags here extend. Its constructor takes a browser object from
 * CLEJBBrowser.getInstance(), gets the application VO from that browser, and creates a logger for
 * the runtime class. setPageContext then stores the page context and its writer, which subclasses
 * use in doStartTag. Used on its own, it writes nothing and skips its body.
 */
package com.braretro.omweb.tags;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLEJBBrowser;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.syslog.LogManager;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.log4j.Logger;

public class BrowserTag  implements Tag {

	public static final String S_DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
	/**
	 * This instance is shared by every thread, so format and parse are overridden as synchronized
	 * to let only one thread at a time use the SimpleDateFormat; output is day/month/year followed
	 * by 24-hour time.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat(S_DATE_FORMAT) {
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	};
	
	public static final String S_DATE_FORMAT2 = "dd/MM/yyyy";
	public static final DateFormat DATE_FORMAT2 = new SimpleDateFormat(S_DATE_FORMAT2);
	

	CLBrowser clbrowser;

	PageContext pageContext;

	Logger logger;

	JspWriter out;

	AppVO appvo;

	Tag parent;
	
	
	public BrowserTag() {
		// The fields are null on a fresh instance, so each lookup runs once per construction;
		// appvo comes from clbrowser, so the browser must be fetched first.
		try {
			if (clbrowser == null)
				clbrowser = CLEJBBrowser.getInstance();
			
			if ( appvo == null ) 
				appvo = clbrowser.getApp();
			
			if (logger == null)
				logger = LogManager.getLogger(this.getClass());
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any lookup failure is rethrown unchecked, so the tag cannot be created without a
			// browser and application.
			throw new RuntimeException(ex);
		}
	}


	/**
	 * Set page context
	 *
	 */
	public void setPageContext(PageContext pc) {
		pageContext = pc;		
		// The writer is cached when the container hands over the context, which happens before
		// doStartTag runs.
		out = pageContext.getOut();
	}

	/**
	 * Set parent
	 *
	 */
	public void setParent(Tag t) {
		parent = t;		
	}

	/**
	 * Get parent
	 *
	 */
	public Tag getParent() {
		return parent;		
	}

	/**
	 * Start tag
	 *
	 */
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

	/**
	 * End tag
	 *
	 */
	public int doEndTag() throws JspException {
		return 0;
	}

	/**
	 * Release
	 *
	 */
	public void release() {}

}
