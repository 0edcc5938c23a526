package com.ralnoro.iom.SAS;

/**
 * Stand-in for the application server's client API: a workspace session on the server.
 */
public interface IWorkspace {

    IFileService FileService();
}
