/*
 * Holds one team's row in a poule standing as deserialized from the API: position, status, team
 * and points, plus nested counts of wins, draws and losses and goal totals. The nested classes are
 * filled from the JSON objects under the "Number of Games" and "Number of Goals" keys.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.PouleRankStatusEnumResponseV1;

public class PouleRankingResponseV1 {
    /**
     * Kept as the text the response delivers, not as a number.
     */
    @SerializedName("Position")
    private String position;

    @SerializedName("Status")
    private PouleRankStatusEnumResponseV1 status;

    @SerializedName("Team")
    private TeamResponseV1 team;

    /**
     * A missing key leaves the Java default of 0.
     */
    @SerializedName("Points")
    private int points;

    /**
     * The JSON key speaks of games, but the object holds the win, draw, loss and played counts.
     */
    @SerializedName("Number of Games")
    private RankingStatistics rankingStatistics;

    @SerializedName("Number of Goals")
    private NumberOfGoals numberOfGoals;

    public String getPosition() {
        return this.position;
    }

    public PouleRankStatusEnumResponseV1 getStatus() {
        return this.status;
    }

    public TeamResponseV1 getTeam() {
        return this.team;
    }

    public int getPoints() {
        return this.points;
    }

    public RankingStatistics getRankingStatistics() {
        return this.rankingStatistics;
    }

    public NumberOfGoals getNumberOfGoals() {
        return this.numberOfGoals;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing ranking; it is only read
     * through its getters.
     */
    public class RankingStatistics {
        @SerializedName("Won")
        private int won;

        @SerializedName("Draw")
        private int draw;

        @SerializedName("Lost")
        private int lost;

        @SerializedName("Played")
        private int played;

        public int getWon() {
            return this.won;
        }

        public int getDraw() {
            return this.draw;
        }

        public int getLost() {
            return this.lost;
        }

        public int getPlayed() {
            return this.played;
        }
    }

    public class NumberOfGoals {
        @SerializedName("Scored")
        private int scored;

        @SerializedName("Conceded")
        private int conceded;

        /**
         * Taken from the response as given, not computed here from scored and conceded.
         */
        @SerializedName("Difference")
        private int difference;

        public int getScored() {
            return this.scored;
        }

        public int getConceded() {
            return this.conceded;
        }

        public int getDifference() {
            return this.difference;
        }
    }
}
