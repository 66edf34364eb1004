/*
 * STAND-IN for the platform's sign-in service, which is not rebuilt here. Every session is signed in
 * as the one user the settings describe; the user is kept in the session so that changes hold.
 */
package com.belvodex.ipb.base.security;

import java.util.Arrays;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class StandInCurrentUserService implements CurrentUserService, CurrentUserNameResolver {

    private static final String SESSION_KEY = CurrentUser.class.getName();

    private String userName;
    private String firstName;
    private String lastName;
    private String language;
    private String country;
    private String[] languages;
    private String[] brandCodes;

    /**
     * The session's user; outside a request a fresh one from the settings.
     */
    @Override
    public CurrentUser getCurrentUser() {
        RequestAttributes request = RequestContextHolder.getRequestAttributes();
        CurrentUser user = request == null ? null : (CurrentUser) request.getAttribute(SESSION_KEY, RequestAttributes.SCOPE_SESSION);
        if (user == null) {
            user = new CurrentUser();
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setLocaleLanguage(language);
            user.setSelectedLanguage(language);
            user.setLocaleCountry(country);
            user.setLanguages(Arrays.asList(languages));
            user.setBrandCodes(Arrays.asList(brandCodes));
            if (request != null) {
                request.setAttribute(SESSION_KEY, user, RequestAttributes.SCOPE_SESSION);
            }
        }
        return user;
    }

    @Override
    public CurrentUser getCurrentUserRef() {
        return getCurrentUser();
    }

    @Override
    public String getCurrentUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }

    public void setBrandCodes(String[] brandCodes) {
        this.brandCodes = brandCodes;
    }
}
