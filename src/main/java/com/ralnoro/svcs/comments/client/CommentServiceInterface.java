package com.ralnoro.svcs.comments.client;

import com.ralnoro.svcs.attachments.client.Attachment;
import com.ralnoro.svcs.commons.ObjectIdentity;

import java.util.Date;
import java.util.List;

/**
 * Represents the set of methods for the Comment service implementation. Methods
 * are utilized when the Comment service is accessed via the Java API.
 */
public interface CommentServiceInterface {

    /**
     * Creates a Comment for a given object and object type, and returns the unique
     * numeric identifier for the Comment.
     *
     * @param comment The Comment object to be created. The following attributes must
     *                be set for success: objectType, objectId, and text. 
     * @return The numeric id of the created Comment
     */
    public long create( Comment comment );

    /**
     * Creates a Comment for a given object and object type, and returns the unique
     * identifier for the Comment.
     *
     * @param comment The Comment object to be created. The following attributes must
     *                be set for success: objectType, objectId, and text. 
     * @return The unique identifier of the Comment that is created
     */
    public String createComment( Comment comment );

    /**
     * Creates a reply Comment to a given parent Comment with the specified numeric ID,
     * and returns the unique numeric identifier for the Comment that is created.
     *
     * @param parentId The numeric ID of the parent Comment
     * @param reply    The reply Comment object to be created
     * @return The numeric id of the Comment that is created
     */
    public long addReply( long parentId, Comment reply );

    /**
     * Creates a reply Comment to a given parent Comment with the specified UUID, and
     * returns the unique identifier for the Comment that is created.
     *
     * @param parentUuid The UUID of the parent Comment
     * @param reply      The reply Comment object to be created
     * @return The unique identifier of the comment that is created
     */
    public String addReply( String parentUuid, Comment reply );

    /**
     * Creates an {@link Attachment} on an existing Comment. If you need to associate the
     * attachment with another Comment element, then a new Comment should created instead
     * of adding an attachment. In general, you should add attachments to the comment
     * when the comment is created (see
     * {@link CommentServiceInterface#create(Comment)}), instead of adding attachments
     * explicitly to an existing comment.
     *
     * @param id     The numeric ID of the Comment
     * @param attach The attachment to be added to the Comment
     */
    public void addAttachment( long id, Attachment attach );

    /**
     * Retrieves a Comment with the given numeric ID.
     *
     * @param id The numeric ID for the Comment to be retrieved
     * @return The Comment with the specified numeric ID
     */
    public Comment getById( long id );

    /**
     * Retrieves a Comment with the given UUID.
     *
     * @param uuId The UUID for the Comment to be retrieved
     * @return The Comment with the specified UUID
     */
    public Comment getById( String uuId );

    /**
     * Tests whether a Comment with a given numeric ID exists.
     *
     * @param id The ID for the Comment to test for existence
     * @return true if the comment exists, false otherwise
     */
    public boolean exists( long id );

    /**
     * Tests whether a Comment with a given UUID exists.
     *
     * @param uuId The UUID for the Comment to test for existence
     * @return true if the comment exists, false otherwise
     */
    public boolean exists( String uuId );

    /**
     * Deletes a Comment with a given numeric ID. If comment replies exist, they are
     * also marked as deleted.
     *
     * @param id The numeric ID for the Comment to be deleted (retired)
     */
    public void retire( long id );

    /**
     * Deletes a Comment with a given UUID. If comment replies exist, they are also
     * marked as deleted.
     *
     * @param uuId The UUID for the Comment to be deleted (retired)
     */
    public void retire( String uuId );

    /**
     * Returns Comments for a given object and an object type, sorted by the date the
     * Comment was created.  By default, the most recent Comments are returned first.
     * All Comments for the object are returned, parents are never separated from their
     * children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to
     *                   be retrieved
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List find( long objectType, String objectId );

    /**
     * Returns Comments for a given object and an object type, sorted by the date the
     * Comment was created.  By default, the most recent Comments are returned first.
     * All Comments for the object are returned, parents are never separated from their
     * children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to
     *                   be retrieved
     * @param elementId  An identifier for the element (child) of a parent object that
     *                   is to be used in limiting the Comments returned by the method
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List find( long objectType, String objectId, String elementId );

    /**
     * Returns Comments for many objects and an object type, sorted by the date the
     * Comment was created.  All Comments for the objects are returned, parents are
     * never separated from their children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectIds  Collection of object ids
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List find( long objectType, List objectIds );

    /**
     * Returns Comments written by a given Author for a given object type.
     *
     * @param objectType The numeric ID of an object type
     * @param author     The Comment author
     * @return The Comments are returned in a List
     */
    public List findByAuthor( long objectType, String author );

