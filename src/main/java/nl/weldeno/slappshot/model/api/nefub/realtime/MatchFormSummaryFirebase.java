/*
 * Models a match-form summary node from the Firebase Realtime Database, split into a secretariat
 * part and a configuration part. The configuration holds home, away and game-management team
 * summaries plus a match configuration, and each team summary splits again into formation, dress
 * and signed parts. Every nested type extends HasStatusFirebase, so each node carries its own
 * status string beside its children. Only the formation node holds data beyond status: the
 * subscribed and allowed player counts.
 */
package nl.weldeno.slappshot.model.api.nefub.realtime;

import com.google.firebase.database.PropertyName;

public class MatchFormSummaryFirebase {

    @PropertyName("secretariat")
    MatchFormSecretariatSummaryFirebase secretariat;

    @PropertyName("configuration")
    MatchFormConfigSummaryFirebase configuration;

    public MatchFormConfigSummaryFirebase getConfiguration() {
        return configuration;
    }

    public MatchFormSecretariatSummaryFirebase getSecretariat() {
        return secretariat;
    }


    public static class MatchFormConfigSummaryFirebase extends HasStatusFirebase {

        /**
         * Home, away and management teams share one summary type, so each has its own status plus
         * formation, dress and signed parts.
         */
        TeamConfigurationSummaryFirebase homeTeam;
        TeamConfigurationSummaryFirebase awayTeam;
        TeamConfigurationSummaryFirebase gameManagementTeam;
        MatchConfigurationSummaryFirebase matchConfiguration;

        public TeamConfigurationSummaryFirebase getHomeTeam() {
            return homeTeam;
        }

        public TeamConfigurationSummaryFirebase getAwayTeam() {
            return awayTeam;
        }

        public TeamConfigurationSummaryFirebase getGameManagementTeam() {
            return gameManagementTeam;
        }

        public MatchConfigurationSummaryFirebase getMatchConfiguration() {
            return matchConfiguration;
        }

        public static class TeamConfigurationSummaryFirebase extends HasStatusFirebase {
            TeamFormationConfigurationSummaryFirebase formation;
            TeamDressConfigurationSummaryFirebase dress;
            TeamSignedConfigurationSummaryFirebase signed;

            public TeamFormationConfigurationSummaryFirebase getFormation() {
                return formation;
            }

            public TeamDressConfigurationSummaryFirebase getDress() {
                return dress;
            }

            public TeamSignedConfigurationSummaryFirebase getSigned() {
                return signed;
            }

            /**
             * The stored keys are "subscribed" and "total", not the Java field names. The mapper
             * takes them from the public getters, so field and getter carry the same annotation.
             */
            public static class TeamFormationConfigurationSummaryFirebase extends HasStatusFirebase {
                @PropertyName("subscribed")
                int totalSubscribedPlayers;
                @PropertyName("total")
                int totalAllowedPlayers;

                @PropertyName("subscribed")
                public int getTotalSubscribedPlayers() {
                    return totalSubscribedPlayers;
                }

                @PropertyName("total")
                public int getTotalAllowedPlayers() {
                    return totalAllowedPlayers;
                }
            }

            /**
             * Carries only the inherited status; no other dress data is mapped.
             */
            public static class TeamDressConfigurationSummaryFirebase extends HasStatusFirebase {

            }

            /**
             * Carries only the inherited status; no other signed data is mapped.
             */
            public static class TeamSignedConfigurationSummaryFirebase extends HasStatusFirebase {

            }
        }

        /**
         * Carries only the inherited status for the match-level configuration.
         */
        public static class MatchConfigurationSummaryFirebase extends HasStatusFirebase {
        }
    }

    public static class MatchFormSecretariatSummaryFirebase extends HasStatusFirebase {

        /**
         * Firebase's object mapper needs a no-argument constructor to create instances when it
         * reads data.
         */
        public MatchFormSecretariatSummaryFirebase() {
        }

        /**
         * Builds a secretariat summary with only its status set.
         */
        public MatchFormSecretariatSummaryFirebase(String status) {
            setStatus(status);
        }
    }
}
