/*
 * Runs TimeoutController behind LogoffOnTimeoutInterceptor on mock servlet objects, both reading
 * one PropertiesConfigurationService. handle calls them in dispatcher order, preHandle first and
 * then the controller, so whatever the interceptor puts on the request is visible to the
 * controller. One test checks the plain timeout view and the HTML-escaped query string it exposes.
 * The other turns log-off on timeout on through in-memory properties and checks the request handed
 * to the logout controller. JUnit makes a new instance for each test method, so the fields start
 * fresh every time.
 */
package com.ralnoro.svcs.security.authentication.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ralnoro.stubs.config.PropertiesConfigurationService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class TimeoutControllerTest {

    private final TimeoutController controller = new TimeoutController();
    private final LogoffOnTimeoutInterceptor interceptor = new LogoffOnTimeoutInterceptor();
    private final PropertiesConfigurationService configuration = new PropertiesConfigurationService();
    private final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/timeout");
    private final MockHttpServletResponse response = new MockHttpServletResponse();

    @Before
    public void setUp() {
        // The same configuration object goes to both the controller and the interceptor, so the
        // location a test sets later reaches both.
        controller.setTimeoutView("timeout");
        controller.setConfigurationService(configuration);
        interceptor.setConfigurationService(configuration);
    }

    private ModelAndView handle() throws Exception {
        // The boolean from preHandle is not checked; the controller runs regardless.
        interceptor.preHandle(request, response, controller);
        return controller.handleRequest(request, response);
    }

    @Test
    public void timeoutViewShowsTheEscapedQueryString() throws Exception {
        configuration.setLocation(new ClassPathResource("config-service.properties"));
        request.setQueryString("a=1&b='x'");
        assertEquals("timeout", handle().getViewName());
        // The query string is exposed HTML-escaped: '&' becomes &amp; and each single quote
        // becomes &#39;.
        assertEquals("a=1&amp;b=&#39;x&#39;", request.getAttribute("params"));
    }

    @Test
    public void logoffOnTimeoutHandsOverWithTheLogoffUrl() throws Exception {
        // Spaces in the property keys are escaped with a backslash, as the java.util.Properties
        // format requires for keys.
        configuration.setLocation(new ByteArrayResource(
            "Logon\\ Manager\\ 9.4/LogoffOnTimeout=true\nLogon\\ Manager\\ 9.4/Logoff.Url=http://localhost/bye\n".getBytes()));
        final ModelAndView loggedOff = new ModelAndView("loggedOff");
        // A one-element array lets the anonymous controller record the request it was handed.
        final HttpServletRequest[] seen = new HttpServletRequest[1];
        controller.setLogoutController(new Controller() {
            public ModelAndView handleRequest(HttpServletRequest r, HttpServletResponse s) {
                seen[0] = r;
                return loggedOff;
            }
        });
        // The caller's service parameter must be replaced by the configured Logoff.Url, while
        // unrelated parameters such as "other" pass through unchanged.
        request.addParameter("service", "http://client/app");
        request.addParameter("other", "kept");
        assertSame(loggedOff, handle());
        assertEquals("http://localhost/bye", seen[0].getParameter("service"));
        assertEquals("kept", seen[0].getParameter("other"));
        // The handed-over request also carries the TimedOut attribute, set to Boolean.TRUE.
        assertEquals(Boolean.TRUE, seen[0].getAttribute("sas_svcs_logon_TimedOut"));
    }
}
