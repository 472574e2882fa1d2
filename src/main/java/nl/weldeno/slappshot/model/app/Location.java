package nl.weldeno.slappshot.model.app;

/**
 * Location of a game: id and name, kept with the stored game properties.
 * The copy constructor accepts null and then leaves both fields unset.
 */
public class Location {

    private String id;
    private String name;

    public Location() {
    }

    public Location(Location orig) {
        if (orig != null) {
            this.id = orig.id;
            this.name = orig.name;
        }
    }
}
