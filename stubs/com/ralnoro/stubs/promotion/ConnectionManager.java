package com.ralnoro.stubs.promotion;

import com.ralnoro.metadata.promotion.ConnectionObjectType;
import com.ralnoro.metadata.promotion.ConnectionPoint;
import com.ralnoro.metadata.promotion.ConnectionPointInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the desktop promotion tool: the connection points of an operation, known ones (with
 * the id of their source object) and unknown ones (found by their search strings).
 */
public class ConnectionManager {

    private final List<ConnectionPoint> known = new ArrayList<ConnectionPoint>();
    private final List<ConnectionPoint> unknown = new ArrayList<ConnectionPoint>();

    /** The known points, followed by the unknown ones if asked. */
    public List getConnections(boolean withUnknown) {
        List<ConnectionPoint> points = new ArrayList<ConnectionPoint>(known);
        if (withUnknown) {
            points.addAll(unknown);
        }
        return points;
    }

    public List getUnknownConnections() {
        return new ArrayList<ConnectionPoint>(unknown);
    }

    /** The known point of the source object with the id; null when there is none. */
    public ConnectionPointInterface getConnection(String sourceId) {
        for (ConnectionPoint point : known) {
            if (point.getSourceID().equals(sourceId)) {
                return point;
            }
        }
        return null;
    }

    /** The first known point of the metadata type whose first search string is the one given. */
    public ConnectionPointInterface getConnectionBySearchString(ConnectionObjectType kind, String type, String search) {
        for (ConnectionPoint point : known) {
            if (point.getMetadataType().equals(type) && search.equals(point.getSourceSearchString())) {
                return point;
            }
        }
        return null;
    }

    public ConnectionPointInterface createConnection(String type, String sourceId, String name) {
        ConnectionPoint point = new ConnectionPoint(type, sourceId, name, false);
        known.add(point);
        return point;
    }

    public ConnectionPointInterface createUnknownConnection(String type, String name) {
        ConnectionPoint point = new ConnectionPoint(type, null, name, true);
        unknown.add(point);
        return point;
    }

    /** The points associated with the item. */
    public List getConnections(Object item) {
        List<ConnectionPoint> points = new ArrayList<ConnectionPoint>();
        for (Object point : getConnections(true)) {
            if (((ConnectionPoint) point).getAssociatedObjects().contains(item)) {
                points.add((ConnectionPoint) point);
            }
        }
        return points;
    }
}
