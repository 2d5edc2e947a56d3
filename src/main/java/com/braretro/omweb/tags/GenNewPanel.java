/*
 * Renders the HTML entry form for creating a new instance of a class. The class name comes from
 * the "classname" request parameter, or from the session when the request has none. Request values
 * for "classname" and "relvo" are copied into the session first, so the save tag can read the same
 * class and relation name on a later request. Each property after index 0 becomes a labelled cell,
 * two cells per table row, holding a list select when type1 is 1 or a text input when type1 is 0.
 * The buttons at the end offer save-and-relate or a plain save, depending on whether an "add"
 * parameter is present.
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

/**
 * All output is written in doStartTag; pageContext and clbrowser are not declared in this class
 * and come from the superclass.
 */
public class GenNewPanel extends BrowserTag implements Tag {

	
   public int doStartTag() throws javax.servlet.jsp.JspException {

      // trcount numbers the rendered cells from 1: an odd value opens a row and an even value
      // closes it, so cells 1 and 2 share a row and cells 3 and 4 share the next.
      int trcount =1;
      ServletResponse out = pageContext.getResponse();
      String classname = pageContext.getRequest().getParameter("classname");
      String rel = pageContext.getRequest().getParameter("relvo");
      if (rel!=null){
          pageContext.getSession().setAttribute("relvo", rel);
      }
      
      if(classname!=null){
          pageContext.getSession().setAttribute("classname", classname);
      }
      // Read back from the session so the class survives requests that omit the parameter; if
      // neither the request nor the session has one, null is passed to getClass.
      classname = (String) pageContext.getSession().getAttribute("classname");
      try {    
         ClassVO clsvo = clbrowser.getClass(classname);
         String[] pv = clsvo.getPropertyNames();
         // The class name is escaped two ways because it appears in two contexts: HTML attribute
         // values get entity escapes, and JavaScript string literals inside the onchange, onblur
         // and onclick handlers get unicode escapes.
         String htmlClassname = escapeHtml(classname);
         String jsClassname = escapeJs(classname);
         out.getWriter().write("<form name=\"newform\" id=\"new_"+ htmlClassname +"_form\"  >");
         out.getWriter().write("<table class=\"filtertable\">");
         // Index 0 is skipped, as in the save tag, which keeps value index 0 for the oid.
         for (int i = 1; i < pv.length; i++) {
            PropertyVO pVO = clsvo.getPropertyVOByName(pv[i]);
            int type1=pVO.getType1();
            int sqltype=pVO.getSqlType();
            int flags = pVO.getFlags();
            // flag 2 marks the property as nullable
            boolean isnull = PropertyFlags.isFlag(2,flags);
            if (trcount % 2 != 0) {
                out.getWriter().write("<tr style=\"white-space:nowrap\">");
            }
            out.getWriter().write("<td>");
            out.getWriter().write(pVO.getLabel());
            out.getWriter().write("</td><td>");
            // For a list-valued property, LIST_NAME is taken from the type2 argument string and
            // names the list whose elements become the options.
            if (pVO.getType1() == 1) {
            	String listName = ArgumentTokenizer.
            	 getArg(pVO.getType2(), "LIST_NAME");
            	PropertyVO cpvo = clsvo.getDependentProperty(pVO);
            	if(cpvo!=null){
            	System.out.println("list level"+pVO.getListLevel());
            	System.out.println("child list name==>"+cpvo.getName());
            	System.out.println("cpvo==>"+cpvo.getListLevel());
            	}
             // Only level-1 lists are filled here. Their onchange passes setUpList the dependent
             // property's name, or an empty string if there is none. Other levels get an empty
             // select inside a div whose id is built from the property name.
             if(pVO.getListLevel()==1){
            	PropertyVO prop2 = clsvo.getDependentProperty(pVO);
            	String nameprop2="";
            	if(prop2!=null)
            	nameprop2 = prop2.getName();
               out.getWriter().write("<select class=\"elementstyle\" " +
               		"style=\"width:147\" onchange=\"setUpList('select."+
               		pVO.getName()+ "','"+pVO.getName()+"','"+nameprop2+"','new')\" list_name=\""+listName+"\" " +
               				"id=\"select."+ pVO.getName() +"\" name=\"new_"+ htmlClassname + "_filter." + pVO.getName() + "\">");
               ListVO lvo = clbrowser.getListByName(listName);
               ListElmVO[] lelms = lvo.getListElementVOs();
               for (int j = 0; j < lelms.length; j++) {
            	   String value ="";
            	   String label="";
            	   // An element with ordinal -1 or a null value gets an empty option value, so
            	   // choosing it submits an empty string; a null name gives an empty label.
            	   if(lelms[j].getValue()!=null && lelms[j].getOrd()!=-1){
            		   value +=lelms[j].getValue();
            	   }
            	   if(lelms[j].getName()!=null){
            		   label+=lelms[j].getName();
            	   }
            	   out.getWriter().write("<option value=\""+escapeHtml(value)+"\">"+escapeHtml(label)+"</option>");
                  
               }
               out.getWriter().write("</select>");
             }else{
            	 out.getWriter().write("<div id=\"div."+ pVO.getName() +"\">");
            	 out.getWriter().write("<select class=\"elementstyle\" style=\"width:147\" name=\"new_"+ htmlClassname + "_filter." + pVO.getName() + "\">");
                 out.getWriter().write("</select>");
            	 out.getWriter().write("</div>");
            }
            }
            if (pVO.getType1() == 0) {
               // DATE and TIMESTAMP get a text input plus a button whose onmousedown passes both
               // element ids to jscalendar. The input id, its name and the validate argument all
               // use new_<class>_filter.<name>, so these must stay in step.
               if (pVO.getSqlType() == Types.DATE || pVO.getSqlType() == Types.TIMESTAMP) {
                      out.getWriter().
                         write("<input class=\"elementstyle\"  type=\"text\" nullable=\""+isnull+"\" onblur=\"validate('new_"+ jsClassname + "_filter." + pVO.getName() + "',"+type1+","+sqltype+")\" id=\"new_"+ htmlClassname + "_filter." + pVO.getName() + "\" name=\"new_"+ htmlClassname + "_filter." + pVO.getName() + "\" />"); 
                      out.getWriter().
                 write("<button class=\"elementstyle\" type=\"button\" id=\"new_"+ htmlClassname + "_trigger_b." 
                        + pVO.getName() + "\" onmousedown=\"jscalendar('new_"+ jsClassname + 
                        		"_filter." + pVO.getName() +
                        		"','new_"+ jsClassname + "_trigger_b." + pVO.getName() +"')" +
                        				"\" " +
                        				"name=\"datebutton\">...</button>");
                   
               } else {
            			   // For other scalar types, the id and the validate argument use
            			   // "newfilter.<name>", while the field name keeps the new_<class>_filter
            			   // prefix that the save tag reads when hostpage is "new".
            			   if(pVO.getSqlType()==Types.BIGINT){
            				   out.getWriter().
                                   write("<input class=\"elementstyle\" type=\"text\" nullable=\""+isnull+"\" onblur=\"validate('newfilter." + pVO.getName() + "',"+type1+","+sqltype+")\" id=\"newfilter."+ pVO.getName() + "\"  name=\"new_"+
                                         htmlClassname + "_filter." + pVO.getName() + "\"/>");  
            			   }else{
            			   out.getWriter().
                           write("<input class=\"elementstyle\" type=\"text\" nullable=\""+isnull+"\" onblur=\"validate('newfilter." + pVO.getName() + "',"+type1+","+sqltype+")\" id=\"newfilter."+ pVO.getName() + "\" name=\"new_"+
                                 htmlClassname + "_filter." + pVO.getName() + "\"/>");
            			   }
               }
            
            }
            
            out.getWriter().write("</td>");
            if (trcount++ % 2 == 0) {
              out.getWriter().write("</tr>");
            }
         }
         out.getWriter().write("</form>");
         out.getWriter().write("<tr><td>");
         out.getWriter().write("<input name=\"classname\"  type=\"hidden\" value=\"" + htmlClassname + "\"/>");
         String addhide = pageContext.getRequest().getParameter("add");  
         // Any "add" parameter, even an empty one, selects the Save&Relate button, which calls
         // loadaddPage with 'true'. Otherwise the plain Save button calls hostPage('new') and then
         // loadPage.
         if (addhide!=null ) {
			 out.getWriter().write("<input class=\"elementstyle\" name=\"savebtn\" " +
			 		"onClick=\"loadaddPage('save','"+jsClassname+"','true')\" " +
			 				"type=\"button\" value=\"Save&Relate\"/>");
		     addhide="false";
        }else{
        	 out.getWriter().write("<input class=\"elementstyle\" name=\"savebtn\" " +
        			 "onClick=\"hostPage('new');loadPage(1,'save','"+jsClassname+"','false',0)\" " +
			 			"type=\"button\" value=\"Save\"/>");
			
        }
         out.getWriter().write("<input class=\"elementstyle\" name=\"close\" onclick=\"closeView('new','"+jsClassname+"')\" type=\"button\" value=\"Close\" /></td></tr>");
         out.getWriter().write("</table>");
         // SKIP_BODY: the tag body is never evaluated, because the whole form has already been
         // written.
         return SKIP_BODY;
      } catch (Exception e) {
          e.printStackTrace();
          JspException jspe = new JspException();
          jspe.initCause(e);
          throw jspe;
      }
    }
       
   public int doEndTag() throws javax.servlet.jsp.JspException {
          return 0;
   }

   /**
    * String.valueOf turns null into the text "null". Each of the five HTML-special characters
    * becomes an entity, so the value can neither close a quoted attribute nor open a tag; for
    * example, a<b"c becomes a&lt;b&quot;c.
    */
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

   /**
    * Each backslash, either quote, <, >, &, control character below 0x20 and the U+2028 and U+2029
    * separators becomes a backslash, a u and four hex digits; a single quote, for example, gives
    * hex digits 0027. Because no raw quote is left, the text can end neither the JS string nor the
    * HTML attribute around it.
    */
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


}
