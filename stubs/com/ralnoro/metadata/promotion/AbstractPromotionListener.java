package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

import java.io.PrintStream;

/**
 * Stand-in for the desktop promotion tool: what its export and import listeners share, the type
 * they handle and the status line they write to (a stream the host sets, or none).
 */
public abstract class AbstractPromotionListener {

    private final TransportableTypeInterface type;
    private PrintStream statusLine;

    protected AbstractPromotionListener(TransportableTypeInterface type) {
        this.type = type;
    }

    public TransportableTypeInterface getTypeInterface() {
        return type;
    }

    public void setStatusLine(PrintStream statusLine) {
        this.statusLine = statusLine;
    }

    /** Shows the message in the host's status line. */
    public void fireDisplayMessage(String message) {
        if (statusLine != null) {
            statusLine.println("  status: " + message);
        }
    }

    /** The connection types of the objects that this type's objects use. */
    public Class[] getConnectionTypes() {
        return new Class[0];
    }
}
