package nl.weldeno.slappshot.model.app;

/**
 * Person in the match form (player, scorer, assist): id and name. The copy constructor accepts null and then leaves both
 * fields unset.
 */
public class Person {

    private String id;
    private String name;

    public Person() {
    }

    public Person(Person orig) {
        if (orig != null) {
            setId(orig.id);
            setName(orig.name);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
