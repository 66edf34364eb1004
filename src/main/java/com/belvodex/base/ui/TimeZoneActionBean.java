/*
 * Supplies time zone labels for a selection list. After Spring sets the properties,
 * afterPropertiesSet reads zone IDs, one per line, from the supporteddTimeZones resources and
 * keeps, in the JVM's order, those that TimeZone.getAvailableIDs also returns. getTimeZoneList
 * turns these IDs into labels in the i18n locale, puts the JVM default zone first and filters the
 * rest by the query. availableIDs stays null until afterPropertiesSet has run.
 */
package com.belvodex.base.ui;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.TimeZoneUtils;
import com.belvodex.ipb.base.util.I18n;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

@CanInvoke
@CanExtend
public class TimeZoneActionBean implements InitializingBean {

    private I18n i18n;

    private Resource[] supporteddTimeZones;

    private List<String> availableIDs;

    public List<String> getTimeZoneList(String query) {

        List<String> timeZoneItems = new ArrayList<>();

        // One instant is passed to every label call so all labels in one list are built for the
        // same moment.
        Date currentTimestamp = new Date();

        // the 1st one is default zone
        timeZoneItems.add(TimeZoneUtils.getTimeZoneLabel(TimeZone.getDefault(), this.i18n.getLocale(), currentTimestamp));
        // then all others
        for (String id : this.availableIDs) {
            // The default zone is already first in the list, so it is skipped here to avoid a
            // second entry.
            if (id.equals(TimeZone.getDefault().getID())) {
                continue;
            }

            TimeZone timeZone = TimeZone.getTimeZone(id);
            String item = TimeZoneUtils.getTimeZoneLabel(timeZone, this.i18n.getLocale(), currentTimestamp);

            // Filtering is a case-insensitive substring match on the label, not the ID, and a null
            // query keeps every zone; the default zone at the top was added before this check, so
            // it appears whatever the query.
            if (query != null && !item.toLowerCase().contains(query.toLowerCase())) {
                continue;
            }

            timeZoneItems.add(item);
        }

        return timeZoneItems;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        this.availableIDs = resolveAvailableIDs();

    }

    protected List<String> resolveAvailableIDs() throws IOException {
        Set<String> supported = loadSupportedTimeZones();
        List<String> idList = new ArrayList<>();

        for (String id : TimeZone.getAvailableIDs()) {

            // IDs in the resources that the JVM does not know are dropped, and the result follows
            // the JVM order, not the file order.
            if (supported.contains(id)) {
                idList.add(id);
            }
        }

        return idList;
    }

    private Set<String> loadSupportedTimeZones() throws IOException {
        Set<String> results = new HashSet<>();

        for (Resource res : this.supporteddTimeZones) {
            BufferedReader is = new BufferedReader(new InputStreamReader(res.getInputStream()));
            try {
                String line;
                while ((line = is.readLine()) != null) {
                    // Trimming keeps surrounding spaces in the resource files from stopping a
                    // match with the JVM IDs.
                    results.add(line.trim());
                }
            } finally {
                // Closed in finally so each stream is released even when reading fails.
                is.close();
            }
        }
        return results;
    }

    public String getDefaultTimeZone() {
        // Uses the i18n default time zone, which may differ from the JVM default that
        // getTimeZoneList puts first.
        TimeZone timeZone = this.i18n.getDefaultTimeZone();

        return TimeZoneUtils.getTimeZoneLabel(timeZone, this.i18n.getLocale());
    }

    public void setI18n(I18n i18n) {
        this.i18n = i18n;
    }

    public Resource[] getSupporteddTimeZones() {
        return supporteddTimeZones;
    }

    public void setSupporteddTimeZones(Resource[] supporteddTimeZones) {
        this.supporteddTimeZones = supporteddTimeZones;
    }

}