    /**
     * Returns Comments written by a given Author for a given object type and object.
     *
     * @param objectType The numeric ID of an object type
     * @param author     The Comment author
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @return The Comments are returned in a List
     */
    public List findByAuthor( long objectType, String author, String objectId );

    /**
     * Returns all Comments written by a given Author, for a given object and type,
     * sorted by the date the Comment was created.  By default, the most recent
     * Comments are returned first.  All Comments for the object are returned, parents
     * are never separated from their children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param text       The partial Comment author to be used to find matching comments
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithAuthor( long objectType, String objectId, String text );

    /**
     * Returns all Comments written by a given Author, for a given object and type,
     * sorted by the date the Comment was created.  By default, the most recent
     * Comments are returned first.  All Comments for the object are returned, parents
     * are never separated from their children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param text       The partial Comment author to be used to find matching comments
     * @param elementId  An identifier for the element (child) of a parent object that
     *                   is to be used in limiting the Comments returned by the method
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithAuthor( long objectType, String objectId, String text, String elementId );

    /**
     * Returns the Comments that were created between the two dates specified (and
     * including these dates) for a given object and object type, sorted by the date
     * the Comment was created.  By default, the most recent Comments are returned
     * first.  All Comments for the object are returned, parents are never separated
     * from their children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param start      Any Comments created between (and including) the start date and
     *                   end date are returned
     * @param end        Any Comments created between (and including) the start date and
     *                   end date are returned
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithDates( long objectType, String objectId, Date start, Date end );

    /**
     * Returns the Comments that were created between the two dates specified (and
     * including these dates) for a given object and object type, sorted by the date
     * the Comment was created.  By default, the most recent Comments are returned
     * first.  All Comments for the object are returned, parents are never separated
     * from their children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param elementId  An identifier for the element (child) of a parent object that
     *                   is to be used in limiting the Comments returned by the method
     * @param start      Any Comments created between (and including) the start date and
     *                   end date are returned
     * @param end        Any Comments created between (and including) the start date and
     *                   end date are returned
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithDates( long objectType, String objectId, String elementId, Date start, Date end );

    /**
     * Returns all Comments for all objects that were created since the date specified
     * (and including the specified date), sorted by the date the Comment was created.
     * By default, the most recent Comments are returned first. All Comments are
     * returned and parents are never separated from their children.
     *
     * @param d Any Comments created on or after the date specified are returned
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findAllSince( Date d );

    /**
     * Returns all Comments for all objects that were created since the date specified
     * (and including the specified date), sorted by the date the Comment was created,
     * and restricted to those Comments that have been retired.  By default, the most
     * recent Comments are returned first. All Comments are returned and parents are
     * never separated from their children. This includes Comments that have been
     * retired (such as when a user deleted a Comment).
     *
     * @param d Any Comments created on or after the date specified are returned
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findRetiredSince( Date d );

    /**
     * Returns Comments that contain a given subject, a specified object, and an
     * object type, with the returned Comments sorted by the date the Comment was
     * created.  By default, the most recent Comments are returned first.  Parents are
     * never separated from their children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param subject    The Comment subject text to use in comment filtering
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithSubject( long objectType, String objectId, String subject );

    /**
     * Returns Comments that contain a given subject, a specified object, and an
     * object type, with the returned Comments sorted by the date the Comment was
     * created.  By default, the most recent Comments are returned first.  Parents are
     * never separated from their children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to
     *                   be retrieved
     * @param subject    The Comment subject text to use in comment filtering
     * @param elementId  An identifier for the element (child) of a parent object that
     *                   is to be used in limiting the Comments returned by the method
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithSubject( long objectType, String objectId, String subject, String elementId );

    /**
     * Returns Comments that contain a given body of text, a specified object, and an
     * object type, with the returned Comments sorted by the date the Comment was
     * created.  By default, the most recent Comments are returned first.  Parents are
     * never separated from their children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param text       The Comment body of text to find in Comments
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithText( long objectType, String objectId, String text );

    /**
     * Returns Comments that contain a given body of text, a specified object, and an
     * object type, with the returned Comments sorted by the date the Comment was
     * created.  By default, the most recent Comments are returned first.  Parents are
     * never separated from their children, and all child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param text       The Comment body of text to find in Comments
     * @param elementId  An identifier for the element (child) of a parent object that
     *                   is to be used in limiting the Comments returned by the method
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithText( long objectType, String objectId, String text, String elementId );

    /**
     * Returns Comments that have a subject (title) or body that contain a given
     * string,  a specified object, and an object type, with the returned Comments
     * sorted by the date the Comment was created.  By default, the most recent
     * Comments are returned first.  Parents are never separated from their children,
     * and all  child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param text       The Comment subject or body text to find in Comments
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithSubjectOrText( long objectType, String objectId, String text );

    /**
     * Returns Comments that have a subject (title) or body that contain a given
     * string,  a specified object, and an object type, with the returned Comments
     * sorted by the date the Comment was created.  By default, the most recent
     * Comments are returned first.  Parents are never separated from their children,
     * and all  child Comments are returned.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param text       The Comment subject or body text to find in Comments
     * @param elementId  An identifier for the element (child) of a parent object that
     *                   is to be used in limiting the Comments returned by the method
     * @return The Comments are returned in a List - Comment objects, if any exist for
     *         the object, or an empty List if no Comments exist.
     */
    public List findWithSubjectOrText( long objectType, String objectId, String text, String elementId );

