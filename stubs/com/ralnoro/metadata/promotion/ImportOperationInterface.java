package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.stubs.promotion.ConnectionManager;
import com.ralnoro.stubs.promotion.PropertiesManager;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the desktop promotion tool: an import of a package into the target repository, as
 * its listeners see it (com.ralnoro.stubs.promotion.ImportOperation implements it).
 */
public interface ImportOperationInterface extends PromotionInterface {

    /** The version of the package's file format, e.g. 9100. */
    int getPackageFileVersion();

    ContentHandlerInterface getContentHandler();

    Log getLogger();

    /** The factory of the target repository. */
    MdFactory getMetadataFactory();

    /** The operation's object store on the target repository. */
    MdObjectStore getStore();

    ConnectionManager getConnectionManager();

    PropertiesManager getPropertiesManager();

    /** The selected item with the (source) id, or null. */
    ImportItemInterface getImportItem(String id);

    /** The items the user did not select, by public type: a collection of items each. */
    Map getDeselectedItems();

    /**
     * The package's metadata of the item, following the template: a map from the item's id to a
     * map of "Id", "Name", "MetadataObjectType", the attributes that the template names and, for
     * each association it names, a list of such maps.
     */
    Map getAssociationsForObject(ImportItemInterface item, String template);

    /** The same for each of the items, in one map by their ids. */
    Map getAssociationsForObjects(List items, String template);
}
