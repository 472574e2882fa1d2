/*
 * Abstract base that gives subclasses a mutable Status field, which stays null until setStatus is
 * called.
 */
package nl.weldeno.slappshot.model.app.helpers;

import nl.weldeno.slappshot.model.app.enumeration.Status;

public abstract class HasStatus {

    Status status;

    public HasStatus() {

    }

    public Status getStatus() {
        return this.status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
