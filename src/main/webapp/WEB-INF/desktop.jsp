<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/om.tld" prefix="om" %>
<html><head><title>OMS - <%= session.getAttribute("spacename") %></title>
<link rel="stylesheet" href="omweb.css"/><script type="text/javascript" src="omweb.js"></script></head>
<body>
<ul id="menus"><om:genMenus/></ul>
<div id="tip"></div>
<div id="view"></div>
</body></html>
