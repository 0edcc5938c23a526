package com.ralnoro.iom.SAS;

import java.io.IOException;

import org.omg.CORBA.StringHolder;

/**
 * Stand-in for the application server's client API: its file service
 * (com.ralnoro.stubs.promotion.LocalFileService implements it on a local folder).
 */
public interface IFileService {

    /**
     * Assigns the fileref name to the path with the engine ("DISK") and options; the holder gets the
     * name that was assigned.
     */
    IFileref AssignFileref(String name, String engine, String path, String options, StringHolder assignedName)
        throws IOException;
}
