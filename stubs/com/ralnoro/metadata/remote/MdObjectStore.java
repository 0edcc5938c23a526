package com.ralnoro.metadata.remote;

import com.ralnoro.stubs.metadata.MetadataObject;
import com.ralnoro.stubs.metadata.MetadataRepository;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stand-in for the metadata server's desktop client API: a working set of metadata objects read
 * from the in-memory repository (com.ralnoro.stubs.metadata). Its objects are proxies of the
 * interface of their metadata type (PrimaryType when it has none): getX() of a String reads the
 * attribute X ("" when unset), getX() of a List the association X as a live list, getX() of one
 * object the first object of the association X (null when empty); setX(...) and changes of the
 * lists are kept in the store until {@link #updatedMetadataAll()} saves them, with new objects, to
 * the repository; {@link #dispose()} drops them.
 */
public class MdObjectStore {

    private static final Logger log = Logger.getLogger(MdObjectStore.class);

    private final MdFactory factory;
    private final String name;
    private final Map<MetadataObject, Object> entities = new HashMap<MetadataObject, Object>();
    private final Map<MetadataObject, Map<String, Object>> changes = new LinkedHashMap<MetadataObject, Map<String, Object>>();
    private final List<MetadataObject> created = new ArrayList<MetadataObject>();
    private boolean disposed;

    MdObjectStore(MdFactory factory, String name) {
        this.factory = factory;
        this.name = name;
    }

    public MdFactory getFactory() {
        return factory;
    }

    /** Saves the changes and new objects of the store to the repository. */
    public void updatedMetadataAll() throws RemoteException, MdException {
        if (disposed) {
            throw new MdException("The object store " + name + " is disposed");
        }
        MetadataRepository repository = factory.getRepository();
        synchronized (repository) {
            for (MetadataObject object : created) {
                repository.add(object);
            }
            for (Map.Entry<MetadataObject, Map<String, Object>> change : changes.entrySet()) {
                for (Map.Entry<String, Object> value : change.getValue().entrySet()) {
                    if (value.getValue() instanceof String) {
                        repository.setAttribute(change.getKey(), value.getKey(), (String) value.getValue());
                    }
                    else {
                        @SuppressWarnings("unchecked")
                        List<MetadataObject> targets = (List<MetadataObject>) value.getValue();
                        repository.setAssociated(change.getKey(), value.getKey(), targets);
                    }
                }
            }
        }
        log.info("Object store " + name + " saved " + created.size() + " new and " + changes.size() + " changed objects");
        created.clear();
        changes.clear();
    }

    public void dispose() {
        entities.clear();
        changes.clear();
        created.clear();
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** The repository object behind an object of this API. */
    public static MetadataObject metadataObject(Object entity) {
        if (entity == null || !Proxy.isProxyClass(entity.getClass())
            || !(Proxy.getInvocationHandler(entity) instanceof Entity)) {
            throw new IllegalArgumentException("Not a metadata object: " + entity);
        }
        return ((Entity) Proxy.getInvocationHandler(entity)).object;
    }

    /** The object of this API, in this store, for a repository object. */
    public Object entity(MetadataObject object) {
        Object entity = entities.get(object);
        if (entity == null) {
            entity = Proxy.newProxyInstance(MdObjectStore.class.getClassLoader(),
                new Class<?>[] { MetadataRepository.typeClass(object.getType()) }, new Entity(object));
            entities.put(object, entity);
        }
        return entity;
    }

    MetadataObject create(String type) {
        MetadataObject object = factory.getRepository().newObject(type);
        created.add(object);
        return object;
    }

    void stage(MetadataObject object, String name, Object value) {
        Map<String, Object> values = changes.get(object);
        if (values == null) {
            values = new LinkedHashMap<String, Object>();
            changes.put(object, values);
        }
        values.put(name, value);
    }

    private Object staged(MetadataObject object, String name) {
        Map<String, Object> values = changes.get(object);
        return values == null ? null : values.get(name);
    }

    String attribute(MetadataObject object, String name) {
        Object value = staged(object, name);
        return value instanceof String ? (String) value : object.get(name);
    }

    @SuppressWarnings("unchecked")
    private List<MetadataObject> associated(MetadataObject object, String name) {
        Object value = staged(object, name);
        return value instanceof List ? (List<MetadataObject>) value : object.getAssociated(name);
    }

    /** The association as a live list of objects of this API: changes are staged in the store. */
    private List<Object> list(final MetadataObject object, final String name) {
        return new AbstractList<Object>() {

            public Object get(int index) {
                return entity(associated(object, name).get(index));
            }

            public int size() {
                return associated(object, name).size();
            }

            public void add(int index, Object element) {
                List<MetadataObject> targets = associated(object, name);
                targets.add(index, metadataObject(element));
                stage(object, name, targets);
            }

            public Object set(int index, Object element) {
                List<MetadataObject> targets = associated(object, name);
                Object old = entity(targets.set(index, metadataObject(element)));
                stage(object, name, targets);
                return old;
            }

            public Object remove(int index) {
                List<MetadataObject> targets = associated(object, name);
                Object old = entity(targets.remove(index));
                stage(object, name, targets);
                return old;
            }
        };
    }

    /** Answers the calls on one object of this API. */
    private final class Entity implements InvocationHandler {

        private final MetadataObject object;

        Entity(MetadataObject object) {
            this.object = object;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String called = method.getName();
            Class<?> type = method.getReturnType();
            int arguments = args == null ? 0 : args.length;
            if (called.equals("equals") && arguments == 1) {
                return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                    && Proxy.getInvocationHandler(args[0]) instanceof Entity && metadataObject(args[0]) == object;
            }
            if (called.equals("hashCode")) {
                return object.hashCode();
            }
            if (called.equals("toString")) {
                return object.toString();
            }
            if (called.equals("getObjectStore")) {
                return MdObjectStore.this;
            }
            if (called.equals("updateMetadataAll")) {
                updatedMetadataAll();
                return null;
            }
            if (called.equals("getId") || called.equals("getFQID")) {
                return object.getId();
            }
            if (called.equals("getCMetadataType")) {
                return object.getType();
            }
            if (called.equals("getRepositoryID")) {
                return factory.getRepository().repositoryId(object);
            }
            String property = called.substring(called.startsWith("is") ? 2 : 3);
            if (called.startsWith("set") && arguments == 1) {
                Object value = args[0];
                if (value instanceof List) {
                    List<MetadataObject> targets = new ArrayList<MetadataObject>();
                    for (Object target : (List<?>) value) {
                        targets.add(metadataObject(target));
                    }
                    stage(object, property, targets);
                }
                else if (value instanceof CMetadata || (value == null && !method.getParameterTypes()[0].equals(String.class))) {
                    List<MetadataObject> targets = new ArrayList<MetadataObject>();
                    if (value != null) {
                        targets.add(metadataObject(value));
                    }
                    stage(object, property, targets);
                }
                else {
                    stage(object, property, value == null ? "" : String.valueOf(value));
                }
                return null;
            }
            if ((called.startsWith("get") || called.startsWith("is")) && arguments == 0) {
                if (type.equals(String.class)) {
                    return attribute(object, property);
                }
                if (type.equals(boolean.class)) {
                    return Boolean.valueOf(attribute(object, property));
                }
                if (type.equals(int.class)) {
                    String value = attribute(object, property);
                    return value.length() == 0 ? 0 : Integer.parseInt(value);
                }
                if (List.class.isAssignableFrom(type)) {
                    return list(object, property);
                }
                if (CMetadata.class.isAssignableFrom(type)) {
                    List<MetadataObject> targets = associated(object, property);
                    return targets.isEmpty() ? null : entity(targets.get(0));
                }
            }
            throw new UnsupportedOperationException("The metadata stand-in does not answer " + method);
        }
    }
}
