package com.ralnoro.svcs.commons;

import java.io.Serializable;

/**
 * Identifies an object of the platform.
 */
public class ObjectIdentity implements Serializable {

    private static final long serialVersionUID = 1L;
}
