/*
 * Turns game responses into rows for schedule lists, flat or split into sections, by overriding
 * the getListItemMap hook that GamesPresenter.getLinkedList uses to build and cap rows. Each row
 * shows a two-part date, the start time with the place, the game name and an icon chosen by
 * competition genre and by whether isGameManagement holds. initiate must set mContext first, and
 * sectionTheList must fill sectionedGameList before getSectionedAdapter, which keeps that map's
 * insertion order.
 */
package nl.weldeno.slappshot.support.presenter;

import android.widget.SimpleAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;
import nl.weldeno.slappshot.support.adapter.SeparatedListAdapter;

public class SchedulePresenter extends GamesPresenter {

    /**
     * Returns an adapter that is sectioned by the values set by sectionTheList()
     */
    public SeparatedListAdapter getSectionedAdapter() {
        SeparatedListAdapter adapter = new SeparatedListAdapter(mContext);

        for (Map.Entry<String, List<GameResponseV1>> entry : sectionedGameList.entrySet()) {
            // The six keys pair by position with the six view ids; the two date parts go to
            // Tijd_groot and Tijd_klein.
            adapter.addSection(entry.getKey(), new SimpleAdapter(mContext, getLinkedList(entry.getValue()), R.layout.list_schedule_dashboard,
                            new String[]{"id", "Icoon", "Tijd_groot", "Tijd_klein", "Wedstrijd", "TimeAndPlace"},
                            new int[]{R.id.wedstrijdId, R.id.soort_wedstrijd_icon, R.id.list_schedule_dashboard_datum,
                                    R.id.list_schedule_dashboard_maand, R.id.list_complex_title, R.id.list_complex_caption}));
        }

        return adapter;
    }

    /**
     * Returns an adapter in the order the games were passed in
     */
    public SimpleAdapter getRegularAdapter(List<GameResponseV1> gameList) {
        return new SimpleAdapter(mContext, getLinkedList(gameList), R.layout.list_schedule_dashboard,
                new String[]{"id", "Icoon", "Tijd_groot", "Tijd_klein", "Wedstrijd", "TimeAndPlace"},
                new int[]{R.id.wedstrijdId, R.id.soort_wedstrijd_icon, R.id.list_schedule_dashboard_datum,
                        R.id.list_schedule_dashboard_maand, R.id.list_complex_title, R.id.list_complex_caption});
    }

    /**
     * getLinkedList calls this twice per game, so each call rebuilds the map and recomputes the
     * cutoff from the current clock.
     */
    public Map<String, ?> getListItemMap(GameResponseV1 game) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", game.getId());

        // The cutoff is now plus six days and keeps the current time of day rather than midnight.
        Calendar sixDaysFromTodayCal = Calendar.getInstance();
        sixDaysFromTodayCal.add(Calendar.DATE, 6);
        if (game.getPlayingDay() != null && game.getPlayingDay().getDate() != null) {

            // Games after the cutoff show the day number over the month abbreviation; nearer ones,
            // including past games, show the weekday abbreviation over day and month. For example,
            // a game eight days out gets its two-digit day, while one three days out gets its
            // weekday.
            if (game.getPlayingDay().getDate().after(sixDaysFromTodayCal)) {
                map.put("Tijd_groot", game.getPlayingDay().getTwoDigitDay());
                map.put("Tijd_klein", game.getPlayingDay().getMonthAbbreviation(mContext));
            } else {
                map.put("Tijd_groot", game.getPlayingDay().getWeekDayAbbreviation(mContext));
                map.put("Tijd_klein", game.getPlayingDay().getDayAndMonth());
            }
        }

        // The time-and-place line is set only when there is a location, as the time, a spaced
        // dash, then the place; without a location the time is left out too.
        if (game.getLocation() != null) {
            map.put("TimeAndPlace", game.getTimeOclockString(mContext) + " - " + game.getLocation().getPlace());
        }

        // The game name is put even when teams are missing, unlike in ResultsPresenter.
        map.put("Wedstrijd", game.getName());

        // Without a competition there is no Icoon key. isGameManagement selects the whistling set
        // of drawables; in both sets a genre not named falls to the men icon, and each id is
        // stored as a decimal string for SimpleAdapter's ImageView binding.
        if (game.getCompetition() != null) {
            if (game.isGameManagement()) {
                switch (game.getCompetition().getCompetitionGenderGenre()) {
                    case MIXED_OTHER:
                        map.put("Icoon", String.valueOf(R.drawable.icon_mixed_youth_whistling));
                        break;
                    case MIXED_COMPETITION:
                        map.put("Icoon", String.valueOf(R.drawable.icon_mixed_whistling));
                        break;
                    case WOMEN_COMPETITION:
                        map.put("Icoon", String.valueOf(R.drawable.icon_women_whistling));
                        break;
                    case WOMEN_OTHER:
                        map.put("Icoon", String.valueOf(R.drawable.icon_women_cup_whistling));
                        break;
                    case MEN_OTHER:
                        map.put("Icoon", String.valueOf(R.drawable.icon_men_cup_whistling));
                        break;
                    default:
                        map.put("Icoon", String.valueOf(R.drawable.icon_men_whistling));
                }
            } else {
                switch (game.getCompetition().getCompetitionGenderGenre()) {
                    case MIXED_OTHER:
                        map.put("Icoon", String.valueOf(R.drawable.icon_mixed_youth));
                        break;
                    case MIXED_COMPETITION:
                        map.put("Icoon", String.valueOf(R.drawable.icon_mixed));
                        break;
                    case WOMEN_COMPETITION:
                        map.put("Icoon", String.valueOf(R.drawable.icon_women));
                        break;
                    case WOMEN_OTHER:
                        map.put("Icoon", String.valueOf(R.drawable.icon_women_cup));
                        break;
                    case MEN_OTHER:
                        map.put("Icoon", String.valueOf(R.drawable.icon_men_cup));
                        break;
                    default:
                        map.put("Icoon", String.valueOf(R.drawable.icon_men));
                }
            }
        }
        return map;
    }
}
