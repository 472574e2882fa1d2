/*
 * Unwraps the "Clubs" array of a v1 response; getList returns the field itself, so null when the
 * key is missing.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.list;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.weldeno.slappshot.model.api.nefub.v1.ClubReponseV1;

public class ClubListResponseV1 {
    @SerializedName("Clubs")
    private List<ClubReponseV1> clubs;

    public List<ClubReponseV1> getList() {
        return this.clubs;
    }
}
