package com.ralnoro.svcs.comments.client;

import java.io.Serializable;

/**
 * Comment data of one object.
 */
public class ObjectCommentData implements Serializable {

    private static final long serialVersionUID = 1L;
}
