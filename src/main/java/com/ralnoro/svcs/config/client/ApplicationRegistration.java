/*
 * An immutable value holding two addresses of one deployed application, each as protocol, host and
 * port: the internal one, and the external one that users see. It is Serializable so it can be
 * passed wherever Java serialization is used.
 */
package com.ralnoro.svcs.config.client;

import java.io.Serializable;

/**
 * The addresses at which a deployed application is reached: the internal one and the one that
 * users see.
 */
public class ApplicationRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String protocol;
    private final String host;
    private final int port;
    private final String externalProtocol;
    private final String externalHost;
    private final int externalPort;

    /**
     * The arguments are the internal protocol, host and port, then the external ones in the same
     * order. Nothing is checked, so nulls and any port number are stored as given.
     */
    public ApplicationRegistration(String protocol, String host, int port,
                                   String externalProtocol, String externalHost, int externalPort) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.externalProtocol = externalProtocol;
        this.externalHost = externalHost;
        this.externalPort = externalPort;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getExternalProtocol() {
        return externalProtocol;
    }

    public String getExternalHost() {
        return externalHost;
    }

    public int getExternalPort() {
        return externalPort;
    }
}
