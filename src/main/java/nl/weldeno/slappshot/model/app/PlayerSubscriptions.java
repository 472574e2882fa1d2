package nl.weldeno.slappshot.model.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Player subscriptions of both teams of a game. Each list is created and kept on first access, so
 * additions to it persist.
 */
public class PlayerSubscriptions {

    private List<PlayerSubscriptionItem> homePlayerSubscription;
    private List<PlayerSubscriptionItem> awayPlayerSubscription;

    public List<PlayerSubscriptionItem> getHomePlayerSubscription() {
        if (homePlayerSubscription == null) homePlayerSubscription = new ArrayList<>();
        return homePlayerSubscription;
    }

    public List<PlayerSubscriptionItem> getAwayPlayerSubscription() {
        if (awayPlayerSubscription == null) awayPlayerSubscription = new ArrayList<>();
        return awayPlayerSubscription;
    }
}
