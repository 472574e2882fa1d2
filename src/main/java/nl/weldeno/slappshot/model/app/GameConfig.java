/*
 * Holds a game's match type, effective-time type and match sections, with a getter that returns
 * the sections ordered by period.
 */
package nl.weldeno.slappshot.model.app;

import java.util.Comparator;
import java.util.List;

import nl.weldeno.slappshot.model.app.enumeration.EffectiveTimeType;
import nl.weldeno.slappshot.model.app.enumeration.MatchType;

public class GameConfig extends GameElement {

    MatchType matchType;
    EffectiveTimeType effectiveTime;
    List<MatchSection> matchSections;

    public MatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }

    public EffectiveTimeType getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(EffectiveTimeType effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public List<MatchSection> getMatchSections() {
        return matchSections;
    }

    public void setMatchSections(List<MatchSection> matchSections) {
        this.matchSections = matchSections;
    }

    /**
     * Sorts the stored list in place by period number, so periods 3, 1, 2 come back as 1, 2, 3 and
     * getMatchSections afterwards shows that order too; a null or empty list is returned
     * unchanged.
     */
    public List<MatchSection> getOrderedMatchSections() {
        if (this.matchSections == null || this.matchSections.size() == 0) return this.matchSections;
        matchSections.sort(Comparator.comparingInt(MatchSection::getPeriodNumber));
        return this.matchSections;
    }
}
