/*
 * Obtains a connection for a request by trying the servers of one cluster in turn, starting from a
 * random one, and reports every outcome inside a ConnectionEnvelope instead of throwing. For each
 * server, getConnection stores it on the envelope, runs a check that can reject certain password
 * logins with NO_PERMISSION, and then has createObject resolve the server's URI to a root object
 * through a new BrgOrb. Login failures and three specific CORBA system exceptions end the loop at
 * once, with a mapped exception set on the envelope as bogus. Any other system exception moves on
 * to the next server, wrapping around until the starting server comes up again. The Random field
 * is the only state kept across calls.
 */
package com.ralnoro.services.connection;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.iom.orb.AuthenticationTicketFactory;
import com.ralnoro.iom.orb.AuthenticationTicketFactoryHolder;
import com.ralnoro.iom.orb.SASURI;
import com.ralnoro.iom.orb.SelectionHub;
import com.ralnoro.iom.orb.brg.UnexpectedUserException;
import com.ralnoro.net.brg.orb.BrgOrb;
import com.ralnoro.text.Message;

import java.util.Locale;
import java.util.Random;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;

@SASScope
public final class ClusterEnvelope
{
    // ========================================================================
    // inst vars
    // ========================================================================
    private ConnectionFactoryKernel _kernel;

    /**
     * Source of the server array that is tried, and of the cluster entry point used in the message
     * when every server of a multi-server cluster has failed.
     */
    private Cluster _cluster;

    /**
     * Picks the starting server index on each getConnection call; one instance serves all calls on
     * this envelope.
     */
    private Random _random;

    // ========================================================================
    // ctor
    // ========================================================================
    protected ClusterEnvelope(ConnectionFactoryKernel kernel, Cluster cluster)
    {
        // do not expose me
        _kernel = kernel;
        _cluster = cluster;
        _random = new Random();
    }

