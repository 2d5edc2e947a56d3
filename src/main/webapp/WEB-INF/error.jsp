<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>OMS - error</title></head><body>
<h1>Error</h1>
<p><%= session.getAttribute("error") == null ? "The request failed." : session.getAttribute("error") %></p>
<p><a href="login.do">Login</a></p>
</body></html>
