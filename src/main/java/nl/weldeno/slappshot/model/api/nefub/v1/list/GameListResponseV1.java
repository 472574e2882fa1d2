/*
 * Unwraps the "Games" array of a v1 response and offers a filtered copy of it.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.list;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;

public class GameListResponseV1 {
    @SerializedName("Games")
    private List<GameResponseV1> games;

    public List<GameResponseV1> getList() {
        return this.games;
    }

    /**
     * Builds a new list on each call holding only the games whose isPlayer is true, in their
     * original order; a missing array gives an empty list, where getList would give null.
     */
    public List<GameResponseV1> getListAsPlayer() {
        List<GameResponseV1> list = new ArrayList<>();
        if (this.games != null) {
            for (GameResponseV1 g : this.games) {
                if (g.isPlayer())
                    list.add(g);
            }
        }

        return list;
    }
}
