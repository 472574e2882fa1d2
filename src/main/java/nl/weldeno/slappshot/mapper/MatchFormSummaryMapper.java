/*
 * Builds the app's match form summary from its realtime counterpart, a tree of configuration and
 * secretariat parts that each carry a status. internalize starts at the root, and getConfigMapping
 * fans out to the home, away and game management team summaries and the match configuration. Each
 * team mapping fans out again to formation, dress and signed summaries. Every nested mapping
 * returns an empty object for a null source, so each node of the result tree is present even when
 * the source lacks it. All status strings pass through internalizeStatus.
 */
package nl.weldeno.slappshot.mapper;

import nl.weldeno.slappshot.model.api.nefub.realtime.MatchFormSummaryFirebase;
import nl.weldeno.slappshot.model.app.MatchFormConfigSummary;
import nl.weldeno.slappshot.model.app.MatchFormSummary;
import nl.weldeno.slappshot.model.app.enumeration.Status;

import org.modelmapper.PropertyMap;

public class MatchFormSummaryMapper {
    /**
     * Set up by the constructor with a configure body that adds no mappings.
     */
    PropertyMap<MatchFormSummaryFirebase, MatchFormSummary> mappingConfiguration;

    public MatchFormSummaryMapper() {
        configureMapping();
    }

    public void configureMapping() {
        mappingConfiguration = new PropertyMap<MatchFormSummaryFirebase, MatchFormSummary>() {
            protected void configure() {
            }
        };
    }

    /**
     * Only the exact text "IN PROGRESS" gives IN_PROGRESS; "In Progress", "DONE" or any other text
     * gives DONE. A null status throws NullPointerException, so every non-null source node must
     * carry a status.
     */
    private Status internalizeStatus(String from) {
        return switch (from) {
            case "IN PROGRESS" -> Status.IN_PROGRESS;
            default -> Status.DONE;
        };
    }

    private MatchFormConfigSummary.TeamConfigurationSummary.FormationSummary getFormationSummaryMapping(MatchFormSummaryFirebase.MatchFormConfigSummaryFirebase.TeamConfigurationSummaryFirebase.TeamFormationConfigurationSummaryFirebase from) {
        MatchFormConfigSummary.TeamConfigurationSummary.FormationSummary to = new MatchFormConfigSummary.TeamConfigurationSummary.FormationSummary();
        if (from == null) {
            return to;
        }
        // Player counts are copied as they are; only the status is converted.
        to.setTotalSubscribedPlayers(from.getTotalSubscribedPlayers());
        to.setTotalAllowedPlayers(from.getTotalAllowedPlayers());
        to.setStatus(internalizeStatus(from.getStatus()));
        return to;
    }

    private MatchFormConfigSummary.TeamConfigurationSummary.DressSummary getDressSummaryMapping(MatchFormSummaryFirebase.MatchFormConfigSummaryFirebase.TeamConfigurationSummaryFirebase.TeamDressConfigurationSummaryFirebase from) {
        MatchFormConfigSummary.TeamConfigurationSummary.DressSummary to = new MatchFormConfigSummary.TeamConfigurationSummary.DressSummary();
        if (from == null) {
            return to;
        }
        to.setStatus(internalizeStatus(from.getStatus()));
        return to;
    }

    private MatchFormConfigSummary.TeamConfigurationSummary.SignedSummary getSignedSummaryMapping(MatchFormSummaryFirebase.MatchFormConfigSummaryFirebase.TeamConfigurationSummaryFirebase.TeamSignedConfigurationSummaryFirebase from) {
        MatchFormConfigSummary.TeamConfigurationSummary.SignedSummary to = new MatchFormConfigSummary.TeamConfigurationSummary.SignedSummary();
        if (from == null) {
            return to;
        }
        to.setStatus(internalizeStatus(from.getStatus()));
        return to;
    }

    /**
     * The team's own status is converted separately from its three parts, so a team can read DONE
     * while one of its parts reads IN_PROGRESS.
     */
    private MatchFormConfigSummary.TeamConfigurationSummary getTeamMapping(MatchFormSummaryFirebase.MatchFormConfigSummaryFirebase.TeamConfigurationSummaryFirebase from) {
        MatchFormConfigSummary.TeamConfigurationSummary to = new MatchFormConfigSummary.TeamConfigurationSummary();
        if (from == null) {
            return to;
        }
        to.setFormationSummary(getFormationSummaryMapping(from.getFormation()));
        to.setDressSummary(getDressSummaryMapping(from.getDress()));
        to.setSignedSummary(getSignedSummaryMapping(from.getSigned()));
        to.setStatus(internalizeStatus(from.getStatus()));
        return to;
    }

    private MatchFormConfigSummary.MatchConfigurationSummary getMatchConfigurationMapping(MatchFormSummaryFirebase.MatchFormConfigSummaryFirebase.MatchConfigurationSummaryFirebase from) {
        MatchFormConfigSummary.MatchConfigurationSummary to = new MatchFormConfigSummary.MatchConfigurationSummary();
        if (from == null) {
            return to;
        }
        to.setStatus(internalizeStatus(from.getStatus()));
        return to;
    }

    private MatchFormConfigSummary getConfigMapping(MatchFormSummaryFirebase.MatchFormConfigSummaryFirebase from) {
        MatchFormConfigSummary to = new MatchFormConfigSummary();
        if (from == null) {
            return to;
        }
        to.setHomeTeamConfiguration(getTeamMapping(from.getHomeTeam()));
        to.setAwayTeamConfiguration(getTeamMapping(from.getAwayTeam()));
        // The game management team uses the same team mapping, so it also gets formation, dress
        // and signed summaries.
        to.setGameManagementTeamConfigurationSummary(getTeamMapping(from.getGameManagementTeam()));
        to.setMatchConfiguration(getMatchConfigurationMapping(from.getMatchConfiguration()));
        to.setStatus(internalizeStatus(from.getStatus()));
        return to;
    }

    private MatchFormSummary.MatchFormSecretariatSummary getSecretariatMapping(MatchFormSummaryFirebase.MatchFormSecretariatSummaryFirebase from) {
        MatchFormSummary.MatchFormSecretariatSummary to = new MatchFormSummary.MatchFormSecretariatSummary();
        if (from == null) {
            return to;
        }
        to.setStatus(internalizeStatus(from.getStatus()));
        return to;
    }

    /**
     * from itself must not be null; unlike the nested mappings, a null root throws
     * NullPointerException.
     */
    public MatchFormSummary internalize(MatchFormSummaryFirebase from) {
        MatchFormSummary to = new MatchFormSummary();
        to.setMatchFormConfigSummary(getConfigMapping(from.getConfiguration()));
        to.setMatchFormSecretariatSummary(getSecretariatMapping(from.getSecretariat()));
        return to;
    }
}
