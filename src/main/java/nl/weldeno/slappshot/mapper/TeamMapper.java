/*
 * Copies id and name from a team response into Team; a null response yields an empty Team instead
 * of null.
 */
package nl.weldeno.slappshot.mapper;

import nl.weldeno.slappshot.model.api.nefub.v2.TeamResponseV2;
import nl.weldeno.slappshot.model.app.Team;

public class TeamMapper {

    public Team internalizeResponse(TeamResponseV2 from) {
        Team team = new Team();
        if (from == null) {
            return team;
        }
        team.setId(from.getId());
        team.setName(from.getName());
        return team;
    }
}
