/*
 * Timer states whose text is the capitalized word, given to the Firebase database mapper through
 * @PropertyName and to Gson through @SerializedName; the two annotations on each constant must
 * stay identical.
 */
package nl.weldeno.slappshot.model.api.nefub.v2.enumeration;

import com.google.firebase.database.PropertyName;
import com.google.gson.annotations.SerializedName;

public enum GameTimerStatus {
    @PropertyName("Stopped")
    @SerializedName("Stopped")
    STOPPED,
    @PropertyName("Running")
    @SerializedName("Running")
    RUNNING,
    @PropertyName("Initialized")
    @SerializedName("Initialized")
    INITIALIZED;
}
