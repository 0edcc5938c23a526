package com.ralnoro.svcs.content.relationship.dao.scheduling;

import java.util.Date;

/**
 * An object representing a single timestamp, persisted through the <code>RelationshipTimestamp</code> MyBatis
 * namespace.
 */
public class TimestampRecord {
    /**
     * Correlating identifier used in subsequent calls for this timestamp.
     */
    private String name;    
    /**
     * The time and date that needs to be persisted to the database.
     */
    private Date timestamp;
    
    /**
     * Lets an empty instance be created and then filled through the setters.
     */
    public TimestampRecord() {        
    }
    
    public TimestampRecord(final String name, final Date timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
    
    /**
     * Accessors and mutators are final, so subclasses cannot change how fields are read or
     * written.
     */
    public final String getName() {
        return this.name;
    }
    
    public final Date getTimestamp() {
        return this.timestamp;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }
    
}
