package com.ralnoro.svcs.common.client.dao.omr;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.util.OMRRepositoryKey;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Access of the DAOs to the metadata server: its information service and server, on behalf of a
 * user, and searches of one object by its identity id.
 */
public class MetadataTemplate {

    private final InformationServiceInterface informationService;
    private final ServerInterface server;

    public MetadataTemplate(InformationServiceInterface informationService, ServerInterface server) {
        this.informationService = informationService;
        this.server = server;
    }

    public InformationServiceInterface getInformationService() {
        return informationService;
    }

    public ServerInterface getServer() {
        return server;
    }

    /**
     * @return the user on whose behalf the metadata is read; {@code null}: this platform has no
     *         user service, and the metadata server does not check users
     */
    public UserContextInterface getUserContext() {
        return null;
    }

    /**
     * @param id an identity id "&lt;objectId&gt;/&lt;MetadataType&gt;", e.g. "A5.B2/Job"
     * @return the object, or {@code null} when there is none
     */
    public MetadataInterface searchMetadataObjectById(String id) throws ServiceException, RemoteException {
        return searchMetadataObjectById(id, null);
    }

    /**
     * @param template the associations to read with the object
     * @return the object, or {@code null} when there is none
     */
    public MetadataInterface searchMetadataObjectById(String id, String template) throws ServiceException, RemoteException {
        OMRRepositoryKey key = new OMRRepositoryKey(id);
        Filter filter = new Filter("Id", 0, key.getId());
        filter.setType(key.getType());
        filter.setOMRTemplate(template);
        List<MetadataInterface> found = informationService.search(getUserContext(), filter);
        return found.isEmpty() ? null : found.get(0);
    }
}
