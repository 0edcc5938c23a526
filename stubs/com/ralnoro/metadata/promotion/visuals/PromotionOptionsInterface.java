package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;

import javax.swing.JPanel;

/**
 * Stand-in for the desktop promotion tool: a listener with options for the selected items (a panel
 * of them, or null for none).
 */
public interface PromotionOptionsInterface {

    JPanel getOptionsPanel(ExportItemInterface[] items, ExportOperationInterface operation);

    JPanel getOptionsPanel(ImportItemInterface[] items, ImportOperationInterface operation);

    void saveSettings();
}
