/*
 * Checks that TimeZoneConverter labels a zone in the language of the I18n that BeanFactoryAccess
 * hands out, and reads the zone back from that label. The accessor here returns a German I18n for
 * every bean name. The label therefore carries the German zone name, and the converter recovers
 * the ID from inside it.
 */
package com.belvodex.base.jsf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvodex.base.ui.TimeZoneActionBeanTest;
import com.belvodex.ipb.base.util.BeanAccessor;
import com.belvodex.ipb.base.util.BeanFactoryAccess;

import java.util.TimeZone;

import org.junit.Test;

public class TimeZoneConverterTest {

    @Test
    public void labelsInTheUsersLanguageAndFindsTheZoneIdInsideALabel() {
        // BeanFactoryAccess keeps the accessor in a static field, so it stays set for later tests
        // in the same JVM.
        new BeanFactoryAccess().setBeanAccessor(new BeanAccessor() {
            public Object getBean(String name) {
                return TimeZoneActionBeanTest.i18n("de");
            }
        });
        TimeZoneConverter converter = new TimeZoneConverter();

        String label = converter.getAsString(null, null, TimeZone.getTimeZone("America/New_York"));
        assertTrue(label, label.contains("America/New_York - Nordamerikanische"));
        assertEquals("America/New_York", ((TimeZone) converter.getAsObject(null, null, label)).getID());
        // Typed text without a known "area/place" ID, and IDs without "/", give no zone.
        assertNull(converter.getAsObject(null, null, "Nowhere/Land"));
        assertNull(converter.getAsObject(null, null, "(GMT+00:00) UTC - Coordinated Universal Time"));
    }
}
