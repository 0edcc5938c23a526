package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.ISecurity;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata server's desktop client API: security-interface calls, answered from
 * the repository of the factory the connection was made for.
 */
public class SecurityUtil {

    public static ISecurity makeISecurityConnection(MdFactory factory) throws RemoteException, MdException {
        return new Connection(factory);
    }

    /**
     * The number of objects of the type (and subtypes) in the repository that match the XMLSELECT
     * search; the flags are not used by the stand-in.
     */
    public static int getCountNoSecurity(ISecurity security, String repositoryId, String xmlSelect, String type,
        int flags) throws RemoteException, MdException {
        return ((Connection) security).factory.getOMIUtil().select(repositoryId, type, xmlSelect).size();
    }

    private static final class Connection implements ISecurity {

        private final MdFactory factory;

        Connection(MdFactory factory) {
            this.factory = factory;
        }
    }
}
