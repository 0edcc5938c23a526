<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Sign in</title></head>
<body>
<p id="error">${flowRequestContext.messageContext.allMessages[0].text}</p>
<form method="post" action="${flowExecutionUrl}">
    <p><label>Username <input type="text" name="username"/></label></p>
    <p><label>Password <input type="password" name="password"/></label></p>
    <input type="hidden" name="lt" value="${loginTicket}"/>
    <input type="hidden" name="_eventId" value="submit"/>
    <p><input type="submit" value="Sign in"/></p>
</form>
</body>
</html>
