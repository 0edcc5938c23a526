/*
 * Wraps the content object that a lookup, search or copy returns, so callers reach the object
 * through getContentObject.
 */
package com.ralnoro.svcs.content.framework.client;

import java.io.Serializable;

/**
 * What a content service answers about one content object.
 */
public class ContentObjectDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Typed as ContentComponent, so callers cast it; navigation, for one, treats search hits as
     * ContentNode.
     */
    private ContentComponent contentObject;

    public ContentComponent getContentObject() {
        return contentObject;
    }

    public void setContentObject(ContentComponent contentObject) {
        this.contentObject = contentObject;
    }
}
