/*
 * Declares no fields, so each official parses into an empty object.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

public class MatchOfficialResponseV2 {
}
