/*
 * Drives the sign-in, validation, logout, timeout and cleanup flows through the root Spring
 * context and a DispatcherServlet whose child web context is built on top of it. A JDK HttpServer
 * on a free loopback port serves as the service URL for every granted ticket. It records each
 * request it receives, as URI plus body, in logoutRequests, so tests can count logout requests per
 * service ticket. Tests sign in either directly through the CentralAuthenticationService API or
 * through the login form via the dispatcher. They then check the ticket registry, the cache
 * regions, the user-ticket DAO and the views returned by the controllers. The endpoint, web
 * context and dispatcher are static and built once per class; each test method looks the root
 * beans up again.
 */
package com.ralnoro.svcs.security.authentication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.security.authentication.users.MemoryUserTicketDao;
import com.ralnoro.svcs.security.authentication.users.SessionCleaner;
import com.ralnoro.svcs.security.authentication.users.UserTicketDao;
import com.ralnoro.svcs.security.authentication.users.concurrent.ConcurrentUserDeniedException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.Cookie;

import org.jasig.cas.CentralAuthenticationService;
import org.jasig.cas.authentication.principal.Principal;
import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;
import org.jasig.cas.ticket.TicketCreationException;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.registry.TicketRegistry;
import org.jasig.cas.validation.Assertion;
import org.jasig.cas.web.support.ArgumentExtractor;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * The logon jobs through the web application's root context, with the dispatcher servlet and its
 * controllers on top of it, and a local endpoint that receives the logout requests.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/root-context.xml")
public class CentralAuthenticationServiceDecoratorTest {

    private static HttpServer endpoint;
    /**
     * A copy-on-write list, because the server's handler thread appends to it while the test
     * thread iterates over it in logoutRequestsFor.
     */
    private static final List<String> logoutRequests = new CopyOnWriteArrayList<String>();
    private static String endpointUrl;
    private static XmlWebApplicationContext web;
    private static DispatcherServlet dispatcher;

    @Autowired
    private ApplicationContext root;
    private CentralAuthenticationService cas;
    private TicketRegistry registry;

