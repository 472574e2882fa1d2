package nl.weldeno.slappshot.model.app;

/**
 * A message of a match form service; the services only keep a list of them.
 */
public class Message {
}
