package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;

/**
 * Stand-in for the desktop promotion tool: the panel in which the user picks the target of the
 * connection points of one connection type; the host draws it from these texts.
 */
public abstract class AbstractConnectionPanel {

    protected AbstractConnectionPanel(ImportOperationInterface operation, ConnectionTypeInterface connectionType) {
    }

    public abstract String getDefaultSelectionValue();

    public abstract String getHelpTopicSuffix();

    public abstract String getPanelBorderLabel();

    public abstract String getPanelDescription();

    public abstract String getPanelTitle();
}
