package com.ralnoro.svcs.content.folder.client;

import com.ralnoro.svcs.content.framework.client.ContentComponent;

/**
 * A folder of content objects: the destination of a copy or a move.
 */
public class Folder extends ContentComponent {

    private static final long serialVersionUID = 1L;
}
