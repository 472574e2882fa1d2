/*
 * Holds a game's match type, effective time and its sections keyed by string, with the map exposed
 * under the name matchSections.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import java.util.HashMap;

public class GameConfigResponseV2 {
    public String matchType;
    public String effectiveTime;
    public HashMap<String, MatchSectionResponseV2> matchSectionHashMap;

    public String getMatchType() {
        return matchType;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    /**
     * Returns the map itself, so changes a caller makes to it show up in this object.
     */
    public HashMap<String, MatchSectionResponseV2> getMatchSections() {
        return  matchSectionHashMap;
    }

    public void setMatchSections(HashMap<String, MatchSectionResponseV2> matchSections) {
        this.matchSectionHashMap = matchSections;
    }
}
