<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/om.tld" prefix="om" %>
<% out.flush(); %><om:editInstance/>
