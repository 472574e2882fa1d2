/*
 * Turns game responses into rows for result lists, either as one flat SimpleAdapter or as a
 * SeparatedListAdapter with one SimpleAdapter per section. It overrides getListItemMap, which
 * GamesPresenter.getLinkedList calls to build each row, skipping null maps and stopping at
 * maxItemsToShow; this version never returns null, so only that cap drops games. initiate must run
 * first to set mContext, and sectionTheList must run before getSectionedAdapter, or there are no
 * sections.
 */
package nl.weldeno.slappshot.support.presenter;

import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;
import nl.weldeno.slappshot.support.adapter.SeparatedListAdapter;

public class ResultsPresenter extends GamesPresenter {

    /**
     * Returns an adapter that is sectioned by the values set by sectionTheList()
     */
    public SeparatedListAdapter getSectionedAdapter() {
        SeparatedListAdapter adapter = new SeparatedListAdapter(mContext);

        // sectionedGameList is a LinkedHashMap, so sections appear in the order in which
        // sectionTheList first met each key; the five keys pair by position with the five view
        // ids.
        for (Map.Entry<String, List<GameResponseV1>> entry : sectionedGameList.entrySet()) {
            adapter.addSection(entry.getKey(), new SimpleAdapter(mContext, getLinkedList(entry.getValue()), R.layout.list_results_dashboard,
                    new String[]{"id", "Uitslag", "Wedstrijd", "Wedstrijddetails", "IcoonResultaat"},
                    new int[]{R.id.wedstrijdId, R.id.list_results_score, R.id.list_results_title, R.id.list_results_caption, R.id.list_results_caption_icon}));
        }

        return adapter;
    }

    /**
     * Returns an adapter in the order the games were passed in
     */
    public SimpleAdapter getRegularAdapter(List<GameResponseV1> gameList) {
        return new SimpleAdapter(mContext, getLinkedList(gameList), R.layout.list_results_dashboard,
                new String[]{"id", "Uitslag", "Wedstrijd", "Wedstrijddetails", "IcoonResultaat"},
                new int[]{R.id.wedstrijdId, R.id.list_results_score, R.id.list_results_title, R.id.list_results_caption, R.id.list_results_caption_icon});
    }

    /**
     * Builds one row, putting each key only when its source data is present, so a row may carry
     * just its id. getLinkedList calls this twice per game, so it must stay free of side effects.
     */
    public Map<String, ?> getListItemMap(GameResponseV1 game) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", game.getId());

        if (game.getPlayingDay() != null && game.getPlayingDay().getDate() != null && game.getLocation() != null) {
            // Details need the playing day, its date and the location; the text joins the
            // day-month string and the place with a comma and a space.
            map.put("Wedstrijddetails", game.getPlayingDay().getDayMonth(mContext) + ", " + game.getLocation().getPlace());
        }

        if (game.getResults() != null) {
            map.put("Uitslag", game.getResults().getResult());
        }

        if (game.getHomeTeam() != null && game.getAwayTeam() != null) {
            map.put("Wedstrijd", game.getName());
        }

        if (game.getCompetition() != null) {
            // Each icon is stored as its drawable id in decimal so that SimpleAdapter can bind the
            // string to an ImageView as a resource id; any genre not named below gets the men
            // icon.
            switch (game.getCompetition().getCompetitionGenderGenre()) {
                case MIXED_OTHER:
                    map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_mixed_youth));
                    break;
                case MIXED_COMPETITION:
                    map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_mixed_competition));
                    break;
                case WOMEN_COMPETITION:
                    map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_women));
                    break;
                case WOMEN_OTHER:
                    map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_women_cup));
                    break;
                case MEN_OTHER:
                    map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_men_cup));
                    break;
                default:
                    map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_men));
            }
        }
        return map;
    }
}
