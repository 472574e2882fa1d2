/*
 * Records one change to a match-form item: its HTTP method, lifecycle state, timestamps, a remote
 * reference, and copies of the item before and after the change. The update methods set a value
 * and stamp updated with the current time. Whenever created is still null, that stamp also fills
 * created. The rollback and rollforward setters store new instances only for GameEvent or
 * PlayerSubscriptionItem, built via copyValuesFrom and copyFromRemoteFrom. The is* helpers group
 * states and methods so callers can tell whether a request is pending, failed, done or usable.
 */
package nl.weldeno.slappshot.model.app.helpers;

import java.time.LocalDateTime;

import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestMethod;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestState;

public class ChangeRequest {

    ChangeRequestMethod method;
    ChangeRequestState state;
    /**
     * created stays null until it is set directly or until the first updated stamp fills it.
     */
    LocalDateTime created, updated;
    String changeReference;
    MatchFormListItemEditable rollbackObject;
    MatchFormListItemEditable rollforwardObject;

    public ChangeRequest() {

    }

    /**
     * Field-by-field copy in which both item references are shared with the source rather than
     * rebuilt as setRollbackObject would do.
     */
    public ChangeRequest(ChangeRequest changeRequest) {
        this.method = changeRequest.method;
        this.state = changeRequest.state;
        this.created = changeRequest.created;
        this.updated = changeRequest.updated;
        this.rollbackObject = changeRequest.rollbackObject;
        this.rollforwardObject = changeRequest.rollforwardObject;
        this.changeReference = changeRequest.changeReference;
    }

    public ChangeRequestMethod getMethod() {
        return method;
    }

    public void setMethod(ChangeRequestMethod method) {
        this.method = method;
    }

    public String getChangeReference() {
        return changeReference;
    }

    /**
     * Outside code changes the reference only through updateChangeReference, which also stamps
     * updated.
     */
    private void setChangeReference(String changeReference) {
        this.changeReference = changeReference;
    }

    public void updateChangeReference(String changeReference) {
        this.setChangeReference(changeReference);
        this.setUpdated(LocalDateTime.now());
    }

    public ChangeRequestState getState() {
        return state;
    }

    private void setState(ChangeRequestState state) {
        this.state = state;
    }

    /**
     * A null state is accepted and makes isValid false from then on.
     */
    public void updateState(ChangeRequestState state) {
        this.setState(state);
        this.setUpdated(LocalDateTime.now());
    }

    /**
     * Returns the stored value, which is null when neither created nor updated has ever been set.
     */
    public LocalDateTime getCreated() {
        if (this.created != null) {
            try {
                if ("".equals(this.created.toString())) {
                    return this.created;
                }
            }
            catch (Exception ex) {
                this.setCreated(LocalDateTime.now());
            }
        }

        return this.created;
    }

    private void setCreated(LocalDateTime created) {
        this.created = created;
    }

    /**
     * Sets created directly and leaves updated untouched.
     */
    public void overrideCreated(LocalDateTime created) {
        this.setCreated(created);
    }

    /**
     * Stores the given time instead of now, and also copies it into created if created is null.
     */
    public void overrideUpdated(LocalDateTime updated) {
        this.setUpdated(updated);
    }

    public LocalDateTime getUpdated() {
        if (this.updated != null) {
            try {
                if ("".equals(this.updated.toString())) {
                    return this.updated;
                }
            }
            catch (Exception ex) {
                this.setUpdated(LocalDateTime.now());
            }
        }

        return this.updated;
    }

    /**
     * When created is null, the first updated value becomes created as well. For example,
     * updateState(ENQUEUED) on a fresh request gives both fields the same now() value, because
     * now() is read once.
     */
    private void setUpdated(LocalDateTime updated) {
        this.updated = updated;

        if (this.created == null) {
            this.setCreated(updated);
        }
    }

    public MatchFormListItemEditable getRollbackObject() {
        return rollbackObject;
    }

