package nl.weldeno.slappshot.support.comparator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import nl.weldeno.slappshot.model.app.GameEvent;

public class GameEventComparator implements Comparator<GameEvent> {
    private static final List<String> PERIOD_ORDER = Arrays.asList("PRE_MATCH", "PERIOD1", "PERIOD2", "PERIOD3", "EXTENSION", "PENALTY_SHOTS", "AFTER_MATCH");

    @Override
    public int compare(GameEvent gameEvent1, GameEvent gameEvent2) {
        // A null on either side compares as equal, so null events get no defined position in a
        // sort.
        if (gameEvent1 == null || gameEvent2 == null) return 0;
        // Sorts by period code in match order (unknown codes after the known ones, null codes last),
        // then by timer ascending. For example, ("PERIOD1", 500) comes before ("PERIOD2", 10) and
        // ("PERIOD3", 900) before ("EXTENSION", 5).
        return Comparator.comparing(GameEvent::getPeriodCode, Comparator.nullsLast(Comparator.comparingInt((String code) -> PERIOD_ORDER.contains(code) ? PERIOD_ORDER.indexOf(code) : PERIOD_ORDER.size()).thenComparing((String a, String b)-> { return a.compareTo(b);})))
                .thenComparingLong(GameEvent::getTimer)
                .compare(gameEvent1, gameEvent2);
    }
}
