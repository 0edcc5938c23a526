/*
 * search builds its results in a store created for that call, while factoryProcess wraps the
 * entity with the store it already belongs to. browse needs no store at all. The service acts as
 * its own server and repository, so getServer and each result's getRepository return this same
 * instance.
 */
package com.ralnoro.stubs.metadata;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.browse.BrowseMetadata;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the metadata server's information service (the server side of
 * com.ralnoro.services.information): searches, browses and deletes in the in-memory repository.
 * The objects it finds carry, as their repository entity, objects of the
 * com.ralnoro.metadata.remote API, each search in a store of its own over the same repository.
 * Users are not checked.
 */
public class LocalInformationService implements InformationServiceInterface, ServerInterface, RepositoryInterface {

    private final MetadataRepository repository;
    private final MdFactory factory;

    public LocalInformationService(MetadataRepository repository) {
        this.repository = repository;
        this.factory = new MdFactory(repository);
    }

    public List<MetadataInterface> search(UserContextInterface user, Filter filter) throws ServiceException, RemoteException {
        MdObjectStore store = factory.createObjectStore(null, "search");
        List<MetadataInterface> found = new ArrayList<MetadataInterface>();
        for (MetadataObject object : find(filter)) {
            found.add(new Metadata(object, store));
        }
        return found;
    }

    public List<BrowseMetadata> browse(UserContextInterface user, Filter filter) throws ServiceException {
        List<BrowseMetadata> found = new ArrayList<BrowseMetadata>();
        for (MetadataObject object : find(filter)) {
            found.add(new BrowseMetadata(object));
        }
        return found;
    }

    private List<MetadataObject> find(Filter filter) throws ServiceException {
        if (filter.getComparison() != 0) {
            throw new ServiceException("The metadata stand-in compares by equality (0) only, not " + filter.getComparison());
        }
        if (filter.getAttribute() == null) {
            return repository.ofType(filter.getType());
        }
        if ("Id".equals(filter.getAttribute())) {
            MetadataObject object = filter.getType() == null ? repository.get(filter.getValue())
                : repository.get(filter.getType(), filter.getValue());
            return object == null ? Collections.<MetadataObject> emptyList() : Collections.singletonList(object);
        }
        return repository.find(filter.getType(), filter.getAttribute(), filter.getValue());
    }

    public MetadataInterface factoryProcess(Object repositoryEntity) throws ServiceException, RemoteException {
        return new Metadata(MdObjectStore.metadataObject(repositoryEntity),
            ((com.ralnoro.metadata.remote.CMetadata) repositoryEntity).getObjectStore());
    }

    public ServerInterface getServer() {
        return this;
    }

    /** One object found. */
    private final class Metadata implements MetadataInterface {

        private final MetadataObject object;
        private final MdObjectStore store;

        Metadata(MetadataObject object, MdObjectStore store) {
            this.object = object;
            this.store = store;
        }

        public String getId() {
            return object.getId();
        }

        public String getName() {
            return object.getName();
        }

        public String getType() {
            return object.getType();
        }

        public Object getRepositoryEntity() {
            return store.entity(object);
        }

        public RepositoryInterface getRepository() {
            return LocalInformationService.this;
        }

        public void delete() {
            repository.delete(object);
        }
    }
}
