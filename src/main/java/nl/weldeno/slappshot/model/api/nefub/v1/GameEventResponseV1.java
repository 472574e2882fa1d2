/*
 * Gson model of one game event: its type, period, time, team, person, assist, code and
 * description. getPeriodName turns the period text into a localized label. equals delegates to
 * isEquivalent, which compares two events field by field.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.GameEventTypeEnumResponseV1;

public class GameEventResponseV1 {
    @SerializedName("Type")
    private GameEventTypeEnumResponseV1 gameEventType;
    @SerializedName("Period")
    private String period;
    @SerializedName("Time")
    private String time;
    @SerializedName("Team")
    private TeamResponseV1 team;
    @SerializedName("Person")
    private PersonResponseV1 person;
    @SerializedName("Assist")
    private PersonResponseV1 assist;
    @SerializedName("Code")
    private String code;
    @SerializedName("Description")
    private String description;

    public GameEventTypeEnumResponseV1 getGameEventType() {
        return gameEventType;
    }

    public String getPeriod() {
        return period;
    }

    public String getTime() {
        return time;
    }

    public TeamResponseV1 getTeam() {
        return team;
    }

    public PersonResponseV1 getPerson() {
        return person;
    }

    public PersonResponseV1 getAssist() {
        return assist;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getPeriodName(Context context) {
        Resources resources = context.getResources();

        // Periods "1", "2" and "3" each get their own label, and every other value gets period4. A
        // null period throws NullPointerException in the string switch.
        switch (getPeriod()) {
            case "1":
                return resources.getString(R.string.period1);
            case "2":
                return resources.getString(R.string.period2);
            case "3":
                return resources.getString(R.string.period3);
            default:
                return resources.getString(R.string.period4);
        }
    }

    /**
     * Only fields set on this event are checked, so a null field here matches any value in the
     * other event. a.isEquivalent(b) can therefore be true while b.isEquivalent(a) is false.
     * Example: if this event has only its time set, any other event with the same time is
     * equivalent.
     */
    public boolean isEquivalent(GameEventResponseV1 otherGameEventResponseV1) {

        if (this == otherGameEventResponseV1) {
            return true;
        }
        if (otherGameEventResponseV1 == null) {
            return false;
        }

        if (getGameEventType() != null && !getGameEventType().equals(otherGameEventResponseV1.getGameEventType())) {
            return false;
        }
        if (getPeriod() != null && !getPeriod().equals(otherGameEventResponseV1.getPeriod())) {
            return false;
        }
        if (getTime() != null && !getTime().equals(otherGameEventResponseV1.getTime())) {
            return false;
        }
        // Team, person and assist comparisons depend on the equals methods of TeamResponseV1 and
        // PersonResponseV1.
        if (getTeam() != null && !getTeam().equals(otherGameEventResponseV1.getTeam())) {
            return false;
        }
        if (getPerson() != null && !getPerson().equals(otherGameEventResponseV1.getPerson())) {
            return false;
        }
        if (getAssist() != null && !getAssist().equals(otherGameEventResponseV1.getAssist())) {
            return false;
        }
        if (getCode() != null && !getCode().equals(otherGameEventResponseV1.getCode())) {
            return false;
        }
        if (getDescription() != null && !getDescription().equals(otherGameEventResponseV1.getDescription())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so comparing with null returns false without reaching
        // isEquivalent.
        if (other instanceof GameEventResponseV1) {
            return isEquivalent((GameEventResponseV1) other);
        } else {
            return false;
        }
    }
}
