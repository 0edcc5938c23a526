package com.ralnoro.workspace;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;

/**
 * Stand-in for the desktop workspace: a connection to an application server (made by
 * com.ralnoro.metadata.promotion.ContentHelper), whose workspace offers the server's file service.
 */
public class WsAppServer {

    private final IFileService fileService;

    public WsAppServer(IFileService fileService) {
        this.fileService = fileService;
    }

    public IWorkspace getWorkspace() {
        return new IWorkspace() {
            public IFileService FileService() {
                return fileService;
            }
        };
    }

    /** Closes the connection (the stand-in holds nothing open). */
    public void dispose() {
    }
}
