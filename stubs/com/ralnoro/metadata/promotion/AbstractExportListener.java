package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

import java.util.List;

/**
 * Stand-in for the desktop promotion tool: the base of export listeners. The host makes an export
 * item of each object with createExportItem, then calls analyzeObjectsToExport with the items of
 * the listener's type (0, or 4 for warnings and 8 for errors; by default nothing is done).
 */
public abstract class AbstractExportListener extends AbstractPromotionListener {

    protected AbstractExportListener(TransportableTypeInterface type) {
        super(type);
    }

    public ExportItemInterface createExportItem(String name, String id, TransportableTypeInterface type) {
        return new DefaultExportItem(name, id, type);
    }

    public int analyzeObjectsToExport(ExportOperationInterface operation, List items)
        throws MetadataPromotionException {
        return 0;
    }
}
