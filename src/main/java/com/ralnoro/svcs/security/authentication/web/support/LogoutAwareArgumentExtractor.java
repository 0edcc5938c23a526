package com.ralnoro.svcs.security.authentication.web.support;

import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.authentication.principal.SimpleWebApplicationServiceImpl;
import org.jasig.cas.authentication.principal.WebApplicationService;
import org.jasig.cas.web.support.AbstractSingleSignOutEnabledArgumentExtractor;

/**
 * Creates the service that a request names in its "service" parameter, as CAS's own argument
 * extractor does, and wraps it: a {@link CaseInsensitiveWebApplicationService} to match services,
 * inside a {@link LogoutAwareWebApplicationService} that sends the logout request to the service
 * URL when single sign-out is enabled.
 */
public class LogoutAwareArgumentExtractor extends AbstractSingleSignOutEnabledArgumentExtractor {

    @Override
    protected WebApplicationService extractServiceInternal(HttpServletRequest request) {
        WebApplicationService service = SimpleWebApplicationServiceImpl.createServiceFrom(request);
        if (null == service) {
            return null;
        }
        return new LogoutAwareWebApplicationService(new CaseInsensitiveWebApplicationService(service),
                service.getId(), getHttpClientIfSingleSignOutEnabled());
    }
}
