package com.ralnoro.framework.webapp.util;

import org.apache.struts.action.ActionMessages;

/**
 * Messages for the user; those added under {@link #ERROR} are errors.
 */
public class Messages extends ActionMessages {

    private static final long serialVersionUID = 1L;

    /** The property under which errors are added. */
    public static final String ERROR = "error";

    /**
     * @return the number of errors
     */
    public int getErrorCount() {
        return size(ERROR);
    }
}
