/*
 * A GameElement that holds player subscription items. The list is created lazily, so callers
 * always get a mutable list to add to.
 */
package nl.weldeno.slappshot.model.app.helpers;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.app.GameElement;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;

public class PlayerSubscriptionList extends GameElement {
    private List<PlayerSubscriptionItem> playerSubscriptions;

    public List<PlayerSubscriptionItem> getPlayerSubscriptions() {
        // A null list, including one stored through the setter, is replaced by an empty ArrayList
        // that is kept and returned from then on.
        if (this.playerSubscriptions == null){
            this.playerSubscriptions = new ArrayList<>();
        }
        return playerSubscriptions;
    }

    public void setPlayerSubscriptions(List<PlayerSubscriptionItem> playerSubscriptionItems) {
        this.playerSubscriptions = playerSubscriptionItems;
    }

}
