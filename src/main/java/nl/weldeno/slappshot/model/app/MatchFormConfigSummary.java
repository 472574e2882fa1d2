/*
 * Models a tree of status summaries for a match form's configuration, with one node each for the
 * home team, away team and game management team, plus one for the match. Each team node splits
 * into formation, dress and signed summaries. Every node extends HasStatus, so each level carries
 * its own inherited status. Of the nested nodes, only the formation summary adds data: a
 * subscribed player count and an allowed player count.
 */
package nl.weldeno.slappshot.model.app;

import nl.weldeno.slappshot.model.app.helpers.HasStatus;

public class MatchFormConfigSummary  extends HasStatus {

    /**
     * These fields are package-private, so code in this package can read or replace them without
     * using the accessors.
     */
    TeamConfigurationSummary awayTeamConfigurationSummary;
    TeamConfigurationSummary gameManagementTeamConfigurationSummary;
    TeamConfigurationSummary homeTeamConfigurationSummary;
    MatchConfigurationSummary matchConfigurationSummary;

    /**
     * The team accessors drop the Summary suffix that the fields carry. The match setter is
     * setMatchConfiguration while its getter keeps the suffix, so a search for one name misses the
     * other.
     */
    public TeamConfigurationSummary getHomeTeamConfiguration() {
        return homeTeamConfigurationSummary;
    }
    public void setHomeTeamConfiguration(TeamConfigurationSummary homeTeamConfigurationSummary) {
        this.homeTeamConfigurationSummary = homeTeamConfigurationSummary;
    }

    public TeamConfigurationSummary getAwayTeamConfiguration() {
        return awayTeamConfigurationSummary;
    }
    public void setAwayTeamConfiguration(TeamConfigurationSummary awayTeamConfigurationSummary) {
        this.awayTeamConfigurationSummary = awayTeamConfigurationSummary;
    }

    public TeamConfigurationSummary getGameManagementTeamConfigurationSummary() {
        return gameManagementTeamConfigurationSummary;
    }
    public void setGameManagementTeamConfigurationSummary(TeamConfigurationSummary gameManagementTeamConfigurationSummary) {
        this.gameManagementTeamConfigurationSummary = gameManagementTeamConfigurationSummary;
    }

    public MatchConfigurationSummary getMatchConfigurationSummary() {
        return matchConfigurationSummary;
    }
    public void setMatchConfiguration(MatchConfigurationSummary matchConfigurationSummary) {
        this.matchConfigurationSummary = matchConfigurationSummary;
    }

    public static class TeamConfigurationSummary extends HasStatus {

        FormationSummary formationSummary;
        DressSummary dressSummary;
        SignedSummary signedSummary;

        public FormationSummary getFormationSummary() {
            return formationSummary;
        }
        public void setFormationSummary(FormationSummary formationSummary) {
            this.formationSummary = formationSummary;
        }

        public DressSummary getDressSummary() {
            return dressSummary;
        }
        public void setDressSummary(DressSummary dressSummary) {
            this.dressSummary = dressSummary;
        }

        public SignedSummary getSignedSummary() {
            return signedSummary;
        }
        public void setSignedSummary(SignedSummary signedSummary) {
            this.signedSummary = signedSummary;
        }

        public static class FormationSummary extends HasStatus {

            /**
             * Both counts are stored as given. Nothing here keeps them non-negative or keeps the
             * subscribed count at or below the allowed count.
             */
            int totalSubscribedPlayers;
            int totalAllowedPlayers;

            public int getTotalSubscribedPlayers() {
                return totalSubscribedPlayers;
            }
            public void setTotalSubscribedPlayers(int totalSubscribedPlayers) {
                this.totalSubscribedPlayers = totalSubscribedPlayers;
            }

            public int getTotalAllowedPlayers() {
                return totalAllowedPlayers;
            }
            public void setTotalAllowedPlayers(int totalAllowedPlayers) {
                this.totalAllowedPlayers = totalAllowedPlayers;
            }
        }
        /**
         * The dress and signed summaries add no members, so all their content is the status
         * inherited from HasStatus.
         */
        public static class DressSummary extends HasStatus { }
        public static class SignedSummary extends HasStatus { }
    }
    /**
     * Carries only the inherited status.
     */
    public static class MatchConfigurationSummary extends HasStatus { }
}
