package com.belvodex.ipb.security;

import com.belvodex.ipb.base.security.CurrentUser;
import com.belvodex.ipb.base.security.CurrentUserService;

/**
 * Makes a language the current user's locale language.
 */
public class ChgUserLangService {

    private CurrentUserService currentUserService;

    /**
     * A null language applies the language the user has selected.
     */
    public void changeLanguage(String language) {
        CurrentUser user = currentUserService.getCurrentUser();
        user.setLocaleLanguage(language != null ? language : user.getSelectedLanguage());
    }

    public void setCurrentUserService(CurrentUserService currentUserService) {
        this.currentUserService = currentUserService;
    }
}
