package com.ralnoro.svcs.content.lifecycle.client;

/**
 * The lifecycle operations that a support service may offer for its objects.
 */
public enum OperationName {
    DELETE
}
