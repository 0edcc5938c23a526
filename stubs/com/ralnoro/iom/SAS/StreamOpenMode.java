package com.ralnoro.iom.SAS;

/**
 * Stand-in for the application server's client API: how a stream opens its file.
 */
public enum StreamOpenMode {
    StreamOpenModeForWriting
}
