package com.ralnoro.svcs.attachments.client;

import java.io.Serializable;

/**
 * A file attached to a comment.
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = 1L;
}
