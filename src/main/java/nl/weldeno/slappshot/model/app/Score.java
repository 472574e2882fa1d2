package nl.weldeno.slappshot.model.app;

/**
 * Home and away count of a game or period (goals or shots). The copy constructor accepts null and
 * then leaves both counts unset.
 */
public class Score {

    private Integer home;
    private Integer away;

    public Score() {
    }

    public Score(Score orig) {
        if (orig != null) {
            this.home = orig.home;
            this.away = orig.away;
        }
    }
}
