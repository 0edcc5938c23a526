package com.ralnoro.metadata.logical.generatedtransform;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.common.PrivateObjectImportUtility;
import com.ralnoro.metadata.promotion.AbstractImportListener;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.MetadataPromotionException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generated Transformation specific import settings.
 *
 * The connection types are those of the objects that the transforms' prompts use; the export
 * listener offers the same.
 */
public class GeneratedTransformImportListener extends AbstractImportListener
{
    static final Class[] CONNECTION_TYPES =
        PrivateObjectImportUtility.appendPromptConnectionTypes(new Class[0]);

    public GeneratedTransformImportListener(TransportableTypeInterface type)
    {
        super(type);
    }

    /**
     * Refuses each transform imported as new (import state 1) whose Class GUID the target
     * repository already holds: the error is logged and the result is 8. A transform that
     * replaces one keeps that one's GUID, so it is not checked.
     */
    public int analyzeObjectsToImport(ImportOperationInterface operation, List items)
        throws MetadataPromotionException
    {
        int iRC = 0;
        Map prototypes = operation.getAssociationsForObjects(items, GeneratedTransformUtil.GUID_DEPLOYMENT_TEMPLATE);
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            ImportItemInterface importItem = (ImportItemInterface) iterator.next();
            Map prototype = (Map) prototypes.get(importItem.getID());
            if (prototype == null || importItem.getImportState() != 1)
            {
                continue;
            }
            for (Iterator propIter = ((List) prototype.get("Properties")).iterator(); propIter.hasNext();)
            {
                Map property = (Map) propIter.next();
                if ("Class".equals(property.get("Name")))
                {
                    try
                    {
                        GeneratedTransformUtil.validateUniqueGUID(operation, (String) property.get("DefaultValue"), importItem);
                    }
                    catch (MetadataPromotionException e)
                    {
                        operation.getLogger().error(e.getMessage());
                        iRC |= 8;
                    }
                }
            }
        }
        return iRC;
    }
}
