/*
 * Describes one section of a match: its period number, name, components keyed by string, and
 * optional play and rest period times. The four period accessors flatten those times into longs
 * and use -1 when the period is absent.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import java.util.HashMap;

public class MatchSectionResponseV2 {
    public int periodNumber;
    public String name;
    public HashMap<String, MatchSectionComponentResponseV2> componentHashMap;
    public PeriodTimeResponseV2 playPeriodTime;
    public PeriodTimeResponseV2 restPeriodTime;

    public int getPeriodNumber() {
        return periodNumber;
    }

    public String getName() {
        return name;
    }

    public PeriodTimeResponseV2 getPlayPeriod() {
        return playPeriodTime;
    }

    public PeriodTimeResponseV2 getRestPeriod() {
        return restPeriodTime;
    }

    /**
     * Returns the stored map itself, so changes through it alter this section. The field is never
     * initialised here, so the map may be null.
     */
    public HashMap<String, MatchSectionComponentResponseV2> getComponents() {
        return componentHashMap;
    }

    public void setComponents(HashMap<String, MatchSectionComponentResponseV2> components) {
        this.componentHashMap = components;
    }

    /**
     * Callers must check for -1 before treating any of these four values as a time.
     */
    public long getPlayPeriodTimeFrom() {
        return getPlayPeriod() == null ? -1 : getPlayPeriod().getFrom();
    }

    public long getPlayPeriodTimeUntil() {
        return getPlayPeriod() == null ? -1 : getPlayPeriod().getUntil();
    }

    public long getRestPeriodTimeFrom() {
        return getRestPeriod() == null ? -1 : getRestPeriod().getFrom();
    }

    public long getRestPeriodTimeUntil() {
        return getRestPeriod() == null ? -1 : getRestPeriod().getUntil();
    }
}
