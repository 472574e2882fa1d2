/*
 * Timer states whose Gson JSON form is the capitalised word, so "Running" reads as RUNNING.
 */
package nl.weldeno.slappshot.model.app.enumeration;

import com.google.gson.annotations.SerializedName;

public enum GameTimerStatus {
    @SerializedName("Stopped")
    STOPPED,
    @SerializedName("Running")
    RUNNING,
    @SerializedName("Initialized")
    INITIALIZED
}
