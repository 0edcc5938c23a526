package com.ralnoro.svcs.comments.client;

import com.ralnoro.svcs.attachments.client.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents an comment on an object, file or folder within a repository, and
 * is the application and database representation of a comment. The Comment is
 * a description (conceptually, an annotation) of an object or group of objects.
 * The Comment can be attached to an object's elements (for example, a portion
 * of a document), and can have an ID and a subject.
 */
public class Comment implements Serializable {

    //~ constants ...........................................................................

    /**
     * Comment priority - low.
     */
    public static final short LOW_PRIORITY = 1;

    /**
     * Comment priority - normal.
     */
    public static final short NORMAL_PRIORITY = 2;

    /**
     * Comment priority - high.
     */
    public static final short HIGH_PRIORITY = 3;

    /**
     * Changing this value makes streams written with the old value unreadable, even if the fields
     * stay the same.
     */
    private static final long serialVersionUID = 1L;

    //~ fields ..............................................................................

    private long id;
    private String uuid;              // Unique identifier
    private long objectType;          // Object type key
    private String objectId;          // Object ID
    private String elementId;         // Element ID
    /**
     * Primitive long, so it reads 0 until set. No separate marker distinguishes "no parent" from a
     * parent whose ID is 0.
     */
    private long parentId;            // Unique identifier of an optional parent comment
    private String parentUuid;        // Parent comment UUID
    private String author;            // Comment author
    private String subject;           // Comment subject
    private String text;              // Comment text
    private Date createdOn;           // Creation time
    private Date retiredOn;           // Retirement time
    /**
     * Raw List. addAttachment adds only Attachment instances, but setAttachments accepts a List of
     * any element type.
     */
    private List attachments;         // Object attachments
    /**
     * Starts at NORMAL_PRIORITY, and setPriority accepts only 1, 2 or 3, so exactly one of the
     * isHighPriority, isNormalPriority and isLowPriority checks is true.
     */
    private short priority = NORMAL_PRIORITY;    // Comment priority

    //~ methods .............................................................................

    /**
     * Returns the {@link Attachment}s for the Comment.
     *
     * @return The attachments, or null if none exist
     */
    public List getAttachments() {
        return attachments;
    }

    /**
     * Sets the {@link Attachment}s for the Comment, where an Attachment
     * represents a file attached to a comment.
     *
     * @param attach A List containing one or more Attachments
     */
    public void setAttachments(final List attach) {
        // Keeps the caller's List itself, so a later addAttachment appends to that same List.
        // Passing null returns the Comment to the "no attachments" state.
        attachments = attach;
    }

    /**
     * Adds an {@link Attachment} to the Comment, where an Attachment represents
     * a file attached to a comment.
     *
     * @param attachment The file to be attached
     */
    public void addAttachment(final Attachment attachment) {
        // The list is created only on the first add, so the field stays null until an attachment
        // is added or a list is set.
        if (null == attachments) {
            attachments = new ArrayList();
        }
        attachments.add(attachment);
    }

    /**
     * Returns the name of the user who created the Comment.
     *
     * @return The author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * Sets the name of the user who created the Comment.
     *
     * @param author The name of the Comment author
     */
    public void setAuthor(final String author) {
        this.author = author;
    }

    /**
     * Returns the comment numeric ID.
     *
     * @return The comment ID
     */
    public long getId() {
        return id;
    }

    /**
     * Returns the comment UUID.
     *
     * @return The comment UUID
     * @deprecated Use getUuid() instead
     * @see Comment#getUuid()
     */
    @Deprecated
    public String getCommentId() {
        // This deprecated alias reads the same uuid field as getUuid, so the two can never
        // disagree.
        return uuid;
    }

    /**
     * Returns the comment UUID.
     *
     * @return The comment UUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets the comment numeric ID.
     *
     * @param id The comment ID
     */
    public void setId(final long id) {
        this.id = id;
    }

