package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.browse.BrowseMetadata;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's information-service client API: searches of the repository.
 * Implemented by com.ralnoro.stubs.metadata.LocalInformationService.
 */
public interface InformationServiceInterface {

    /** The objects that match the filter; empty when none does. */
    List<MetadataInterface> search(UserContextInterface user, Filter filter) throws ServiceException, RemoteException;

    /** The same objects as {@link #search}, as browse views that follow associations by name. */
    List<BrowseMetadata> browse(UserContextInterface user, Filter filter) throws ServiceException, RemoteException;
}
