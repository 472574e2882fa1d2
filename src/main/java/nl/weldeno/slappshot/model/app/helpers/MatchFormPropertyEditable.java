/*
 * Shared state of one editable match-form property: its action queue ids, name, message and
 * DistributionState. setStateForwardOnly only lets the state move up in the enum's order.
 */
package nl.weldeno.slappshot.model.app.helpers;

import java.util.UUID;

import nl.weldeno.slappshot.model.app.enumeration.DistributionState;

public abstract class MatchFormPropertyEditable {
    UUID createActionQueueUuid;
    UUID latestActionQueueUuid;
    String propertyName;
    DistributionState state;
    String message;

    public DistributionState getState() {
        return state;
    }

    public void setState(DistributionState state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A null current state accepts any value, and an equal or lower order is ignored. For example,
     * with order 2 stored, order 3 replaces it but order 1 does not. A null argument throws when a
     * state is already stored.
     */
    public void setStateForwardOnly(DistributionState state) {
        if (this.getState()==null || state.getOrder()>this.getState().getOrder()){
            this.state = state;
        }
    }
}