    /**
     * Sets the comment UUID.
     *
     * @param uuid The comment UUID
     * @deprecated Use setUuid() instead
     * @see Comment#setUuid(String)
     */
    @Deprecated
    public void setCommentId(final String uuid) {
        // Writes the same field as setUuid, so whichever setter runs last wins.
        this.uuid = uuid;
    }

    /**
     * Sets the comment UUID.
     *
     * @param uuid A comment UUID
     */
    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the Comment subject.
     *
     * @return The Comment subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the Comment subject.
     *
     * @param subject The subject text to be set for the Comment
     */
    public void setSubject(final String subject) {
        this.subject = subject;
    }

    /**
     * Returns the Comment text.
     *
     * @return The comment text
     */
    public String getText() {
        // A missing text is replaced by the empty string
        if (null == text) {
            // The replacement is stored in the field, so after the first call the Comment holds ""
            // rather than null. toString also calls this method, so logging a Comment has the same
            // effect, and a later serialized copy carries "" too.
            text = "";
        }

        return text;
    }

    /**
     * Sets the Comment text.
     *
     * @param text The Comment text
     */
    public void setText(final String text) {
        this.text = text;
    }

    /**
     * Returns the timestamp for the day and time the Comment was created.
     *
     * @return The creation date
     */
    public Date getCreatedOn() {
        return createdOn;
    }

