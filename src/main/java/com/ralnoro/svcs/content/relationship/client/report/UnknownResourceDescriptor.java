package com.ralnoro.svcs.content.relationship.client.report;

/**
 * A stored resource whose object the content services do not find.
 */
public class UnknownResourceDescriptor extends ResourceDescriptor {

    private static final long serialVersionUID = 1L;
}
