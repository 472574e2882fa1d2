package nl.weldeno.slappshot.model.app;

/**
 * Competition of a game: id and name, kept with the stored game properties.
 * The copy constructor accepts null and then leaves both fields unset.
 */
public class Competition {

    private String id;
    private String name;

    public Competition() {
    }

    public Competition(Competition orig) {
        if (orig != null) {
            this.id = orig.id;
            this.name = orig.name;
        }
    }
}
