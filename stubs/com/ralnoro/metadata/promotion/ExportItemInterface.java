package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

/**
 * Stand-in for the desktop promotion tool: one object of an export.
 */
public interface ExportItemInterface {

    String getID();

    String getName();

    TransportableTypeInterface getTypeInterface();
}
