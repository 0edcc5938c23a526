/*
 * Runs requests through the sanitizing filter and checks what reaches the next element of the
 * chain. Setup gives the filter a list of post parameter names that may keep markup. A test either
 * expects a refusal, seen as no request reaching the chain and a 403 status, or reads parameters,
 * the query string and attributes from the request the chain received.
 */
package com.ralnoro.framework.webapp.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SanitizingRequestFilterTest {

    private final SanitizingRequestFilter filter = new SanitizingRequestFilter();
    private final MockHttpServletResponse response = new MockHttpServletResponse();
    private final MockFilterChain chain = new MockFilterChain();

    @Before
    public void setUp() throws Exception {
        MockFilterConfig config = new MockFilterConfig("sanitizer");
        // Comma-separated names; markupAllowed is used below to show that a listed parameter keeps
        // its markup.
        config.addInitParameter("allowedPostNames", "markupAllowed,other");
        filter.init(config);
    }

    private HttpServletRequest filter(MockHttpServletRequest request) throws Exception {
        filter.doFilter(request, response, chain);
        // The chain records the request it was called with; the result stays null when the filter
        // stops the request.
        return (HttpServletRequest) chain.getRequest();
    }

    @Test
    public void queryStringWithMarkupIsRefused() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/timeout");
        // The markup is percent-encoded, yet the request is still expected to be refused.
        request.setQueryString("x=%3Cscript%3Ealert(1)%3C/script%3E");
        assertNull(filter(request));
        assertEquals(HttpServletResponse.SC_FORBIDDEN, response.getStatus());
    }

    @Test
    public void queryStringWithBase64MarkupIsRefused() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/timeout");
        // "<b>x</b>" in Base64
        request.setQueryString("img=data:text/html;base64,PGI+eDwvYj4=");
        assertNull(filter(request));
        assertEquals(HttpServletResponse.SC_FORBIDDEN, response.getStatus());
    }

    @Test
    public void parametersReachTheApplicationSanitized() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/timeout");
        request.setQueryString("a=1");
        request.addParameter("comment", "<script>alert(1)</script>");
        request.addParameter("plain", "hello");
        request.addParameter("markupAllowed", "<b>kept</b>");
        // logoutRequest is not in the allowed list, yet its value is expected to pass through
        // unescaped.
        request.addParameter("logoutRequest", "<samlp:LogoutRequest/>");
        HttpServletRequest passed = filter(request);

        assertEquals("&lt;script&gt;alert(1)&lt;/script&gt;", passed.getParameter("comment"));
        // Both getParameter and getParameterValues are checked, so each way of reading a parameter
        // must return the escaped value.
        assertEquals("&lt;script&gt;alert(1)&lt;/script&gt;", passed.getParameterValues("comment")[0]);
        assertEquals("hello", passed.getParameter("plain"));
        assertEquals("<b>kept</b>", passed.getParameter("markupAllowed"));
        assertEquals("<samlp:LogoutRequest/>", passed.getParameter("logoutRequest"));
        // A query string without markup is expected to pass unchanged.
        assertEquals("a=1", passed.getQueryString());

        // Attributes set on the passed request are expected to be escaped as they are stored.
        passed.setAttribute("note", "<i>x</i>");
        assertEquals("&lt;i&gt;x&lt;/i&gt;", passed.getAttribute("note"));
    }

    @Test
    public void parameterWithMarkupAndAPercentSignIsSanitized() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/timeout");
        // The percent sign must come through as it is while only the angle brackets are escaped.
        request.addParameter("comment", "<b>50%</b>");
        assertEquals("&lt;b&gt;50%&lt;/b&gt;", filter(request).getParameter("comment"));
    }
}
