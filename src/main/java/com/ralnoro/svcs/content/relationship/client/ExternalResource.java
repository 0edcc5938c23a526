package com.ralnoro.svcs.content.relationship.client;

/**
 * A resource known to its caller by an external id. The store keeps it under an internal id that the
 * id mapping service assigns to the external id.
 */
public class ExternalResource extends Resource {

    private static final long serialVersionUID = 1L;

    private String externalId;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
