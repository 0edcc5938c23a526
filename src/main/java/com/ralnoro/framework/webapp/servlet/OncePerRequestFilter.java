/*
 * Makes a servlet filter do its work only once per request. doFilter marks the request with an
 * attribute before it calls onDoFilter. A nested pass through the same filter sees the mark and
 * only continues the chain. The mark is removed afterwards, even when onDoFilter throws.
 */
package com.ralnoro.framework.webapp.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Base filter that runs {@link #onDoFilter} at most once per request, also when the
 * request is forwarded or included through the same filter again.
 */
public abstract class OncePerRequestFilter implements Filter {

    private String alreadyFilteredAttribute = getClass().getName() + ".FILTERED";

    public void init(FilterConfig config) throws ServletException {
        if (null != config.getFilterName()) {
            // With the mark keyed by filter name, two instances of one class under different names
            // each run once.
            alreadyFilteredAttribute = config.getFilterName() + ".FILTERED";
        }
    }

    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        if (null != request.getAttribute(alreadyFilteredAttribute)) {
            chain.doFilter(request, response);
            return;
        }
        // Any non-null attribute value counts as marked.
        request.setAttribute(alreadyFilteredAttribute, Boolean.TRUE);
        try {
            onDoFilter(request, response, chain);
        }
        finally {
            request.removeAttribute(alreadyFilteredAttribute);
        }
    }

    public void destroy() {
    }

    /**
     * Filters the request, once.
     */
    protected abstract void onDoFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws ServletException, IOException;
}
