/*
 * Servlet filter that answers 403 when a request's query string, raw or decoded, matches the
 * sanitizer, and otherwise passes on a wrapper whose parameter and query-string reads, and String
 * attributes set during a POST, return sanitized values. init reads a comma-separated
 * allowedPostNames init parameter into a list that the wrapper's doSanitize uses to exempt names.
 * The filter's _sanitizer is a DefaultCrossSiteScriptingSanitizer unless setRequestSanitizer
 * replaces it. The wrapper matches values with that field but rewrites them with the sanitizer
 * handed to it in onDoFilter.
 */
package com.ralnoro.framework.webapp.servlet;

import com.ralnoro.framework.commons.util.Sanitizer;
import com.ralnoro.framework.webapp.servlet.sanitizers.DefaultCrossSiteScriptingSanitizer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * A filter which rejects requests whose query string matches the configured sanitizer
 * and wraps the request so that matching parameters and attributes are sanitized.
 */
public class SanitizingRequestFilter extends OncePerRequestFilter {

    private static final Logger LOGGER = Logger.getLogger(SanitizingRequestFilter.class);
    
    /**
     * Names whose values doSanitize leaves untouched. Only init fills it, so it is empty until
     * init runs, and duplicates do no harm because only contains is used.
     */
    private final List<String> _allowedPostNames = new ArrayList<String>();
    private Sanitizer _sanitizer = new DefaultCrossSiteScriptingSanitizer();
    
    
    @Override
    public void init(FilterConfig config) throws ServletException {
        super.init(config);
        // record "allowed" post names
        String allowedPostNames = config.getInitParameter( "allowedPostNames" );
        // A missing init parameter leaves the list empty, so every name is sanitized.
        if (allowedPostNames != null) {
            // A value with a comma is split into tokens, so "a,b" adds a and b. StringTokenizer
            // skips empty tokens, so "a,,b" also adds just a and b. Tokens are not trimmed, so "a,
            // b" adds " b" with its leading space.
            if (allowedPostNames.contains(",")) {
                StringTokenizer st = new StringTokenizer(allowedPostNames, ",");
                while (st.hasMoreTokens()) {
                    _allowedPostNames.add(st.nextToken());
                }
            }
            else {
                // just add this one name
                _allowedPostNames.add(allowedPostNames);
            }
        }
    }

    /**
     * Affects requests filtered afterwards, and because the wrapper reads _sanitizer directly, it
     * also changes matching in wrappers already created.
     */
    public void setRequestSanitizer(Sanitizer validator) {
        _sanitizer = validator;
    }
   
