/*
 * Exposes the current user's language, time zone and name to a settings page. Every getter and
 * setter goes through CurrentUserService.getCurrentUser() on each call, so the bean keeps no user
 * data of its own and changes land directly on that user object. The time zone choices come from
 * TimeZoneActionBean, and changeLanguage hands off to ChgUserLangService.
 */
package com.belvodex.base.ui;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.security.CurrentUserService;
import com.belvodex.ipb.security.ChgUserLangService;

import java.io.Serializable;
import java.util.List;
import java.util.TimeZone;

import javax.faces.model.SelectItem;

@CanExtend
@CanInvoke
public class UserSettingsUIBean implements Serializable {

    private static final long serialVersionUID = 4005531069738789201L;

    private CurrentUserService currentUserService;

    private TimeZoneActionBean timeZoneActionBean;

    private ChgUserLangService chgUserLangService;

    public void changeLanguage() {
        // Passes null; the chosen language is not an argument here but is held on the current
        // user, where setSelectedLanguage puts it.
        chgUserLangService.changeLanguage(null);
    }

    public String getSelectedLanguage() {
        return currentUserService.getCurrentUser().getSelectedLanguage();
    }

    public void setSelectedLanguage(String selectedLanguage) {
        // Writes onto the current user object, so the value stays with that user rather than with
        // this bean.
        currentUserService.getCurrentUser().setSelectedLanguage(selectedLanguage);
    }

    public List<SelectItem> getLanguageList() {
        return currentUserService.getCurrentUser().getLanguageList();
    }

    public TimeZone getUserTimeZone() {
        return currentUserService.getCurrentUser().getUserTimeZone();
    }

    public void setUserTimeZone(TimeZone timeZone) {
        currentUserService.getCurrentUser().setUserTimeZone(timeZone);
    }

    public List<String> getTimeZoneList(String query) {
        // The query is passed through unchanged; a null query returns every supported zone.
        return timeZoneActionBean.getTimeZoneList(query);
    }

    public String getFirstName() {
        return currentUserService.getCurrentUser().getFirstName();
    }

    public String getLastName() {
        return currentUserService.getCurrentUser().getLastName();
    }

    public String getLocaleLanguage() {
        return currentUserService.getCurrentUser().getLocaleLanguage();
    }

    public String getLocaleCountry() {
        return currentUserService.getCurrentUser().getLocaleCountry();
    }

    public void setCurrentUserService(CurrentUserService currentUserService) {
        this.currentUserService = currentUserService;
    }

    public void setTimeZoneActionBean(TimeZoneActionBean timeZoneActionBean) {
        this.timeZoneActionBean = timeZoneActionBean;
    }

    public void setChgUserLangService(ChgUserLangService chgUserLangService) {
        this.chgUserLangService = chgUserLangService;
    }

}
