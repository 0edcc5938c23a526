package com.ralnoro.svcs.security.authentication.web.support;

import com.ralnoro.svcs.security.authentication.util.SASDummyURLVerifier;
import com.ralnoro.svcs.security.authentication.util.URLVerifier;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jasig.cas.authentication.principal.Principal;
import org.jasig.cas.authentication.principal.Response;
import org.jasig.cas.authentication.principal.Service;
import org.jasig.cas.authentication.principal.WebApplicationService;
import org.jasig.cas.util.DefaultUniqueTicketIdGenerator;
import org.jasig.cas.util.HttpClient;
import org.jasig.cas.util.SamlUtils;
import org.jasig.cas.util.UniqueTicketIdGenerator;

/**
 * Service implementation that will call out to an end point
 * registered with the service for session logout events.
 * 
 * This request will be sent as an HTTP request to the logout end point
 * carrying a SAML logout request.
 * 
 * This will serve as a notification mechanism that the user has logged
 * out of this particular application.
 */
public final class LogoutAwareWebApplicationService implements WebApplicationService, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = 
			Logger.getLogger(LogoutAwareWebApplicationService.class);
	/**
	 * Used to determine whether the thing to logout of is the
	 * type of thing we should actually try to log out of. By default
	 * only known placeholder service ids are skipped.
	 */
	URLVerifier endpointVerifier;
	
	/** The ticket id generator that will generate a ticket id */
	private static final UniqueTicketIdGenerator GENERATOR = new DefaultUniqueTicketIdGenerator();
	
	/** The service object */
	private WebApplicationService delegate;
	String logoutUrl;
	boolean loggedOutAlready = false;
	
	/** HTTP Client to execute request */
	HttpClient httpClient;
	
	public LogoutAwareWebApplicationService(WebApplicationService delegate, 
			String logoutUrl, HttpClient httpClient)
	{	
		this(delegate, logoutUrl, httpClient, new SASDummyURLVerifier());
	}
	
	public LogoutAwareWebApplicationService(WebApplicationService delegate,
			String logoutUrl, HttpClient httpClient, URLVerifier endpointVerifier)
	{
		this.delegate = delegate;
		this.logoutUrl = logoutUrl;
		this.httpClient = httpClient;
		this.endpointVerifier = endpointVerifier;
	}
	
	@Override
	public String getId() {
		return this.delegate.getId();
	}
	
	/**
	 * Returns a map of intrinsic attributes associated with the service.
	 * @return the map of intrinsic authentication attributes associated with the service.
	 */
	@Override
	public Map<String, Object> getAttributes() {
		return this.delegate.getAttributes();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPrincipal(Principal principal) {
		this.delegate.setPrincipal(principal);
	}

	@Override
	public synchronized boolean logOutOfService(String sessionIdentifier) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Told to log out of service for session " + sessionIdentifier + " and service " 
					+ getId());
		}

		// Do nothing if already logged out.
		if (loggedOutAlready)
		{
			return true;
		}
		
		// Do nothing if the verifier tells us that the service id has no endpoint to contact.
		if (!this.endpointVerifier.isCallableUrl( this.getId() ))
		{
			loggedOutAlready = true;
			return true;
		}
		
		// If we don't have a logout URL, just act like our delegate.
		if (null == this.logoutUrl)
		{
			loggedOutAlready = true;
			return this.delegate.logOutOfService(sessionIdentifier);
		}
		else
		{
			LOG.debug("Sending logout request for: " + this.getId());

    		// Prime request xml
    		String logoutRequest = "<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"" + GENERATOR.getNewTicketId("LR") + "\" Version=\"2.0\" IssueInstant=\"" + SamlUtils.getCurrentDateAndTime() + "\"><saml:NameID xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">@NOT_USED@</saml:NameID><samlp:SessionIndex>" + sessionIdentifier + "</samlp:SessionIndex></samlp:LogoutRequest>";

    		// Send and return
    		loggedOutAlready = true;
    		if(httpClient != null)
    			return httpClient.sendMessageToEndPoint(this.logoutUrl, logoutRequest, true);
    		else
    			return false;
		} 

	}

	@Override
	public Response getResponse(String ticketId) {
		return this.delegate.getResponse(ticketId);
	}

	@Override
	public String getArtifactId() {
		return this.delegate.getArtifactId();
	}
	
	@Override
	public boolean matches(Service service) {
		return this.delegate.matches(service);
	}
	
	@Override
    public String toString()
    {
    	return getId();
    }
	
}