    @Override
    protected void onDoFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws ServletException, IOException {
        HttpServletRequest request = (HttpServletRequest)req;
        if (LOGGER.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder("Processing URL: ");
            sb.append(request.getRequestURI());
            String queryString = request.getQueryString();
            if (null != queryString) {
                sb.append('?');
                sb.append(queryString);
            }
            LOGGER.debug("Processing URL: " + sb.toString());
        }
        // The wrapper is built before the check so that its decode helper can be reused; it
        // reaches the chain only if the request is not rejected.
        ValidatingRequestWrapper requestWrapper = new ValidatingRequestWrapper(request);
        requestWrapper.setRequestSanitizer(_sanitizer);        
        String queryString = null;
        // Decoding throws on a malformed escape such as "%zz". The exception is swallowed and
        // queryString stays null, so only the raw string is tested below.
        try {
            queryString = requestWrapper.decode(request.getQueryString());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Got decoded query string: " + queryString);
            }
        }
        catch (Exception e) {
        }
        // Both forms are tested. For "&lt;b&gt;" the raw string does not fit the default pattern,
        // but once decoded to "<b>" it does. The raw test still runs when decoding failed, and a
        // null query string does not match in the default sanitizer.
        if(_sanitizer.matches(queryString) || _sanitizer.matches(request.getQueryString())) {
            LOGGER.error("Requested rejected due to input sanitization requirements: '" + queryString + "'.");  
            HttpServletResponse response = (HttpServletResponse)resp;
            // A rejected request gets 403 and chain.doFilter is not called, so nothing after this
            // filter sees it.
            response.sendError(HttpServletResponse.SC_FORBIDDEN);            
        }
        else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sanitizer did not match on '" + queryString + "' nor '" + request.getQueryString() + "'");
            }
            chain.doFilter(requestWrapper, resp);
        }        
    }
    

    class ValidatingRequestWrapper extends HttpServletRequestWrapper
    {

        private Sanitizer wrapperSanitizer;
        
        public ValidatingRequestWrapper (HttpServletRequest request)
        {
            super( request );
            
        }
        
        public void setRequestSanitizer(Sanitizer validator) {
            wrapperSanitizer = validator;
        }
        
        @Override
        public void setAttribute(String name, Object object) {
            Object obj = object;
            // Only String values during a POST are sanitized, and the method is compared ignoring
            // case; other objects and other methods are stored as given.
            if(obj instanceof String && this.getMethod().equalsIgnoreCase("POST")){
                obj = doSanitize(name, (String) obj);
            }
            super.setAttribute(name, obj);
        }          
        
        @Override
        public String getQueryString() {
            // The whole query string is checked under the name "QueryString", so listing that name
            // in allowedPostNames exempts it.
            return doSanitize("QueryString", super.getQueryString());
        }
        
      	@Override
        public String getParameter(String name) {
            String retval = super.getParameter(name);
            // special case to address whitelist
            if (!"logoutRequest".equals(name)) {
                retval = doSanitize(name, retval);
            }
            else if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Sanitization is disabled for parameter '" + name + "'");
            }
            return retval;
        }
        
        @Override
        public String[] getParameterValues(String name)
        {
            String[] retval = super.getParameterValues(name);
            if(retval != null){
                for(int i = 0; i < retval.length; i++)
                {
                    // Each element is replaced in the array that the wrapped request returned.
                    retval[i] = doSanitize(name, retval[i]);
                }
            }
            return retval;
        }        
        
        
        /**
         * Returns value unchanged when the name is allowed or the decoded value does not match.
         * Otherwise it returns the rewrite of the decoded value, not of the original. With the
         * default sanitizer, "%3Cb%3E" decodes to "<b>", matches, and comes back as "&lt;b&gt;",
         * and null comes back as null.
         */
        private String doSanitize(String name, String value) {
            String retval = value;
            // check for allowed post variables first
            if(!_allowedPostNames.contains(name)){
                String decodedValue = value;
                try {
                    // If decoding fails, the raw value is matched and sanitized instead, and an
                    // info message suggests allowing the name.
                    decodedValue = decode(value);
                }
                catch (Exception e) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(new StringBuilder()
                            .append("Could not decode the value for POST name: [")
                            .append(name)
                            .append("]. ")
                            .append(" Consider adding ")
                            .append(name)
                            .append(" to web.xml allowedPostNames init-param for the SanitizingRequestFilter")
                            .toString()
                        );
                    }
                }
                if(_sanitizer.matches(decodedValue)) {
                    retval = this.wrapperSanitizer.sanitize(name,decodedValue);
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(value + " was sanitized to " + retval + " based on the configured regular expression");
                    }
                }                
            }
            return retval;
        }
        
        /**
         * Percent-decodes as UTF-8, where a plus becomes a space, and then unescapes HTML
         * entities, so "%26lt%3B" becomes "&lt;" and then "<". Null passes through, and an invalid
         * escape throws IllegalArgumentException, which both callers catch.
         */
        private String decode(String value)
            throws Exception {
            String retval = value;
            if (value != null) {
                retval = URLDecoder.decode(value, "UTF-8");
                retval = StringEscapeUtils.unescapeHtml(retval);
            }
            return retval;
        }
    }
}