    @BeforeClass
    public static void startEndpoint() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the default backlog.
        endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoint.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the request body one byte at a time until end of stream.
            for (int b; (b = in.read()) >= 0;) {
                body.write(b);
            }
            logoutRequests.add(exchange.getRequestURI() + " " + body);
            // A length of -1 means the 200 response is sent with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        endpoint.start();
        // The real port is only known after binding, so the URL is built from the server's
        // address.
        endpointUrl = "http://127.0.0.1:" + endpoint.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        // The dispatcher was built in the first setUp and is shut down before the endpoint stops.
        dispatcher.destroy();
        endpoint.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        cas = root.getBean("centralAuthenticationService", CentralAuthenticationService.class);
        registry = root.getBean("ticketRegistry", TicketRegistry.class);
        // web is static, so the child context and dispatcher are created only for the first test
        // and reused by the rest.
        if (null == web) {
            web = new XmlWebApplicationContext();
            web.setParent(root);
            dispatcher = new DispatcherServlet(web);
            // The mock servlet context resolves resources under src/main/webapp. The servlet name
            // "dispatcher" sets the child context's namespace to "dispatcher-servlet", from which
            // XmlWebApplicationContext derives its default configuration file under WEB-INF.
            dispatcher.init(new MockServletConfig(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()), "dispatcher"));
        }
    }

    private static UsernamePasswordCredentials credentials(String username, String password) {
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
        credentials.setUsername(username);
        credentials.setPassword(password);
        return credentials;
    }

    /**
     * Returns the new ticket-granting ticket id; rejected credentials make it throw
     * TicketCreationException, as the first test shows.
     */
    private String signIn(String username, String password) throws Exception {
        return cas.createTicketGrantingTicket(credentials(username, password));
    }

    private String grant(String tgt, String serviceUrl) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/login");
        request.addParameter("service", serviceUrl);
        // The service is built by the context's argumentExtractor bean from a request carrying the
        // service parameter, rather than constructed here.
        return cas.grantServiceTicket(tgt, root.getBean("argumentExtractor", ArgumentExtractor.class).extractService(request));
    }

    /**
     * Calls a controller bean from the web context directly, bypassing the dispatcher's handler
     * mapping and view rendering.
     */
    private ModelAndView handle(String controller, MockHttpServletRequest request) throws Exception {
        return web.getBean(controller, Controller.class).handleRequest(request, new MockHttpServletResponse());
    }

    private ModelAndView validate(String ticket, String serviceUrl) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/serviceValidate");
        request.addParameter("ticket", ticket);
        request.addParameter("service", serviceUrl);
        return handle("serviceValidateController", request);
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 seconds in all, so requests that reach the endpoint
     * after the call under test returns are still counted. Polling stops after the first pass that
     * finds any request containing the ticket id. Example: if two requests for it are already
     * present on the first pass, the method returns 2 and the caller's assertEquals(1, ...) fails.
     */
    private static int logoutRequestsFor(String serviceTicket) throws InterruptedException {
        int count = 0;
        for (int i = 0; i < 50 && count == 0; i++) {
            Thread.sleep(100);
            for (String request : logoutRequests) {
                count += request.contains(serviceTicket) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void signInGrantsTicketWithTheResolvedPrincipalHeldSerialized() throws Exception {
        String tgt = signIn("jbloe", "Secret1");
        Principal principal = ((TicketGrantingTicket) registry.getTicket(tgt)).getAuthentication().getPrincipal();
        assertEquals("jbloe", principal.getId());
        // The resolved principal carries a Domain attribute of "myorg", which is more than the
        // credentials supplied.
        assertEquals(Collections.singletonMap("Domain", "myorg"), principal.getAttributes());
        // The ticketGrantingTicketRegion holds the ticket as a byte array, that is, in serialized
        // form.
        assertTrue(root.getBean("ticketGrantingTicketRegion", Map.class).get(tgt) instanceof byte[]);
        try {
            signIn("jbloe", "wrong");
            fail();
        } catch (TicketCreationException expected) {
            // the sign-in check refused the password
        }
    }

    private MockHttpServletResponse dispatch(MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        dispatcher.service(request, response);
        return response;
    }

    /**
     * Builds the POST that continues the web flow of an earlier request. It reuses that request's
     * session, and the flow execution key and login ticket are read from its attributes. The next
     * request must therefore be built from the one that was just dispatched.
     */
    private MockHttpServletRequest submit(MockHttpServletRequest form, String username, String password) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/login");
        request.setSession(form.getSession());
        request.addParameter("execution", (String) form.getAttribute("flowExecutionKey"));
        request.addParameter("lt", (String) form.getAttribute("loginTicket"));
        request.addParameter("_eventId", "submit");
        request.addParameter("username", username);
        request.addParameter("password", password);
        return request;
    }

    @Test
    public void signInFormLeadsToTheServiceWithATicketAfterAWrongPassword() throws Exception {
        MockHttpServletRequest form = new MockHttpServletRequest("GET", "/login");
        form.addParameter("service", endpointUrl + "/app5");
        // The first GET must forward to the login JSP, which also leaves the flow key and login
        // ticket on the request for submit.
        assertEquals("/WEB-INF/views/login.jsp", dispatch(form).getForwardedUrl());
        MockHttpServletRequest wrong = submit(form, "jbloe", "wrong");
        MockHttpServletResponse again = dispatch(wrong);
        assertEquals("/WEB-INF/views/login.jsp", again.getForwardedUrl());
        // A failed attempt re-renders the form and sets no CASTGC cookie.
        assertNull(again.getCookie("CASTGC"));
        // Built from the failed request, not from form, because that request carries the current
        // flow key and login ticket.
        MockHttpServletResponse signedIn = dispatch(submit(wrong, "jbloe", "Secret1"));
        String tgt = signedIn.getCookie("CASTGC").getValue();
        assertTrue(root.getBean("userTicketDao", UserTicketDao.class).getTicketsForUser("jbloe").contains(tgt));
        // The redirect to the service appends the service ticket as the ticket parameter;
        // stripping the known prefix leaves the ticket id.
        String st = signedIn.getRedirectedUrl().replace(endpointUrl + "/app5?ticket=", "");
        assertEquals("serviceValidationSuccess", validate(st, endpointUrl + "/app5").getViewName());
    }

    @Test
    public void serviceTicketValidatesForItsServiceInAnyCaseQueryOrFragment() throws Exception {
        String tgt = signIn("jbloe", "Secret1");
        String st = grant(tgt, endpointUrl + "/app?x=1");
        // The ticketRelationshipRegion entry for the TGT must list the service ticket it granted.
        assertTrue(root.getBean("ticketRelationshipRegion", Map.class).get(tgt).toString().contains(st));
        // The ticket was granted for /app?x=1 but is validated against the upper-cased URL with a
        // different query and a fragment. Success shows that the service comparison ignores case,
        // query and fragment.
        ModelAndView success = validate(st, endpointUrl.toUpperCase() + "/APP?y=2#top");
        assertEquals("serviceValidationSuccess", success.getViewName());
        assertEquals("jbloe", ((Assertion) success.getModel().get("assertion")).getChainedAuthentications().get(0).getPrincipal().getId());
        // A different path on the same host is rejected with the model code INVALID_SERVICE.
        assertEquals("INVALID_SERVICE", validate(grant(tgt, endpointUrl + "/app"), endpointUrl + "/other").getModel().get("code"));
    }

    @Test
    public void logoutDestroysTheTicketAndSendsOneLogoutRequestToEachService() throws Exception {
        String tgt = signIn("jbloe", "Secret1");
        String st1 = grant(tgt, endpointUrl + "/app1");
        String st2 = grant(tgt, endpointUrl + "/app2");
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/logout");
        // The logout controller finds the TGT through the CASTGC cookie.
        request.setCookies(new Cookie("CASTGC", tgt));
        assertEquals("logout", handle("logoutController", request).getViewName());
        assertNull(registry.getTicket(tgt));
        assertEquals(1, logoutRequestsFor(st1));
        // Each of the two services granted a ticket must receive exactly one logout request
        // carrying its own ticket.
        assertEquals(1, logoutRequestsFor(st2));
    }

    @Test
    public void timeoutWithLogoffOnTimeoutLogsOff() throws Exception {
        String tgt = signIn("jbloe", "Secret1");
        String st = grant(tgt, endpointUrl + "/app3");
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/timeout");
        request.setCookies(new Cookie("CASTGC", tgt));
        // The log-off attribute is set directly on the request here, so the timeout controller
        // takes the log-off path.
        request.setAttribute("sas_svcs_logon_LogoffOnTimeout", Boolean.TRUE);
        assertEquals("logout", handle("timeoutController", request).getViewName());
        assertNull(registry.getTicket(tgt));
        assertEquals(1, logoutRequestsFor(st));
    }

    @Test
    public void repeatSignInLogsOffTheEarlierTicketAndADeniedOneGetsItsUsernameBack() throws Exception {
        String first = signIn("asmith", "Secret2");
        String second = signIn("asmith", "Secret2");
        // Signing in a second time as the same user must remove the first TGT from the registry.
        assertNull(registry.getTicket(first));
        assertNotNull(registry.getTicket(second));

        // A decorator assembled by hand over the undecorated service, with its own empty in-memory
        // DAO and a handler that denies every user.
        CentralAuthenticationServiceDecorator denying = new CentralAuthenticationServiceDecorator();
        denying.setCentralAuthenticationService(root.getBean("centralAuthenticationServiceImpl", CentralAuthenticationService.class));
        denying.setTicketRegistry(registry);
        denying.setUserTicketDao(new MemoryUserTicketDao());
        denying.setConcurrentUserHandler(userid -> {
            throw new ConcurrentUserDeniedException("DENIED");
        });
        UsernamePasswordCredentials credentials = credentials("asmith", "Secret2");
        try {
            denying.createTicketGrantingTicket(credentials);
            fail();
        } catch (ConcurrentUserDeniedException expected) {
            // After a denial the credentials must still carry the username that was supplied.
            assertEquals("asmith", credentials.getUsername());
        }
    }

    @Test
    public void userTicketRowIsWrittenAtSignInAndCleanedOnceTheTicketIsGone() throws Exception {
        UserTicketDao dao = root.getBean("userTicketDao", UserTicketDao.class);
        String tgt = signIn("jbloe", "Secret1");
        assertTrue(dao.getTicketsForUser("jbloe").contains(tgt));
        // While the TGT is still in the registry, cleaning must keep its DAO row.
        root.getBean("sessionCleaner", SessionCleaner.class).cleanupExpiredSessions();
        assertTrue(dao.getTicketsForUser("jbloe").contains(tgt));
        cas.destroyTicketGrantingTicket(tgt);
        // Once the TGT is destroyed, the next cleaning pass must remove its row.
        root.getBean("sessionCleaner", SessionCleaner.class).cleanupExpiredSessions();
        assertFalse(dao.getTicketsForUser("jbloe").contains(tgt));
    }
}
