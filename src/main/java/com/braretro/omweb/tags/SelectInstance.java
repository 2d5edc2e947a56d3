/*
 * Renders an HTML filter form for one class: it looks up the class named by the classname request
 * parameter, writes a label and an input control for each of its properties, then writes a row of
 * Search, Close and optional action buttons. The classname and openselect parameters are also
 * copied into the session when present. Each control is named select_<class>_filter.<property>, so
 * class Order with property qty gives select_Order_filter.qty. Any failure while rendering is
 * rethrown as a JspException.
 */
package com.braretro.omweb.tags;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.internal.PropertyFlags;
import com.braretro.util.ArgumentTokenizer;

import java.sql.Types;

import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class SelectInstance extends BrowserTag implements Tag {

	public int doEndTag() throws JspException {
		return SKIP_BODY;
	}

	public int doStartTag() throws JspException {
		// Counts properties written so far, starting at 1. Odd values open a table row and even
		// values close it, so two label/control pairs share each row: property 1 opens it,
		// property 2 closes it, and property 3 opens the next.
		int trcount = 1;
		ServletResponse out = pageContext.getResponse();
		String classname = pageContext.getRequest().getParameter("classname");
		String openselect = pageContext.getRequest().getParameter("openselect");
		String showResult = pageContext.getRequest().getParameter("showResults");
		
		// Stored only when the parameter is present, so an earlier session value survives a
		// request that omits it.
		if (classname != null)
			pageContext.getSession().setAttribute("classname", classname);
		
		if (openselect != null)
			pageContext.getSession().setAttribute("openselect", openselect);
		// Both escaped forms are computed once and reused below; a null classname becomes the text
		// null in each.
		String attrClassname = escapeHtmlAttr(classname);
		String jsClassname = escapeJsAttr(classname);
		try {
			// The pv array sets the order in which property rows are written, and
			// getPropertyVOByName fetches each property's details.
			ClassVO clsvo = clbrowser.getClass(classname);
			String[] pv = clsvo.getPropertyNames();
			out.getWriter().write("<script type=\"text/javascript\"> window.onload = function() { stripedTable(); }</script>");
			out.getWriter().write("<div class=\"filtertablestyle\">");
			out.getWriter().write("<form name=\"selectform\" id=\""+"select_"+attrClassname+"_form\" >"); 
			out.getWriter().write("<table class=\"filtertable\">");
	
			for (int i = 0; i < pv.length; i++) {
				PropertyVO pVO = clsvo.getPropertyVOByName(pv[i]);
				int type1 = pVO.getType1();
				int sqltype = pVO.getSqlType();
				int flags = pVO.getFlags();
				// The flag result is written as true or false into the nullable attribute of every
				// text input below.
				boolean isnull = PropertyFlags.isFlag(2,
						flags);
				if ((trcount % 2) != 0)
					out.getWriter().write("<tr style=\"white-space:nowrap\">");
				out.getWriter().write("<td>");
				out.getWriter().write(pVO.getLabel());
				out.getWriter().write("</td><td>");
				// A type1 of 1 renders a select list and a type1 of 0 renders a text input; any
				// other value leaves the control cell empty.
				if (pVO.getType1() == 1) {
					// list
					String listName = ArgumentTokenizer.getArg(pVO.getType2(),
					"LIST_NAME");
					// cpvo only feeds the console trace; the level-1 branch below looks the
					// dependent property up again.
					PropertyVO cpvo= clsvo.getDependentProperty(pVO);
					if(cpvo!=null){
						System.out.println("list level"+pVO.getListLevel());
						System.out.println("child list name==>" + cpvo.getName());
						System.out.println("cpvo==>" + cpvo.getListLevel());
					}
						
					
					// Only level-1 lists are filled here. Their onchange passes setUpList this
					// select's id, its property name and the dependent property's name, or an
					// empty string when there is none.
					if (pVO.getListLevel() == 1) {
						PropertyVO prop2 = clsvo.getDependentProperty(pVO);
						String nameprop2 = "";
						if (prop2 != null)
							nameprop2 = prop2.getName();
						out.getWriter().write(
								"<select class=\"elementstyle\" style=\"width:147\"  onchange=\"setUpList('select."+pVO.getName()+"','"
										+ pVO.getName() + "','"
										+ nameprop2 + "','select')\""+" list_name=\""
										+ listName + "\" id=\"select." + pVO.getName()+ "\" name=\"select_"+attrClassname+"_filter." + pVO.getName() + "\">");
						ListVO lvo = clbrowser.getListByName(listName);
						ListElmVO[] lelms = lvo.getListElementVOs();

						for (int j = 0; j < lelms.length; j++) {
							String value = "";
							String label = "";
							// An element with a null value or an ord of -1 gets an empty option
							// value but still shows its label.
							if (lelms[j].getValue() != null&&lelms[j].getOrd()!=-1)
								value += lelms[j].getValue();
							if (lelms[j].getName() != null)
								label += lelms[j].getName();

							out.getWriter().write(
									"<option value=\"" + value + "\">" + label
															+ "</option>");
						}
						out.getWriter().write("</select>");
					} else {

						// Lists at other levels are written as an empty select inside a div with
						// id div.<property>, with no list_name or onchange.
						out.getWriter().write("<div id=\"div."+pVO.getName()+"\">");
						out.getWriter().write("<select class=\"elementstyle\" style=\"width:147\" name=\"select_"+attrClassname+"_filter." + pVO.getName()
								+ "\">");
						out.getWriter().write("</select>");
						out.getWriter().write("</div>");
					}
				
				}

				if (pVO.getType1() == 0) {					
					//SqlType
					if (pVO.getSqlType() == Types.DATE) {
						
						// DATE and TIMESTAMP fields pair the text input with a button whose
						// mousedown calls jscalendar with the input id and the button id
						// select_<class>_trigger_b.<property>.
						out.getWriter().write("<input class=\"elementstyle\"  "+
								"type=\"text\" "+
								"id=\"select_"+attrClassname+"_filter." + pVO.getName() + "\""+
								" nullable=\"" + isnull + "\""+ 
								" onblur=\"validate('select_"+jsClassname+"_filter." + pVO.getName() + "'," + type1 + ","+ sqltype + ")\"" +
								"  "+" name=\"select_"+attrClassname+"_filter." + pVO.getName() + "\" />");
						out.getWriter().write("<button class=\"elementstyle\" type=\"button\"  onmousedown=\"jscalendar('select_"+jsClassname+"_filter."+ pVO.getName() + "','select_"+jsClassname+"_trigger_b." + pVO.getName()+ "')\""+
						" id=\"select_"+attrClassname+"_trigger_b." + pVO.getName()+"\""+">...</button>");
							
					} else if (pVO.getSqlType() == Types.TIMESTAMP) {
						out.getWriter().write(
								"<input class=\"elementstyle\"  type=\"text\" "
										+ "nullable=\"" + isnull + "\""
										+ " onblur=\"validate('select_"+jsClassname+"_filter." + pVO.getName() + "'," + type1 + ","
										+ sqltype + ")\""
										+ "  id=\""+"select_"+attrClassname+"_filter." + pVO.getName()
										+ "\" name=\""+"select_"+attrClassname+"_filter." + pVO.getName()
										+ "\" />"); 
						out.getWriter().write(
								"<button class=\"elementstyle\" type=\"button\" id=\""+"select_"+attrClassname+"_trigger_b."+pVO.getName()+"\""
										+ " onMouseDown=\"jscalendar('select_"+jsClassname+"_filter."
										+ pVO.getName()+ "','select_"+jsClassname+"_trigger_b."+ pVO.getName()
										+ "')\" name=\"datebutton\">...</button>");
						
						
					} else if (pVO.getSqlType() == Types.BIGINT) {
						// Unlike the date branches, the id here is selectfilter.<property> without
						// the class name, and validate receives that id; only the name carries the
						// class.
						out.getWriter().write(
								"<input class=\"elementstyle\" type=\"text\"" + " id=\"selectfilter."
										+ pVO.getName() + "\"" + " nullable=\""
										+ isnull + "\""
										+ " onblur=\"validate('selectfilter."
										+ pVO.getName() + "'," + type1 + ","
										+ sqltype + ")\""
										+" name=\""+"select_"+attrClassname+"_filter." + pVO.getName() + "\"/>");
					} else {
						// Every other SQL type gets the same plain input as BIGINT.
						out.getWriter().write(
								"<input class=\"elementstyle\" type=\"text\"" + " id=\"selectfilter."
										+ pVO.getName() + "\"" + " nullable=\""
										+ isnull + "\""
										+ " onblur=\"validate('selectfilter."
										+ pVO.getName() + "'," + type1 + ","
										+ sqltype + ")\""	
										+" name=\""+"select_"+attrClassname+"_filter." + pVO.getName() + "\"/>");
					}
				}
				
				out.getWriter().write("</td>");
				// The post-increment tests the count of the property just written, then advances
				// it for the next one.
				if (trcount++%2==0)
				out.getWriter().write("</tr>");

			}
			out.getWriter().write("<tr style=\"white-space: nowrap;\"><td>");
			// In openselect mode, Search passes 'openselect' instead of 'select' as the second
			// argument to loadPage.
			if (openselect != null) {
				out.getWriter().write("<input class=\"elementstyle\" name=\"selectbtn\"  "+ 
						"onClick=\"hostPage('select');loadPage(1,'openselect','"
										+ jsClassname+"','true',0)\""
										+ " type=\"button\" value=\"Search\" />");
			} else {
				out.getWriter().write("<input class=\"elementstyle\" name=\"selectbtn\" "+
						"onClick=\"hostPage('select');loadPage(1,'select','"
										+ jsClassname+"','true',0)\""
										+ " type=\"button\" value=\"Search\" />");
			}
			out.getWriter().write("<input name=\"close\" class=\"elementstyle\" type=\"button\""+ 
					" value=\"Close\" onClick=\"closeView('select','"+ jsClassname+"')\" />");
			out.getWriter().write("</td><td>");
			if (openselect != null) {
				String soid = pageContext.getRequest().getParameter("oid");
				String relvo = pageContext.getRequest().getParameter("relvo");
				// A missing or non-numeric oid makes parseInt throw NumberFormatException, which
				// the catch below turns into a JspException.
				int oid = Integer.parseInt(soid);
				out.getWriter().write("<input class=\"elementstyle\" name=\"openselect\" id=\""+attrClassname+"_unrelatebtn\""+" type=\"button\" " +
						" value=\"Use Selected & Done\" " +
						"onClick=\"relateRecord("+oid+",'"+escapeJsAttr(relvo)+"')\" />");
			}
			// The open button appears only when showResults is exactly the string true. The
			// comparison is case-sensitive, and a null value is skipped.
			if (showResult != null&&showResult.equals("true")) {
				out.getWriter().write(
				"<input class=\"elementstyle\" name=\"open\" " +
				" type=\"button\" value=\"open\" onClick=\"openForm();loadSubmenu()\" />");
			}
			
			out.getWriter().write("</td></tr>");
			
			out.getWriter().write("</table>");
			
			out.getWriter().write("</form>");
			out.getWriter().write("</div>");

			// flushBuffer sends the buffered markup and commits the response.
			out.flushBuffer();

		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is attached with initCause because the no-argument
			// constructor sets no cause.
			JspException jspe = new JspException();
			jspe.initCause(e);
			throw jspe;
		}
		return SKIP_BODY;
	}

	// Escapes a request value for use as a plain HTML attribute value
	private static String escapeHtmlAttr(String s) {
		// Returns "null" the same way string concatenation prints null. Example: a"b<c becomes
		// a&quot;b&lt;c.
		if (s == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			// Every other character, including backslash, is copied unchanged.
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Escapes a request value for use inside a single-quoted JS string within an HTML attribute
	private static String escapeJsAttr(String s) {
		// Null gives the text null, as escapeHtmlAttr does.
		if (s == null)
			return "null";
		// Backslashes are doubled and single quotes are backslash-escaped for the single-quoted
		// script string. Double quotes, ampersands and angle brackets become HTML entities because
		// the string sits inside a double-quoted attribute. Example: a\b'c becomes a\\b\'c.
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("&quot;"); break;
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
