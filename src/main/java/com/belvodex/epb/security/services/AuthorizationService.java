/*
 * Declares one check: whether the named privilege is granted, as a boolean.
 */
package com.belvodex.epb.security.services;

public interface AuthorizationService {

    boolean granted(String privilege);
}
