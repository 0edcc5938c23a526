package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.stubs.promotion.ConnectionManager;

/**
 * Stand-in for the desktop promotion tool: an export of objects into a package, as its listeners
 * see it (com.ralnoro.stubs.promotion.ExportOperation implements it).
 */
public interface ExportOperationInterface extends PromotionInterface {

    MdFactory getMetadataFactory();

    Log getLogger();

    ConnectionManager getConnectionManager();
}
