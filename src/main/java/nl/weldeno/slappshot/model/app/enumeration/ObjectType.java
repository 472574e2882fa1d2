/*
 * Kinds of domain object, each mapped to a display name and to an explicit Intent for its own
 * activity class. getName and getIntent switch over the same nine constants, so a new constant
 * needs a branch in both. Otherwise it silently gets the empty name or the dashboard fallback.
 */
package nl.weldeno.slappshot.model.app.enumeration;

import android.content.Context;
import android.content.Intent;

import nl.weldeno.slappshot.activity.object.ClubActivity;
import nl.weldeno.slappshot.activity.object.CompetitionActivity;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.activity.object.LocationActivity;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.activity.object.PlayingDayActivity;
import nl.weldeno.slappshot.activity.object.PouleActivity;
import nl.weldeno.slappshot.activity.object.SeasonActivity;
import nl.weldeno.slappshot.activity.object.TeamActivity;
import nl.weldeno.slappshot.activity.other.DashboardActivity;

public enum ObjectType {
    CLUB,
    COMPETITION,
    GAME,
    LOCATION,
    PERSON,
    PLAYINGDAY,
    POULE,
    SEASON,
    TEAM;

    /**
     * Returns the type name in CamelCase; for example, PLAYINGDAY gives "PlayingDay". The empty
     * string after the switch is reached only by a constant that has no case.
     */
    public String getName() {
        switch (this) {
            case CLUB:
                return "Club";
            case COMPETITION:
                return "Competition";
            case GAME:
                return "Game";
            case LOCATION:
                return "Location";
            case PERSON:
                return "Person";
            case PLAYINGDAY:
                return "PlayingDay";
            case POULE:
                return "Poule";
            case SEASON:
                return "Season";
            case TEAM:
                return "Team";
        }
        return "";
    }

    /**
     * Builds an Intent aimed at the matching activity class, with ctx as the package context.
     * Creating it does not start anything, so the caller still adds extras and launches it.
     */
    public Intent getIntent(Context ctx) {
        switch (this) {
            case CLUB:
                return new Intent(ctx, ClubActivity.class);
            case COMPETITION:
                return new Intent(ctx, CompetitionActivity.class);
            case GAME:
                return new Intent(ctx, GameActivity.class);
            case LOCATION:
                return new Intent(ctx, LocationActivity.class);
            case PERSON:
                return new Intent(ctx, PersonActivity.class);
            case PLAYINGDAY:
                return new Intent(ctx, PlayingDayActivity.class);
            case POULE:
                return new Intent(ctx, PouleActivity.class);
            case SEASON:
                return new Intent(ctx, SeasonActivity.class);
            case TEAM:
                return new Intent(ctx, TeamActivity.class);
        }
        // Fallback for any constant without a case above; all nine current constants have one.
        return new Intent(ctx, DashboardActivity.class);
    }
}
