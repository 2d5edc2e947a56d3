/*
 * Renders an edit form for one record. The class name comes from the session and the record id
 * from the oid request parameter; a QueryTree fetches the rows whose first property equals that
 * id. Each remaining property becomes a labelled text input, list select or picture, laid out two
 * per row in a table. The found instance is stored in the session as rootInstance for the Save
 * button's scripts. A number taken from a shared static counter prefixes the form id and every
 * field name, so several forms on one page stay apart.
 */
package com.braretro.omweb.tags;

import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.internal.PropertyFlags;
import com.braretro.oms.sql.Operator;
import com.braretro.util.ArgumentTokenizer;

import java.util.Date;

import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Custom Tag for Editing Records
 *
 */
public class EditInstance extends BrowserTag implements Tag{
	/**
	 * Shared across all tag instances and requests; it is read and advanced only under the class
	 * lock in doStartTag.
	 */
	static int filtercount = 0;

	public EditInstance() {		
	}

	/**
	 * Start tag
	 *
	 */
	public int doStartTag() throws JspException {		
		// Counts the fields written so far, starting at 1, and decides where table rows open and
		// close so that two fields share each row.
		int trcount = 1;
		ServletResponse out = pageContext.getResponse();
		String classname = (String) pageContext.getSession().getAttribute("classname");
		String sOid              = pageContext.getRequest().getParameter("oid");
		// This local copy shadows the static counter; reading and incrementing it under the class
		// lock gives each render its own prefix, e.g. two concurrent renders get 0 and 1.
		int filtercount;
		synchronized (EditInstance.class) {
			filtercount = EditInstance.filtercount++;
		}

		try {
				ClassVO clsvo = clbrowser.getClass(classname);
				// The first property name serves as the key column for the oid filter and is left
				// out of the editable fields below.
				String[] pv = clsvo.getPropertyNames();

				out.getWriter().write("<div class=\"filtertablestyle\">");
				out.getWriter().write("<form  name=\"openform\" id=\""+ filtercount +"saveform\" >");

				out.getWriter().write("<table class=\"filtertable\">");

				QueryTree qt = new QueryTree(clbrowser);
				qt.setRoot(classname);
				// new Integer throws NumberFormatException for a missing or non-numeric oid, which
				// ends in the JspException at the bottom.
				qt.addFilter(0, pv[0], Operator.EQUAL, new Integer(sOid));
				qt.prepareStatements();

				InstanceSet is = qt.getInstanceSet(0);
				//Make sure we fetch only one record
				if (is == null) {
					logger.warn("Did not find any records.");
					out.getWriter().write("</table></form></div>");
					return SKIP_BODY;
				}
				int instanceCount = is.getInstanceCount();
				// Any count other than exactly one, including zero, is treated as not found and
				// renders an empty form.
				if (instanceCount != 1) {
					logger.warn("Did not find the record ("  + instanceCount + " records found.)");
					out.getWriter().write("</table></form></div>");
					return SKIP_BODY;
				}

				Instance instance = is.getInstance(0);
				// Kept in the session so later requests, such as the save, can reach the record
				// being edited.
				pageContext.getSession().setAttribute("rootInstance", instance);

				// Starts at 1 because index 0 is the key property; values are read from the
				// instance by the same index as pv, so property order and value order must match.
				for (int i = 1; i < pv.length; i++) {
					PropertyVO pVO = clsvo.getPropertyVOByName(pv[i]);

					int type1 = pVO.getType1();
					int sqltype = pVO.getSqlType();

					int flags = pVO.getFlags();
					// Flag bit 2 is written into each text input's nullable attribute.
					boolean isnull = PropertyFlags.isFlag(2, flags);

					//Get property value
					String value ;
					// Dates use the shared DATE_FORMAT pattern; anything else goes through string
					// concatenation, so a null value becomes the text null, which the branches
					// below treat as having no value.
					if ( instance.getValue(i) instanceof Date)
						value = DATE_FORMAT.format(instance.getValue(i));
					else
						value = "" + instance.getValue(i);

					// Odd counts open a row: field 1 opens a row, field 2 closes it below, and
					// field 3 opens the next one.
					if( trcount % 2 != 0) {
						out.getWriter().write("<tr style=\"white-space:nowrap\">");
					}
					out.getWriter().write("<td>");
					out.getWriter().write(pVO.getLabel());
					out.getWriter().write("</td><td>");

					// Type 3 renders as an image loaded from showPicture.jsp, keyed by the class,
					// the record's key value and the field name.
					if(pVO.getType1() == 3)  {
						out.getWriter().write("<img src=\"showPicture.jsp?classname="+ classname +"&oid="+instance.getValue(0)+"&field="+pv[i]+" \" />");
					}

					// Type 1 renders as a select filled from the list named by the LIST_NAME
					// argument in the property's second type string.
					if(pVO.getType1() == 1) {
						String listName = ArgumentTokenizer.getArg(pVO.getType2(), "LIST_NAME");
						out.getWriter().write("<select class=\"elementstyle\" style=\"width:147\" "
								+ "  id=\"" + filtercount + "select."+ pVO.getName()+"\"  "
								+ "name=\""+ filtercount + "open_"+classname+"_filter."+pVO.getName()+"\""
								+ ">");

						ListVO lvo = clbrowser.getListByName(listName);
						ListElmVO[] lelms = lvo.getListElementVOs();

						String svalue = "";
						for (int j = 0; j < lelms.length; j++) {
							svalue = "";
							String label = "";
							// An element with a null value or an ord of -1 gets an empty option
							// value; its name, when present, becomes the label.
							if ( lelms[j].getValue() != null && lelms[j].getOrd() != -1 ) {
								if ( value.equals( lelms[j].getValue().toString() ) )
									value = "" + lelms[j].getValue();

								svalue = svalue + lelms[j].getValue();
							}
							if ( lelms[j].getName() != null ) {
								label = label + lelms[j].getName();
							}
							// Options whose value text equals the record's value text are marked
							// selected.
							if(svalue.equals(value))
								out.getWriter().write("<option selected=\"selected\" id=\""+escapeHtml(svalue) + "\" value=\""+ escapeHtml(svalue)+"\">" + escapeHtml(label) + "</option>");
							else
								out.getWriter().write("<option  id=\""+escapeHtml(svalue) + "\" value=\""+ escapeHtml(svalue)+"\">" + escapeHtml(label) + "</option>");
						}
						out.getWriter().write("</select>");
					}

					// Type 0 is a free-text input; every variant calls validate on blur with the
					// field id and the two type codes, and leaves out the value attribute when the
					// value is the text null.
					if(pVO.getType1() == 0) {
						// Date and timestamp fields also get a button that calls jscalendar with
						// the input's id and the button's id; both ids share the prefix-open_class
						// form.
						if(pVO.getSqlType()==java.sql.Types.DATE ) {
							if( value.equals("null")) {
								out.getWriter().write("<input class=\"elementstyle\" type=\"text\" nullable=\""+isnull+"\" onblur=\"validate('"+filtercount+"open_"+classname+"_filter."+pVO.getName()+"',"+type1+","+sqltype+")\" "
										+ "id=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\"  "
										+ " name=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" />");
							}else {
								out.getWriter().write("<input class=\"elementstyle\" type=\"text\" nullable=\""+isnull+"\" onblur=\"validate('"+filtercount+"open_"+classname+"_filter."+pVO.getName()+"',"+type1+","+sqltype+")\" "
										+ "id=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" "
										+ "value=\""+escapeHtml(value)+"\"  "
										+ "name=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" />");
							}

							out.getWriter().write("<button class=\"elementstyle\" type=\"button\" id=\""+filtercount+"open_"+classname+"_trigger_b."+pVO.getName()+"\" "
									+ "onmousedown=\"jscalendar('"+filtercount+"open_"+classname+"_filter."+pVO.getName()+"','"+filtercount+"open_"+classname+"_trigger_b."+pVO.getName()+"')\" "
									+ "name=\"datebutton\">...</button>");

						}else if(pVO.getSqlType()==java.sql.Types.TIMESTAMP  ){
							if( value.equals("null")) {
								out.getWriter().write("<input class=\"elementstyle\" type=\"text\" id=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" nullable=\""+isnull+"\" onblur=\"validate('"+filtercount+"open_"+classname+"_filter."+pVO.getName()+"',"+type1+","+sqltype+")\" "
										+ "  name=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" />");
							}else {
								out.getWriter().write("<input class=\"elementstyle\" type=\"text\" id=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" nullable=\""+isnull+"\" onblur=\"validate('"+filtercount+"open_"+classname+"_filter."+pVO.getName()+"',"+type1+","+sqltype+")\" "
										+ "value=\""+escapeHtml(value)+"\" "
										+ " name=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" />");
							}

							out.getWriter().write("<button class=\"elementstyle\" type=\"button\" id=\""+filtercount+"open_"+classname+"_trigger_b."+pVO.getName()+"\" "
									+ "onmousedown=\"jscalendar('"+filtercount+"open_"+classname+"_filter."+pVO.getName()+"','"+filtercount+"open_"+classname+"_trigger_b."+pVO.getName()+"')\" "
									+ "name=\"datebutton\">...</button>");

						}else if(pVO.getSqlType()==java.sql.Types.BIGINT) {
							// BIGINT fields and those of other SQL types use an id of the form
							// prefix + openfilter. + name, which differs from their name
							// attribute, so scripts that look them up by id must use that form.
							if( value.equals("null")) {
								out.getWriter().write("<input class=\"elementstyle\" type=\"text\" id='"+filtercount+"openfilter."+pVO.getName()+"' nullable=\""+isnull+"\" onblur=\"validate('"+filtercount+"openfilter."+pVO.getName()+"',"+type1+","+sqltype+")\" "
										+ " name=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" />");
							}else {
								out.getWriter().write("<input class=\"elementstyle\" type=\"text\" id='"+filtercount+"openfilter."+pVO.getName()+"' nullable=\""+isnull+"\" onblur=\"validate('"+filtercount+"openfilter."+pVO.getName()+"',"+type1+","+sqltype+")\" "
										+ " name=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" value=\""+escapeHtml(value)+"\"/>");
							}
						}else {
							if( value.equals("null")) {
								out.getWriter().write("<input class=\"elementstyle\" type=\"text\" id='"+filtercount+"openfilter."+pVO.getName()+"' nullable=\""+isnull+"\" onblur=\"validate('"+filtercount+"openfilter."+pVO.getName()+"',"+type1+","+sqltype+")\" "
										+ "name=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" />");
							}else {
								out.getWriter().write("<input class=\"elementstyle\" type=\"text\" id='"+filtercount+"openfilter."+pVO.getName()+"' nullable=\""+isnull+"\" onblur=\"validate('"+filtercount+"openfilter."+pVO.getName()+"',"+type1+","+sqltype+")\" "
										+ "name=\""+filtercount+"open_"+classname+"_filter."+pVO.getName()+"\" value=\""+escapeHtml(value)+"\"/>");
							}
						}
					}
					out.getWriter().write("</td>");
					// Post-increment: the row closes after the second field of each pair, and then
					// the counter moves on.
					if( (trcount++) % 2 == 0) {
						out.getWriter().write("</tr>");
					}
				}
				out.getWriter().write("<tr style=\"white-space: nowrap;\"><td>");
				// The oid was already parsed above, so parseInt gets the same number here; the
				// Save button hands the form prefix, class and id to the page scripts.
				out.getWriter().write("<input class=\"elementstyle\" name=\"savebtn\" " +
				"onClick=\"filterCount("+filtercount+");hostPage('open');displayLayerContent('save','"+classname+"');loadPage(1,'save','"+classname+"','false',"+Integer.parseInt(sOid)+")\" type=\"button\" value=\"Save\" />");
				out.getWriter().write("<input class=\"elementstyle\" name=\"close\" onclick=\"closeView('open','"+classname+"')\" type=\"button\" value=\"Close\" /></td></tr>");
				out.getWriter().write("</table>");
				out.getWriter().write("</form>");
				out.getWriter().write("</div>");
				filtercount ++;
				return SKIP_BODY;
		} catch ( Exception ex) {
			ex.printStackTrace();
			JspException jspe = new JspException();
			jspe.initCause(ex);
			throw jspe;
		}
	}
	/**
	 * End tag
	 *
	 */
	public int doEndTag() throws JspException {
		return 0;
	}

	/**
	 * Escapes the five HTML-special characters so that text can sit inside attribute values and
	 * element content; null gives an empty string, e.g. a"<b becomes a&quot;&lt;b.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
