package com.ralnoro.stubs.promotion;

import com.ralnoro.metadata.logical.BaseLogicalObject;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.promotion.AbstractExportListener;
import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.DefaultExportItem;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.stubs.metadata.MetadataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the desktop promotion tool: an export from a repository, at the point where the host
 * has made the connection points of the objects that exported objects may use and calls the
 * listeners. The stand-in makes one for each column of a table, with the column's public type and
 * the search string "*[@Name='column'][Table/*[@Name='table']/TablePackage/*[@Name='library']]".
 */
public class ExportOperation implements ExportOperationInterface {

    private final MdFactory factory;
    private final Log log;
    private final ConnectionManager connections = new ConnectionManager();

    public ExportOperation(MdFactory factory, Log log) {
        this.factory = factory;
        this.log = log;
        for (MetadataObject column : factory.getRepository().ofType("Column")) {
            List<MetadataObject> tables = column.getAssociated("Table");
            if (!tables.isEmpty()) {
                List<MetadataObject> libraries = tables.get(0).getAssociated("TablePackage");
                ConnectionPointInterface point = connections.createConnection(column.getType(), column.getId(),
                    column.getName());
                point.setPublicType(column.get("PublicType"));
                point.addSourceSearch("*[@Name='" + column.getName() + "'][Table/*[@Name='" + tables.get(0).getName()
                    + "']/TablePackage/*[@Name='" + (libraries.isEmpty() ? "" : libraries.get(0).getName()) + "']]");
            }
        }
    }

    /**
     * The export items that the listener makes of the logical objects, each handed this operation;
     * an object whose export is not allowed is left out with a message.
     */
    public List createExportItems(AbstractExportListener listener, List objects) throws LogicalTypeException {
        List<ExportItemInterface> items = new ArrayList<ExportItemInterface>();
        for (Object each : objects) {
            BaseLogicalObject object = (BaseLogicalObject) each;
            if (!object.isExportAllowed()) {
                log.warn(object + " is left out: its export is not allowed.");
                continue;
            }
            ExportItemInterface item = listener.createExportItem(object.getName(), object.getID(), listener.getTypeInterface());
            if (item instanceof DefaultExportItem) {
                ((DefaultExportItem) item).setExportOperation(this);
            }
            items.add(item);
        }
        return items;
    }

    public MdFactory getMetadataFactory() {
        return factory;
    }

    public Log getLogger() {
        return log;
    }

    public ConnectionManager getConnectionManager() {
        return connections;
    }
}