    /**
     * creates a new spawned object then returns it in a {@code ConnectionEnvelope}.
     * The appropriate error code is placed in the envelope if an error occurs
     * so the caller does not need to catch exceptions.
     *
     * @param cxReq The request for a new connection.
     * @return The newly spawned connection.
     */
    protected ConnectionEnvelope getConnection(final ConnectionRequest cxReq)
    {
        // The envelope carries either the connected root object or the error; the caller reads the
        // outcome from it rather than catching exceptions.
        final ConnectionEnvelope cxEnv = new ConnectionEnvelope();
        final Credential cred = cxReq.getCredential();
        cxEnv.setOwnerCredential(cred);

        final Server[] serverArray = _cluster.getServerArray();
        final int serverArrayL = serverArray.length;
        // start at a random server so load is spread across the cluster
        final int first = (serverArrayL == 1) ? 0 : _random.nextInt(serverArrayL);
        int index = first;
        Server server;
        while (true)
        {
            server = serverArray[index];
            try
            {
                // The server must be on the envelope before the next two calls, because both read
                // it back through cxEnv.getServer().
                cxEnv.setServer(server);
                // Can throw NO_PERMISSION with minor 4, which the handler below turns into an
                // InvalidCredentialsException without trying another server.
                failWorkspaceServerTokenConnectionRequest(cxReq, cxEnv);

                this.createObject(cxReq, cxEnv);
                // The index is recorded only after createObject succeeds, so a failed envelope
                // keeps no server index from this loop.
                cxEnv.setServerIndex(index);
                break;
            }
            catch (final NO_PERMISSION np)
            {
                // Only the low 12 bits of the minor code pick the branch, so a minor of 0x1004
                // masks to 0x004 and takes the second branch.
                final Credential credential = cxEnv.getOwnerCredential();
                final Locale locale = credential.getLocale();
                LoginException le = null;
                String logMessage = null;
                // minor codes: 3 = expired password, 4 = login failure, 5 = IWA failure
                if ((np.minor & 0xFFF) == 0x3)
                {
                    final String serverEntryPoint = server.getEntryPoint();
                    // The cast assumes a PasswordCredential whenever minor 3 or 4 arrives; any
                    // other credential type raises ClassCastException, which is not caught here
                    // and leaves the method.
                    final String userName = ((PasswordCredential) credential).getUserName();
                    final String msgIndex = "cxf.401.ex.fmt";
                    final String msgPattern = RB.getStringResource(msgIndex, locale);
                    final String msg = Message.format(msgPattern, serverEntryPoint, userName);
                    le = new ExpiredCredentialsException(msg, np, credential);
                    logMessage = "The password has expired: ";
                }
                else if ((np.minor & 0xFFF) == 0x4)
                {
                    final String userName = ((PasswordCredential) credential).getUserName();
                    final String serverEntryPoint = server.getEntryPoint();
                    final String msgIndex = "cxf.402.ex.fmt";
                    final String msgPattern = RB.getStringResource(msgIndex, locale);
                    final String msg = Message.format(msgPattern, serverEntryPoint, userName);
                    le = new InvalidCredentialsException(msg, np, credential);
                    logMessage = "The user ID or password is incorrect: ";
                }
                else if ((np.minor & 0xFFF) == 0x5)
                {
                    final String serverEntryPoint = server.getEntryPoint();
                    final String msgIndex = "cxf.406.ex.fmt";
                    final String msgPattern = RB.getStringResource(msgIndex, locale);
                    final String msg = Message.format(msgPattern, serverEntryPoint);
                    le = new LoginException(msg, np);
                    logMessage = "IWA failed: ";
                }
                else
                {
                    // Any other minor code gets the generic login-failed message, which names only
                    // the server entry point.
                    final String serverEntryPoint = server.getEntryPoint();
                    final String msgIndex = "cxf.403.ex.fmt";
                    final String msgPattern = RB.getStringResource(msgIndex, locale);
                    final String msg = Message.format(msgPattern, serverEntryPoint);
                    le = new LoginException(msg, np);
                    logMessage = "Login failed: ";
                }
                if (cxReq.isLoggableFINE())
                {
                    // The log text comes from the credential's own toString, so its content
                    // depends on that class.
                    final String msg = logMessage + credential.toString();
                    cxReq.logFINE(msg, le);
                }
                // A NO_PERMISSION is never retried on another server; the loop ends with the
                // mapped login exception as the envelope's error.
                cxEnv.setBogus(true, le);
                break;
            }
            catch (SystemException se)
            {
                // This branch and the next two end the loop at once without trying the remaining
                // servers; only system exceptions that match none of them fall through to the
                // retry logic.
                if (se instanceof COMM_FAILURE && (se.minor & 0xFFF) == 7)
                {
                    final String serverEntryPoint = server.getEntryPoint();
                    final Credential credential = cxEnv.getOwnerCredential();
                    final Locale locale = credential.getLocale();
                    final String msgIndex = "cxf.404.ex.fmt";
                    final String msgPattern = RB.getStringResource(msgIndex, locale);
                    final String msg = Message.format(msgPattern, serverEntryPoint);
                    final ConnectionTimeoutException cte = new ConnectionTimeoutException(msg, se);
                    cxEnv.setBogus(true, cte);
                    if (cxReq.isLoggableFINE())
                        cxReq.logFINE("The load balancing object spawner timed out.", se);
                    break;
                }
                else if (se instanceof BAD_PARAM && (se.minor & 0xFFF) == 2)
                {
                    // The BAD_PARAM message is reused as is rather than formatted from a resource,
                    // and the cause is attached through initCause.
                    final String msg = se.getMessage();
                    final BadLocaleException ble = new BadLocaleException(msg);
                    ble.initCause(se);
                    cxEnv.setBogus(true, ble);
                    if (cxReq.isLoggableFINE())
                    {
                        final Credential credential = cxEnv.getOwnerCredential();
                        final Locale locale = credential.getLocale();
                        cxReq.logFINE("Bad locale: " + locale, ble);
                    }
                    break;
                }
                else if (se instanceof UNKNOWN && (se.minor & 0xFFF) == 2)
                {
                    final String serverEntryPoint = server.getEntryPoint();
                    final Credential credential = cxEnv.getOwnerCredential();
                    final Locale locale = credential.getLocale();
                    final String msgIndex = "cxf.405.ex.fmt";
                    final String msgPattern = RB.getStringResource(msgIndex, locale);
                    final String msg = Message.format(msgPattern, serverEntryPoint);
                    final FatalConnectionFactoryException fcfe = new FatalConnectionFactoryException(msg, se);
                    cxEnv.setBogus(true, fcfe);
                    if (cxReq.isLoggableFINE())
                        cxReq.logFINE("The object spawner discovered an invalid server configuration.", se);
                    break;
                }

                // convert UnexpectedUserException to CORBA.UNKNOWN
                if (se instanceof UnexpectedUserException)
                {
                    // After the conversion, se refers to the new UNKNOWN, so the final
                    // FatalConnectionFactoryException wraps UNKNOWN rather than the original
                    // exception. The original's cause, if it has one, is carried over.
                    final String msg = se.getMessage();
                    final UNKNOWN unknown = new UNKNOWN(msg);
                    final Throwable cause = se.getCause();
                    if (cause != null)
                    {
                        unknown.initCause(cause);
                    }
                    if (cxReq.isLoggableFINE())
                    {
                        cxReq.logFINE("Converting UnexpectedUserException to CORBA.UNKNOWN");
                    }
                    se = unknown;
                }

                if (cxReq.isLoggableFINE())
                {
                    final String msg = "new connection failed";
                    cxReq.logFINE(msg, se);
                }

                // move on to the next server, wrapping around until we are back at the first one
                index = (index + 1) % serverArrayL;
                // Wraparound example: with 3 servers and first = 2, the order is 2, 0, 1; the next
                // step brings index back to 2 and the loop stops, so each server is tried exactly
                // once.
                if (index == first)
                {
                    if (cxReq.isLoggableFINE())
                        cxReq.logFINE("no more servers in cluster");

                    // A single-server cluster reports the last exception's own message; a larger
                    // cluster reports a formatted message naming the cluster entry point.
                    if (serverArray.length == 1)
                    {
                        final String message = se.getMessage();
                        cxEnv.setBogus(true, new FatalConnectionFactoryException(message, se));
                    }
                    else
                    {
                        final String clusterEntryPoint = _cluster.getEntryPoint();
                        final String messageIndex = "cxf.400.ex.fmt";
                        // Unlike the other lookups in this method, this resource is fetched
                        // without the credential's locale.
                        final String messagePattern = RB.getStringResource(messageIndex);
                        final String message = Message.format(messagePattern, clusterEntryPoint);
                        cxEnv.setBogus(true, new FatalConnectionFactoryException(message, se));
                    }
                    break;
                }
                else
                {
                    if (cxReq.isLoggableFINE())
                        cxReq.logFINE("trying next server in cluster");
                }
            }
        }
        // Reached after every break, so the method always returns the envelope and never rethrows
        // the CORBA exceptions it caught.
        return cxEnv;
    }

