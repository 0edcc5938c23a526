package com.ralnoro.svcs.security.authentication.web.support;

import com.ralnoro.svcs.security.authentication.handler.support.IdentityAttributeHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jasig.cas.authentication.principal.Credentials;
import org.jasig.cas.authentication.principal.CredentialsToPrincipalResolver;
import org.jasig.cas.authentication.principal.Principal;
import org.jasig.cas.authentication.principal.SimplePrincipal;
import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;

/**
 * <p>
 * Resolves credentials to principal on the basis of the attributes found in the 'username' field.
 * </p>
 * <p>
 * Just for reference:
 * <ul>
 * <li>Acme-principal = {Domain: ACMEDOM, Authenticator: KerbAuth, Principal: joe.bloe}</li>
 * <li>LDAP-principal = {Domain: myorg, Authenticator: LDAPAuth, Principal: jbloe}</li>
 * <li>AD-principal = {Domain: myorg, Authenticator: ADAuth, Principal: jbloe}</li>
 * </ul>
 * </p>
 */
public class OmrPrincipalResolver implements CredentialsToPrincipalResolver {

	private static final Logger log = Logger.getLogger(OmrPrincipalResolver.class);

	/**
	 * <p>
	 * Resolves the principal for Web from the attributes encoded in the username.
	 * </p>
	 * @param credentials A {@link Credentials} object that should contain a String Principal field.
	 * @return {@link Principal} object (or subclass thereof)
	 */
	@Override
    public Principal resolvePrincipal(final Credentials credentials) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting to resolve a principal...");
		}
		UsernamePasswordCredentials up = (UsernamePasswordCredentials) credentials;
		String attrStr = up.getUsername();
		Map<String,String> attrMap = IdentityAttributeHelper.stringToAttributes(attrStr);
		String principal = attrMap.remove("principal");
		// Do not try to add other things to principal. What we are given is all we have.
		if (log.isDebugEnabled()) {
			log.debug("Creating SimplePrincipal for [" + principal + "]");
		}
		Map<String,Object> convertedAttributes = new HashMap<>(attrMap);
		return new SimplePrincipal(principal, convertedAttributes);
	}

	/**
	 * Returns true if credentials is of type {@link UsernamePasswordCredentials} and its username
	 * carries a principal attribute.
	 * 
	 * @see Credentials
	 */
	@Override
    public boolean supports(final Credentials credentials) {
		if (credentials instanceof UsernamePasswordCredentials) {
			Map<String,String> attrMap = 
			    IdentityAttributeHelper.stringToAttributes(((UsernamePasswordCredentials)credentials).getUsername()
			       );
			return attrMap.containsKey("principal");
		}
		return false;
	}
}
