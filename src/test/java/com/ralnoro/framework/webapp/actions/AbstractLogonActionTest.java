/*
 * Drives a subclass of the logon action through execute and checks where each request ends up. The
 * nested action accepts one user and password, records the domain it was given and reports quiesce
 * from a field, so each test changes the form, the request or that field and then reads the
 * forward path or the redirect. The mapping set up before each test defines the input page and the
 * two named forwards whose paths the assertions expect.
 */
package com.ralnoro.framework.webapp.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnoro.framework.webapp.forms.LogonForm;
import com.ralnoro.framework.webapp.util.Messages;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AbstractLogonActionTest {

    /** A web application's logon action: one user, a quiesce switch. */
    static class SiteLogonAction extends AbstractLogonAction {
        /**
         * Set by a test to make the action report the site as quiesced.
         */
        boolean quiesced;
        /**
         * Captures the domain that execute passed to login, so a test can tell whether the form's
         * domain or the default one was used.
         */
        String domainUsed;

        @Override
        protected boolean isQuiesced(HttpServletRequest request) {
            return quiesced;
        }

        @Override
        protected Messages login(HttpServletRequest request, String user, String password, String domain) {
            domainUsed = domain;
            Messages messages = new Messages();
            // Any other user or password adds one error message; an empty Messages stands for a
            // successful logon.
            if (!"alice".equals(user) || !"secret".equals(password)) {
                messages.add(Messages.ERROR, new ActionMessage("logon.failed"));
            }
            return messages;
        }

        @Override
        protected String getDefaultDomain(HttpServletRequest request) {
            return "DefaultAuth";
        }
    }

    private final SiteLogonAction action = new SiteLogonAction();
    private final ActionMapping mapping = new ActionMapping();
    private final LogonForm form = new LogonForm();
    private final MockHttpServletRequest request = new MockHttpServletRequest("POST", "/Logon.do");
    private final MockHttpServletResponse response = new MockHttpServletResponse();

    @Before
    public void setUp() {
        mapping.setPath("/Logon");
        mapping.setInput("/logon.jsp");
        // "appcontent" is the forward expected for a good logon and "quiesced" the one expected
        // when the logon is refused.
        mapping.addForwardConfig(new ActionForward("appcontent", "/content.jsp", false));
        mapping.addForwardConfig(new ActionForward("quiesced", "/quiesced.jsp", false));
        form.setUsername("alice");
        form.setPassword("secret");
    }

    @Test
    public void logonForwardsToContentWithTheDefaultDomain() throws Exception {
        assertEquals("/content.jsp", action.execute(mapping, form, request, response).getPath());
        // The form sets no domain in this test, so execute is expected to fall back to
        // getDefaultDomain.
        assertEquals("DefaultAuth", action.domainUsed);
    }

    @Test
    public void failedLogonReturnsToTheInput() throws Exception {
        form.setPassword("wrong");
        // A domain on the form is expected to reach login unchanged, even though login then fails.
        form.setDomain("Other");
        assertEquals("/logon.jsp", action.execute(mapping, form, request, response).getPath());
        assertEquals("Other", action.domainUsed);
    }

    @Test
    public void quiescedLogonIsRefused() throws Exception {
        action.quiesced = true;
        assertEquals("/quiesced.jsp", action.execute(mapping, form, request, response).getPath());
    }

    @Test
    public void redirectKeepsAllButTheCredentials() throws Exception {
        request.addParameter("redirect", "true");
        request.addParameter("username", "alice");
        request.addParameter("password", "secret");
        request.addParameter("target", "a b");
        // With a redirect parameter, execute is expected to return no forward and send a redirect
        // instead.
        assertNull(action.execute(mapping, form, request, response));
        String url = response.getRedirectedUrl();
        assertEquals("Director.do?", url.substring(0, 12));
        // "Director.do?" is 12 characters; after it exactly two parameters are expected, the four
        // sent minus username and password, and "target=a+b" shows the space encoded as a plus.
        assertEquals(2, url.substring(12).split("&").length);
        assertEquals(true, url.contains("target=a+b") && url.contains("redirect=true"));
    }
}
