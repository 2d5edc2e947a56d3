<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>OMS</title></head><body>
<h1>OMS</h1>
<% if (session.getAttribute("error") != null) { %><p class="error"><%= session.getAttribute("error") %></p><% session.removeAttribute("error"); } %>
<form method="post" action="validate.do">
User <input type="text" name="user"/> Password <input type="password" name="pass"/>
<input type="submit" value="Login"/>
</form>
</body></html>
