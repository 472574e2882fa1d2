package nl.weldeno.slappshot.model.app;

/**
 * Poule of a game: id and name, kept with the stored game properties.
 * The copy constructor accepts null and then leaves both fields unset.
 */
public class Poule {

    private String id;
    private String name;

    public Poule() {
    }

    public Poule(Poule orig) {
        if (orig != null) {
            this.id = orig.id;
            this.name = orig.name;
        }
    }
}
