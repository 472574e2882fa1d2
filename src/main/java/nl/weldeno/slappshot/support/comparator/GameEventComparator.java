package nl.weldeno.slappshot.support.comparator;

import java.util.Comparator;

import nl.weldeno.slappshot.model.app.GameEvent;

public class GameEventComparator implements Comparator<GameEvent> {

    @Override
    public int compare(GameEvent gameEvent1, GameEvent gameEvent2) {
        // A null on either side compares as equal, so null events get no defined position in a
        // sort.
        if (gameEvent1 == null || gameEvent2 == null) return 0;
        // Sorts by period code in string order, with null codes last, then by timer ascending. For
        // example, ("1", 500) comes before ("2", 10).
        return Comparator.comparing(GameEvent::getPeriodCode, Comparator.nullsLast((String a, String b)-> { return a.compareTo(b);}))
                .thenComparingLong(GameEvent::getTimer)
                .compare(gameEvent1, gameEvent2);
    }
}