    /**
     * Sets the timestamp for when the Comment was created.
     *
     * @param createdOn The creation date
     */
    public void setCreatedOn(final Date createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Returns the unique identifier of the object associated with the Comment.
     *
     * @return The object ID
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * Sets the unique identifier of the object associated with the Comment.
     *
     * @param objectId An object ID
     */
    public void setObjectId(final String objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns the object type of the object associated with the Comment.
     *
     * @return The object type ID
     */
    public long getObjectType() {
        return objectType;
    }

    /**
     * Sets the object type of the object associated with the Comment.
     *
     * @param objectType An object type ID
     */
    public void setObjectType(final long objectType) {
        this.objectType = objectType;
    }

    /**
     * Returns the element ID which is a unique identifier of a location on the
     * object associated with the Comment that represents the element (such as
     * a specific element within a report that contains many characteristics;
     * Report is the object and the Master value is the element) to which the
     * Comment is attached.
     *
     * @return An element ID, or null if not set
     */
    public String getElementId() {
        return elementId;
    }

    /**
     * Sets the element ID which is a unique identifier of a location on the
     * object associated with the Comment that represents the element (such as
     * a specific element within a report that contains many characteristics;
     * Report is the object and the Master value is the element) to which the
     * Comment is attached.
     *
     * @param elementId An element ID
     */
    public void setElementId(final String elementId) {
        this.elementId = elementId;
    }

    /**
     * Returns the numeric ID for a parent Comment, if one exists.
     *
     * @return The parent Comment numeric ID
     */
    public long getParentId() {
        return parentId;
    }

    /**
     * Returns the UUID for the parent comment.
     *
     * @return The parent Comment UUID
     * @deprecated Use getParentUuid() instead
     * @see Comment#getParentUuid()
     */
    @Deprecated
    public String getParentCommentId() {
        // Reads the same parentUuid field as getParentUuid.
        return parentUuid;
    }

    /**
     * Returns the UUID for the parent comment.
     *
     * @return The parent Comment UUID
     */
    public String getParentUuid() {
        return parentUuid;
    }

    /**
     * Sets the numeric ID for the parent Comment.
     *
     * @param parentId The parent Comment numeric ID
     */
    public void setParentId(final long parentId) {
        this.parentId = parentId;
    }

    /**
     * Sets the UUID for the parent comment.
     *
     * @param parentUuid The parent Comment UUID
     * @deprecated Use setParentUuid() instead
     * @see Comment#setParentUuid(String)
     */
    @Deprecated
    public void setParentCommentId(final String parentUuid) {
        // Writes the same field as setParentUuid, so whichever setter runs last wins.
        this.parentUuid = parentUuid;
    }

    /**
     * Sets the UUID for the parent comment.
     *
     * @param parentUuid A parent Comment UUID
     */
    public void setParentUuid(final String parentUuid) {
        this.parentUuid = parentUuid;
    }

    /**
     * Returns the timestamp for when the Comment was retired.
     *
     * @return Retired on timestamp, or null
     */
    public Date getRetiredOn() {
        return retiredOn;
    }

    /**
     * Sets the timestamp for when the Comment was retired.
     *
     * @param retiredOn The retirement timestamp
     */
    public void setRetiredOn(final Date retiredOn) {
        this.retiredOn = retiredOn;
    }

    /**
     * Gets the Comment priority, which is {@code LOW_PRIORITY},
     * {@code NORMAL_PRIORITY}, or {@code HIGH_PRIORITY}.
     *
     * @return The Comment priority
     */
    public short getPriority() {
        return priority;
    }

    /**
     * Sets the Comment priority, which is {@code LOW_PRIORITY},
     * {@code NORMAL_PRIORITY}, or {@code HIGH_PRIORITY}.
     *
     * @param priority The Comment priority
     * @throws IllegalArgumentException Thrown if an invalid priority is set
     */
    public void setPriority(final short priority) {
        // The check runs before the assignment, so a rejected value such as 0 or 4 leaves the
        // current priority unchanged.
        if (priority != HIGH_PRIORITY &&
            priority != NORMAL_PRIORITY &&
            priority != LOW_PRIORITY) {
            throw new IllegalArgumentException(
                    "Comment priority must be LOW_PRIORITY, NORMAL_PRIORITY, or HIGH_PRIORITY.");
        }

        this.priority = priority;
    }

    /**
     * Tests whether the Comment priority is high.
     *
     * @return True if it is high priority, false otherwise
     */
    public boolean isHighPriority() {
        return priority == HIGH_PRIORITY;
    }

    /**
     * Tests whether the Comment priority is low.
     *
     * @return True if it is low priority, false otherwise
     */
    public boolean isLowPriority() {
        return priority == LOW_PRIORITY;
    }

    /**
     * Tests whether the Comment priority is normal.
     *
     * @return True if it is normal priority, false otherwise
     */
    public boolean isNormalPriority() {
        return priority == NORMAL_PRIORITY;
    }

    /**
     * Returns whether or not the Comment has Attachments.
     *
     * @return True if there is at least one Attachment to the Comment,
     *         false otherwise
     */
    public boolean hasAttachments() {
        // A null list and an empty list both count as having no attachments, so callers need not
        // tell the two apart.
        if ((null != attachments) && (attachments.size() > 0)) {
            return true;
        }

        return false;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Comment: ID=");
        // Prints the numeric ID and then the UUID. For example, id 42 with no UUID set gives
        // "Comment: ID=42/null".
        sb.append(getId()).append('/').append(getCommentId());
        sb.append(" [author=");
        sb.append(getAuthor());
        sb.append(", subject=");
        sb.append(getSubject());
        sb.append(", text=");
        // Goes through getText, so a null text prints as an empty value and is also stored as ""
        // on this Comment.
        sb.append(getText());
        sb.append(", objectId=");
        sb.append(getObjectId());
        sb.append(", objectType=");
        sb.append(getObjectType());
        sb.append(", parentId=");
        // Prints the numeric parent ID and the parent UUID. For a Comment with no parent set this
        // is "parentId=0/null".
        sb.append(getParentId()).append('/').append(getParentCommentId());
        sb.append(", priority=");
        // Prints the raw short value (1, 2 or 3), not the constant name.
        sb.append(getPriority());
        sb.append(", created=");
        // Prints Date.toString output, or "null" when unset. The same applies to the retired
        // timestamp below.
        sb.append(getCreatedOn());
        sb.append(", retired=");
        sb.append(getRetiredOn());
        sb.append(']');

        return sb.toString();
    }
}
