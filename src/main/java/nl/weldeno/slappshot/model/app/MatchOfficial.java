/*
 * Type of each official listed in GameProperties, which copies officials through copyValuesFrom.
 */
package nl.weldeno.slappshot.model.app;

public class MatchOfficial {
    public void copyValuesFrom(MatchOfficial matchOfficial) {
    }
}
