package com.ralnoro.svcs.comments.client;

/**
 * Defines shared constants.
 */
public class CommentKeys {

    //~ constants ...........................................................................

    /**
     * The URL query parameter key name that identifies an object type identifier value.
     */
    public static final String OBJECT_TYPE_ID = "ot_id";

    /**
     * The URL query parameter key name that identifies an object identifier value.
     */
    public static final String OBJECT_ID = "o_id";

    /**
     * The URL query parameter key name that identifies an object name value.
     */
    public static final String OBJECT_NAME = "o_nm";

    /**
     * The URL query parameter key name that indicates whether the comments embed view
     * should be rendered.
     */
    public static final String EMBEDDED_VIEW = "embed";

    /**
     * The object type identifier value, expressed as a string, that is associated with
     * a comment that is not affiliated with a known object.
     */
    public static final String GUID_OBJECT_TYPE = "0";

    /**
     * The object type identifier value, expressed as a string, that is associated with
     * a comment that is not affiliated with a known object.
     */
    public static final String GUID_OBJECT_TYPE_STRING = GUID_OBJECT_TYPE;

    /**
     * The object type identifier value, expressed as a long, that is associated with
     * a comment that is not affiliated with a known object.
     */
    public static final long GUID_OBJECT_TYPE_LONG = 0;

    /**
     * The event name for a comment created event.
     */
    public static final String COMMENT_CREATED_EVENT = "SAS.CommentAdded";

    /**
     * The event name for a comment deleted event.
     */
    public static final String COMMENT_DELETED_EVENT = "SAS.CommentDeleted";

    /**
     * The configuration parameter key name that indicates whether comment authorship
     * may be forged.
     */
    public static final String DISALLOW_COMMENT_AUTHOR_FORGERY = "sas.comments.disallowAuthorForgery";

    /**
     * The role that allows users to forge comment authorship.
     */
    public static final String WIP_COMMENT_FORGE_AUTHOR_ROLE = "Comments: Forge Author";
}
