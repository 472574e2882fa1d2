/*
 * Holds the delivery status of one editable match-form item: whether it came from the remote side,
 * whether it was distributed, a message, and an optional ChangeRequest. Most request setters
 * create the ChangeRequest lazily, so callers need not create it first. getChangeRequest also
 * expires a succeeded request five seconds after its update time, and getState builds on that to
 * turn the request state and the distributed flag into one DistributionState. The copy methods
 * move the flags and message separately from the request, and the key and value hashes drive the
 * equality checks.
 */
package nl.weldeno.slappshot.model.app.helpers;

import java.time.LocalDateTime;

import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestMethod;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestState;
import nl.weldeno.slappshot.model.app.enumeration.DistributionState;

public class MatchFormListItemEditable {
    /**
     * Nullable Booleans; the is-getters below read null as false, so an untouched item counts as
     * local and not distributed.
     */
    Boolean fromRemote;
    Boolean distributed;
    ChangeRequest changeRequest;
    String message;

    public MatchFormListItemEditable() {
    }

    /**
     * Copies fields straight from the source, not through its getters. The same ChangeRequest
     * object ends up shared by both items, and an expired succeeded request is carried over
     * instead of dropped.
     */
    public MatchFormListItemEditable(MatchFormListItemEditable source) {
        this.setMessage(source.message);
        this.setFromRemote(source.fromRemote);
        this.setDistributed(source.distributed);
        this.setChangeRequest(source.changeRequest);
    }


    public Boolean isFromRemote() {
        if (fromRemote==null){return false;}
        return fromRemote;
    }