    /**
     * A GameEvent or PlayerSubscriptionItem is stored as a new instance filled by copyValuesFrom
     * and then copyFromRemoteFrom. A null argument or any other type leaves the current snapshot
     * as it was.
     */
    public void setRollbackObject(MatchFormListItemEditable rollbackObject) {
        if (rollbackObject instanceof GameEvent) {
            GameEvent rollbackEvent = new GameEvent();
            rollbackEvent.copyValuesFrom((GameEvent) rollbackObject);
            rollbackEvent.copyFromRemoteFrom(rollbackObject);
            this.rollbackObject = rollbackEvent;
        }
        else if (rollbackObject instanceof PlayerSubscriptionItem) {
            PlayerSubscriptionItem playerSubscriptionItem = new PlayerSubscriptionItem();
            playerSubscriptionItem.copyValuesFrom((PlayerSubscriptionItem) rollbackObject);
            playerSubscriptionItem.copyFromRemoteFrom(rollbackObject);
            this.rollbackObject = playerSubscriptionItem;
        }
    }

    public MatchFormListItemEditable getRollforwardObject() {
        return rollforwardObject;
    }

    /**
     * Same copying rule as setRollbackObject, applied to the item's state after the change.
     */
    public void setRollforwardObject(MatchFormListItemEditable rollforwardObject) {
        if (rollforwardObject instanceof GameEvent) {
            GameEvent rollforwardEvent = new GameEvent();
            rollforwardEvent.copyValuesFrom((GameEvent) rollforwardObject);
            rollforwardEvent.copyFromRemoteFrom(rollforwardObject);
            this.rollforwardObject = rollforwardEvent;
        }
        else if (rollforwardObject instanceof PlayerSubscriptionItem) {
            PlayerSubscriptionItem playerSubscriptionItem = new PlayerSubscriptionItem();
            playerSubscriptionItem.copyValuesFrom((PlayerSubscriptionItem) rollforwardObject);
            playerSubscriptionItem.copyFromRemoteFrom(rollforwardObject);
            this.rollforwardObject = playerSubscriptionItem;
        }

    }

    /**
     * A null source is ignored. A null item in the source leaves this request's own snapshot in
     * place. created is copied before updated so that the setUpdated fallback does not replace it.
     * The reference then goes through updateChangeReference, which stamps updated with now.
     */
    public void copyValuesFrom(ChangeRequest source) {
        if (source == null) {
            return;
        }

        this.setState(source.state);
        this.setMethod(source.method);
        this.setRollbackObject(source.rollbackObject);
        this.setRollforwardObject(source.rollforwardObject);
        this.setCreated(source.created);
        this.setUpdated(source.updated);
        this.updateChangeReference(source.changeReference);
    }

    /**
     * Pending means CREATED, ENQUEUED or RUNNING; SUCCEEDED, FAILED, UNKNOWN and a null state are
     * all not pending.
     */
    public boolean isStatePending() {
        return ( this.getState() == ChangeRequestState.CREATED || this.getState() == ChangeRequestState.ENQUEUED || this.getState() == ChangeRequestState.RUNNING );
    }

    public boolean isStateFailed() {
        return this.getState() == ChangeRequestState.FAILED;
    }

    public boolean isStateUnknown() {
        return this.getState() == ChangeRequestState.UNKNOWN;
    }

    public boolean isStateDone() {
        return this.getState() == ChangeRequestState.SUCCEEDED;
    }

    /**
     * True for every state except SUCCEEDED, including null, FAILED and UNKNOWN.
     */
    public boolean isStateNotDone() {
        return !isStateDone();
    }

    /**
     * Only POST and PUT count; GET and PATCH are neither a change nor a delete here.
     */
    public boolean isMethodChange() {
        return this.getMethod() == ChangeRequestMethod.POST || this.getMethod() == ChangeRequestMethod.PUT;
    }

    public boolean isMethodDelete() {
        return this.getMethod() == ChangeRequestMethod.DELETE;
    }

    /**
     * Valid only with a method, a state and a non-empty change reference, so a new request stays
     * invalid until all three are set.
     */
    public boolean isValid() {

        if (this.getMethod() == null) {
            return false;
        }

        if (this.getState() == null) {
            return false;
        }

        return this.getChangeReference() != null && !"".equals(this.getChangeReference());
    }
}
