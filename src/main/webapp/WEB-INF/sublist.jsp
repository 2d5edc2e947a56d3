<%@ page contentType="text/html; charset=UTF-8" import="com.braretro.oms.olapi.CLBrowser,com.braretro.oms.olapi.CLEJBBrowser,com.braretro.oms.olapi.beans.ListElmVO" %>
<%-- The options of a dependent list (omweb.js setUpList): the child list of the element "value" of the list "list" --%>
<%! static String html(Object o) { return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<% CLBrowser clbrowser = CLEJBBrowser.getInstance();
   ListElmVO elm = clbrowser.getListByName(request.getParameter("list")).getListElmByValue(request.getParameter("value"));
   if (elm != null && elm.getChildListId() != 0)
     for (ListElmVO e : clbrowser.getListByParent(elm).getListElementVOs()) { %>
<option value="<%= e.getValue() != null && e.getOrd() != -1 ? html(e.getValue()) : "" %>"><%= e.getName() != null ? html(e.getName()) : "" %></option>
<% } %>
