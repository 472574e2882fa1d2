/*
 * Game element holding a list of game events that is created empty on first read, so getGameEvents
 * never returns null.
 */
package nl.weldeno.slappshot.model.app.helpers;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.app.GameElement;
import nl.weldeno.slappshot.model.app.GameEvent;

public class GameEventList extends GameElement {

    private List<GameEvent> gameEvents;

    public GameEventList() {

    }

    /**
     * The lazy creation also covers setGameEvents(null), since the next read installs and keeps a
     * new empty ArrayList. The stored list itself is returned, so adding to it changes this
     * object.
     */
    public List<GameEvent> getGameEvents() {
        if (this.gameEvents == null) {
            this.gameEvents = new ArrayList<>();
        }

        return this.gameEvents;
    }

    public void setGameEvents(List<GameEvent> gameEvents) {
        this.gameEvents = gameEvents;
    }
}
