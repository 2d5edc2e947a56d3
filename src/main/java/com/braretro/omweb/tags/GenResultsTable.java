/*
 * Runs a search over the class named in the request and renders the matching instances as an HTML
 * table with a checkbox in each row. Filters come from request parameters named
 * select_<classname>_filter.<field>, and the first non-empty value of each becomes an equality
 * filter on a QueryTree rooted at that class. Results are written only when showResults is "true"
 * and at least one such parameter exists, even an empty one; otherwise the tag skips its body. The
 * classname field must be set before getFilterMap runs, because the parameter prefix is built from
 * it.
 */
package com.braretro.omweb.tags;

import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class GenResultsTable extends BrowserTag implements Tag {

    String filters;
    
    String classname; 
    
    /**
     * When this is "true", the header gets a select-all checkbox that calls checkAll; otherwise
     * the header's first cell is left empty.
     */
    String openselect;

    HashMap<String, Object> filterMap;
    
    /**
    * Cycle through request and pick out all of the result set filters
    */
    private HashMap<String, Object> getFilterMap() {
        ServletRequest req = pageContext.getRequest();
        Map parameterMap = req.getParameterMap();
        HashMap<String, Object> filterMap = new HashMap<String, Object>();
        if (parameterMap != null) {
            Set set = parameterMap.keySet();
            Iterator it = set.iterator();         
            while (it.hasNext()) {
                Object key = it.next();               
                String sKey = key.toString();
                // replaceFirst takes a regular expression. For a key like
                // select_Person_filter.name, the unescaped dot still matches the literal dot at
                // the start, which leaves "name" as the field name.
                if (sKey.startsWith("select_" + classname + "_filter.")) {
                    String fieldName =sKey.replaceFirst("select_"+classname+"_filter.","");
                    // The map value is the String[] of every value submitted under that name.
                    Object fieldValue = parameterMap.get(key);
                    filterMap.put(fieldName,fieldValue) ;
                }
            }
        }
        return filterMap;
     }
    
   private void generateHtmlTableHeader(Instance inst, ServletResponse out) throws IOException {
      if (inst == null) {
         return ;
      }
      // Header labels are the original names of the first instance. Index 0 is skipped because its
      // column holds the checkbox, matching the row layout.
      String[] in = inst.getOriginalNames();
      out.getWriter().write("<div class=\"resulttablestyle\">");
      out.getWriter().write("<table border=\"1\"  class=\"resultstable\">");
      out.getWriter().write("<tr id=\"tableheader\" class=\"tableheader\" >");
      if(openselect!=null && openselect.equals("true"))
    	  out.getWriter().write("<td><input type=\"checkbox\" id=\""+escapeHtml(classname)+"_selectcheckall\" name=\"selectcheckall\" onclick=\"checkAll(0,'select','','')\" /></td>");
      else
    	  out.getWriter().write("<td></td>");
      for (int i = 1; i < in.length; i++) {
         out.getWriter().write("<td>" + in[i] + "</td>");
      }
      out.getWriter().write("</tr>");
   }
   
   private void generateHtmlTableRow(Instance inst, ServletResponse out) throws IOException {               
      out.getWriter().write("<tr>");
      // Value 0 becomes the checkbox value and the setParam argument. Values from index 1 on fill
      // the cells, so the columns line up with the header.
      out.getWriter().write("<td><input type=\"checkbox\" onClick=\"setParam("+inst.getValue(0)+")\" name=\"selectchkbox_"+escapeHtml(classname)+"\" value=\""+escapeHtml(inst.getValue(0))+"\"/></td>");
      for (int i = 1; i < inst.getPropertyCount(); i++) {
         out.getWriter().write("<td>" + escapeHtml(inst.getValue(i)) + "</td>");
      }
      out.getWriter().write("</tr>");
   }

   private void generateHtmlTableFooter(ServletResponse out) throws IOException {
      out.getWriter().write("</table>");
      out.getWriter().write("</div>");
   }
  
   public int doStartTag() throws javax.servlet.jsp.JspException {
      boolean showResults = false;
      int iret = EVAL_BODY_INCLUDE;
      try {
         classname = pageContext.getRequest().getParameter("classname");
         openselect= pageContext.getRequest().getParameter("openselect");
         // With no class name, nothing is rendered and the body is still included.
         if (classname == null || classname.length() ==0) {
        	 return EVAL_BODY_INCLUDE;
         }
         pageContext.getSession().setAttribute("classname", classname);
         HashMap<String, Object> filterMap = getFilterMap();
         QueryTree qt = new QueryTree(clbrowser);
         ServletResponse out = pageContext.getResponse();
         qt.setRoot(classname);
         
         Set<String> keys = filterMap.keySet();
         String showResult = pageContext.getRequest().getParameter("showResults");
         // parseBoolean gives true only for "true", in any case; null or any other text gives
         // false, and no query runs.
         Boolean bshowresult = Boolean.parseBoolean(showResult);
         if(bshowresult){
         for (String sKey : keys) {
        		// Set for each key even when its value is empty, so a search with every field
        		// blank still runs, with no filters added.
        		showResults = true;
        		Object oval = filterMap.get(sKey);
            if ((oval != null)  && (oval instanceof String[]) ) {
            	String args[]=(String[])oval;                
            	if(args.length>0){
            		// Only the first value of a repeated parameter is used, and empty strings add
            		// no filter.
            		String val = args[0];
            		if (val.length()>0) {
            			qt.addFilter(0, sKey, Operator.EQUAL, val);
            			logger.info("Search filter:" + sKey + "=" + val.toString());
            		}
              }
            }
         }        
         }
         if (showResults == false) {
        	 return SKIP_BODY;
         }
         qt.prepareStatements();
         InstanceSet results = qt.getInstanceSet(0);
         // The header and footer are written only when instance 0 is non-null; each row is checked
         // for null on its own.
         if (results != null) {                                                   
            if (results.getInstance(0) != null) {
               generateHtmlTableHeader(results.getInstance(0),out);     
            }
            for (int i=0; i < results.getInstanceCount(); i++) {
               if (results.getInstance(i) != null) {
                  generateHtmlTableRow(results.getInstance(i),out);
               }
            }
            if (results.getInstance(0) != null) {
               generateHtmlTableFooter(out);
            }
         }
         
      } catch (Exception e) {
          e.printStackTrace();
          JspException jspe = new JspException();
          jspe.initCause(e);
          throw jspe;
      }
      // After a query the body is included; on the earlier no-filter path SKIP_BODY is returned
      // instead.
      return iret;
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

}
