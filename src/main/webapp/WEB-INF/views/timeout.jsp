<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Session timed out</title></head>
<body>
<p>Your session has timed out.
<script type="text/javascript">
    var params = '${params}';
    document.write('<a href="${pageContext.request.contextPath}/login' + (params ? '?' + params : '') + '">Please sign in again.</a>');
</script>
</p>
</body>
</html>
