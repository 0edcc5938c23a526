package com.ralnoro.svcs.content.relationship.dao.scheduling;

import java.util.Date;

/**
 * Provides data access methods for persisting timestamps used with relationships.
 *
 */

public interface TimestampDAO {
    /**
     * Gets a persisted timestamp associated with the provided identifier.
     *
     * @param identifier The identifier of the record to return. Must be non-null.
     *
     * @return The persisted timestamp, or <code>null</code> if not found.
     */
    Date getTimestamp(String identifier);

    /**
     * Updates the persisted timestamp associated with the provided identifier.
     *
     * @param identifier The identifier of the timestamp record to update. Must be non-null.
     * @param timestamp The timestamp to persist. Must be non-null.
     */
    void updateTimestamp(String identifier, Date timestamp);

    /**
     * Inserts a new timestamp associated with the provided identifier.
     *
     * @param identifier The identifier of the timestamp record to create. Must be non-null.
     * @param timestamp The timestamp to persist. Must be non-null.
     */
    void insertTimestamp(String identifier, Date timestamp);
    
}
