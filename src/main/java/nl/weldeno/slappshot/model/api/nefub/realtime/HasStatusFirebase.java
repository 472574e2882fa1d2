/*
 * Base type that gives each subclass one mutable status string, with a getter and a setter.
 */
package nl.weldeno.slappshot.model.api.nefub.realtime;

public class HasStatusFirebase {

    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
