/*
 * Saves an instance from the values posted by an entry form, then renders an editable echo of
 * those values with Save and Close buttons and a "Record Updated" note. The class name and
 * optional relation name are read from the session, which the new-instance form tag fills. Field
 * values come from parameters prefixed by the hostpage parameter, with filtercount added in front
 * for the "open" page. Each value is converted to its property's SQL type by getComponentValue and
 * placed in a DataInstance. When both add and relvo are present, the saved instance is then
 * related to the session's rootInstance through the named relation.
 */
package com.braretro.omweb.tags;

import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.RelationVO;

import java.sql.Types;
import java.text.ParseException;

import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class SaveInstance extends BrowserTag implements Tag {

	/**
	 * Builds a separate QuerySave that holds the two instances in slots 0 and 1, relates slot 0 to
	 * slot 1 by relation name, and calls prepareStatements before save. A checked
	 * QuerySaveException is printed and rethrown unchecked, so doStartTag's catch block records
	 * it.
	 */
	public void relate(RelationVO relationVO, Instance instance,Instance instance2){
		
	        try {
	        	
	            QuerySave qs = new QuerySave(clbrowser);
	            qs.setBrowser(clbrowser);
	            qs.addInstance(0, instance);
	            qs.addInstance(1, instance2);
	            qs.relateInstancesOMS(0,1,relationVO.getName(),null,null,true);
	            qs.prepareStatements();
	            qs.save();
	        } catch (QuerySaveException e) {
	            e.printStackTrace();
	            throw new RuntimeException(e);
	            
	        }
	}	
		
		
    
    
    public int doStartTag() throws javax.servlet.jsp.JspException {
        ServletResponse out = pageContext.getResponse();
        String classname = (String) pageContext.getSession().getAttribute("classname");
        String add=pageContext.getRequest().getParameter("add");
        String relvo=(String) pageContext.getSession().getAttribute("relvo");
        // Counts cells from 1 so that two properties share each table row, as in the new-instance
        // form.
        int trcount = 1;
        try {
            ClassVO clsvo = clbrowser.getClass(classname);
            String[] pv = clsvo.getPropertyNames();
            QuerySave qs = new QuerySave(clbrowser);
            DataInstance instance = new DataInstance(clsvo);
            out.getWriter().write("<form  name=\"saveform\" id=\"save_"+escapeHtml(classname)+"_form\"  >");
            out.getWriter().write("<table class=\"filtertable\">");
            String hostpage = pageContext.getRequest().getParameter("hostpage");
            Object value;
            String filtercount = pageContext.getRequest().getParameter("filtercount");
            
            for (int i = 1; i < pv.length; i++) {
                PropertyVO pVO = clsvo.getPropertyVOByName(pv[i]);
                // For hostpage "open" the key is filtercount + "open_<class>_filter.<prop>"; with
                // filtercount 2 that gives 2open_Person_filter.name. Otherwise it is
                // "<hostpage>_<class>_filter.<prop>", for example new_Person_filter.name. A
                // missing hostpage gives a "null_" prefix, because string concatenation turns null
                // into "null".
                if("open".equals(hostpage)){
                    value = pageContext.getRequest().getParameter(filtercount+hostpage + "_"+ classname + "_filter." + pv[i]);
                }else{
                    value = pageContext.getRequest().getParameter(hostpage + "_"+ classname + "_filter." + pv[i]);
                }
                
                
                if (trcount % 2 != 0) {
                    out.getWriter().write("<tr style=\"white-space:nowrap\">");
                }
                out.getWriter().write("<td>");
                out.getWriter().write(pVO.getLabel());
                out.getWriter().write("</td><td>");
                // The posted value is echoed into the field, and a missing parameter is shown as
                // an empty string rather than "null".
                out.getWriter().write("<input class=\"elementstyle\" type=\"text\" name=\"save_"+ escapeHtml(classname) + "_filter." + pVO.getName() + "\" value=\"" +escapeHtml(value == null ? "" : value)+ "\"/>");
                out.getWriter().write("</td>");
                if (trcount++ % 2 == 0) {
                    out.getWriter().write("</tr>");
                }
                // Value index i matches property index i in pv, which leaves index 0 for the oid
                // set below.
                instance.setValue(i, getComponentValue(value, pVO));
            }
            
            // an opened record (oid) is updated, a new one inserted
            String soid = pageContext.getRequest().getParameter("oid");
            // The oid is used only when it parses to a value above zero; a non-numeric oid throws
            // NumberFormatException, which the catch block below handles.
            if (soid != null && soid.length() > 0 && Long.parseLong(soid) > 0)
                instance.setValue(0, Long.valueOf(soid));
            qs.addInstance(0, instance);
            qs.save();
            // The relation is looked up in the first data model only, and relate runs as a second
            // save after the instance itself has been saved.
            if(add!=null && relvo!=null){
            	RelationVO rel = clbrowser.getApp().getDataModelVOs()[0].getRelationVO(relvo);
            	Instance rootinstance = (Instance)pageContext.getSession().getAttribute("rootInstance");
            	relate(rel,rootinstance, instance);
            }
            out.getWriter().write("</form>");
            out.getWriter().write("<tr><td>");
            out.getWriter().write("<input name=\"classname\"  type=\"hidden\" value=\"" + escapeHtml(classname) + "\"/>");
            out.getWriter().write("<input class=\"elementstyle\" name=\"savebtn\" " +
            		"onClick=\"hostPage('save');" +
            				"displayLayerContent('save','"+escapeJs(classname)+"');" +
            						"loadPage(1,'save','"+escapeJs(classname)+"','false',0)\" " +
            						"type=\"button\" value=\"Save\"/>");
            out.getWriter().write("<input class=\"elementstyle\" name=\"close\" onclick=\"closeView('save','"+escapeJs(classname)+"')\" type=\"button\" value=\"Close\" /></td></tr>");
            out.getWriter().write("</table>");
            out.getWriter().write("<p>Record Updated</p>");
            return SKIP_BODY;
        } catch (Exception e) {
            // The original exception becomes the cause of a new RuntimeException, whose text is
            // stored under the session attribute "error" before the exception is rethrown
            // unchecked rather than as a JspException.
            RuntimeException rte = new RuntimeException(e.getLocalizedMessage());
            String errorMessage=rte.initCause(e).toString();
        	pageContext.getSession().setAttribute("error", errorMessage);
            System.out.println(rte);
            throw rte;
        }
    }
    
    public int doEndTag() throws javax.servlet.jsp.JspException {
        return 0;
    }

    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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

    private static String escapeJs(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Only properties with type1 0 are converted; any other type1, such as list properties,
     * returns the raw request value unchanged, as do SQL types not listed here, such as VARCHAR.
     */
    public Object getComponentValue(Object newValue, PropertyVO pvo) {
        String number; 
            switch (pvo.getType1()) {
                case 0:
                switch (pvo.getSqlType()) {
                    // ""+newValue turns null into "null", which fails to parse, so null and
                    // non-numeric input both give null; "42" gives a Long of 42.
                    case Types.BIGINT:
                        try {
                            number = ""+newValue;
                            if (number != null && number.length() > 0 ) {
                                Long aLong = new Long (Long.parseLong(number));
                                newValue = aLong;
                            } else {
                                newValue = null;
                            }
                        } catch (Exception e) {
                            newValue = null;
                        }
                        break;
                    // A value outside the int range, such as "3000000000", throws
                    // NumberFormatException and becomes null.
                    case Types.INTEGER:
                        try {
                            number = ""+newValue;
                            if (number != null && number.length() > 0) {
                                Integer anInt = new Integer (Integer.parseInt(number));
                                
                                newValue = anInt;
                            } else {
                                newValue = null;
                            }
                        } catch (Exception e) {
                            newValue = null;
                        }
                        break;
                    // These types are not parsed here: an empty string becomes null and any other
                    // text is passed on as a String.
                    case Types.TINYINT:
                    case Types.SMALLINT:
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                    case Types.FLOAT:
                    case Types.REAL:
                    case Types.DOUBLE:
                        if ("".equals(newValue))
                            newValue = null;
                        break;
                    // DATE_FORMAT is tried first and DATE_FORMAT2 second. Input that matches
                    // neither, including null, which becomes the text "null", is printed and
                    // stored as null.
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        try {
                            newValue = DATE_FORMAT.parse(""+newValue);
                           
                        } catch (ParseException e) {
                            try {
                                newValue = DATE_FORMAT2.parse(""+newValue);
                               
                            } catch (ParseException e2) {
                            	e2.printStackTrace();
                                newValue = null;
                            }
                        }
                        break;
                }
                break;
            default:
            break;
            }
        return newValue;
    }
}
