package nl.weldeno.slappshot.model.app;

/**
 * The timer block of the match form screen. Its views are filled directly by MatchFormActivity, so
 * the block holds no values of its own.
 */
public class GameTimerBlock {
}
