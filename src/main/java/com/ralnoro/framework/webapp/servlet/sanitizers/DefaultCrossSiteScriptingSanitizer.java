/*
 * Treats a string as suspicious when a regular expression finds an angle-bracketed span, or when a
 * data:...base64, payload inside it decodes to text that does. matches applies the pattern to the
 * whole string and then splits it on & to test each parameter value for base64 data. sanitize
 * HTML-escapes a matching value and, while base64 checking is on, rewrites any base64 payload with
 * its decoded text sanitized the same way. setExpression replaces the pattern, and a system
 * property or setter turns off the base64 rewriting.
 */
package com.ralnoro.framework.webapp.servlet.sanitizers;

import com.ralnoro.framework.commons.util.Sanitizer;
import com.ralnoro.util.BASE64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class DefaultCrossSiteScriptingSanitizer implements Sanitizer {
    private static final Logger LOGGER = Logger.getLogger(DefaultCrossSiteScriptingSanitizer.class);
    
    /**
     * Group 1 captures an optional media type with its trailing semicolon, such as "image/png;" in
     * "data:image/png;base64,AAAA". Because find is used, the prefix may appear anywhere in the
     * value, and the match ends just after the comma.
     */
    private static final String BASE64_DATA_PARAM_REGEX = "data:(.+;)?base64,";
    private static final Pattern BASE64_DATA_PARAM_PATTERN = Pattern.compile(BASE64_DATA_PARAM_REGEX);
    
    // default expression.
    private String expression = "((%3C)|<)[^\n]+((%3E)|>)";
    
    /**
     * setExpression recompiles this together with expression. The default matches "<" or "%3C",
     * then at least one non-newline character, then ">" or "%3E". So "a<b>c" and "%3Cscript%3E"
     * match, but "<>" and a tag broken by a newline do not.
     */
    private Pattern expressionPattern = Pattern.compile(expression);
    
    /**
     * Only decides whether sanitizeValue rewrites base64 payloads; matches checks base64 data
     * either way.
     */
    private boolean checkForBase64DataUrls = true;
    
    public DefaultCrossSiteScriptingSanitizer() {
        // Only the value "false", in any case, turns the rewriting off; any other value, or no
        // property, leaves it on.
        if ("false".equalsIgnoreCase(System.getProperty("sas.security.xss.sanitization.stripBase64DataUrls"))) {
            this.checkForBase64DataUrls = false;
        }
    }
    
    
    
    public void setCheckForBase64DataUrls(boolean checkForBase64DataUrls) {
        this.checkForBase64DataUrls = checkForBase64DataUrls;
    }



    /**
     * The field and the compiled pattern are assigned together, so all later matches use the new
     * expression.
     */
    public void setExpression(String expression) {
        this.expression = expression;
        this.expressionPattern = Pattern.compile(expression);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Using expression '" + expression + "' to validate strings.");
        }
    }
    
    /**
     * Both fields stay null when no data prefix is found. decodedValue also stays null when
     * nothing follows the comma or BASE64.decode returns null.
     */
    private static final class Base64Data {
        String mediaType;
        String decodedValue;
    }
    
    /**
     * Given a string of the form data:[&lt;mediatype&gt;][;base64],&lt;data properly Base64-encoded&gt;
     * @param value the string to decode from base64
     * @return the media type and the decoded string
     */
    private Base64Data getBase64DecodedParam(String value) {
        Base64Data base64data = new Base64Data();
        Matcher base64Matcher = BASE64_DATA_PARAM_PATTERN.matcher(value);
        if (base64Matcher.find()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Found match for base64 data on: '" + value + "'");
            }
            // end() is the index just past "base64,", so the payload is everything after it.
            int beginBase64Loc = base64Matcher.end();
            base64data.mediaType = base64Matcher.group(1);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Found media type '" + base64data.mediaType + "' for '" + value + "'");
            }
            if (beginBase64Loc < value.length()) {
                String base64content = value.substring(beginBase64Loc);
                byte[] decodedBytes = BASE64.decode(base64content);
                if (null != decodedBytes) {
                    // The bytes become text through the platform default charset.
                    base64data.decodedValue = new String(decodedBytes);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Decoded base64 value for '" + value + "' is '" + base64data.decodedValue + "'");
                    }
                }
            }
        }
        return base64data;
    }
    
    /**
     * The decoded text goes back through matches, so nested data URLs are checked too. With no
     * prefix or no payload, it tests null, which gives false.
     */
    private boolean paramIsBase64AndRequiresSanitization(String value) {
        Base64Data base64Data = getBase64DecodedParam(value);
        return matches(base64Data.decodedValue);       
    }
    
    /**
     * Builds "data:" plus the media type, "base64," and the re-encoded payload, so any text before
     * the data: prefix is not kept. When nothing was decoded, the value is returned as given.
     */
    private String sanitizeBase64Param(String value) {
        String retval = value;
        Base64Data base64Data = getBase64DecodedParam(value);
        if(null != base64Data.decodedValue) {
            // The decoded text goes through sanitizeValue, so "<b>" is escaped to "&lt;b&gt;"
            // before being re-encoded, and nested base64 data is rewritten the same way.
            String sanitizedValue = sanitizeValue(base64Data.decodedValue);
            String sanitizedContentAsBase64 = BASE64.encode(sanitizedValue.getBytes());
            StringBuilder sb = new StringBuilder("data:");
            if (null != base64Data.mediaType) {
                sb.append(base64Data.mediaType);
            }
            sb.append("base64,");
            sb.append(sanitizedContentAsBase64);
            retval = sb.toString();
        }
        return retval;
        
    }
    
    /**
     * Given a complete query string, parse out the parameters and determine if any of them match the base64
     * data regular expression and if they match the malicious expression as well.
     * @param queryString the query string to check
     * @return true if a base64 data parameter requires sanitization
     */
    private boolean queryStringHasBase64ParamRequiringSanitization(String queryString) {
        // Only the text after the first "=" of each part is tested, and parts with no "=" are
        // skipped, so "x=1&y=a=b" tests "1" and "a=b".
        String[] queryParms = queryString.split("&");
        for (String queryParm : queryParms) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Processing query parameter '" + queryParm + "'");
            }
            int firstEqualsLoc = queryParm.indexOf('=');
            if (-1 < firstEqualsLoc) {
                String value = queryParm.substring(firstEqualsLoc + 1);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Processing query parameter value '" + queryParm + "'");
                }
                if (paramIsBase64AndRequiresSanitization(value)) {
                    return true;
                }
            }                
        }
        return false;
    }
    
    @Override
    public boolean matches(String queryString) {
        if(null == queryString) return false;        
        // Null never matches. The base64 scan runs only when the pattern finds nothing in the
        // whole string.
        return expressionPattern.matcher(queryString).find() || queryStringHasBase64ParamRequiringSanitization(queryString);
    }
    
    /**
     * Unlike matches, tests the whole value for base64 data without splitting it on &.
     */
    private boolean valueMatches(String queryParameterValue) {
        if (null == queryParameterValue) return false;
        return expressionPattern.matcher(queryParameterValue).find() || paramIsBase64AndRequiresSanitization(queryParameterValue);
    }
    
    private String sanitizeValue(String value) {
        String retval = value;
        // A matching value is escaped as a whole, so "<b>x</b>" becomes "&lt;b&gt;x&lt;/b&gt;".
        // The base64 step then works on the escaped string.
        if (valueMatches(value)) {
            retval = StringEscapeUtils.escapeHtml(value);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sanitized value is now '" + retval + "'.");                
            }
        }
        if (this.checkForBase64DataUrls) {
            retval = sanitizeBase64Param(retval);
        }
        return retval;
    }

    @Override
    public String sanitize(String name, String value) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Processing name, '" + name + "', and value '" + value + "'.");
        }
        // Null is returned as null without any check.
        if (null == value) return null;
        
        return sanitizeValue(value);
    }
    

}
