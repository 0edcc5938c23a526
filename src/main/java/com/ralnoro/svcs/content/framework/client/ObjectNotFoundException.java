package com.ralnoro.svcs.content.framework.client;

/**
 * A content object, resource or mapping that a call names does not exist.
 */
public class ObjectNotFoundException extends ContentException {

    private static final long serialVersionUID = 1L;

    private String id;

    public ObjectNotFoundException() {
        super();
    }

    /**
     * @param message what was not found
     * @param id the id of the object that was not found
     */
    public ObjectNotFoundException(String message, String id) {
        super(message);
        this.id = id;
    }

    /**
     * @return the id of the object that was not found, or {@code null}
     */
    public String getId() {
        return id;
    }
}
