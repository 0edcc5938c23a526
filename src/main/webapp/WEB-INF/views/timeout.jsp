<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Session timed out</title></head>
<body>
<p>Your session has timed out. Please sign in again.</p>
<p id="params">${params}</p>
</body>
</html>
