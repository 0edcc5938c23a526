<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Signed out</title></head>
<body>
<p>You have been signed out.</p>
</body>
</html>
