package nl.weldeno.slappshot.model.app.helpers;

import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;

/**
 * A row of the events list: a copy of the event, the side it is drawn on and, for counted goals,
 * the running score after it. getGameEvent returns the event the row was made from.
 */
public class GameEventListItem extends GameEvent {

    private final GameEvent gameEvent;
    private HomeOrAwayToggle homeOrAwayToggle;
    private Integer homeScore;
    private Integer awayScore;

    public GameEventListItem(GameEvent gameEvent) {
        super(gameEvent);
        this.gameEvent = gameEvent;
    }

    @Override
    public GameEvent getGameEvent() {
        return gameEvent;
    }

    public HomeOrAwayToggle getHomeOrAwayToggle() {
        return homeOrAwayToggle;
    }

    public void setHomeOrAwayToggle(HomeOrAwayToggle homeOrAwayToggle) {
        this.homeOrAwayToggle = homeOrAwayToggle;
    }

    public Integer getHomeScore() {
        return homeScore;
    }

    public void setHomeScore(Integer homeScore) {
        this.homeScore = homeScore;
    }

    public Integer getAwayScore() {
        return awayScore;
    }

    public void setAwayScore(Integer awayScore) {
        this.awayScore = awayScore;
    }
}
