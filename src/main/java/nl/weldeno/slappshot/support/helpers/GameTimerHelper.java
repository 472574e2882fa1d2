package nl.weldeno.slappshot.support.helpers;

import nl.weldeno.slappshot.model.app.GameConfig;
import nl.weldeno.slappshot.model.app.GameTimer;
import nl.weldeno.slappshot.model.app.MatchSection;
import nl.weldeno.slappshot.model.app.enumeration.GameTimerStatus;

/**
 * Rules of the match sections that the timer moves through: the timer counts up from 0 in the
 * section whose period number it holds, and "next section" is the following period number. All
 * times are milliseconds.
 */
public class GameTimerHelper {

    /**
     * The section with the timer's period number; null without sections or when none has it.
     */
    public static MatchSection retrieveActiveMatchSection(GameConfig gameConfig, GameTimer gameTimer) {
        return retrieveMatchSection(gameConfig, gameTimer.getMatchSectionPeriodNumber());
    }

    public static int retrieveNextMatchSectionPeriodNumber(GameTimer gameTimer) {
        return gameTimer.getMatchSectionPeriodNumber() + 1;
    }

    /**
     * The play time of the next section, which its clock starts from; null when there is no next
     * section.
     */
    public static Long retrieveNextMatchSectionPlayPeriodTimeUntil(GameTimer gameTimer, GameConfig gameConfig) {
        MatchSection nextMatchSection = retrieveMatchSection(gameConfig, retrieveNextMatchSectionPeriodNumber(gameTimer));
        if (nextMatchSection == null) {
            return null;
        }
        return nextMatchSection.getPlayPeriodTimeUntil();
    }

    /**
     * The played time of the active section now, as the game clock counts it: the timer plus, while
     * running, the server time since its timestamp; 0 before the play period, and its end once it
     * is over.
     */
    public static long calculateCountUpTimer(GameConfig gameConfig, GameTimer gameTimer) {
        long timer = gameTimer.getTimer();
        if (gameTimer.getStatus() == GameTimerStatus.RUNNING) {
            long offset = gameTimer.getNetworkTimeProtocol() != null ? gameTimer.getNetworkTimeProtocol().getOffset() : 0;
            timer += System.currentTimeMillis() + offset - gameTimer.getTimestamp();
        }
        MatchSection matchSection = retrieveActiveMatchSection(gameConfig, gameTimer);
        if (matchSection == null) {
            return timer;
        }
        if (timer < matchSection.getPlayPeriodTimeFrom()) {
            return 0;
        }
        return Math.min(timer, matchSection.getPlayPeriodTimeUntil());
    }

    private static MatchSection retrieveMatchSection(GameConfig gameConfig, int periodNumber) {
        if (gameConfig == null || gameConfig.getMatchSections() == null) {
            return null;
        }
        for (MatchSection matchSection : gameConfig.getMatchSections()) {
            if (matchSection.getPeriodNumber() == periodNumber) {
                return matchSection;
            }
        }
        return null;
    }
}
