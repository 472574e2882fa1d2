/*
 * Empty abstract base type; GameConfig extends it but gains no members from it.
 */
package nl.weldeno.slappshot.model.app;

public abstract class GameElement {

}
