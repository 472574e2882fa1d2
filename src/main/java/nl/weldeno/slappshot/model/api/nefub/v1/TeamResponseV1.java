/*
 * Holds one team as decoded from the v1 JSON, whose capitalised keys are bound to fields through
 * SerializedName. The two list getters fall back to an empty list when their key is missing, while
 * the other getters return null in that case. Two instances count as equal only when they share a
 * non-null ID, so name, dress and players play no part in the comparison.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeamResponseV1 {

    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Dress")
    private Dress dress;
    @SerializedName("Club")
    private ClubReponseV1 club;
    @SerializedName("Competition")
    private CompetitionResponseV1 competition;
    @SerializedName("Poules")
    private List<PouleResponseV1> poules;
    /**
     * The JSON key contains a space, so it must match the annotation exactly, space included.
     */
    @SerializedName("Subscribed Players")
    private SubscribedPlayers subscribedPlayers;
    @SerializedName("Players")
    private List<PlayerResponseV1> players;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Dress getDress() {
        return dress;
    }

    public ClubReponseV1 getClub() {
        return club;
    }

    public CompetitionResponseV1 getCompetition() {
        return competition;
    }

    public List<PouleResponseV1> getPoules() {
        // A fresh empty list is made on each call when the field is null, so items a caller adds
        // to it are not kept.
        return poules != null ? poules : new ArrayList<>();
    }

    public SubscribedPlayers getSubscribedPlayers() {
        return subscribedPlayers;
    }

    public List<PlayerResponseV1> getPlayers() {
        return players != null ? players : new ArrayList<>();
    }

    public class Dress {
        @SerializedName("Shirt")
        private String shirtColor;
        @SerializedName("Short")
        private String shortColor;

        public String getShirtColor() {
            return shirtColor;
        }

        public String getShortColor() {
            return shortColor;
        }
    }

    public class SubscribedPlayers {
        @SerializedName("Male")
        private String male;
        @SerializedName("Female")
        private String female;

        public String getMale() {
            return male;
        }

        public String getFemale() {
            return female;
        }
    }

    /**
     * The same instance is always equivalent; otherwise only the IDs decide, so teams with IDs
     * "12" and "12" match even with different names, and a team whose ID is null matches nothing
     * but itself.
     */
    public boolean isEquivalent(TeamResponseV1 other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        }

        return this.getId() != null && this.getId().equals(other.getId());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TeamResponseV1) {
            return this.isEquivalent((TeamResponseV1) other);
        }

        return false;
    }
}