    /**
     * Retrieves a List of attachments for a given Comment that is identified by its
     * numeric ID.
     *
     * @param id The Comment numeric ID
     * @return A List of {@link Attachment}s, if they exist, or an empty List the
     *         Comment has no attachments
     */
    public List getAttachmentsForComment( long id );

    /**
     * Retrieves a List of attachments for a given Comment that is identified by its
     * UUID.
     *
     * @param uuId The Comment UUID
     * @return A List of {@link Attachment}s, if they exist, or an empty List the
     *         Comment has no attachments
     */
    public List getAttachmentsForComment( String uuId );

    /**
     * Retrieves attachments for one or more Comments.
     *
     * @param comments The Comments for which attachments are to be returned, passed in
     *                 a list - a field of attachments for a Comment is populated with
     *                 null if the Comment has no attachments
     * @return A List of attachments for the specified Comments
     */
    public List getAttachmentsForComments( List comments );

    /**
     * Returns whether or not a given Comment has children (replies).
     *
     * @param id The numeric ID of a Comment
     * @return Returns true if the Comment has child Comments, false otherwise
     */
    public boolean hasChildren( long id );

    /**
     * Returns whether or not a given Comment has children (replies).
     *
     * @param uuId The UUID of a Comment
     * @return Returns true if the Comment has child Comments, false otherwise
     */
    public boolean hasChildren( String uuId );

    /**
     * Returns a set of metadata related to an object and its comments.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @return Returns a object metadata instance (an instance of
     *         {@code ObjectCommentData}.
     */
    public ObjectCommentData getObjectCommentData( long objectType, String objectId );

    /**
     * Returns a set of metadata related to an object and its comments between two
     * dates.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @return Returns a object metadata instance (an instance of
     *         {@code ObjectCommentData}.
     */
    public ObjectCommentData getObjectCommentDataWithDates( long objectType,
                                                            String objectId,
                                                            Date start,
                                                            Date end );

    /**
     * Returns a set of metadata related to an object element and its comments.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param elementId  An identifier for the element (child) of a parent object that
     *                   is to be used in limiting the Comments returned by the method
     * @return Returns a object metadata instance (an instance of
     *         {@code ObjectCommentData}.
     */
    public ObjectCommentData getObjectCommentData( long objectType, String objectId, String elementId );

    /**
     * Returns a set of metadata related to an object element and its comments between
     * two dates.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments are to be
     *                   retrieved
     * @param elementId  An identifier for the element (child) of a parent object that
     *                   is to be used in limiting the Comments returned by the method
     * @return Returns a object metadata instance (an instance of
     *         {@code ObjectCommentData}.
     */
    public ObjectCommentData getObjectCommentDataWithDates( long objectType,
                                                            String objectId,
                                                            String elementId,
                                                            Date start,
                                                            Date end );

    /**
     * Returns a set of metadata for each of the given objects and their comments.
     *
     * @param objects a list containing the identity of the objects to get metadata for.
     * @return Returns a list of object metadata instances (an instance per passed in object).
     */
    public List<ObjectCommentData> getObjectCommentData( List<ObjectIdentity> objects );
}
