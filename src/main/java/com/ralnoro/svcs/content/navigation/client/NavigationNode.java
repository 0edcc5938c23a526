package com.ralnoro.svcs.content.navigation.client;

import com.ralnoro.svcs.content.framework.client.ContentNode;

/**
 * A content object as navigation through the folders finds it.
 */
public class NavigationNode extends ContentNode {

    private static final long serialVersionUID = 1L;
}
