package com.ralnoro.metadata.logical.server;

/**
 * Stand-in for the desktop host's server plug-in: the connection type of application servers, named by its class in
 * the connection types that import and export listeners offer.
 */
public class AppServerConnectionType {
}
