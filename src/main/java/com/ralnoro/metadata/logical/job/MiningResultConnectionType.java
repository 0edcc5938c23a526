package com.ralnoro.metadata.logical.job;

import com.ralnoro.metadata.promotion.AbstractFolderMemberConnectionType;
import com.ralnoro.metadata.promotion.PromotionInterface;

/**
 * Connection type for the mining results that jobs use, handled as folder members by the
 * superclass. The import maps the tables of a mining result's connection points through it
 * (JobConnectionManager.updateMiningResultTables).
 */
public class MiningResultConnectionType extends AbstractFolderMemberConnectionType {

    /**
     * Constructor
     * @param promotionOperation the current promotion operation
     */
    public MiningResultConnectionType(PromotionInterface promotionOperation) {
        super("MiningResults", promotionOperation);
    }

    /** Returns the connection type name: "Mining Result". */
    public String getConnectionTypeName() {
        return "Mining Result";
    }

    /** Returns the connection type name for display purposes. */
    public String getLocalizedTypeName() {
        return RB.getStringResource("MiningResultConnectionType.ConnectionType.txt");
    }
}
