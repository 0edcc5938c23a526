package com.ralnoro.svcs.security.authentication.web.support;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jasig.cas.authentication.principal.Principal;
import org.jasig.cas.authentication.principal.Response;
import org.jasig.cas.authentication.principal.Service;
import org.jasig.cas.authentication.principal.WebApplicationService;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Custom WebApplicationService implementation that ignores casing and some default port usage
 * when matching services, since the substring
 * "http(s)://" followed by the hostname in a URL is not case sensitive.
 */
public final class CaseInsensitiveWebApplicationService implements WebApplicationService, Serializable {
	private static final Logger LOG = 
	        Logger.getLogger(CaseInsensitiveWebApplicationService.class);
	private static final long serialVersionUID = 1L;
	/** The service object */
	private WebApplicationService delegate;

	private static final String HTTP_PATTERN = "(?i)(http|https):";
	private static final String USERINFO_PATTERN = "([^@\\[/?#]*)";
	private static final String HOST_PATTERN = "([^/?#:]*)";
	private static final String PORT_PATTERN = "(\\d*)";
	private static final String PATH_PATTERN = "([^?#]*)";
	private static final String QUERY_PATTERN = "(.*)";
	// ^(?i)(http|https):(//(([^@\[/?#]*)@)?([^/?#:]*)(:(\d*))?)?([^?#]*)(\?(.*))?
	private static final Pattern HTTP_URL_PATTERN =
	    Pattern.compile("^" + HTTP_PATTERN + "(//" + "(" + USERINFO_PATTERN + "@)?" + HOST_PATTERN + "(:" + PORT_PATTERN + ")?" + ")?" + PATH_PATTERN + "(\\?" + QUERY_PATTERN + ")?");
		
	
	/**
	 * Constructor to take a service object
	 * 
	 * @param delegate
	 */
	public CaseInsensitiveWebApplicationService(WebApplicationService delegate) {
		this.delegate = delegate;
	}
	
	/** @return the id of the delegate */
	@Override
    public String getId() {
    	if (null == delegate)
    	{
    		return "";
    	}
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
    public boolean logOutOfService(String sessionIdentifier) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Told to log out of service " + getId() + " for session " + sessionIdentifier);
		}
		return this.delegate.logOutOfService(sessionIdentifier);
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
	public boolean matches(final Service service) {
		String url1 = UriComponentsBuilder.fromUriString(service.getId()).replaceQuery(null).fragment(null).build().toUriString();
		String url2 = UriComponentsBuilder.fromUriString(getId()).replaceQuery(null).fragment(null).build().toUriString();
		
		boolean match = url1.equalsIgnoreCase(url2);
		
		if(match)
			return true;
		else
		{
			/*
			 * If we are here, that means the two URLs don't match ignoring case.
			 * 
			 * Default ports and protocols aren't supposed to be part of a regular service
			 * match comparison but we are looking for some relaxed matching. 
			 * If the rest of the URLs (user info, host and path) match ignoring case and we match
			 * the following then we will say its a match:
			 * 
			 * http:80 -> http:
			 * https:443 -> https:
			 */
			Matcher m = HTTP_URL_PATTERN.matcher(url1);
			String http1 = "";
			String port1 ="";
			String http2 = "";
			String port2 = "";
			String rest1 = "";
			String rest2 = "";

			
			if (m.matches())
			{
				http1 = m.group(1).toLowerCase();
				rest1 = m.group(3) + m.group(5) + m.group(8);
				
				if (StringUtils.hasLength(m.group(7)))
				{
					port1 = m.group(7);

				}
			}
			
			m = HTTP_URL_PATTERN.matcher(url2);
			
			if (m.matches())
			{
				http2 = m.group(1).toLowerCase();
				rest2 = m.group(3) + m.group(5) + m.group(8);
				
				if (StringUtils.hasLength(m.group(7)))
				{
					port2 = m.group(7);
				}
			}
			
			if (!rest1.equalsIgnoreCase(rest2))
			{
				return false;
			}
			else if (http1.equals(http2) && "http".equals(http1))
			{
				return ("80".equals(port1) && "".equals(port2)) || ("".equals(port1) && "80".equals(port2));
			}
			else if (http1.equals(http2) && "https".equals(http1))
			{
				return ("443".equals(port1) && "".equals(port2)) || ("".equals(port1) && "443".equals(port2));
			}
			else
			{
				return false;
			}
		}
	}
	
	@Override
    public String toString()
    {
    	return getId();
    }
	

}
