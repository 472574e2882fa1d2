/*
 * A line-up entry linking a person to a formation type and back number, exposing key and value
 * hashes derived from them for the editable match-form list item it extends.
 */
package nl.weldeno.slappshot.model.app;

import nl.weldeno.slappshot.model.app.enumeration.FormationType;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;

public class FormationItem extends MatchFormListItemEditable {

    private String id;
    private Person person;
    private FormationType type;
    private int backNumber;

    public FormationItem(Person person, FormationType type, int backNumber) {
        this.person = person;
        this.type = type;
        this.backNumber = backNumber;
    }

    public FormationItem() {
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setPerson(Person person) {
        this.person = person;
    }

    public void setType(FormationType type) {
        this.type = type;
    }

    public void setBackNumber(int backNumber) {
        this.backNumber = backNumber;
    }

    public String getId() {
        return id;
    }

    public int getBackNumber() {
        return backNumber;
    }

    public FormationType getType() {
        return type;
    }

    public Person getPerson() {
        return person;
    }

    /**
     * Identifies the entry by its person's id only; a null person throws NullPointerException.
     */
    @Override
    public String getKeyHash() {
        return getPerson().getId() + "";
    }

    /**
     * Adds back number and type to the key, so editing either changes this hash but not the key
     * hash; person id 42 with back number 7 and no type gives "42_7_".
     */
    @Override
    public String getValueHash() {
        String valueHash = getPerson().getId() + "";
        valueHash += "_" + getBackNumber() + "_" + (getType() !=null ? getType().name() :  "");
        return valueHash;
    }
}
