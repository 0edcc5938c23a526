package com.ralnoro.metadata.remote;

import com.ralnoro.stubs.metadata.MetadataObject;
import com.ralnoro.stubs.metadata.MetadataRepository;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the metadata server's desktop client API: reads of the repository into an object
 * store. Templates are hints only: associations are read from the repository whatever they name.
 */
public class OMIUtil {

    private static final Pattern XMLSELECT = Pattern.compile("<XMLSELECT\\s+search\\s*=\\s*\"([^\"]*)\"");

    private final MdFactory factory;

    OMIUtil(MdFactory factory) {
        this.factory = factory;
    }

    public String getFoundationReposID() throws RemoteException, MdException {
        return factory.getRepository().getFoundation();
    }

    /** The repository of the object: its id up to the dot ("A5" of "A5.B2"). */
    public String getReposIdFromMetadataObject(CMetadata object) throws RemoteException, MdException {
        return factory.getRepository().repositoryId(MdObjectStore.metadataObject(object));
    }

    /**
     * The object of the type (or a subtype) with the id, in the store; null when there is none.
     * The two names, the template and the options are not used by the stand-in.
     */
    public CMetadata getMetadataAllDepths(MdObjectStore store, String type, String id, String name1, String name2,
        String template, int options) throws RemoteException, MdException {
        MetadataObject object = factory.getRepository().get(type, id);
        return object == null ? null : (CMetadata) store.entity(object);
    }

    /**
     * The objects of the type (and subtypes) in the repository that match the XMLSELECT element
     * of the options (all objects of the type without one), in the store. The flags and the last
     * argument are not used by the stand-in.
     */
    public List getMetadataObjectsSubset(MdObjectStore store, String repositoryId, String type, int flags,
        String options, boolean last) throws RemoteException, MdException {
        List<Object> found = new ArrayList<Object>();
        for (MetadataObject object : select(repositoryId, type, options)) {
            found.add(store.entity(object));
        }
        return found;
    }

    /** The folder path of the object, e.g. "/Shared Data/Tables", and with the name its own path. */
    public String getObjectPath(MdObjectStore store, CMetadata object, boolean withName)
        throws RemoteException, MdException {
        MetadataObject metadataObject = MdObjectStore.metadataObject(object);
        String path = factory.getRepository().path(metadataObject);
        return withName ? path + "/" + store.attribute(metadataObject, "Name") : path;
    }

    /** The objects of the repository (all when null) that match the options' XMLSELECT. */
    List<MetadataObject> select(String repositoryId, String type, String options) throws MdException {
        MetadataRepository repository = factory.getRepository();
        Matcher matcher = XMLSELECT.matcher(options);
        String search = matcher.find() ? matcher.group(1).replace("&quot;", "\"").replace("&apos;", "'")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "*";
        List<MetadataObject> found = new ArrayList<MetadataObject>();
        try {
            for (MetadataObject object : repository.select(type, search)) {
                if (repositoryId == null || repositoryId.equals(repository.repositoryId(object))) {
                    found.add(object);
                }
            }
        }
        catch (IllegalArgumentException e) {
            throw new MdException(e.getMessage());
        }
        return found;
    }
}
