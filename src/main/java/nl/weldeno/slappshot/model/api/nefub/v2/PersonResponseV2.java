package nl.weldeno.slappshot.model.api.nefub.v2;

import com.google.gson.annotations.SerializedName;

/**
 * Person reference from the v2 API and the realtime database. id and name are null when their
 * keys are missing.
 */
public class PersonResponseV2 {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
