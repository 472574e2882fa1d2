package nl.weldeno.slappshot.model.app.helpers;

import nl.weldeno.slappshot.model.app.Person;

/**
 * A button in the scorer or assist choice. type is null for a player's back number, or one of
 * "OWN_GOAL", "MORE_MODAL" and "NO_ASSIST" for the special buttons.
 */
public class PlayerBackNumberButton {

    private int backNumber;
    private Person person;
    private Boolean selected;
    private String type;

    public int getBackNumber() {
        return backNumber;
    }

    public void setBackNumber(int backNumber) {
        this.backNumber = backNumber;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
