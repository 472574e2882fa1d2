/*
 * Unit test of GameEventComparator. Seven events, given in mixed order, are sorted and then
 * written as "period@timer" strings. The test checks that periods follow match order, PERIOD1 to
 * PERIOD3, then EXTENSION, then PENALTY_SHOTS, that a null period sorts last, and that events
 * within a period sort by timer.
 */
package nl.weldeno.slappshot.support.comparator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import nl.weldeno.slappshot.model.app.GameEvent;

public class GameEventComparatorTest {

    private static GameEvent event(String periodCode, long timer) {
        GameEvent gameEvent = new GameEvent();
        gameEvent.setPeriodCode(periodCode);
        gameEvent.setTimer(timer);
        return gameEvent;
    }

    @Test
    public void eventsSortInMatchOrderOfPeriodsThenByTime() {
        // PERIOD1 appears twice, with 700 listed before 20, so the sort must order by timer within
        // a period rather than keep input order.
        List<GameEvent> events = new ArrayList<>(Arrays.asList(
                event("PENALTY_SHOTS", 10), event(null, 1), event("EXTENSION", 30), event("PERIOD2", 5),
                event("PERIOD1", 700), event("PERIOD1", 20), event("PERIOD3", 1200)));

        events.sort(new GameEventComparator());

        List<String> order = new ArrayList<>();
        // getPeriodCode returning null turns into the string "null" here, which marks the event
        // without a period at the end of the order.
        for (GameEvent gameEvent : events) order.add(gameEvent.getPeriodCode() + "@" + gameEvent.getTimer());
        assertEquals(Arrays.asList("PERIOD1@20", "PERIOD1@700", "PERIOD2@5", "PERIOD3@1200",
                "EXTENSION@30", "PENALTY_SHOTS@10", "null@1"), order);
    }
}
