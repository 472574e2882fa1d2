/*
 * Pairs a key with a local value. Match event list items build their hashes from the key.
 */
package nl.weldeno.slappshot.model.app;

public class KeyLocalValue {

    private String key;
    private String localValue;

    public String getKey() {
        return key;
    }

    public String getLocalValue() {
        return localValue;
    }
}
