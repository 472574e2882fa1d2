/*
 * Converts a game configuration response into the app's GameConfig model, turning string codes
 * into enums and keyed maps of sections and components into lists. internalize drives the walk:
 * each section goes through internalizeMatchSection, which in turn sends each component through
 * internalizeComponent. The four code mappers are plain lookups that return null for null input
 * and fall back to a fixed value for unknown codes. Map keys are dropped, so list order is
 * whatever order the response map iterates in.
 */
package nl.weldeno.slappshot.mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.model.api.nefub.v2.GameConfigResponseV2;
import nl.weldeno.slappshot.model.api.nefub.v2.MatchSectionComponentResponseV2;
import nl.weldeno.slappshot.model.api.nefub.v2.MatchSectionResponseV2;
import nl.weldeno.slappshot.model.app.GameConfig;
import nl.weldeno.slappshot.model.app.MatchSection;
import nl.weldeno.slappshot.model.app.MatchSectionComponent;
import nl.weldeno.slappshot.model.app.enumeration.EffectiveTimeType;
import nl.weldeno.slappshot.model.app.enumeration.MatchType;
import nl.weldeno.slappshot.model.app.enumeration.ResultCondition;
import nl.weldeno.slappshot.model.app.enumeration.TimerAction;

public class GameConfigMapper {

    /**
     * from must not be null, since only its section map is null-checked. A null section map leaves
     * the sections list unset rather than empty.
     */
    public GameConfig internalize(GameConfigResponseV2 from) {
        GameConfig to = new GameConfig();
        to.setMatchType(this.getMatchTypeMapping(from.getMatchType()));
        to.setEffectiveTime(this.getEffectiveTimeTypeMapping(from.getEffectiveTime()));
        if (from.getMatchSections() != null) {
            List<MatchSection> sections = new ArrayList<>();
            // Only the values are kept; the string keys carry nothing into MatchSection.
            for(Map.Entry<String, MatchSectionResponseV2> entry : from.getMatchSections().entrySet()){
                MatchSection section = internalizeMatchSection(entry.getValue());
                sections.add(section);
            }
            to.setMatchSections(sections);
        }
        return to;
    }

    private MatchSection internalizeMatchSection(MatchSectionResponseV2 from) {
        MatchSection to = new MatchSection();
        to.setPeriodNumber(from.getPeriodNumber());
        to.setName(from.getName());
        to.setPlayPeriodTimeFrom(from.getPlayPeriodTimeFrom());
        to.setPlayPeriodTimeUntil(from.getPlayPeriodTimeUntil());
        to.setRestPeriodTimeFrom(from.getRestPeriodTimeFrom());
        to.setRestPeriodTimeUntil(from.getRestPeriodTimeUntil());

        // A null component map leaves components unset, so readers of MatchSection must allow for
        // null as well as an empty list.
        if (from.getComponents() != null) {
            List<MatchSectionComponent> components = new ArrayList<>();
            for (Map.Entry<String, MatchSectionComponentResponseV2> entry : from.getComponents().entrySet()) {
                MatchSectionComponent component = internalizeComponent(entry.getValue());
                components.add(component);
            }
            to.setComponents(components);
        }

        return to;
    }

    private MatchSectionComponent internalizeComponent(MatchSectionComponentResponseV2 from) {
        MatchSectionComponent to = new MatchSectionComponent();
        // The component type string is copied as is, while timer action and result condition are
        // turned into enums below.
        to.setType(from.getType());
        to.setTimerAction(this.getTimerActionMapping(from.getTimerAction()));
        to.setConditionsFrom(from.getConditionsFrom());
        to.setConditionsUntil(from.getConditionsUntil());
        to.setConditionsResult(this.getConditionsResultMapping(from.getConditionsResult()));

        return to;
    }

    /**
     * Matching is exact and case-sensitive: "KnockOut" gives KNOCKOUT, but "Knockout" or any other
     * unknown text falls through to GROUPMATCH.
     */
    public MatchType getMatchTypeMapping(String from) {
        if (from == null) {
            return null;
        }
        return switch (from) {
            case "KnockOut" -> MatchType.KNOCKOUT;
            case "GroupMatch" -> MatchType.GROUPMATCH;
            default -> MatchType.GROUPMATCH;
        };
    }

    /**
     * Unknown effective time codes default to FULL; only null yields null.
     */
    public EffectiveTimeType getEffectiveTimeTypeMapping(String from) {
        if (from == null) {
            return null;
        }
        return switch (from) {
            case "Full" -> EffectiveTimeType.FULL;
            case "Semi" -> EffectiveTimeType.SEMI;
            case "None" -> EffectiveTimeType.NONE;
            default -> EffectiveTimeType.FULL;
        };
    }

    /**
     * Unknown timer actions default to PLAYPAUSE.
     */
    private TimerAction getTimerActionMapping(String from) {
        if (from == null) {
            return null;
        }
        return switch (from) {
            case "Disabled" -> TimerAction.DISABLED;
            case "StartNextSection" -> TimerAction.STARTNEXTSECTION;
            case "PlayPause" -> TimerAction.PLAYPAUSE;
            default -> TimerAction.PLAYPAUSE;
        };
    }

    /**
     * Unlike the other code mappers, an unknown code here gives null instead of a default. A
     * component can therefore carry no result condition even when the response sent a code.
     */
    public ResultCondition getConditionsResultMapping(String from) {
        if (from == null) {
            return null;
        }
        switch (from) {
            case "Draw" -> {
                return ResultCondition.DRAW;
            }
            case "NonDraw" -> {
                return ResultCondition.NONDRAW;
            }
            default -> {
                return null;
            }
        }
    }
}
