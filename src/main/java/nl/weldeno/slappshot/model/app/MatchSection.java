/*
 * Describes one section of a match: its period number, a name, a play interval and a rest interval
 * each given by a From and an Until value, and the MatchSectionComponent entries that belong to
 * it. The setters store values as given, with no check that a From value lies before its Until.
 */
package nl.weldeno.slappshot.model.app;

import java.util.List;

public class MatchSection {

    int periodNumber;
    String name;
    long playPeriodTimeFrom;
    long playPeriodTimeUntil;
    long restPeriodTimeFrom;
    long restPeriodTimeUntil;

    /**
     * The getter returns this same list, so changes made through it affect the section. It is null
     * until set.
     */
    List<MatchSectionComponent> components;

    public int getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(int periodNumber) {
        this.periodNumber = periodNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPlayPeriodTimeFrom() {
        return playPeriodTimeFrom;
    }

    public void setPlayPeriodTimeFrom(long playPeriodTimeFrom) {
        this.playPeriodTimeFrom = playPeriodTimeFrom;
    }

    public long getPlayPeriodTimeUntil() {
        return playPeriodTimeUntil;
    }

    public void setPlayPeriodTimeUntil(long playPeriodTimeUntil) {
        this.playPeriodTimeUntil = playPeriodTimeUntil;
    }

    public long getRestPeriodTimeFrom() {
        return restPeriodTimeFrom;
    }

    public void setRestPeriodTimeFrom(long restPeriodTimeFrom) {
        this.restPeriodTimeFrom = restPeriodTimeFrom;
    }

    public long getRestPeriodTimeUntil() {
        return restPeriodTimeUntil;
    }

    public void setRestPeriodTimeUntil(long restPeriodTimeUntil) {
        this.restPeriodTimeUntil = restPeriodTimeUntil;
    }

    public List<MatchSectionComponent> getComponents() {
        return components;
    }

    public void setComponents(List<MatchSectionComponent> components) {
        this.components = components;
    }
}
