package com.ralnoro.framework.webapp.helpers;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Helpers for Struts actions.
 */
public final class StrutsHelper {

    private StrutsHelper() {
    }

    /**
     * @return the forward of the mapping with the given name
     * @throws IllegalArgumentException if the mapping has no such forward
     */
    public static ActionForward forward(ActionMapping mapping, String name) {
        ActionForward forward = mapping.findForward(name);
        if (null == forward) {
            throw new IllegalArgumentException("No forward named '" + name + "' in mapping " + mapping.getPath());
        }
        return forward;
    }
}
