package com.belvodex.ipb.base.security;

/**
 * The signed-in user of the current session.
 */
public interface CurrentUserService {

    CurrentUser getCurrentUser();

    /**
     * The reference of the user that access decisions take.
     */
    CurrentUser getCurrentUserRef();
}
