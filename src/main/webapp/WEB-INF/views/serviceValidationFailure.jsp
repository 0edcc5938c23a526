<%@ page contentType="text/xml; charset=UTF-8" %><cas:serviceResponse xmlns:cas="http://www.yale.edu/tp/cas">
    <cas:authenticationFailure code="${code}">${description}</cas:authenticationFailure>
</cas:serviceResponse>
