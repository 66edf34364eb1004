/*
 * Checks that TimeZoneActionBean reads zone ids from several resources, trims them, drops repeats
 * and ids the JVM does not know, lists the JVM default zone first, filters labels by search text
 * regardless of case, and that a listed label converts back to its zone through TimeZoneConverter.
 * The JVM default zone is changed for the test and restored in tearDown; i18n is a public helper
 * that builds an I18n for a given language.
 */
package com.belvodex.base.ui;

import static org.junit.Assert.assertEquals;

import com.belvodex.base.jsf.converter.TimeZoneConverter;
import com.belvodex.ipb.base.security.StandInCurrentUserService;
import com.belvodex.ipb.base.util.I18n;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

public class TimeZoneActionBeanTest {

    private final TimeZone jvmDefault = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(jvmDefault);
    }

    /** The i18n bean of a user who works in the language. */
    public static I18n i18n(String language) {
        StandInCurrentUserService users = new StandInCurrentUserService();
        users.setLanguage(language);
        users.setLanguages(new String[0]);
        users.setBrandCodes(new String[0]);
        I18n i18n = new I18n();
        i18n.setCurrentUserService(users);
        return i18n;
    }

    /**
     * Cuts each label down to its zone id by skipping the first 12 characters and stopping before
     * " - ".
     */
    private List<String> ids(List<String> labels) {
        List<String> ids = new ArrayList<String>();
        for (String label : labels) {
            ids.add(label.substring(12, label.indexOf(" - ")));
        }
        return ids;
    }

    @Test
    public void listsSupportedZonesDefaultFirstAndTheChosenLabelConvertsBack() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        TimeZoneActionBean bean = new TimeZoneActionBean();
        bean.setI18n(i18n("en"));
        // Two resources; the second repeats a zone and names one the JVM does not know.
        bean.setSupporteddTimeZones(new Resource[] {new ByteArrayResource("Europe/Paris\nAsia/Tokyo\n".getBytes()),
                new ByteArrayResource(" Asia/Tokyo \nAmerica/Chicago\nMars/Olympus\n".getBytes())});
        bean.afterPropertiesSet();

        List<String> all = bean.getTimeZoneList(null);
        // The default zone comes first and the rest follow as America/Chicago then Asia/Tokyo;
        // Mars/Olympus is dropped and the padded " Asia/Tokyo " shows up once.
        assertEquals(Arrays.asList("Europe/Paris", "America/Chicago", "Asia/Tokyo"), ids(all));
        // The default stays at the top of a filtered list even when it does not match: "TOKYO"
        // still lists Europe/Paris.
        assertEquals(Arrays.asList("Europe/Paris", "Asia/Tokyo"), ids(bean.getTimeZoneList("TOKYO")));
        assertEquals(Arrays.asList("Europe/Paris"), ids(bean.getTimeZoneList("Paris")));

        TimeZone chosen = (TimeZone) new TimeZoneConverter().getAsObject(null, null, all.get(2));
        assertEquals("Asia/Tokyo", chosen.getID());
    }
}
