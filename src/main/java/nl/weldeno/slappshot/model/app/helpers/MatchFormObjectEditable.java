/*
 * Abstract base that carries the list of changed properties; the list has no default, so the
 * getter returns null until it is set.
 */
package nl.weldeno.slappshot.model.app.helpers;

import java.util.List;

public abstract class MatchFormObjectEditable {
    List<MatchFormPropertyEditable> changedProperties;

    public List<MatchFormPropertyEditable> getChangedProperties() {
        return changedProperties;
    }

    public void setChangedProperties(List<MatchFormPropertyEditable> changedProperties) {
        this.changedProperties = changedProperties;
    }

}
