package com.belvodex.ipb.base.security;

/**
 * The name of the signed-in user, or null outside a signed-in request.
 */
public interface CurrentUserNameResolver {

    String getCurrentUserName();
}
