<%@ page contentType="text/xml; charset=UTF-8" %><cas:serviceResponse xmlns:cas="http://www.yale.edu/tp/cas">
    <cas:authenticationSuccess>
        <cas:user>${assertion.chainedAuthentications[assertion.chainedAuthentications.size() - 1].principal.id}</cas:user>
    </cas:authenticationSuccess>
</cas:serviceResponse>
