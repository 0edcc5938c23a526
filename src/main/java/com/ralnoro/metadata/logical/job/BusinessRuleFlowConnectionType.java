package com.ralnoro.metadata.logical.job;

import com.ralnoro.metadata.promotion.AbstractFolderMemberConnectionType;
import com.ralnoro.metadata.promotion.PromotionInterface;

/**
 * Connection type for business rule flows, handled as folder members by the superclass.
 */
public class BusinessRuleFlowConnectionType extends AbstractFolderMemberConnectionType {

    /**
     * Spaced form of the name; the superclass is given the unspaced "BusinessRuleFlow" instead.
     */
    private static final String TYPE_NAME = "Business Rule Flow";

    /**
     * Constructor
     * @param promotionOperation the current promotion operation
     */
    public BusinessRuleFlowConnectionType(PromotionInterface promotionOperation) {
        super("BusinessRuleFlow", promotionOperation);
    }

    /** Returns the connection type name.
     *  This value should always be "Business Rule Flow".
     */
    public String getConnectionTypeName() {
        return TYPE_NAME;
    }

    /** Returns the connection type name for display purposes
     * @return The connection type name
     */
   public String getLocalizedTypeName() {
        // localized name of this connection type
        return RB.getStringResource("BusinessRuleFlowConnectionType.ConnectionType.txt");
    }

    /**
     * Returns the name of the java class for the connection type panel.
     *
     * @return the name of the java class for the connection type panel.
     */
    public String getPanelName() {
        // The panel class is named by string, so this must change if that class is renamed or
        // moved.
        return "com.ralnoro.metadata.logical.job.BusinessRuleFlowConnectionPanel";
    }
}
