package com.ralnoro.metadata.logical.generatedtransform;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.common.PrivateObjectImportUtility;
import com.ralnoro.metadata.promotion.AbstractImportListener;

/**
 * Generated Transformation specific Import Listener.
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

    public Class[] getConnectionTypes()
    {
        return CONNECTION_TYPES;
    }
}
