<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Signed in</title></head>
<body>
<p>You are signed in.</p>
</body>
</html>
