/*
 * Holds one game event as decoded from the v2 JSON: its type, period, time, team, person and
 * assist, specification and change tracking data.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.model.api.nefub.v2.enumeration.GameEventType;

public class GameEventResponseV2 extends NefubApiResponseV2 {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public GameEventType type;
    @SerializedName("period")
    public CodeDescriptionResponseV2 period;
    /**
     * A primitive int, so a missing key leaves 0 rather than null.
     */
    @SerializedName("time")
    public int time;
    @SerializedName("team")
    public TeamResponseV2 team;
    @SerializedName("person")
    public PersonResponseV2 person;
    @SerializedName("assist")
    public PersonResponseV2 assist;
    @SerializedName("specification")
    public CodeDescriptionResponseV2 specification;
    @SerializedName("changeReference")
    public String changeReference;
    @SerializedName("changeTimestamp")
    public long changeTimestamp;

    public String getId() {
        return id;
    }

    public GameEventType getType() {
        return type;
    }

    public CodeDescriptionResponseV2 getPeriod() {
        return period;
    }

    public int getTime() {
        return time;
    }

    public TeamResponseV2 getTeam() {
        return team;
    }

    public PersonResponseV2 getPerson() {
        return person;
    }

    public PersonResponseV2 getAssist() {
        return assist;
    }

    public CodeDescriptionResponseV2 getSpecification() {
        return specification;
    }

    public String getChangeReference() {
        return changeReference;
    }

    /**
     * Boxes the primitive field into a Long, so the result is never null; a missing key reads as
     * 0.
     */
    public Long getChangeTimestamp() {
        return changeTimestamp;
    }
}
