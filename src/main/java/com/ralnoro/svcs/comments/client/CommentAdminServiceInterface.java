package com.ralnoro.svcs.comments.client;

import com.ralnoro.svcs.commons.ObjectIdentity;

/**
 * Administrative methods for the Comment service implementation.
 */
public interface CommentAdminServiceInterface {

    /**
     * Update information about an existing Comment that has the numeric ID that is
     * specified, but ONLY if the Comment's creation date is within the acceptable
     * edit interval.
     *
     * @param comment The Comment object to be updated.
     */
    public void update( Comment comment );

    /**
     * Update information about an existing Comment that has the numeric ID that is
     * specified.
     *
     * @param comment The Comment object to be updated.
     * @param force   Whether the comment should be updated even if the acceptable edit
     *                interval has been exceeded.
     */
    public void update( Comment comment, boolean force );

    /**
     * Delete a Comment that has the specified numeric ID. If there are any reply
     * Comments (called child Comments) to this Comment, they are also retired by this
     * method.
     *
     * @param id The numeric ID of the Comment to be deleted
     */
    public void delete( long id );

    /**
     * Delete a Comment that has the specified UUID. If there are any reply Comments 
     * (child Comments) to this Comment, they are also retired by this method
     *
     * @param uuId The UUID of the Comment to be deleted
     */
    public void delete( String uuId );

    /**
     * Delete a Comment that has the specified numeric ID.  If there are any reply
     * Comments (called child Comments) to this Comment, they are retired based on the
     * value of the flag specified. If there are any attachments to the comment, these
     * are also deleted.
     *
     * @param id         The numeric ID of the Comment to be deleted
     * @param retireKids A boolean value; if true, all children of the Comment being
     *                   deleted are also deleted. If false and the comment has child
     *                   comments, it is not deleted and an exception is thrown.
     */
    public void delete( long id, boolean retireKids );

    /**
     * Delete a Comment that has the specified UUID. If there are any reply Comments
     * (called child Comments) to this Comment, they are retired based on the value
     * of the flag specified. If there are any attachments to the Comment, these are
     * also deleted.
     *
     * @param uuId       The UUID of the Comment to be deleted
     * @param retireKids A boolean value; if true, all children of the Comment being
     *                   deleted are also deleted. If false and the comment has child
     *                   comments, it is not deleted and an exception is thrown.
     */
    public void delete( String uuId, boolean retireKids );

    /**
     * Delete All Comments for a given object and object type. There should be no child
     * Comments.
     *
     * @param objectType The numeric ID of an object type
     * @param objectId   The ID of an object in the repository whose Comments
     *                   are to be deleted
     */
    public void delete( long objectType, String objectId );

    /**
     * Delete all Comments for a given object and object type. There should be no
     * child Comments.
     *
     * @param oId An ObjectIdentity instance identifying the object whose Comments
     *            are to be deleted
     */
    public void delete( ObjectIdentity oId );

    /**
     * Retire a Comment that has the specified numeric ID. If there are any reply Comments
     * (child Comments) to this Comment, they are also retired by this method.
     *
     * @param id The numeric ID of the Comment to be retired
     */
    public void removeText( long id );

    /**
     * Retire a Comment that has the specified UUID. If there are any reply Comments (child
     * Comments) to this Comment, they are also retired by this method.
     *
     * @param uuId The UUID of the Comment to be retired
     */
    public void removeText( String uuId );

    /**
     * Retire a Comment that has the specified numeric ID. If there are any reply
     * Comments (child Comments) to this Comment, they are retired based on the value
     * of the flag specified. If there are any attachments to the Comment, these are
     * also retired.
     *
     * @param id         The numeric ID of the Comment to be retired
     * @param retireKids A boolean value; if true, all children of the Comment being
     *                   retired are also retired. If false and the Comment has child
     *                   Comments, it is not retired and an exception is thrown.
     */
    public void removeText( long id, boolean retireKids );

    /**
     * Retire a Comment that has the specified UUID. If there are any reply Comments
     * (child Comments) to this Comment, they are retired based on the value of the
     * flag specified. If there are any attachments to the Comment, these are also
     * retired.
     *
     * @param uuId       The UUID of the Comment to be retired.
     * @param retireKids A boolean value; if true, all children of the Comment being
     *                   retired are also retired. If false and the Comment has child
     *                   Comments, it is not retired and an exception is thrown.
     */
    public void removeText( String uuId, boolean retireKids );
}
