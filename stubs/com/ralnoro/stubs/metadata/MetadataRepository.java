package com.ralnoro.stubs.metadata;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the metadata server: an in-memory repository of metadata objects, loaded from an
 * XML file. Both client APIs sit on it: {@code com.ralnoro.services.information} (server side,
 * {@link LocalInformationService}) and {@code com.ralnoro.metadata.remote} (desktop side, through
 * {@code MdFactory}).
 * <p>
 * File format: a root element {@code <Metadata>} (optional attributes {@code Foundation}, the
 * foundation repository's id, by default the repository of the first object, and
 * {@code ProjectRepositories}, ids separated by blanks). Each child element is one object: the
 * element name is its metadata type, its attributes are the object's attributes ({@code Id} is
 * required), and each child element of it is an association, holding objects in the same form. An
 * element that repeats the Id of an object declared elsewhere refers to that object (its
 * attributes, if any, are added). Associations with an inverse (see {@link #INVERSE_PAIRS}) are
 * kept on both ends, so either end may be written.
 */
public class MetadataRepository {

    private static final Logger log = Logger.getLogger(MetadataRepository.class);

    /** Package of the desktop API's interfaces, which give the type hierarchy. */
    private static final String TYPES = "com.ralnoro.metadata.remote.";

    /**
     * Associations kept on both ends, "A B": A of an object holds B of each object it names. A may
     * be qualified by the owner's type where one name has two inverses.
     */
    private static final String[] INVERSE_PAIRS = { "JobActivities Jobs", "TransformationActivity.Steps Activities",
        "Transformations Steps", "ClassifierSources SourceClassifierMaps", "ClassifierTargets TargetClassifierMaps",
        "Columns Table", "Properties AssociatedObjects", "Trees Members", "ParentTree SubTrees" };

    private static final Map<String, String> INVERSES = new HashMap<String, String>();
    static {
        for (String pair : INVERSE_PAIRS) {
            String[] names = pair.split(" ");
            INVERSES.put(names[0], names[1]);
            INVERSES.put(names[1], names[0].substring(names[0].indexOf('.') + 1));
        }
    }

    private final Map<String, MetadataObject> objects = new LinkedHashMap<String, MetadataObject>();
    private String foundation = "";
    private final Set<String> projectRepositories = new HashSet<String>();
    private int lastNewId;

    /**
     * Loads the file at the location: "classpath:" and a resource name, or a file path (a
     * "file:" prefix is allowed).
     */
    public static MetadataRepository load(String location) throws IOException {
        InputStream in = location.startsWith("classpath:")
            ? MetadataRepository.class.getClassLoader().getResourceAsStream(location.substring("classpath:".length()))
            : new FileInputStream(location.startsWith("file:") ? location.substring("file:".length()) : location);
        if (in == null) {
            throw new FileNotFoundException(location);
        }
        try {
            MetadataRepository repository = new MetadataRepository();
            repository.read(in);
            log.info("Loaded " + repository.size() + " metadata objects from " + location);
            return repository;
        }
        finally {
            in.close();
        }
    }

    private synchronized void read(InputStream in) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (Exception e) {
            throw new IOException("Unreadable metadata file: " + e.getMessage(), e);
        }
        for (Element element : children(root)) {
            read(element);
        }
        foundation = root.getAttribute("Foundation");
        if (foundation.length() == 0 && !objects.isEmpty()) {
            foundation = repositoryId(objects.values().iterator().next());
        }
        for (String repositoryId : root.getAttribute("ProjectRepositories").split("\\s+")) {
            if (repositoryId.length() > 0) {
                projectRepositories.add(repositoryId);
            }
        }
        String now = now();
        for (MetadataObject object : objects.values()) {
            stampCreated(object, now);
        }
    }

    private MetadataObject read(Element element) {
        String id = element.getAttribute("Id");
        if (id.length() == 0) {
            throw new IllegalArgumentException("A " + element.getTagName() + " without Id");
        }
        MetadataObject object = objects.get(id);
        if (object == null) {
            object = new MetadataObject(this, element.getTagName(), id);
            objects.put(id, object);
        }
        else if (!object.getType().equals(element.getTagName())) {
            throw new IllegalArgumentException(id + " is a " + object.getType() + ", not a " + element.getTagName());
        }
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (!"Id".equals(attributes.item(i).getNodeName())) {
                object.attributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
        }
        for (Element association : children(element)) {
            for (Element target : children(association)) {
                associate(object, association.getTagName(), read(target));
            }
        }
        return object;
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    // ---- queries

    public synchronized int size() {
        return objects.size();
    }

    /** All objects, in the order of the file, then of their creation. */
    public synchronized List<MetadataObject> getAll() {
        return new ArrayList<MetadataObject>(objects.values());
    }

    /** The object with the id, or null. */
    public synchronized MetadataObject get(String id) {
        return objects.get(id);
    }

    /** The object with the id if it is of the type or of a subtype of it, else null. */
    public synchronized MetadataObject get(String type, String id) {
        MetadataObject object = objects.get(id);
        return object != null && isA(object.getType(), type) ? object : null;
    }

    /** The objects of the type and of its subtypes; all objects for a null type. */
    public synchronized List<MetadataObject> ofType(String type) {
        List<MetadataObject> found = new ArrayList<MetadataObject>();
        for (MetadataObject object : objects.values()) {
            if (type == null || isA(object.getType(), type)) {
                found.add(object);
            }
        }
        return found;
    }

    /** The objects of the type (null: any) whose attribute has the value ("" matches unset). */
    public synchronized List<MetadataObject> find(String type, String attribute, String value) {
        List<MetadataObject> found = new ArrayList<MetadataObject>();
        for (MetadataObject object : ofType(type)) {
            if (object.get(attribute).equals(value)) {
                found.add(object);
            }
        }
        return found;
    }

    /**
     * The objects of the type (and subtypes) that match an XMLSELECT search: "*" or "*[p]", where
     * p is {@code @Attribute='value'}, {@code Association/*} or {@code Association/*[p]} (some
     * associated object matches), or several of these joined by "and"; values in ' or ".
     */
    public synchronized List<MetadataObject> select(String type, String search) {
        Predicate<MetadataObject> predicate = new Search(search).parse();
        List<MetadataObject> found = new ArrayList<MetadataObject>();
        for (MetadataObject object : ofType(type)) {
            if (predicate.test(object)) {
                found.add(object);
            }
        }
        return found;
    }

    /**
     * The folder path of the object: the names of its first tree (association "Trees") and of
     * that tree's parents ("ParentTree"), from the top, e.g. "/Shared Data/Jobs"; "" outside any
     * folder.
     */
    public synchronized String path(MetadataObject object) {
        StringBuilder path = new StringBuilder();
        List<MetadataObject> trees = object.getAssociated("Trees");
        while (!trees.isEmpty()) {
            path.insert(0, "/" + trees.get(0).getName());
            trees = trees.get(0).getAssociated("ParentTree");
        }
        return path.toString();
    }

    /** The repository of an object: its id up to the dot ("A5" of "A5.B2"). */
    public String repositoryId(MetadataObject object) {
        return object.getId().substring(0, Math.max(object.getId().indexOf('.'), 0));
    }

    public synchronized String getFoundation() {
        return foundation;
    }

    public synchronized boolean isProject(String repositoryId) {
        return projectRepositories.contains(repositoryId);
    }

    /**
     * Whether a type is the other one or a subtype of it, as the desktop API's interfaces say (a
     * type with no interface there is a PrimaryType).
     */
    public boolean isA(String type, String superType) {
        if (type.equals(superType)) {
            return true;
        }
        Class<?> superClass = ownClass(superType);
        return superClass != null && superClass.isAssignableFrom(typeClass(type));
    }

    /** The desktop API's interface of the type; PrimaryType for a type with none. */
    public static Class<?> typeClass(String type) {
        Class<?> typeClass = ownClass(type);
        return typeClass != null ? typeClass : ownClass("PrimaryType");
    }

    private static Class<?> ownClass(String type) {
        try {
            Class<?> typeClass = Class.forName(TYPES + type);
            return typeClass.isInterface() ? typeClass : null;
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }

    // ---- changes

    /** A new object with a new id in the foundation repository, not yet in the repository. */
    public synchronized MetadataObject newObject(String type) {
        String id;
        do {
            id = foundation + ".N" + ++lastNewId;
        }
        while (objects.containsKey(id));
        return new MetadataObject(this, type, id);
    }

    /** Adds an object made by {@link #newObject(String)}. */
    public synchronized void add(MetadataObject object) {
        objects.put(object.getId(), object);
        stampCreated(object, now());
    }

    public synchronized void setAttribute(MetadataObject object, String attribute, String value) {
        object.attributes.put(attribute, value);
        stampUpdated(object);
    }

    /** Replaces the objects of an association, and the inverse ends of those added and removed. */
    public synchronized void setAssociated(MetadataObject object, String association, List<MetadataObject> targets) {
        List<MetadataObject> old = object.getAssociated(association);
        for (MetadataObject target : old) {
            if (!targets.contains(target)) {
                dissociate(object, association, target);
            }
        }
        object.associations.put(association, new ArrayList<MetadataObject>());
        for (MetadataObject target : targets) {
            associate(object, association, target);
            if (!old.contains(target)) {
                stampUpdated(target);
            }
        }
        stampUpdated(object);
    }

    /** Removes the object, and every association that holds it. */
    public synchronized void delete(MetadataObject object) {
        objects.remove(object.getId());
        for (MetadataObject other : objects.values()) {
            for (List<MetadataObject> targets : other.associations.values()) {
                targets.remove(object);
            }
        }
        log.info("Deleted metadata object " + object);
    }

    private void associate(MetadataObject object, String association, MetadataObject target) {
        addOnce(object, association, target);
        String inverse = inverse(object, association);
        if (inverse != null) {
            addOnce(target, inverse, object);
        }
    }

    private void dissociate(MetadataObject object, String association, MetadataObject target) {
        object.associations.get(association).remove(target);
        String inverse = inverse(object, association);
        if (inverse != null && target.associations.containsKey(inverse)) {
            target.associations.get(inverse).remove(object);
            stampUpdated(target);
        }
    }

    private static void addOnce(MetadataObject object, String association, MetadataObject target) {
        List<MetadataObject> targets = object.associations.get(association);
        if (targets == null) {
            targets = new ArrayList<MetadataObject>();
            object.associations.put(association, targets);
        }
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    private static String inverse(MetadataObject object, String association) {
        String inverse = INVERSES.get(object.getType() + "." + association);
        return inverse != null ? inverse : INVERSES.get(association);
    }

    private static void stampCreated(MetadataObject object, String now) {
        if (!object.has("MetadataCreated")) {
            object.attributes.put("MetadataCreated", now);
        }
        if (!object.has("MetadataUpdated")) {
            object.attributes.put("MetadataUpdated", object.get("MetadataCreated"));
        }
    }

    private static void stampUpdated(MetadataObject object) {
        object.attributes.put("MetadataUpdated", now());
    }

    private static String now() {
        return new SimpleDateFormat(MetadataObject.DATE_FORMAT).format(new Date());
    }

    /** Parser of the XMLSELECT searches that {@link #select(String, String)} takes. */
    private static final class Search {

        private final String text;
        private int position;

        Search(String text) {
            this.text = text;
        }

        Predicate<MetadataObject> parse() {
            Predicate<MetadataObject> predicate = step();
            if (skipBlanks() < text.length()) {
                throw error();
            }
            return predicate;
        }

        /** "*" with an optional "[...]". */
        private Predicate<MetadataObject> step() {
            expect('*');
            if (skipBlanks() < text.length() && text.charAt(position) == '[') {
                position++;
                Predicate<MetadataObject> predicate = term();
                while (skipBlanks() < text.length() && text.startsWith("and", position)) {
                    position += 3;
                    predicate = predicate.and(term());
                }
                expect(']');
                return predicate;
            }
            return object -> true;
        }

        private Predicate<MetadataObject> term() {
            skipBlanks();
            if (position < text.length() && text.charAt(position) == '@') {
                position++;
                final String attribute = name();
                expect('=');
                final String value = literal();
                return object -> object.get(attribute).equals(value);
            }
            final String association = name();
            expect('/');
            final Predicate<MetadataObject> inner = step();
            return object -> object.getAssociated(association).stream().anyMatch(inner);
        }

        private String name() {
            int start = skipBlanks();
            while (position < text.length() && Character.isLetterOrDigit(text.charAt(position))) {
                position++;
            }
            if (position == start) {
                throw error();
            }
            return text.substring(start, position);
        }

        private String literal() {
            skipBlanks();
            char quote = position < text.length() ? text.charAt(position) : ' ';
            int end = text.indexOf(quote, position + 1);
            if ((quote != '\'' && quote != '"') || end < 0) {
                throw error();
            }
            String value = text.substring(position + 1, end);
            position = end + 1;
            return value;
        }

        private void expect(char c) {
            if (skipBlanks() >= text.length() || text.charAt(position) != c) {
                throw error();
            }
            position++;
        }

        private int skipBlanks() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
            return position;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Unsupported search at " + position + ": " + text);
        }
    }
}
