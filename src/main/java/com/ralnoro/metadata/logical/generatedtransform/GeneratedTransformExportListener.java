package com.ralnoro.metadata.logical.generatedtransform;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.AbstractExportListener;
import com.ralnoro.metadata.promotion.ContentHelper;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.visuals.PromotionOptionsInterface;

import javax.swing.JPanel;

/**
* This class handles GUI interaction under the Workspace for object export.<p>
* It creates the export items for Generated Transformation objects.
*/
public class GeneratedTransformExportListener extends AbstractExportListener implements PromotionOptionsInterface
{
    private ContentHelper m_contentHelper;

    public GeneratedTransformExportListener(TransportableTypeInterface type)
    {
        super(type);
        // Created once for each listener; deleteTemporaryContentFiles removes the files it holds.
        m_contentHelper = new ContentHelper();
    }

    public Class[] getConnectionTypes()
    {
        // Shares the import listener's connection types, so export and import accept the same
        // connections.
        return GeneratedTransformImportListener.CONNECTION_TYPES;
    }

    public ExportItemInterface createExportItem(String name, String id, TransportableTypeInterface type)
    {
        return new GeneratedTransformExportItem(name, id, type);
    }

    public JPanel getOptionsPanel(ExportItemInterface[] aItems, ExportOperationInterface exportHandler)
    {
        // Generated transformations have no options panel for export or import, so both methods
        // return null.
        return null;
    }

    public JPanel getOptionsPanel(ImportItemInterface[] aItems, ImportOperationInterface importHandler)
    {
        return null;
    }

    public void saveSettings()
    {
        //no settings to save
    }

    /**
    * Deletes the temporary content files held by this listener's content helper.
    */
    public void deleteTemporaryContentFiles()
    {
        m_contentHelper.deleteTemporaryFiles();
    }
}
