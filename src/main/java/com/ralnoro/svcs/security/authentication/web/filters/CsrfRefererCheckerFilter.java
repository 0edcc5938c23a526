package com.ralnoro.svcs.security.authentication.web.filters;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.SiteConfiguration;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Basic CSRF mitigation in the form of referer checking.
 *
 * <h2>Setup</h2>
 * <p>
 * On first use {@link CsrfRefererCheckerFilter} constructs
 * {@link java.util.regex.Pattern patterns} to whitelist and blacklist referers.
 * Whitelisted referers are taken from the applications registered in the
 * configuration service, from the {@code allowedReferers} bean property, from
 * the {@code sas.web.csrf.referers.knownHosts} JVM property and from the
 * {@code sas.web.csrf.referers.knownHosts} configuration setting. Blacklisted
 * referers are taken from the {@code disallowedReferers} bean property and the
 * {@code sas.web.csrf.referers.blacklist} configuration setting.
 * </p>
 * <p>
 * Patterns must match the whole referer. Whitespace at the beginning or end of
 * a configured value is trimmed.
 * </p>
 * <h3>Examples:</h3>
 * <table border="1">
 * <tr>
 * <th>Filter Configuration</th>
 * <th>Examples</th>
 * </tr>
 * <tr>
 * <td>{@code "https://example.com"}</td>
 * <td>
 * <ul>
 * <li>{@code "https://example.com:443/"}</li>
 * <li>{@code https://example.com/testpage.html}</li>
 * </ul>
 * </td>
 * </tr>
 * <tr>
 * <td>{@code "example.com/testDir/"}</td>
 * <td>
 * <ul>
 * <li>{@code https://example.com/testDir/testPage.html}</li>
 * <li>{@code http://example.com:80/testDir/}</li>
 * <li>{@code https://example.com:443/testDir/}</li>
 * </ul>
 * </td>
 * </tr>
 * <tr>
 * <td>{@code "https://example.com:5443/testDir/"}</td>
 * <td>
 * <ul>
 * <li>{@code https://example.com:5443/testDir/testPage.html}</li>
 * <li>{@code https://example.com:5443/testDir/}</li>
 * </ul>
 * </td>
 * </tr>
 * </table>
 * <h2>Rejection handling</h2>
 * <p>
 * When a request is rejected, clients accepting HTML are redirected to the
 * {@code csrf} page of the logon manager; JSON and XML clients receive a 403
 * response with an error document; all others receive a plain 403 error.
 * </p>
 */
public class CsrfRefererCheckerFilter extends OncePerRequestFilter {
  /** Property for allowing requests without a referer. */
  private static final String ALLOW_NULL           = "sas.web.csrf.referers.allowNull";

  /** Property for configuring external whitelisted hosts. */
  private static final String KNOWN_REFERERS       = "sas.web.csrf.referers.knownHosts";

  /** Configuration setting for blacklisting CSRF referers. */
  private static final String BLACKLIST            = "sas.web.csrf.referers.blacklist";

  /** Property for activating the CSRF check. */
  private static final String PERFORM_CHECK        = "sas.web.csrf.referers.performCheck";

  /** Property listing HTTP methods that are not checked. */
  private static final String SKIP_HTTP_METHODS    = "sas.web.csrf.referers.skipMethods";

  private static final Logger logger               = Logger.getLogger( CsrfRefererCheckerFilter.class );

  /** Media types treated as JSON. */
  private static final List<MediaType> JSON_MEDIA_TYPES    = Arrays.asList( MediaType.APPLICATION_JSON, MediaType.parseMediaType( "application/*+json" ) );

  /** Media types treated as XML. */
  private static final List<MediaType> XML_MEDIA_TYPES     = Arrays.asList( MediaType.APPLICATION_XML, MediaType.parseMediaType( "application/*+xml" ), MediaType.TEXT_XML );

  /** Media types treated as HTML. */
  private static final List<MediaType> HTML_MEDIA_TYPES    = Arrays.asList( MediaType.TEXT_HTML, MediaType.APPLICATION_XHTML_XML );

  /**
   * {@link MessageFormat} pattern of the JSON error body; the single-quoted
   * sections are emitted literally, {@code {0}} is the request URL and
   * {@code {1}} the referer.
   */
  private static final String     JSON_ERROR_MESSAGE = "'{\"errorCode\": 42, \"httpStatusCode\": 403, " + "\"details\": [\"You attempted to access a SAS application with the URL '{0}'" +
                                                             " from an untrusted site. This may be a result of malicious attack and has been blocked.\"]," +
                                                             " \"links\": [], \"message\": \"Potential cross-site request forgery attack blocked\", " +
                                                             "\"remediation\": \"Contact your SAS Administrator if you think the referring page '" +
                                                             "{1}' should be added to the cross-site request forgery whitelist. SAS Administrators should review the SAS Technical Support" +
                                                             " note on Cross Site Request Forgery.\", \"version\": 1}'";

  /** {@link MessageFormat} pattern of the XML error body. */
  private static final String     XML_ERROR_MESSAGE  = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<error errorCode=\"42\" httpStatusCode=\"403\">" +
                                                             "<details><detail>You attempted to access a SAS application with the URL {0}" +
                                                             " from an untrusted site. This may be a result of malicious attack" +
                                                             " and has been blocked.</detail></details>" + "<links/>" +
                                                             "<message>Potential cross-site request forgery attack blocked</message>" +
                                                             "<remediation>Contact your SAS Administrator if you think the referring page {1}" +
                                                             " should be added to the cross-site request forgery whitelist." +
                                                             " SAS Administrators should review the SAS Technical Support note on Cross Site Request Forgery.</remediation>" +
                                                             "<version>1</version>" + "</error>";

  /** {@link MessageFormat} pattern of the plain text error message. */
  private static final String     TEXT_ERROR_MESSAGE = "You attempted to access a SAS application with the URL {0}" +
                                                             " from an untrusted site. This may be a result of malicious attack" +
                                                             " and has been blocked. Contact your SAS Administrator if you think the referring page {1}" +
                                                             " should be added to the cross-site request forgery whitelist." +
                                                             " SAS Administrators should review the SAS Technical Support note on Cross Site Request Forgery.";

  /** Configuration service. */
  private ConfigurationServiceInterface           configurationService;

  /** Optional URL generator service. */
  private UrlGeneratorInterface         urlGenerator;

  /**
   * Setter for the configuration service used to read settings and the
   * registered applications whose hosts are whitelisted.
   */
  @Autowired( required = false )
  public void setConfigurationService( ConfigurationServiceInterface configurationService ) {
    this.configurationService = configurationService;
  }

  /**
   * Setter for a generator service used to create the URL of the logon
   * manager page handling CSRF rejections.
   * 
   * @param urlGenerator
   *          URL generator or {@code null} to use a fixed, relative URL.
   */
  @Autowired( required = false )
  public void setUrlGenerator( UrlGeneratorInterface urlGenerator ) {
    this.urlGenerator = urlGenerator;
  }

  /** Explicitly set the application name to use when processing referers. */
  public void setApplicationName( String name ) {
    currentApplicationName = name;
  }

  /** Get the application name used for determining valid referers. */
  String getApplicationName() {
    return currentApplicationName;
  }

  /** Flag that controls if referer checks should be performed. */
  public void setPerformCheck( boolean check ) {
    this.performCheck = check;
  }

  /**
   * Tri-state flag to enable checks. {@code null} indicates the setting
   * hasn't been determined yet.
   */
  Boolean getPerformCheck() {
    return performCheck;
  }

  /**
   * Whitelisted referers, in addition to those from system properties and the
   * configuration service. Each value is turned into a pattern by
   * {@link #addRefererPattern(String)}.
   */
  public void setAllowedReferers( Set<String> allowedReferers ) {
    // Patterns are appended, not replaced. They add to those built from the JVM property in the
    // constructor and to later configuration entries.
    for ( String referer : allowedReferers ) {
      addRefererPattern( referer );
    }
  }

  /** Get the allowed referer patterns. */
  Set<Pattern> getAllowedRefererPatterns() {
    return allowedReferers;
  }

  /**
   * Blacklisted referers. Each value is turned into a pattern by
   * {@link #addDisallowedReferer(String)}; a referer matching any of them is
   * rejected.
   */
  public void setDisallowedReferers( Set<String> disallowedReferers ) {
    for ( String referer : disallowedReferers ) {
      addDisallowedReferer( referer );
    }
  }

  /** Get true if null referers are allowed. */
  Boolean getAllowNullReferers() {
    return allowNullReferers;
  }

  /** Flag set to indicate allowed null referers. */
  public void setAllowNullReferers( boolean allow ) {
    this.allowNullReferers = allow;
  }

  /**
   * Has the lazy initialization completed?
   * 
   * @see #initializeLazy()
   */
  boolean isInitialized() {
    return initialized;
  }

  /**
   * Configure a set of HTTP methods that are passed through without a referer
   * check.
   * 
   * @see #shouldProcessMethod(HttpServletRequest)
   */
  public void setSkipHttpMethods( Set<String> methodsToSkip ) {
    // Replaces any list from the JVM property and suppresses the configuration lookup. Values are
    // stored as given, so they must already be upper case to match.
    this.methodsToSkip = methodsToSkip;
  }

  /** Enabled state; {@code null} until determined. */
  private Boolean                                 performCheck;

  /** Whether null referers are allowed; {@code null} until determined. */
  private Boolean                                 allowNullReferers;

  /** Whitelist pattern list. */
  private Set<Pattern>                            allowedReferers    = new LinkedHashSet<Pattern>();

  /** Blacklist pattern list. */
  private Set<Pattern>                            disallowedReferers = new LinkedHashSet<Pattern>();

  /**
   * True if filter setup has happened so it doesn't happen twice.
   * 
   * @see #initializeLazy()
   */
  private volatile boolean                        initialized        = false;

  /** Lock guarding the lazy initialization. */
  private final Object                            initLock           = new Object();

  /**
   * Application name used to perform lookups. Defaults to the base application
   * name from {@link ClientApplicationNameHolder}.
   */
  private String                                  currentApplicationName;

  /** Methods that are passed through without a check. */
  private Set<String>                             methodsToSkip;

  /**
   * Reads the JVM system properties controlling the filter.
   */
  public CsrfRefererCheckerFilter() {
    String property = null;

    // explicit allow null from sys prop
    if ( null != ( property = System.getProperty( ALLOW_NULL ) ) ) {
      // `parseBoolean` treats anything but a case-insensitive "true" as false.
      allowNullReferers = Boolean.parseBoolean( property );
      if ( logger.isDebugEnabled() ) {
        logger.debug( "allowNullReferers = " + property );
      }
    }

    // explicit whitelist
    if ( null != ( property = System.getProperty( KNOWN_REFERERS ) ) ) {
      // Entries are not trimmed here, but `addRefererPattern` trims them and ignores empty ones.
      // "a.com, ,b.com" therefore yields two patterns.
      for ( String referer : Arrays.asList( property.split( "," ) ) ) {
        addRefererPattern( referer );
      }
      if ( logger.isDebugEnabled() ) {
        logger.debug( "allowedReferers = " + property );
      }
    }

    // explicit check activation
    if ( null != ( property = System.getProperty( PERFORM_CHECK ) ) ) {
      performCheck = Boolean.parseBoolean( property );
      if ( logger.isDebugEnabled() ) {
        logger.debug( "performCheck = " + property );
      }
    }

    // skip specific HTTP methods
    if ( null != ( property = System.getProperty( SKIP_HTTP_METHODS ) ) ) {
      // Upper-cased so `shouldProcessMethod` can compare against the upper-cased request method.
      // Entries are split on commas and not trimmed.
      methodsToSkip = new HashSet<String>( Arrays.asList( property.toUpperCase().split( "," ) ) );
      if ( logger.isDebugEnabled() ) {
        logger.debug( "methodsToCheck = " + property );
      }
    }
  }

  /**
   * Get configuration setting for the "current" application.
   * 
   * @return the current SAS configuration as read from the configuration
   *         service; may be empty.
   * 
   * @see #setConfigurationService(ConfigurationServiceInterface)
   * @see #setApplicationName(String)
   */
  SiteConfiguration getCurrentConfiguration() {
    if ( null == configurationService ) {
      logger.warn( "No configuration service configured. Cannot obtain site settings." );
      // An empty configuration makes the lazy setup fall back to its defaults, so the check stays
      // disabled.
      return new SiteConfiguration();
    }
    if ( null == currentApplicationName ) {
      // The holder may also yield null, in which case the site-wide configuration is used below.
      currentApplicationName = ClientApplicationNameHolder.getBaseApplicationName();
    }

    SiteConfiguration config = null;
    if ( null == currentApplicationName ) {
      if ( logger.isDebugEnabled() ) {
        logger.debug( "Could not determine current application name. Using site configuration." );
      }
      config = configurationService.getSiteConfiguration();
    }
    else {
      config = new SiteConfiguration();
      config.setConfiguration( configurationService.getSettings( currentApplicationName ) );
    }
    return config;
  }

  /**
   * Read the 'application-name' from the servlet context and set it as the
   * current application name, unless one is already set.
   * 
   * @see #setApplicationName(String)
   */
  void initAppNameFromServletContext() {
    String applicationName = null;
    ServletContext servletContext = getServletContext();
    if ( null == currentApplicationName && null != servletContext && null != ( applicationName = servletContext.getInitParameter( "application-name" ) ) ) {
      setApplicationName( applicationName );
    }
  }

  /**
   * Setup whitelisting and blacklisting based on configuration service
   * settings, once.
   * <ul>
   * <li>If {@link #performCheck} is {@code false}, nothing else is done.</li>
   * <li>If {@link #performCheck} is {@code null}, it is read from
   * {@link #getCurrentConfiguration()}; when not available, the check is
   * disabled.</li>
   * <li>Unset null referer and skipped method settings are read from the
   * configuration; null referers are allowed by default.</li>
   * <li>The configured blacklist, the hosts of the registered applications and
   * the configured whitelist are added.</li>
   * </ul>
   * 
   * @see #initAppNameFromServletContext()
   */
  void initializeLazy() {
    // Double-checked locking. The flag is volatile and is set to true only after every setting and
    // pattern has been written, so a thread that sees it as true also sees those writes. Any new
    // setup step must come before each `initialized = true`, or other threads may skip it.
    if ( !initialized ) { // avoid synchronizing once initialized
      synchronized ( initLock ) {
        if ( !initialized ) {
          // checks explicitly disabled
          if ( null != performCheck && !performCheck ) {
            // An explicit false from the JVM property or the setter skips every configuration
            // lookup. Only patterns added by the constructor or setters exist then.
            initialized = true;
            return;
          }

          // ensure current app name has been determined
          initAppNameFromServletContext();

          SiteConfiguration configuration = getCurrentConfiguration();
          String property = null;
          // the configuration decides when nothing was set explicitly
          if ( null == performCheck ) {
            if ( null == configuration || null == ( property = configuration.getConfigurationProperty( PERFORM_CHECK ) ) ) {
              // disabled if not explicitly set
              if ( logger.isDebugEnabled() ) {
                logger.debug( "Not performing check by default since no " + PERFORM_CHECK + " setting was present in JVM args or configuration settings" );
              }
              performCheck = false;
              initialized = true;
              return;
            }
            // As with the JVM property, any value but "true" disables the check.
            performCheck = Boolean.parseBoolean( property );
            if ( !performCheck ) {
              logger.debug( "Not performing check as configured in configuration service." );
              initialized = true;
              return;
            }
          }

          // null referers are allowed unless configured otherwise
          if ( null == allowNullReferers ) {
            if ( null != configuration && null != ( property = configuration.getConfigurationProperty( ALLOW_NULL ) ) ) {
              if ( logger.isDebugEnabled() ) {
                logger.debug( "Configuration service allowNullReferers=" + property );
              }
              allowNullReferers = Boolean.parseBoolean( property );
            }
            else {
              // Null referers are allowed when neither the JVM property, the setter nor the
              // configuration says otherwise.
              allowNullReferers = true;
            }
          }

          // an explicitly set list of skipped methods takes precedence
          if ( null == methodsToSkip && null != configuration && null != ( property = configuration.getConfigurationProperty( SKIP_HTTP_METHODS ) ) ) {
            if ( logger.isDebugEnabled() ) {
              logger.debug( "Configuration service methodsToSkip='" + property + "'" );
            }
            methodsToSkip = new HashSet<String>( Arrays.asList( property.toUpperCase().split( "," ) ) );
          }

          // configured blacklist
          for ( String referer : getConfiguredBlacklistedReferers( configuration ) ) {
            addDisallowedReferer( referer );
          }

          // hosts of registered applications
          for ( String referer : getSystemReferers() ) {
            addRefererPattern( referer );
          }

          // configured whitelist
          for ( String referer : getConfiguredReferers( configuration ) ) {
            addRefererPattern( referer );
          }

          // system property referers are added by the constructor

          initialized = true;
        }
      }
    }
  }

  /**
   * Append the literal host, quoted, as a group to the given
   * {@link StringBuilder}.
   */
  static void addHostPattern( StringBuilder sb, String host ) {
    sb.append( "(?u:" );
    sb.append( Pattern.quote( host ) );
    sb.append( ")" );
  }

  /**
   * Add a blacklist pattern built from the given URL. Without a scheme any
   * scheme matches, without a port any port matches; wildcards are not
   * allowed.
   * 
   * @throws IllegalArgumentException
   *           if the host contains a wildcard
   */
  void addDisallowedReferer( String referer ) {
    if ( logger.isDebugEnabled() ) {
      logger.debug( "Adding disallowed pattern: " + referer );
    }

    referer = referer.trim();
    if ( !StringUtils.hasText( referer ) ) {
      return;
    }

    UriComponents uri = UriComponentsBuilder.fromUriString( referer ).build();
    StringBuilder sb = new StringBuilder( "^" );
    // A scheme is accepted only when "://" is present. A value such as "example.com:8443" would
    // otherwise parse with "example.com" as its scheme and "8443" as its path.
    if ( referer.indexOf( "://" ) != -1 && null != uri.getScheme() ) {
      sb.append( uri.getScheme() );
    }
    else {
      // no scheme given: match any scheme
      sb.append( ".*?" );

      // parse again with a scheme so host and port are recognized
      uri = UriComponentsBuilder.fromUriString( "http://" + referer ).build();
    }
    sb.append( "://" );

    String host = uri.getHost();
    String path = uri.getPath();

    // when no host was recognized the whole value ends up as the path
    if ( null == host ) {
      // In that case `host.trim()` below needs the path to be non-null.
      host = path;
      path = null;
    }

    host = host.trim();
    // Only the two characters "*." are rejected here, wherever they occur in the host.
    if ( host.contains( "*." ) ) {
      throw new IllegalArgumentException( "Wildcards not allowed in blacklist: " + referer );
    }
    addHostPattern( sb, host );

    // no port given: match any port
    if ( -1 == uri.getPort() ) {
      sb.append( "(:\\d{1,5}+)?" );
    }
    else {
      sb.append( ":" );
      sb.append( uri.getPort() );
    }

    if ( null == path || ( null != path && "/".equals( path ) ) ) {
      // no path: match any path
      sb.append( "($|/$|/.*$)?" );
    }
    else {
      // exact path, or anything below a path ending with a slash
      sb.append( Pattern.quote( path ) );
      if ( path.endsWith( "/" ) ) {
        sb.append( ".*" );
      }
      sb.append( "$" );
    }

    String regex = sb.toString();
    if ( logger.isDebugEnabled() ) {
      logger.debug( "Constructed CSRF blacklist regular expression " + regex );
    }
    // `Pattern` uses identity equality, so adding the same value twice keeps two entries. The set
    // only preserves checking order.
    disallowedReferers.add( Pattern.compile( regex ) );
  }

  /**
   * Add a whitelist pattern built from the given URL. Without a scheme http and
   * https match, without a port the default ports match, and a leading
   * {@code *.} in the host matches any subdomain.
   * 
   * @throws IllegalArgumentException
   *           if a wildcard is not at the beginning of the host
   */
  void addRefererPattern( String referer ) {
    if ( logger.isDebugEnabled() ) {
      logger.debug( "Adding allowed pattern: " + referer );
    }

    referer = referer.trim();
    if ( !StringUtils.hasText( referer ) ) {
      return;
    }

    UriComponents uri = UriComponentsBuilder.fromUriString( referer ).build();
    StringBuilder sb = new StringBuilder( "^" );
    boolean eitherScheme = false;
    if ( referer.indexOf( "://" ) != -1 && null != uri.getScheme() ) {
      sb.append( uri.getScheme() );
    }
    else {
      // no scheme given: match http and https
      sb.append( "https?" );
      eitherScheme = true;

      // parse again with a scheme so host and port are recognized
      uri = UriComponentsBuilder.fromUriString( "http://" + referer ).build();
    }
    sb.append( "://" );

    String host = uri.getHost();
    String path = uri.getPath();

    // when no host was recognized the whole value ends up as the path
    if ( null == host ) {
      host = path;
      path = null;
    }

    host = host.trim();
    int wildcardPos = host.indexOf( "*." );
    if ( wildcardPos > -1 ) {

      if ( wildcardPos != 0 ) {
        throw new IllegalArgumentException( "Invalid CSRF referer wildcard syntax. Wildcard must be located at beginning of host or nowhere at all." );
      }

      // optional subdomain prefix
      sb.append( "([^/]*\\.)?" );

      // The wildcard is known to sit at position 0, so dropping two characters leaves the bare
      // domain.
      addHostPattern( sb, host.substring( 2 ) );
    }
    else {
      addHostPattern( sb, host );
    }

    // no port given: match the default port of the scheme
    if ( -1 == uri.getPort() ) {
      if ( eitherScheme ) {
        sb.append( "(:80|:443)?" );
      }
      else if ( "http".equals( uri.getScheme() ) ) {
        sb.append( "(:80)?" );
      }
      else if ( "https".equals( uri.getScheme() ) ) {
        sb.append( "(:443)?" );
      }
    }
    else {
      sb.append( ":" );
      sb.append( uri.getPort() );
    }

    if ( null == path || ( null != path && "/".equals( path ) ) ) {
      // no path: match any path
      sb.append( "($|/$|/.*$)?" );
    }
    else {
      // exact path, or anything below a path ending with a slash
      sb.append( Pattern.quote( path ) );
      // "example.com/testDir/" yields ^https?://(?u:\Qexample.com\E)(:80|:443)?\Q/testDir/\E.*$.
      // Without the trailing slash only "/testDir" itself matches.
      if ( path.endsWith( "/" ) ) {
        sb.append( ".*" );
      }
      sb.append( "$" );
    }

    String regex = sb.toString();
    if ( logger.isDebugEnabled() ) {
      logger.debug( "Constructed CSRF whitelist regular expression " + regex );
    }
    allowedReferers.add( Pattern.compile( regex ) );
  }

  /**
   * Create the referers for a host with an explicit port, plus the referer
   * without port when the port is the protocol's default.
   * 
   * @param protocol
   *          application protocol such as {@code http} or {@code https}
   * @param host
   *          host name
   * @param port
   *          port of the application
   */
  Set<String> getReferers( String protocol, String host, int port ) {
    Set<String> referers = new HashSet<String>( 2 );

    StringBuilder sb = new StringBuilder( protocol.toLowerCase( Locale.ENGLISH ) );
    sb.append( "://" );
    sb.append( host.toLowerCase( Locale.ENGLISH ) );
    String excludingPort = sb.toString();

    referers.add( excludingPort + ":" + port + "/" );
    if ( 80 == port && "http".equals( protocol ) || 443 == port && protocol.equals( "https" ) ) {
      referers.add( excludingPort + "/" );
    }
    return referers;
  }

  /**
   * Referers for both the external and the internal address of a registered
   * application.
   * 
   * @param registration
   *          application registration
   */
  Set<String> getReferers( ApplicationRegistration registration ) {
    Set<String> referers = new HashSet<String>( 2 );
    referers.addAll( getReferers( registration.getExternalProtocol(), registration.getExternalHost(), registration.getExternalPort() ) );
    // Both the external and the internal address are whitelisted, because pages may be reached
    // through either.
    referers.addAll( getReferers( registration.getProtocol(), registration.getHost(), registration.getPort() ) );
    return referers;
  }

  /**
   * @return referers of the applications registered in the configuration
   *         service
   */
  Set<String> getSystemReferers() {
    if ( null == configurationService ) {
      return Collections.emptySet();
    }
    List<ApplicationRegistration> registrations = configurationService.getRegistrations();

    // Twice the registration count is only a capacity hint matching the usual two referers per
    // address.
    Set<String> referers = new HashSet<String>( registrations.size() * 2 );
    for ( ApplicationRegistration registration : registrations ) {
      referers.addAll( getReferers( registration ) );
    }
    return referers;
  }

  /**
   * @param config
   *          configuration, may be {@code null}
   * @return site wide referers; never {@code null}.
   */
  Set<String> getConfiguredReferers( SiteConfiguration config ) {
    String property = null;
    if ( null != config && null != ( property = config.getConfigurationProperty( KNOWN_REFERERS ) ) ) {
      // Duplicates collapse and entries keep surrounding spaces. `addRefererPattern` trims them.
      return StringUtils.commaDelimitedListToSet( property );
    }
    return Collections.emptySet();
  }

  /**
   * @param config
   *          configuration, may be {@code null}
   * @return site wide referers to blacklist; never {@code null}.
   */
  Set<String> getConfiguredBlacklistedReferers( SiteConfiguration config ) {
    String property = null;
    if ( null != config && null != ( property = config.getConfigurationProperty( BLACKLIST ) ) ) {
      return StringUtils.commaDelimitedListToSet( property );
    }
    return Collections.emptySet();
  }

  /**
   * A referer is whitelisted when it fully matches any
   * {@link #addRefererPattern(String)} pattern.
   * 
   * @see #getAllowedRefererPatterns()
   */
  boolean isWhitelisted( String referer ) {
    for ( Pattern pattern : allowedReferers ) {
      if ( pattern.matcher( referer ).matches() ) {
        if ( logger.isDebugEnabled() ) {
          logger.debug( "Found whitelist match for referer " + referer + " using pattern " + pattern.toString() );
        }
        return true;
      }
    }
    return false;
  }

  /**
   * A referer is blacklisted when it fully matches any
   * {@link #addDisallowedReferer(String)} pattern.
   */
  boolean isBlacklisted( String referer ) {
    for ( Pattern pattern : disallowedReferers ) {
      if ( pattern.matcher( referer ).matches() ) {
        if ( logger.isDebugEnabled() ) {
          logger.debug( "Found blacklisted match for referer " + referer + " using pattern " + pattern.toString() );
        }
        return true;
      }
    }
    return false;
  }

  /**
   * A null referer is valid when null referers are allowed. Otherwise a
   * referer is valid when it is not blacklisted and is whitelisted.
   * 
   * @param referer
   *          Origin or Referer header value, or {@code null}
   * @param requestUri
   *          request URI, used for logging
   * @return true if the referer is allowed
   */
  boolean isRefererValid( String referer, String requestUri ) {
    if ( null == referer ) {
      // This unboxing depends on the lazy setup having filled in `allowNullReferers`. That always
      // happens on the path where `performCheck` ends up true.
      if ( allowNullReferers ) {
        if ( logger.isDebugEnabled() ) {
          logger.debug( "Received null referer for request to '" + requestUri + "', but system is configured to allow null refereres so allowing call to proceed." );
        }
        return true;
      }
      logger.warn( "Received null referer for request to '" + requestUri + "' and system not configured to allow null referers." );
      return false;
    }

    // The blacklist is consulted before the whitelist, so a referer matching both lists is
    // rejected. The order in which the two lists were filled plays no part.
    boolean blacklisted = isBlacklisted( referer );
    if ( blacklisted ) {
      logger.warn( "Disallowing access to " + requestUri + " because referer " + referer + " was blacklisted" );
      return false;
    }

    boolean whitelisted = isWhitelisted( referer );
    if ( whitelisted && logger.isDebugEnabled() ) {
      logger.debug( "Allowing access to '" + requestUri + "' with referer '" + referer + "' because of whitelisted match" );
    }
    else if ( !whitelisted && logger.isDebugEnabled() ) {
      logger.debug( "Disallowing access to " + requestUri + " because no whitelisted match was found for referer " + referer );
    }
    return whitelisted;
  }

  /**
   * Should this filter check the given request? Requests whose method is in
   * {@link #methodsToSkip} are not checked.
   * 
   * @param request
   *          servlet request
   * @return true when we should process, false to pass
   */
  boolean shouldProcessMethod( HttpServletRequest request ) {
    if ( null == methodsToSkip ) {
      return true;
    }

    // The request method is upper-cased, so only upper-case set entries can ever match.
    if ( methodsToSkip.contains( request.getMethod().toUpperCase() ) ) {
      return false;
    }
    return true;
  }

  /**
   * No implementation required.
   */
  @Override
  public void destroy() {
  }

  /**
   * @param value
   *          media type to test
   * @param mediaTypes
   *          candidate media types
   * @return true if any candidate is compatible with the value
   */
  static boolean matchesMediaType( MediaType value, Collection<MediaType> mediaTypes ) {
    for ( MediaType mediaType : mediaTypes ) {
      if ( mediaType.isCompatibleWith( value ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does the given media type match any of the HTML MediaTypes?
   * 
   * @see #HTML_MEDIA_TYPES
   */
  static boolean matchesHtml( MediaType value ) {
    return matchesMediaType( value, HTML_MEDIA_TYPES );
  }

  /**
   * Does the given media type match any of the JSON MediaTypes?
   * 
   * @see #JSON_MEDIA_TYPES
   */
  static boolean matchesJson( MediaType value ) {
    return matchesMediaType( value, JSON_MEDIA_TYPES );
  }

  /**
   * Write the JSON error body of a CSRF rejection.
   */
  static void writeJsonResponse( HttpServletResponse response, String requestUrl, String referer ) throws IOException {
    response.addHeader( "Content-Type", "application/vnd.sas.error+json" );
    // Both values are escaped because they land inside JSON string literals. A null referer
    // appears as the text "null", since `MessageFormat` prints null arguments that way.
    response.getWriter().println( MessageFormat.format( JSON_ERROR_MESSAGE, escapeJson( requestUrl ), escapeJson( referer ) ) );
  }

  /**
   * Escape a value for use inside a JSON string literal.
   */
  private static String escapeJson( String value ) {
    if ( null == value ) {
      return null;
    }
    StringBuilder sb = new StringBuilder( value.length() + 16 );
    // Escaping works per char, so a surrogate pair passes through unchanged as two chars.
    for ( int i = 0; i < value.length(); i++ ) {
      char c = value.charAt( i );
      if ( '"' == c ) {
        sb.append( "\\\"" );
      }
      else if ( '\\' == c ) {
        sb.append( "\\\\" );
      }
      else if ( c < 0x20 || '<' == c || '>' == c || '&' == c || 0x2028 == c || 0x2029 == c ) {
        sb.append( String.format( "\\u%04x", (int) c ) );
      }
      else {
        sb.append( c );
      }
    }
    return sb.toString();
  }

  /**
   * Escape a value for use as XML character data.
   */
  private static String escapeXml( String value ) {
    if ( null == value ) {
      return null;
    }
    StringBuilder sb = new StringBuilder( value.length() + 16 );
    for ( int i = 0; i < value.length(); i++ ) {
      char c = value.charAt( i );
      switch ( c ) {
      case '&':
        sb.append( "&amp;" );
        break;
      case '<':
        sb.append( "&lt;" );
        break;
      case '>':
        sb.append( "&gt;" );
        break;
      case '"':
        sb.append( "&quot;" );
        break;
      case '\'':
        sb.append( "&apos;" );
        break;
      default:
        sb.append( c );
      }
    }
    return sb.toString();
  }

  /**
   * Does the given media type match any of the XML MediaTypes?
   * 
   * @see #XML_MEDIA_TYPES
   */
  static boolean matchesXml( MediaType value ) {
    return matchesMediaType( value, XML_MEDIA_TYPES );
  }

  /**
   * Supported content types for the response.
   */
  enum ResponseType {
    /** JSON response */
    JSON,
    /** XML response */
    XML,
    /** Redirect to the HTML error page */
    HTML,
    /** Unknown content type */
    UNKNOWN
  }

  /**
   * Scan the accept header, most specific and highest quality first, to pick
   * the kind of rejection response.
   * 
   * @return JSON, XML, HTML or UNKNOWN.
   */
  static ResponseType getPreferredMediaType( String acceptHeader ) {
    // An empty string yields no types and hence UNKNOWN. An unparsable Accept value makes
    // `parseMediaTypes` throw instead.
    List<MediaType> mediaTypes = MediaType.parseMediaTypes( acceptHeader );
    MediaType.sortBySpecificityAndQuality( mediaTypes );
    for ( MediaType mediaType : mediaTypes ) {
      if ( matchesHtml( mediaType ) ) {
        if ( logger.isDebugEnabled() ) {

          logger.debug( "Accept header '" + acceptHeader + "' matched for a variant of HTML, redirecting to error page" );
        }
        return ResponseType.HTML;
      }
      if ( matchesJson( mediaType ) ) {
        if ( logger.isDebugEnabled() ) {
          logger.debug( "Accept header '" + acceptHeader + "' matched for JSON, sending 403 and JSON response to CSRF rejection" );
        }
        return ResponseType.JSON;
      }
      if ( matchesXml( mediaType ) ) {
        if ( logger.isDebugEnabled() ) {
          logger.debug( "Accept header '" + acceptHeader + "' matched for XML, sending 403 and XML response to CSRF rejection" );
        }
        return ResponseType.XML;
      }
    }
    // default when we can't tell
    if ( logger.isDebugEnabled() ) {
      logger.debug( "Accept header '" + acceptHeader + "' did not match for HTML, XML, or JSON, writing generic 403 rejection" );
    }
    return ResponseType.UNKNOWN;
  }

  /**
   * Write the XML error body of a CSRF rejection.
   */
  static void writeXmlResponse( HttpServletResponse response, String requestUrl, String referer ) throws IOException {
    response.addHeader( "Content-Type", "application/vnd.sas.error+xml" );
    response.getWriter().println( MessageFormat.format( XML_ERROR_MESSAGE, escapeXml( requestUrl ), escapeXml( referer ) ) );
  }

  /**
   * Redirect to the logon manager's CSRF page, passing the referer and the
   * target URL as query parameters.
   */
  void redirectToErrorPage( HttpServletResponse response, String referer, String requestUrl ) throws IOException {
    UriComponentsBuilder builder = null;
    if ( null == urlGenerator ) {
      logger.warn( "No URL generator available, so trying relative redirect to SASLogon" );
      // Relative to the current host. It is used only when no generator was injected.
      builder = UriComponentsBuilder.fromPath( "/SASLogon/csrf" );
    }
    else {
      if ( logger.isDebugEnabled() ) {
        logger.debug( "Using URL generator to generate URL for SASLogon for CSRF rejection redirection" );
      }

      String logonUrl = urlGenerator.generateExternalUrl( "Logon Manager", "csrf", "" );
      builder = UriComponentsBuilder.fromUriString( logonUrl );
    }

    // `build(false).encode()` percent-encodes the raw referer and target, so characters such as
    // '&' or '#' in them cannot break the query string.
    String redirectLocation = builder //
        .queryParam( "referer", referer ) //
        .queryParam( "target", requestUrl ) //
        .build( false ) //
        .encode() //
        .toUriString();
    if ( logger.isDebugEnabled() ) {
      logger.debug( "Redirecting to " + redirectLocation + " for CSRF rejection" );
    }
    response.sendRedirect( redirectLocation );
  }

  /**
   * Concat the values of all 'Accept' headers, comma separated.
   */
  static String getMergedAcceptHeader( HttpServletRequest request ) {
    // All Accept headers are merged so that none is ignored. With no header at all the result is
    // "", which leads to the plain 403.
    return StringUtils.arrayToCommaDelimitedString( CollectionUtils.toArray( request.getHeaders( "Accept" ), new String[0] ) );
  }

  /**
   * Write the rejection response matching the request's Accept header.
   */
  void writeResponse( HttpServletRequest request, HttpServletResponse response, String referer, String requestUrl ) throws IOException {
    String acceptHeader = getMergedAcceptHeader( request );
    ResponseType responseType = getPreferredMediaType( acceptHeader );
    switch ( responseType ) {
    case HTML:
      redirectToErrorPage( response, referer, requestUrl );
      break;
    case JSON:
      // The status is set before the body is written, since it cannot change once the writer has
      // committed the response.
      response.setStatus( HttpServletResponse.SC_FORBIDDEN );
      writeJsonResponse( response, requestUrl, referer );
      break;
    case XML:
      response.setStatus( HttpServletResponse.SC_FORBIDDEN );
      writeXmlResponse( response, requestUrl, referer );
      break;
    case UNKNOWN:
    default:
      // Any apostrophe added to the XML or text patterns must be doubled. `MessageFormat` treats a
      // single one as the start of a quoted section and would stop substituting {0} and {1}.
      response.sendError( HttpServletResponse.SC_FORBIDDEN, MessageFormat.format( TEXT_ERROR_MESSAGE, requestUrl, referer ) );
      break;
    }
  }

  /**
   * Get the value of the Origin header, or of the Referer header if there is
   * no Origin header.
   **/
  String getOriginOrReferer( HttpServletRequest request ) {
    // Origin wins over Referer. An Origin value has only scheme, host and port, with no path. Only
    // whitelist entries without a path, or with path "/", can match it. The literal text "null"
    // sent by some browsers is an ordinary string here, not a missing referer, so
    // `allowNullReferers` does not apply to it.
    String value = request.getHeader( "origin" );
    if ( null == value ) {
      if ( logger.isDebugEnabled() ) {
        logger.debug( "No origin header found, using referer header" );
      }
      value = request.getHeader( "referer" );
    }
    return value;
  }

  /**
   * Pass the request on when the check is disabled, the method is skipped or
   * the referer is valid; otherwise write a rejection response.
   * 
   * @see #setAllowedReferers(Set)
   * @see #setDisallowedReferers(Set)
   */
  @Override
  protected void doFilterInternal( HttpServletRequest request, HttpServletResponse response, FilterChain filterChain ) throws ServletException, IOException {
    // load settings from services on demand
    initializeLazy();

    // no check when disabled or the method is skipped
    if ( !performCheck || !shouldProcessMethod( request ) ) {
      filterChain.doFilter( request, response );
      return;
    }

    String referer = getOriginOrReferer( request );
    if ( isRefererValid( referer, request.getRequestURI() ) ) {
      filterChain.doFilter( request, response );
    }
    else {
      // `getRequestURL` omits the query string, so parameters never appear in the log or the
      // response.
      String requestUrl = request.getRequestURL().toString();
      logger.warn( "Denying access to '" + requestUrl + "' because of referer header '" + referer + "'." );

      // redirect or error depending on the Accept header
      writeResponse( request, response, referer, requestUrl );
    }
  }
}
