/*
 * Copies a game properties response into GameProperties, building both teams with TeamMapper and
 * keeping the date as the raw string.
 */
package nl.weldeno.slappshot.mapper;

import nl.weldeno.slappshot.model.api.nefub.v2.GamePropertiesResponseV2;
import nl.weldeno.slappshot.model.app.GameProperties;

public class GamePropertiesMapper {

    /**
     * from must not be null; a missing home or away team becomes an empty Team.
     */
    public GameProperties internalizeResponse(GamePropertiesResponseV2 from) {
        GameProperties gameProperties = new GameProperties();
        gameProperties.setId(from.getId());
        gameProperties.setHomeTeam(
                (new TeamMapper()).internalizeResponse(from.getHomeTeam())
        );
        gameProperties.setAwayTeam(
                (new TeamMapper()).internalizeResponse(from.getAwayTeam())
        );
        gameProperties.setDateString(from.getDate());
        gameProperties.setStartTime(from.getStartTime());
        return gameProperties;
    }
}
