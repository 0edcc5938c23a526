package com.ralnoro.stubs.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the desktop promotion tool: one object of an import package.
 */
public class ImportItem implements ImportItemInterface {

    private final String id;
    private final String name;
    private final TransportableTypeInterface type;
    private final String targetId;
    private final int importState;
    private final ConnectionManager connections;
    private final List substitutions = new ArrayList();

    public ImportItem(String id, String name, TransportableTypeInterface type, String targetId, int importState,
        ConnectionManager connections) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.targetId = targetId;
        this.importState = importState;
        this.connections = connections;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TransportableTypeInterface getTypeInterface() {
        return type;
    }

    public String getTargetID() {
        return targetId;
    }

    public int getImportState() {
        return importState;
    }

    public List getSubstitutions() {
        return substitutions;
    }

    public List getConnectionPoints() {
        return connections.getConnections(this);
    }
}
