package nl.weldeno.slappshot.support.presenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;

/**
 * Base presenter for game lists. Subclasses override getListItemMap; the base version returns
 * null, so getLinkedList here always yields an empty list.
 */
public class GamesPresenter {
    public static final String TAG = "GamesPresenter";

    public enum SortType {
        ASC,
        DESC
    }

    List<GameResponseV1> gameList;
    Map<String, List<GameResponseV1>> sectionedGameList = new LinkedHashMap<>();
    Context mContext;
    Integer maxItemsToShow;

    public void initiate(List<GameResponseV1> gameList,  Context context) {
        this.initiate(gameList, null, context);
    }

    public void initiate(List<GameResponseV1> gameList, Integer maxItemsToShow, Context context) {
        this.gameList = gameList;
        this.maxItemsToShow = maxItemsToShow;
        this.mContext = context;
    }

    /**
     * Groups only consecutive games with equal values, so sort by the same value first. A value
     * that reappears later replaces its earlier section in the map, which keeps its first
     * position. The map is not cleared, so sections from earlier calls remain.
     */
    public void sectionTheList(GameResponseV1.GameValues type) {
        List<GameResponseV1> sectionList = new ArrayList<>();
        String sectionKey = "";

        for (GameResponseV1 gameItem : gameList) {
            if (sectionKey.equals(gameItem.getValue(mContext, type))) {
                // this game is a member of the same section, add it to the current section
                sectionList.add(gameItem);
            } else {
                if (sectionKey != "") {
                    // store the previous section in the section list
                    sectionedGameList.put(sectionKey, sectionList);
                }

                // a new section has started, reset the sectionList and set the sectionKey to a new value
                sectionList = new ArrayList<>();
                sectionKey = gameItem.getValue(mContext, type);
                sectionList.add(gameItem);
            }
        }
        // Stores the last run. With an empty gameList this still adds one section holding no
        // games.
        sectionedGameList.put(sectionKey, sectionList);
    }

    /**
     *
     * @return true only if there are more than 1 sections and even then only when there are at least 4/3 as many games as sections
     */
    public Boolean shouldSectionize() {
        // Example: 3 sections need at least 4 games (6 <= 6.0); 3 sections with 3 games gives 6 <=
        // 4.5, false.
        return sectionedGameList.size() * 2 <= gameList.size() * 1.5 && sectionedGameList.size() > 1;
    }

    public void sortTheList(final GameResponseV1.GameValues[] gameValues, final SortType sortType) {
        // sort in reverse order specified
        for (final GameResponseV1.GameValues value : gameValues) {
            // Collections.sort is stable, so the last value sorted by becomes the primary key and
            // earlier ones only break ties. For {A, B}, B is primary.
            Collections.sort(gameList, new Comparator<GameResponseV1>() {
                @Override
                public int compare(GameResponseV1 game1, GameResponseV1 game2) {
                    String game1Value = game1.getValue(mContext, value);
                    String game2Value = game2.getValue(mContext, value);
                    if (sortType == SortType.ASC) {
                        // Values compare as strings, so "10" sorts before "9".
                        return game1Value.compareTo(game2Value);
                    } else {
                        return game2Value.compareTo(game1Value);
                    }
                }
            });
        }
    }

    public LinkedList<Map<String, ?>> getLinkedList(List<GameResponseV1> gameList) {
        LinkedList<Map<String, ?>> linkedList = new LinkedList<Map<String, ?>>();
        int listItemCounter = 0;

        for (GameResponseV1 game : gameList) {
            // Games whose map is null are skipped and don't count toward maxItemsToShow.
            // getListItemMap runs twice for each kept game.
            if (this.getListItemMap(game) == null) {
                continue;
            }

            // A null maxItemsToShow means no limit.
            if (maxItemsToShow != null && listItemCounter >= maxItemsToShow) {
                break;
            }

            // we got a valid game, now add it to the list
            linkedList.add(this.getListItemMap(game));
            listItemCounter++;
        }
        return linkedList;
    }

    public Map<String, ?> getListItemMap(GameResponseV1 game) {
        return null;
    }
}