    /**
     * Throws NO_PERMISSION only when every test below passes: the system property parses as true,
     * the credential is a PasswordCredential whose user name contains the marker text, a server is
     * set, its class ID maps to type 1 and is not a pooled one, and its auth service is not
     * "Metadata". In all other cases it returns without effect.
     */
    private void failWorkspaceServerTokenConnectionRequest(final ConnectionRequest cxReq, final ConnectionEnvelope cxEnv)
    {
        try
        {
            String failInvalidWorkspaceServerConnectionRequestValue = System.getProperty("com.ralnoro.services.connection.failWorkspaceServerTokenConnectionRequest");
            if (cxReq.isLoggableFINE()) cxReq.logFINE("value of com.ralnoro.services.connection.failWorkspaceServerTokenConnectionRequest is " + failInvalidWorkspaceServerConnectionRequestValue);
            // Boolean.valueOf yields false for null or any text other than "true" in any letter
            // case, so an unset property turns the check off.
            if (!Boolean.valueOf(failInvalidWorkspaceServerConnectionRequestValue)) return;
        }
        catch (final SecurityException se)
        {
            // If the property cannot be read because of a SecurityException, the check counts as
            // off rather than failing the connection.
            if (cxReq.isLoggableFINE()) cxReq.logFINE("value of com.ralnoro.services.connection.failWorkspaceServerTokenConnectionRequest could not be determined due to security exception");
            return;
        }

        final Credential cred = cxReq.getCredential();
        if (!(cred instanceof PasswordCredential)) return;
        final PasswordCredential pCred = (PasswordCredential) cred;
        final String userName = pCred.getUserName();

        if (userName == null || !(userName.contains("!*(generatedpassworddomain)*!"))) return;

        Server server = cxEnv.getServer();
        if (server == null) return;
        // The normalized class ID is read once and then used for both the server type test and the
        // pooled test.
        String clsid = server.getNormalizedClassID();
        if (Server.clsidToServerType(clsid) != 1) return; /* only for workspace server */
        if (Server.isPooledSasClsid(clsid)) return;

        final String authService = server.getAuthService();
        if ("Metadata".equals(authService)) return;

        // Only a BridgeServer can supply a name; any other server type is reported as "Unknown".
        final String serverName = (server instanceof BridgeServer) ? ((BridgeServer ) server).getServerName() : "Unknown";
        final StringBuffer msgBuf = new StringBuffer();
        msgBuf.append("No host credentials exist to start server ").append(serverName).append(". ");
        msgBuf.append("Either the client needs to send in host credentials, or credentials need to be specified for the server.");
        final String msg = msgBuf.toString();
        // Minor 0x4 with COMPLETED_NO is caught in getConnection and sent down its 0x4 branch,
        // just like a server-side login failure.
        throw new NO_PERMISSION(msg, 0x4, CompletionStatus.COMPLETED_NO);
    }

