/*
 * Holds one game official from the API: the official's type, order, person and team.
 * GameResponseV1 picks referees and the secretariat by type and keeps the list order instead of
 * sorting on the order value.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.MatchOfficialTypeEnumResponseV1;

public class MatchOfficialResponseV1 {
    @SerializedName("Type")
    private MatchOfficialTypeEnumResponseV1 type;

    @SerializedName("Order")
    private Integer order;

    @SerializedName("Person")
    private PersonResponseV1 person;

    @SerializedName("Team")
    private TeamResponseV1 team;

    public MatchOfficialTypeEnumResponseV1 getType() {
        return this.type;
    }

    public Integer getOrder() {
        return this.order;
    }

    public PersonResponseV1 getPerson() {
        return this.person;
    }

    public TeamResponseV1 getTeam() {
        return this.team;
    }
}
