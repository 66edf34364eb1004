/*
 * Checks that UserSettingsUIBean changes the session user's language and time zone through the
 * user service it shares with a separate I18n bean, which sees both changes. A selected language
 * has no effect until changeLanguage runs, and the user's country stays US. A request is bound to
 * the thread for the test and unbound in tearDown.
 */
package com.belvodex.base.ui;

import static org.junit.Assert.assertEquals;

import com.belvodex.ipb.base.security.StandInCurrentUserService;
import com.belvodex.ipb.base.util.I18n;
import com.belvodex.ipb.security.ChgUserLangService;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class UserSettingsUIBeanTest {

    @After
    public void tearDown() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void appliesTheSelectedLanguageAndTheChosenZoneToTheSessionUser() {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        StandInCurrentUserService users = new StandInCurrentUserService();
        users.setLanguage("en");
        users.setCountry("US");
        users.setLanguages(new String[] {"en", "de"});
        users.setBrandCodes(new String[0]);
        ChgUserLangService chgUserLangService = new ChgUserLangService();
        chgUserLangService.setCurrentUserService(users);
        UserSettingsUIBean bean = new UserSettingsUIBean();
        bean.setCurrentUserService(users);
        bean.setChgUserLangService(chgUserLangService);
        I18n i18n = new I18n();
        i18n.setCurrentUserService(users);
        i18n.setDefaultTimeZone("Europe/Prague");

        // The user's languages en and de are listed in that order, each labelled in its own
        // language, so de appears second as "Deutsch".
        assertEquals("Deutsch", bean.getLanguageList().get(1).getLabel());
        bean.setSelectedLanguage("de");
        assertEquals(new Locale("en", "US"), i18n.getLocale());
        bean.changeLanguage();
        assertEquals(new Locale("de", "US"), i18n.getLocale());
        // The locale de_US resolves the German UserSettings bundle from the classpath.
        assertEquals("Benutzereinstellungen", ResourceBundle.getBundle("base.UserSettings", i18n.getLocale()).getString("title"));

        // Until the user picks a zone, I18n falls back to its configured default; setUserTimeZone
        // then replaces it for this user.
        assertEquals("Europe/Prague", i18n.getDefaultTimeZone().getID());
        bean.setUserTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", i18n.getDefaultTimeZone().getID());
    }
}
