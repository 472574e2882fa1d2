/*
 * Declares private fields for a game id, a type, a game element and a ttl, with no methods or
 * accessors.
 */
package nl.weldeno.slappshot.dao;

import nl.weldeno.slappshot.model.app.GameElement;

public class MatchFormGameDao {

    private String gameId;
    private String type;
    private GameElement gameElement;
    private long ttl;

}
