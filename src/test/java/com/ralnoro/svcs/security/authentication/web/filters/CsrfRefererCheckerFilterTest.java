/*
 * Exercises the CSRF referer filter with Spring mock objects. Each test builds a POST through
 * post() and runs doFilter with the instance's response and chain. A pass shows as the chain
 * having received the request; a refusal shows as a 403 status, a body or a redirect on the
 * response. setUp loads the settings from config-service.properties on the classpath and adds one
 * disallowed referer before every test. JUnit makes a fresh instance per test, so the fields start
 * empty each time.
 */
package com.ralnoro.svcs.security.authentication.web.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.stubs.config.PropertiesConfigurationService;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The filter as the web application joins it: settings and registrations from the shipped
 * configuration.
 */
public class CsrfRefererCheckerFilterTest {

    private final CsrfRefererCheckerFilter filter = new CsrfRefererCheckerFilter();
    private final MockHttpServletResponse response = new MockHttpServletResponse();
    private final MockFilterChain chain = new MockFilterChain();

    @Before
    public void setUp() throws Exception {
        PropertiesConfigurationService configuration = new PropertiesConfigurationService();
        configuration.setLocation(new ClassPathResource("config-service.properties"));
        filter.setConfigurationService(configuration);
        filter.setDisallowedReferers(Collections.singleton("localhost:8080/blocked/"));
    }

    private MockHttpServletRequest post(String origin, String accept) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/timeout");
        request.setServerPort(8080);
        // A null origin leaves the header out entirely, which is the third case of knownHostsPass.
        if (null != origin) {
            request.addHeader("Origin", origin);
        }
        // The Accept header is what the tests vary to get the different refusal forms: JSON, a
        // browser redirect, XML or a plain 403.
        request.addHeader("Accept", accept);
        return request;
    }

    @Test
    public void knownHostsPass() throws Exception {
        filter.doFilter(post("http://localhost:8080", "text/html"), response, chain);
        assertNotNull("registered application", chain.getRequest());
        // Clears the recorded request, so the next assertNotNull proves that the next call passed
        // rather than an earlier one.
        chain.reset();
        filter.doFilter(post("http://127.0.0.1:8080", "text/html"), response, chain);
        assertNotNull("configured known host", chain.getRequest());
        chain.reset();
        filter.doFilter(post(null, "text/html"), response, chain);
        assertNotNull("null referer allowed by the settings", chain.getRequest());
    }

    @Test
    public void unknownOriginGetsJsonRefusal() throws Exception {
        filter.doFilter(post("http://evil.example.com", "application/json"), response, chain);
        // A null request on the chain means that the filter stopped the request before the chain.
        assertNull(chain.getRequest());
        assertEquals(HttpServletResponse.SC_FORBIDDEN, response.getStatus());
        assertTrue(response.getContentAsString().contains("\"details\": [\"You attempted to access a SAS application with the URL http://localhost:8080/timeout from"));
    }

    @Test
    public void unknownOriginOfBrowserIsRedirected() throws Exception {
        // text/html comes first and XML only at q=0.9, and the test expects a redirect rather than
        // an XML body.
        filter.doFilter(post("http://evil.example.com", "text/html,application/xml;q=0.9"), response, chain);
        assertNull(chain.getRequest());
        // The referer and the target are expected unencoded in the query string.
        assertEquals("/SASLogon/csrf?referer=http://evil.example.com&target=http://localhost:8080/timeout", response.getRedirectedUrl());
    }

    @Test
    public void xmlRefusalIsWellFormed() throws Exception {
        // The origin carries < and >. A DOM parse of the body fails on unescaped markup, so a
        // successful parse shows that they were escaped.
        filter.doFilter(post("http://evil.example.com/page?a=<b>", "application/xml"), response, chain);
        assertEquals(HttpServletResponse.SC_FORBIDDEN, response.getStatus());
        String body = response.getContentAsString();
        assertEquals("42", DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(body.getBytes("UTF-8"))).getDocumentElement().getAttribute("errorCode"));
    }

    @Test
    public void blacklistWinsAndSkippedMethodsPass() throws Exception {
        // Even with Accept text/plain the refusal is a 403.
        filter.doFilter(post("http://localhost:8080/blocked/page", "text/plain"), response, chain);
        assertNull(chain.getRequest());
        assertEquals(HttpServletResponse.SC_FORBIDDEN, response.getStatus());

        // A GET with an unknown Referer must reach its own fresh chain and response, so that state
        // from the refused POST does not mix in.
        MockHttpServletRequest get = new MockHttpServletRequest("GET", "/timeout");
        get.addHeader("Referer", "http://evil.example.com/");
        MockFilterChain getChain = new MockFilterChain();
        filter.doFilter(get, new MockHttpServletResponse(), getChain);
        assertNotNull(getChain.getRequest());
    }
}
