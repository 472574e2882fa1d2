/*
 * Checks GameTimerHelper's section lookups and count-up clock against a config with three
 * sections: period 1 playing 1,200,000 ms, a period 0 section with no play time, and period 2
 * playing 900,000 ms. The lookups find a section by its period number and give the play time of
 * the section that follows. The clock test covers a stopped timer inside its play time, one past
 * its play time, and a running timer corrected for the device clock's offset from the server.
 */
package nl.weldeno.slappshot.support.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.app.GameConfig;
import nl.weldeno.slappshot.model.app.GameTimer;
import nl.weldeno.slappshot.model.app.MatchSection;
import nl.weldeno.slappshot.model.app.NetworkTimeProtocol;
import nl.weldeno.slappshot.model.app.enumeration.GameTimerStatus;

/** The section rules the timer block and the goal registration rest on. */
public class GameTimerHelperTest {

    /**
     * Every section plays from 0, so playUntil is the length of its play time in ms.
     */
    private static MatchSection section(int periodNumber, long playUntil) {
        MatchSection section = new MatchSection();
        section.setPeriodNumber(periodNumber);
        section.setPlayPeriodTimeFrom(0);
        section.setPlayPeriodTimeUntil(playUntil);
        return section;
    }

    private static GameConfig config() {
        List<MatchSection> sections = new ArrayList<>();
        sections.add(section(1, 1200000));
        // Period 0 sits between periods 1 and 2 in the list. The next-section lookup for period 1
        // still gives period 2's 900,000, which shows it goes by period number and not by list
        // position.
        sections.add(section(0, 0));
        sections.add(section(2, 900000));
        GameConfig config = new GameConfig();
        config.setMatchSections(sections);
        return config;
    }

    private static GameTimer timer(int periodNumber, long timer, GameTimerStatus status) {
        GameTimer gameTimer = new GameTimer();
        gameTimer.setMatchSectionPeriodNumber(periodNumber);
        gameTimer.setTimer(timer);
        gameTimer.setStatus(status);
        return gameTimer;
    }

    @Test
    public void activeAndNextSectionFollowThePeriodNumber() {
        GameConfig config = config();
        assertEquals(1, GameTimerHelper.retrieveActiveMatchSection(config, timer(1, 0, GameTimerStatus.STOPPED)).getPeriodNumber());
        // A period number with no section, and a config with no sections, both give null instead
        // of throwing.
        assertNull(GameTimerHelper.retrieveActiveMatchSection(config, timer(7, 0, GameTimerStatus.STOPPED)));
        assertNull(GameTimerHelper.retrieveActiveMatchSection(new GameConfig(), timer(1, 0, GameTimerStatus.STOPPED)));

        assertEquals(2, GameTimerHelper.retrieveNextMatchSectionPeriodNumber(timer(1, 0, GameTimerStatus.STOPPED)));
        // the clock of the next section starts from its play time; the last section has no next one
        assertEquals(Long.valueOf(900000), GameTimerHelper.retrieveNextMatchSectionPlayPeriodTimeUntil(timer(1, 0, GameTimerStatus.STOPPED), config));
        assertNull(GameTimerHelper.retrieveNextMatchSectionPlayPeriodTimeUntil(timer(2, 0, GameTimerStatus.STOPPED), config));
    }

    @Test
    public void countUpRunsInServerTimeAndStopsAtTheEndOfPlay() {
        GameConfig config = config();
        // A stopped timer inside its play period is reported as stored: 61,500 ms stays 61,500.
        assertEquals(61500, GameTimerHelper.calculateCountUpTimer(config, timer(1, 61500, GameTimerStatus.STOPPED)));
        // past the play period (in the rest) the played time is the whole period
        assertEquals(1200000, GameTimerHelper.calculateCountUpTimer(config, timer(1, 1500000, GameTimerStatus.STOPPED)));

        // running since 10 s ago in server time; the device clock runs 5 s behind the server
        GameTimer running = timer(1, 60000, GameTimerStatus.RUNNING);
        // In NTP terms t0 and t3 are device send and receive times and t1 and t2 are server times.
        // Both server stamps are 5000 ms later and there is no round trip, so the offset is
        // ((5000) + (5000)) / 2 = +5000 ms and the delay is 0.
        NetworkTimeProtocol ntp = new NetworkTimeProtocol();
        long now = System.currentTimeMillis();
        ntp.setT0(now);
        ntp.setT1(now + 5000);
        ntp.setT2(now + 5000);
        ntp.setT3(now);
        running.setNetworkTimeProtocol(ntp);
        // Server time now is now + 5000, so a timestamp 10,000 ms before that marks a start 10 s
        // ago.
        running.setTimestamp(now + 5000 - 10000);
        long countUp = GameTimerHelper.calculateCountUpTimer(config, running);
        // 60,000 stored plus 10,000 elapsed gives 70,000. The upper bound of 71,000 leaves a
        // second for the time the test itself takes.
        assertTrue(countUp + " ms", countUp >= 70000 && countUp < 71000);
    }
}
