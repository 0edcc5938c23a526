package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the desktop promotion tool: the base of import listeners. The host calls, for the
 * items of the listener's type: analyzeObjectsToImport, then (after the user has set the targets of
 * the connection points) updateConnectionPoints, updateObjects and importContent. Each returns 0,
 * or 4 for warnings and 8 for errors (ORed); by default a listener does nothing.
 */
public abstract class AbstractImportListener extends AbstractPromotionListener {

    protected AbstractImportListener(TransportableTypeInterface type) {
        super(type);
    }

    public Class[] getSubstitutionTypes() {
        return new Class[0];
    }

    public int analyzeObjectsToImport(ImportOperationInterface operation, List items)
        throws MetadataPromotionException {
        return 0;
    }

    public int updateConnectionPoints(ImportOperationInterface operation, List items, List connections)
        throws MetadataPromotionException {
        return 0;
    }

    public int updateObjects(ImportOperationInterface operation, List items) throws MetadataPromotionException {
        return 0;
    }

    public int importContent(ImportOperationInterface operation, List items) throws TransportException, IOException {
        return 0;
    }
}
