package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

/**
 * Stand-in for the desktop promotion tool: the export item that listeners make by default, or
 * extend; the operation hands itself to the item before using it.
 */
public class DefaultExportItem implements ExportItemInterface {

    private final String name;
    private final String id;
    private final TransportableTypeInterface type;
    protected ExportOperationInterface _exportOperation;

    public DefaultExportItem(String name, String id, TransportableTypeInterface type) {
        this.name = name;
        this.id = id;
        this.type = type;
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

    public void setExportOperation(ExportOperationInterface operation) {
        _exportOperation = operation;
    }
}
