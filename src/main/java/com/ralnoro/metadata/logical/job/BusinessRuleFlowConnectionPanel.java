package com.ralnoro.metadata.logical.job;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.visuals.connections.AbstractConnectionPanel;

/**
 * @see AbstractConnectionPanel
 */
public class BusinessRuleFlowConnectionPanel extends AbstractConnectionPanel {

    /**
     * Constructor
     * @param promotionOperation The promotion operation.
     * @param connectionType The connection type.
     */
    public BusinessRuleFlowConnectionPanel(ImportOperationInterface promotionOperation, ConnectionTypeInterface connectionType) {
        super(promotionOperation, connectionType);
    }

    /** 
     * Return the default name to display in the selector.
     * @return The default name to display in the selector. 
     */
    public String getDefaultSelectionValue() {
        // Reuses the job panel's resource key, so both panels show the same wording for the empty
        // selection.
        return RB.getStringResource("JobConnectionPanel.NoneSelection.txt");
    }
    
    /** 
     * Returns the help topic of the help pane when the "Help..." button is pressed.
     * @return the help topic of the help pane when the "Help..." button is pressed.
     */
    public String getHelpTopicSuffix() {
        // Returned as-is; changing it changes which help topic the Help button opens.
        return "businessruleflowwin";
    }

    /** 
     * Defines the title of the border surrounding the connection panel.
     * @return the title of the border surrounding the connection panel.
     */
    public String getPanelBorderLabel() {
        // Text comes from this panel's own resource keys, unlike the shared empty-selection text.
        return RB.getStringResource("BusinessRuleFlowConnectionPanel.BorderDesc.txt");
    }
    
    /**
     * Description to display above the object name selection.
     * @return Description to display above the object name selection
     */
    public String getPanelDescription() {
        return RB.getStringResource("BusinessRuleFlowConnectionPanel.PanelDesc.txt");
    }
    
    /**
     * @see AbstractConnectionPanel#getPanelTitle()
     */
    public String getPanelTitle() {
        return RB.getStringResource("BusinessRuleFlowConnectionPanel.Title.txt");
    }
}
