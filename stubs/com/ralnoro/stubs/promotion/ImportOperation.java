package com.ralnoro.stubs.promotion;

import com.ralnoro.metadata.logical.server.FilePathSubstitutionType;
import com.ralnoro.metadata.promotion.ConnectionPoint;
import com.ralnoro.metadata.promotion.ContentHandlerInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.stubs.metadata.MetadataObject;
import com.ralnoro.stubs.metadata.MetadataRepository;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in for the desktop promotion tool: an import of a package folder into a target repository,
 * at the point where the host has made the imported objects and calls the listeners. The folder
 * holds package.xml and the files it names:
 * <pre>
 * &lt;Package Version="9100" Metadata="objects.xml"&gt;   the source metadata (MetadataRepository's format)
 *   &lt;Item Id="A9.J1" Name="..." PublicType="Job" MetadataType="Job" Target="A5.J10" State="1" Selected="true"&gt;
 *     &lt;Substitution Type="FilePath" Source="/src/a.code" Target="/prod/a.code"/&gt;
 *     &lt;Content File="/src/a.code" Path="content/a.code"/&gt;   a packaged file
 *   &lt;/Item&gt;
 *   &lt;Connection Type="Column" Id="A9.C1" Name="ID" PublicType="Column" Target="..." Active="true"
 *       Items="A9.J1" Search="*[@Name='ID'][Table/*[@Name='T']/TablePackage/*[@Name='L']]"&gt;
 *     &lt;Property Name="..." Value="..."/&gt;   a user-defined property
 *   &lt;/Connection&gt;
 *   &lt;Answer Type="ServerContext" Name="UNKNOWN" Target="A5.SC1"/&gt;   the user's choice for a point left without target
 * &lt;/Package&gt;
 * </pre>
 * Attributes other than Id, Name, Type and MetadataType may be left out.
 */
public class ImportOperation implements ImportOperationInterface {

    private final MdFactory factory;
    private final Log log;
    private final MetadataRepository source;
    private final int version;
    private final ConnectionManager connections = new ConnectionManager();
    private final PropertiesManager properties = new PropertiesManager();
    private final PackageContent content = new PackageContent();
    private final List<ImportItem> items = new ArrayList<ImportItem>();
    private final Map<String, List<ImportItem>> deselected = new LinkedHashMap<String, List<ImportItem>>();
    private final List<Element> answers = new ArrayList<Element>();
    private MdObjectStore store;

    public ImportOperation(File folder, MdFactory factory, Log log) throws IOException {
        this.factory = factory;
        this.log = log;
        Element root = parse(new InputSource(new File(folder, "package.xml").toURI().toString()));
        version = Integer.parseInt(root.getAttribute("Version"));
        source = MetadataRepository.load(new File(folder, root.getAttribute("Metadata")).getPath());
        for (Element element : children(root, "Item")) {
            ImportItem item = new ImportItem(element.getAttribute("Id"), element.getAttribute("Name"),
                new ObjectType(element.getAttribute("PublicType"), element.getAttribute("MetadataType")),
                attribute(element, "Target"), Integer.parseInt(element.getAttribute("State")), connections);
            if ("false".equals(element.getAttribute("Selected"))) {
                List<ImportItem> ofType = deselected.get(element.getAttribute("PublicType"));
                if (ofType == null) {
                    deselected.put(element.getAttribute("PublicType"), ofType = new ArrayList<ImportItem>());
                }
                ofType.add(item);
            }
            else {
                items.add(item);
            }
            for (Element substitution : children(element, "Substitution")) {
                if (!"FilePath".equals(substitution.getAttribute("Type"))) {
                    throw new IOException("Unknown substitution type " + substitution.getAttribute("Type"));
                }
                item.getSubstitutions().add(new Substitution(new FilePathSubstitutionType(),
                    attribute(substitution, "Source"), attribute(substitution, "Target")));
            }
            for (Element file : children(element, "Content")) {
                content.add(item.getID(), file.getAttribute("File"), new File(folder, file.getAttribute("Path")));
            }
        }
        for (Element element : children(root, "Connection")) {
            ConnectionPoint point = (ConnectionPoint) connections.createConnection(element.getAttribute("Type"),
                element.getAttribute("Id"), element.getAttribute("Name"));
            point.setPublicType(attribute(element, "PublicType"));
            point.setTargetID(attribute(element, "Target"));
            point.setActive(!"false".equals(element.getAttribute("Active")));
            if (element.hasAttribute("Search")) {
                point.addSourceSearch(element.getAttribute("Search"));
            }
            for (String id : element.getAttribute("Items").split("\\s+")) {
                if (id.length() > 0) {
                    point.addAssociatedObject(item(id));
                }
            }
            for (Element property : children(element, "Property")) {
                point.addUserDefinedProperty(property.getAttribute("Name"), property.getAttribute("Value"));
            }
        }
        answers.addAll(children(root, "Answer"));
    }

    /** The selected items of the public type. */
    public List getItems(String publicType) {
        List<ImportItem> ofType = new ArrayList<ImportItem>();
        for (ImportItem item : items) {
            if (item.getTypeInterface().getPublicType().equals(publicType)) {
                ofType.add(item);
            }
        }
        return ofType;
    }

    /** The user's part: sets the target of each point without one that the package answers. */
    public void answerConnections() {
        for (Object object : connections.getConnections(true)) {
            ConnectionPoint point = (ConnectionPoint) object;
            for (Element answer : answers) {
                if (point.getTargetID() == null && point.getMetadataType().equals(answer.getAttribute("Type"))
                    && point.getName().equals(answer.getAttribute("Name"))) {
                    point.setTargetID(answer.getAttribute("Target"));
                }
            }
        }
    }

    public int getPackageFileVersion() {
        return version;
    }

    public ContentHandlerInterface getContentHandler() {
        return content;
    }

    public Log getLogger() {
        return log;
    }

    public MdFactory getMetadataFactory() {
        return factory;
    }

    public MdObjectStore getStore() {
        try {
            if (store == null) {
                store = factory.createObjectStore(null, "ImportOperation");
            }
            return store;
        }
        catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public ConnectionManager getConnectionManager() {
        return connections;
    }

    public PropertiesManager getPropertiesManager() {
        return properties;
    }

    public ImportItemInterface getImportItem(String id) {
        for (ImportItem item : items) {
            if (item.getID().equals(id)) {
                return item;
            }
        }
        return null;
    }

    public Map getDeselectedItems() {
        return deselected;
    }

    public Map getAssociationsForObject(ImportItemInterface item, String template) {
        return getAssociationsForObjects(Collections.singletonList(item), template);
    }

    public Map getAssociationsForObjects(List items, String template) {
        List<Element> types;
        try {
            types = children(parse(new InputSource(new StringReader(template))), null);
        }
        catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        Map<String, Object> found = new HashMap<String, Object>();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            ImportItemInterface item = (ImportItemInterface) iterator.next();
            MetadataObject object = source.get(item.getID());
            if (object != null) {
                found.put(item.getID(), associations(object, types, null));
            }
        }
        return found;
    }

    /**
     * The map of the object: its id, name and type, the attributes that its template (the first of
     * the type templates that its type is, or is a subtype of) and the association above it name,
     * and a list for each association of the template.
     */
    private Map<String, Object> associations(MetadataObject object, List<Element> types, Element association) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Id", object.getId());
        map.put("Name", object.getName());
        map.put("MetadataObjectType", object.getType());
        Element template = null;
        for (Element type : types) {
            if (template == null && source.isA(object.getType(), type.getTagName())) {
                template = type;
            }
        }
        for (Element element : new Element[] { association, template }) {
            NamedNodeMap attributes = element == null ? null : element.getAttributes();
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                map.put(attributes.item(i).getNodeName(), object.get(attributes.item(i).getNodeName()));
            }
        }
        if (template != null) {
            for (Element named : children(template, null)) {
                List<Map<String, Object>> targets = new ArrayList<Map<String, Object>>();
                for (MetadataObject target : object.getAssociated(named.getTagName())) {
                    targets.add(associations(target, children(named, null), named));
                }
                map.put(named.getTagName(), targets);
            }
        }
        return map;
    }

    private ImportItem item(String id) {
        ImportItem item = (ImportItem) getImportItem(id);
        if (item == null) {
            throw new IllegalArgumentException("No selected item " + id);
        }
        return item;
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static Element parse(InputSource in) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (SAXException e) {
            throw new IOException("Unreadable XML: " + e.getMessage(), e);
        }
        catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    /** The child elements with the name (all for null). */
    private static List<Element> children(Element element, String name) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getNodeName()))) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
