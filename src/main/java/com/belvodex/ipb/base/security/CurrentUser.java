/*
 * Serializable bean of the signed-in user: names, locale parts, chosen language, offered
 * languages, time zone and accessible brand codes. The offered languages feed getLanguageList for
 * a JSF select, and BrandResolver reads brandCodes to filter brands.
 */
package com.belvodex.ipb.base.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.faces.model.SelectItem;

/**
 * The signed-in user with the settings the user may change in this session.
 */
public class CurrentUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String localeLanguage;
    private String localeCountry;
    private String selectedLanguage;
    /**
     * Has no getter; it is set through setLanguages and read only through getLanguageList.
     */
    private List<String> languages = new ArrayList<String>();
    private TimeZone userTimeZone;
    /**
     * Empty by default, so a user without codes gets no brands from BrandResolver.
     */
    private List<String> brandCodes = new ArrayList<String>();

    /**
     * Each language code with its name in that language.
     */
    public List<SelectItem> getLanguageList() {
        List<SelectItem> items = new ArrayList<SelectItem>();
        for (String language : languages) {
            // Built from the language alone so that it names itself in its own language, e.g. "de"
            // gives "Deutsch"; an unknown code is shown as the code itself.
            Locale locale = new Locale(language);
            // The item's value is the code and its label is the native name, e.g. "fr" gives label
            // "français".
            items.add(new SelectItem(language, locale.getDisplayLanguage(locale)));
        }
        return items;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    public String getLocaleCountry() {
        return localeCountry;
    }

    public void setLocaleCountry(String localeCountry) {
        this.localeCountry = localeCountry;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    /**
     * The caller's list is kept as given; a null list makes getLanguageList throw.
     */
    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public TimeZone getUserTimeZone() {
        return userTimeZone;
    }

    public void setUserTimeZone(TimeZone userTimeZone) {
        this.userTimeZone = userTimeZone;
    }

    public List<String> getBrandCodes() {
        return brandCodes;
    }

    /**
     * The caller's list is kept as given; a null list makes BrandResolver throw when it checks
     * codes.
     */
    public void setBrandCodes(List<String> brandCodes) {
        this.brandCodes = brandCodes;
    }
}
