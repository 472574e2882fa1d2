package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A poule with its ranking and competition. Inside a competition, team or game only ID, Name and
 * Order are sent, and the ranking and competition stay null.
 */
public class PouleResponseV1 {
    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Order")
    private Integer order;
    @SerializedName("Ranking")
    private List<PouleRankingResponseV1> ranking;
    @SerializedName("Competition")
    private CompetitionResponseV1 competition;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getOrder() {
        return order;
    }

    public List<PouleRankingResponseV1> getPouleRankingList() {
        return ranking;
    }

    public CompetitionResponseV1 getCompetition() {
        return competition;
    }
}
