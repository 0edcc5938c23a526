package com.ralnoro.svcs.security.authentication.users.concurrent;

/**
 * Handles the sign-in of a user who may already hold tickets from an earlier sign-in.
 */
public interface ConcurrentUserHandler {

    /**
     * @param userid the user who signs in
     * @throws ConcurrentUserDeniedException if the sign-in is denied
     */
    void handle(String userid) throws ConcurrentUserDeniedException;
}
