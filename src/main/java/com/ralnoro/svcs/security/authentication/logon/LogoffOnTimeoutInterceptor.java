package com.ralnoro.svcs.security.authentication.logon;

import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Sets the request attribute that tells {@link TimeoutController} whether to log the user off on
 * timeout, from the "LogoffOnTimeout" setting of the logon manager.
 */
public class LogoffOnTimeoutInterceptor extends HandlerInterceptorAdapter {

    private ConfigurationServiceInterface configService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        request.setAttribute("sas_svcs_logon_LogoffOnTimeout", Boolean.valueOf(
                this.configService.getSettings("Logon Manager 9.4").getProperty("LogoffOnTimeout")));
        return true;
    }

    public void setConfigurationService(final ConfigurationServiceInterface configService) {
        this.configService = configService;
    }
}
