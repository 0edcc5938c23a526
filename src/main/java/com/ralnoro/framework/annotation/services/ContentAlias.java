package com.ralnoro.framework.annotation.services;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * For the kinds of support service named, the object types of the annotated service are served by
 * the support service of another object type.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentAlias {

    /** The object type whose support service serves the annotated service's types. */
    String objectType();

    /** The kinds of support service (interfaces) that the alias applies to. */
    Class<?>[] supportServices();
}