    /**
     * Builds the server's URI for this request and resolves it through a fresh BrgOrb each call.
     * The ORB gets the selection hub from the manager's connection resources, or null when there
     * are none. Any exception from the resolution propagates to getConnection's handlers. The
     * request and connection ID are stored only after the root object is set.
     */
    private void createObject(final ConnectionRequest cxReq, final ConnectionEnvelope cxEnv)
    {
        final Server server = cxEnv.getServer();
        final SASURI uri = server.toURI(cxReq);
        final String connectionID = uri.getConnectionID();

        if (cxReq.isLoggableFINE())
        {
            final String blottedURI = uri.toBlottedString();
            cxReq.logFINE("new connection attempt: " + connectionID + blottedURI);
        }

        final ConnectionFactoryManager cxfManager = _kernel.getManager();
        final ConnectionResources cxResources = cxfManager.getConnectionResources();
        final SelectionHub hub = (cxResources != null) ? cxResources.getSelectionHub() : null;
        final BrgOrb orb = new BrgOrb(hub);

        final Credential cred = cxReq.getCredential();
        // Only authentication-ticket credentials install a factory in the thread-bound holder that
        // the URI resolution below reads.
        if ( (cred != null) && (cred instanceof AuthenticationTicketCredential) )
        {
            final AuthenticationTicketCredential authTicketCred = (AuthenticationTicketCredential)cred;
            final AuthenticationTicketFactory authTicketFactory = authTicketCred.getAuthenticationTicketFactory();
            AuthenticationTicketFactoryHolder.set(authTicketFactory);
        }

        try
        {
            org.omg.CORBA.Object obj = orb.uri_to_object(uri); // relies on thread local from auth ticket holder
            cxEnv.setRootObject(obj);
        }
        finally
        {
            // Clearing in finally keeps a factory from one attempt from staying on the thread when
            // resolution throws and getConnection moves to the next server. It also runs when
            // nothing was set.
            AuthenticationTicketFactoryHolder.clear();
        }

        // Reached only when uri_to_object returned without throwing.
        cxEnv.setConnectionRequest(cxReq);
        cxEnv.setConnectionID(connectionID);
    }

    // ========================================================================
    // field accessors/mutators
    // ========================================================================
    protected Cluster getCluster()
    {
        return _cluster;
    }
}
