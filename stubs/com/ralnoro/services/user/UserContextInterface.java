package com.ralnoro.services.user;

/**
 * Stand-in for the foundation user service's client API: the user on whose behalf a service is
 * called. The metadata server's stand-in does not check users, so nothing is asked of it.
 */
public interface UserContextInterface {
}
