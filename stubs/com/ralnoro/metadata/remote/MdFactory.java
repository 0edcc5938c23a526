package com.ralnoro.metadata.remote;

import com.ralnoro.stubs.metadata.MetadataObject;
import com.ralnoro.stubs.metadata.MetadataRepository;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata server's desktop client API: the factory of object stores over one
 * in-memory repository. A desktop caller opens one on a metadata file with
 * {@code new MdFactory(MetadataRepository.load(path))}; the web application's information service
 * makes one over the repository bean, so both sides see the same objects.
 */
public class MdFactory {

    private final MetadataRepository repository;
    private final OMIUtil omiUtil = new OMIUtil(this);
    private final RepositoryUtil repositoryUtil;

    public MdFactory(MetadataRepository repository) {
        this.repository = repository;
        this.repositoryUtil = new RepositoryUtil(repository);
    }

    public MetadataRepository getRepository() {
        return repository;
    }

    /** A new store; the owner is not used by the stand-in. */
    public MdObjectStore createObjectStore(Object owner, String name) throws RemoteException {
        return new MdObjectStore(this, name);
    }

    public OMIUtil getOMIUtil() {
        return omiUtil;
    }

    public RepositoryUtil getRepositoryUtil() {
        return repositoryUtil;
    }

    /**
     * The object of the type with the id in the store, named as given (the name is saved with the
     * store); with no id, a new object of the type, added to the repository when the store is
     * saved.
     */
    public CMetadata createComplexMetadataObject(MdObjectStore store, String name, String type, String id)
        throws RemoteException, MdException {
        MetadataObject object;
        if (id == null || id.length() == 0) {
            object = store.create(type);
        }
        else {
            object = repository.get(type, id);
            if (object == null) {
                throw new MdException("No " + type + " with id " + id);
            }
        }
        if (name != null && !name.equals(store.attribute(object, "Name"))) {
            store.stage(object, "Name", name);
        }
        return (CMetadata) store.entity(object);
    }
}
