package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.stubs.promotion.LocalFileService;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import java.io.File;
import java.rmi.RemoteException;

/**
 * Stand-in for the desktop promotion tool: connections to application servers for content. A
 * server's file system is the folder of its name under the folder that the system property
 * "promotion.appserver.dir" names (default target/appservers).
 */
public class ContentHelper {

    public static WsAppServer openAppServerConnection(ImportOperationInterface operation, ServerContext server)
        throws WsAppServerFailException, RemoteException {
        File folder = new File(System.getProperty("promotion.appserver.dir", "target/appservers"), server.getName());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new WsAppServerFailException("Cannot reach " + folder);
        }
        return new WsAppServer(new LocalFileService(folder));
    }

    /** Deletes the temporary files of an export; the stand-in host makes none. */
    public void deleteTemporaryFiles() {
    }
}
