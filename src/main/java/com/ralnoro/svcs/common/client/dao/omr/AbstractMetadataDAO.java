package com.ralnoro.svcs.common.client.dao.omr;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the DAOs that read the metadata server through a metadata template.
 */
public abstract class AbstractMetadataDAO {

    protected MetadataTemplate metadataTemplate;

    @Autowired
    public void setMetadataTemplate(MetadataTemplate metadataTemplate) {
        this.metadataTemplate = metadataTemplate;
    }

    public MetadataTemplate getMetadataTemplate() {
        return metadataTemplate;
    }
}