    public void setFromRemote(Boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public Boolean isDistributed() {
        if (distributed==null){return false;}
        return distributed;
    }

    public void setDistributed(Boolean distributed) {
        this.distributed = distributed;
    }

    /**
     * Has a side effect: a SUCCEEDED request whose updated time is more than five seconds in the
     * past is cleared from the field. For example, a request updated at T is still returned at
     * T+4s, but at T+6s the field becomes null and null is returned.
     */
    public ChangeRequest getChangeRequest() {
        if (changeRequest != null){
            if (changeRequest.getState() == ChangeRequestState.SUCCEEDED && changeRequest.getUpdated() != null){
                LocalDateTime rejectTime = changeRequest.getUpdated();
                if (LocalDateTime.now().isAfter(rejectTime.plusSeconds(5))){
                    changeRequest = null;
                }
            }
        }
        return changeRequest;
    }

    /**
     * Never returns null. When there is no live request, a fresh ChangeRequest is returned without
     * being stored, so changes to it do not reach this item.
     */
    public ChangeRequest retrieveChangeRequest() {
        ChangeRequest changeRequest = getChangeRequest();
        if (changeRequest == null){
            return new ChangeRequest();
        }else {
            return changeRequest;
        }
    }

    public void setChangeRequest(ChangeRequest changeRequest) {
        this.changeRequest = changeRequest;
    }

    public void copyEnvelopeFrom(MatchFormListItemEditable source) {
        this.copyEnvelopeFrom(source, true);
    }

    /**
     * Copies only the message and the two flags; the change request is left as it is. Each part is
     * copied when override is true or when the source value is null.
     */
    public void copyEnvelopeFrom(MatchFormListItemEditable source, Boolean override) {
        this.copyMessageFrom(source, override);
        this.copyFromRemoteFrom(source, override);
        this.copyDistributedFrom(source, override);
    }

    public void copyMessageFrom(MatchFormListItemEditable source, Boolean override) {
        if(override || source.message==null) {
            this.setMessage(source.message);
        }
    }

    public void copyFromRemoteFrom(MatchFormListItemEditable source) {
        this.copyFromRemoteFrom(source, true);
    }

    public void copyFromRemoteFrom(MatchFormListItemEditable source, Boolean override) {
        if(override || source.fromRemote==null) {
            this.setFromRemote(source.fromRemote);
        }
    }

    public void copyDistributedFrom(MatchFormListItemEditable source, Boolean override) {
        if(override || source.distributed==null) {
            this.setDistributed(source.distributed);
        }
    }

    /**
     * Goes through source.getChangeRequest(), so an expired succeeded request on the source is
     * dropped first, and copyValuesFrom then receives null.
     */
    public void copyChangeRequestFrom(MatchFormListItemEditable source) {
        ChangeRequest changeRequest = new ChangeRequest();
        changeRequest.copyValuesFrom(source.getChangeRequest());
        this.setChangeRequest(changeRequest);
    }

    /**
     * Replaces this item's request with a new one that holds only the source's change reference,
     * which is an empty string when the source has none.
     */
    public void copyChangeReferenceFrom(MatchFormListItemEditable source){
        copyChangeReferenceFrom(source, true);
    }

    public void copyChangeReferenceFrom(MatchFormListItemEditable source, Boolean override){
        ChangeRequest changeRequest = new ChangeRequest();
        changeRequest.updateChangeReference(source.getRequestChangeReference());
        this.setChangeRequest(changeRequest);
    }

    /**
     * Returns an empty string instead of null, so callers can compare references without a null
     * check. It reads the field directly, so the five-second expiry is not applied here.
     */
    public String getRequestChangeReference() {
        if (this.changeRequest != null && this.changeRequest.getChangeReference() != null){
            return this.changeRequest.getChangeReference();
        }else{
            return "";
        }
    }

    /**
     * Like getRequestState below, this reads the field directly and returns null when there is no
     * request; it does not go through getChangeRequest's expiry.
     */
    public ChangeRequestMethod getRequestMethod(){
        if (this.changeRequest != null){
            return this.changeRequest.getMethod();
        }else{
            return null;
        }
    }

    public ChangeRequestState getRequestState(){
        if (this.changeRequest != null){
            return this.changeRequest.getState();
        }else{
            return null;
        }
    }

    /**
     * This and the setters below create the request on first use, so setting a state or method on
     * an item without a request never fails.
     */
    public void setRequestState(ChangeRequestState state){
        if (this.changeRequest == null){
            this.changeRequest = new ChangeRequest();
        }
        this.changeRequest.updateState(state);
    }

    public void setRequestMethod(ChangeRequestMethod method){
        if (this.changeRequest == null){
            this.changeRequest = new ChangeRequest();
        }
        this.changeRequest.setMethod(method);
    }

    public void setRequestRollbackObject(MatchFormListItemEditable matchFormObject){
        if (this.changeRequest == null){
            this.changeRequest = new ChangeRequest();
        }
        this.changeRequest.setRollbackObject(matchFormObject);
    }

    public void setRequestRollforwardObject(MatchFormListItemEditable matchFormObject){
        if (this.changeRequest == null){
            this.changeRequest = new ChangeRequest();
        }
        this.changeRequest.setRollforwardObject(matchFormObject);
    }

    public void setRequestChangeReference(String changeReference){
        if (this.changeRequest == null){
            this.changeRequest = new ChangeRequest();
        }
        this.changeRequest.updateChangeReference(changeReference);
    }

    public void overrideRequestCreated(LocalDateTime overrideTime) {
        if(this.changeRequest == null){
            this.changeRequest = new ChangeRequest();
        }
        changeRequest.overrideCreated(overrideTime);
    }

    public void overrideRequestUpdated(LocalDateTime overrideTime) {
        if(this.changeRequest == null){
            this.changeRequest = new ChangeRequest();
        }
        changeRequest.overrideUpdated(overrideTime);
    }

    public boolean isRequestStatePending() {
        if (this.changeRequest != null){
            return this.changeRequest.isStatePending();
        }else{
            return false;
        }
    }

    public boolean isRequestStateUnknown() {
        if (this.changeRequest != null){
            return this.changeRequest.isStateUnknown();
        }else{
            return false;
        }
    }

    public boolean isRequestMethodChange() {
        if (this.changeRequest != null){
            return this.changeRequest.isMethodChange();
        }else{
            return false;
        }
    }

    public boolean isRequestMethodDelete() {
        if (this.changeRequest != null){
            return this.changeRequest.isMethodDelete();
        }else{
            return false;
        }
    }

    /**
     * FAILED is checked first and wins over everything else. After that, pending or done requests
     * map to DISTRIBUTED when the item is distributed, and otherwise to PENDING or PROCESSED. An
     * unknown state maps to CONFLICT, unless the item is distributed and the method is a change.
     * Any other state, or a request already removed by the expiry, gives NONE. For example, a done
     * request on a distributed item gives DISTRIBUTED.
     */
    public DistributionState getState(){
        if (getChangeRequest() != null && getChangeRequest().getState() != null){
            if (getChangeRequest().getState() == ChangeRequestState.FAILED) {
                return DistributionState.FAILED;
            } else if (getChangeRequest().isStatePending() && isDistributed()){
                return DistributionState.DISTRIBUTED;
            } else if (getChangeRequest().isStatePending() && !isDistributed()){
                return DistributionState.PENDING;
            } else if (getChangeRequest().isStateDone() && isDistributed()){
                return DistributionState.DISTRIBUTED;
            } else if (getChangeRequest().isStateDone() && !isDistributed()){
                return DistributionState.PROCESSED;
            } else if (getChangeRequest().isStateUnknown() && isDistributed()){
                if(getChangeRequest().getMethod() != null && getChangeRequest().isMethodChange()) {
                    return DistributionState.DISTRIBUTED;
                }else{
                    return DistributionState.CONFLICT;
                }
            } else if (getChangeRequest().isStateUnknown() && !isDistributed()){
                return DistributionState.CONFLICT;
            } else {
                return DistributionState.NONE;
            }
        } else {
            return DistributionState.NONE;
        }
    }
    
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * True for a DELETE request that has not failed and is not unknown. With no request, the
     * method is null, so the result is false.
     */
    public Boolean isNotVisibleInInterface(){
        return getRequestMethod() == ChangeRequestMethod.DELETE && getRequestState() != ChangeRequestState.FAILED && getRequestState() != ChangeRequestState.UNKNOWN;
    }

    /**
     * True only for POST or PUT requests whose state is FAILED or UNKNOWN.
     */
    public Boolean isSpecialBackgroundInInterface(){
        return (getRequestMethod() == ChangeRequestMethod.POST || getRequestMethod() == ChangeRequestMethod.PUT) && (getRequestState() == ChangeRequestState.FAILED || getRequestState() == ChangeRequestState.UNKNOWN);
    }

    public Boolean isNotTakenIntoAccountInCalculation(){
        return isNotVisibleInInterface() || isSpecialBackgroundInInterface();
    }

    /**
     * In this class both hashes are empty strings, so two items that keep these versions always
     * compare equal in equalKeys and equalValues.
     */
    public String getKeyHash(){return "";}

    public String getValueHash(){return "";}

    public Boolean equalKeys(MatchFormListItemEditable other){
        if(other == null){
            return false;
        }
        return this.getKeyHash().equals(other.getKeyHash());
    }

    public Boolean equalValues(MatchFormListItemEditable other){
        // Only this side's hash is checked for null. A null hash on other makes equals return false.
        if(other == null || this.getValueHash() == null){
            return false;
        }
        return this.getValueHash().equals(other.getValueHash());
    }

    /**
     * The parameter is added with plusNanos, so one second must be passed as 1_000_000_000. With
     * no request or no update time, the result is false rather than true.
     */
    public boolean isStateRejectTimePassed(long nanoSeconds){
        if (this.changeRequest != null && this.changeRequest.getUpdated() != null){
            LocalDateTime rejectTime = this.changeRequest.getUpdated();
            return LocalDateTime.now().isAfter(rejectTime.plusNanos(nanoSeconds));
        }else{
            return false;
        }
    }

    /**
     * Keeps an existing request; it creates one only when none is present.
     */
    public void createNewChangeRequest() {
        if (this.changeRequest == null){
            this.changeRequest = new ChangeRequest();
        }
    }

    public void removeChangeRequest() {
        this.changeRequest = null;
    }

    public boolean isValidChangeRequest() {
        if (this.changeRequest == null) {
            return false;
        }else{
            return changeRequest.isValid();
        }
    }
}
