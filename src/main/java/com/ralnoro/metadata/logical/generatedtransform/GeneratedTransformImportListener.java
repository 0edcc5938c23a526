package com.ralnoro.metadata.logical.generatedtransform;

import com.ralnoro.metadata.logical.common.PrivateObjectImportUtility;

/**
 * Generated Transformation specific import settings.
 *
 * The connection types are those of the objects that the transforms' prompts use; the export
 * listener offers the same.
 */
public class GeneratedTransformImportListener
{
    static final Class[] CONNECTION_TYPES =
        PrivateObjectImportUtility.appendPromptConnectionTypes(new Class[0]);
}
