package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

import java.util.List;

/**
 * Stand-in for the desktop promotion tool: one object of an import package
 * (com.ralnoro.stubs.promotion.ImportItem implements it).
 */
public interface ImportItemInterface {

    /** The object's id in the package (its source repository). */
    String getID();

    String getName();

    TransportableTypeInterface getTypeInterface();

    /** The id of the object that the import made or replaced in the target repository. */
    String getTargetID();

    /** 0: none (not imported), 1: new, 2: replace. */
    int getImportState();

    /** The item's substitutions (SubstitutionInterface). */
    List getSubstitutions();

    /** The connection points associated with the item. */
    List getConnectionPoints();
}
