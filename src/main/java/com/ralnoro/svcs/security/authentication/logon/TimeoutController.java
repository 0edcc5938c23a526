package com.ralnoro.svcs.security.authentication.logon;

import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.util.HtmlUtils;

/**
 * Decides how to handle the case that authentication has timed out, based on
 * the site variable to decide whether to log the user off or ask them to
 * authenticate.
 */
public class TimeoutController extends AbstractController {

    /**
     * Name of the view rendered when the user is asked to authenticate again rather than logged
     * off.
     */
    private String timeoutView;
    private Controller logoutController;
    private ConfigurationServiceInterface configService;

    /*
     * (non-Javadoc)
     * @see
     * org.springframework.web.servlet.mvc.AbstractController#handleRequestInternal
     * (javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected ModelAndView handleRequestInternal(
            final HttpServletRequest requestIn,
            final HttpServletResponse response) throws Exception {

        // Reassigned so that, when a Logoff.Url is configured, the wrapped request is the one that
        // gets the timeout attribute and is passed to the logout controller.
        HttpServletRequest request = requestIn;
        // An earlier step must set this attribute. If it is absent, unboxing the null throws a
        // NullPointerException.
        if (((Boolean) request
                .getAttribute("sas_svcs_logon_LogoffOnTimeout"))
                .booleanValue()) {
            // pass control to the logout controller if told to
            String logoffUrl = this.configService.getSettings(
                    "Logon Manager 9.4").getProperty(
                    "Logoff.Url");
            // Only a non-blank Logoff.Url overrides the "service" parameter. Otherwise the logout
            // controller sees the client's own "service" value.
            if (StringUtils.hasText(logoffUrl)) {
                request = new HttpServletRequestWrapper(request) {

                    @Override
                    public String getParameter(final String name) {
                        // Only "service" is replaced. All other parameters come from the original
                        // request.
                        if ("service".equals(name))
                            return logoffUrl;
                        return super.getParameter(name);
                    }
                };
            }
            request.setAttribute("sas_svcs_logon_TimedOut", true);
            return this.logoutController.handleRequest(request, response);
        }

        // otherwise show the timeout view with the escaped query string
        request.setAttribute(
                "params",
                StringEscapeUtils.escapeJavaScript(HtmlUtils
                        .htmlEscape(request.getQueryString())));
        // Reached only when logoff on timeout is off. The query string in "params" is HTML-escaped
        // first and then JavaScript-escaped, so the view can place it inside a script string
        // within HTML.
        return new ModelAndView(this.timeoutView);

    }

    /**
     * sets the view name returned when the session has timed out and the user
     * should be asked to authenticate again
     *
     * @param timeoutView
     *            the view to return.
     */
    public void setTimeoutView(final String timeoutView) {
        this.timeoutView = timeoutView;
    }

    /**
     * Sets the logout controller when the user should be logged off instead of
     * asked to authenticate again.
     *
     * @param logoutController
     *            the logout controller to call.
     */
    public void setLogoutController(final Controller logoutController) {
        this.logoutController = logoutController;
    }

    /**
     * Sets the configuration service used to retrieve property values.
     *
     * @param configService
     *            the configuration service to set.
     */
    public void setConfigurationService(
            final ConfigurationServiceInterface configService) {
        this.configService = configService;
    }
}
