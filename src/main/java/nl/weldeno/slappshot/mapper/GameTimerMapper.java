/*
 * Converts the game timer between the realtime response, the app's GameTimer and the version 2
 * request, each side with its own status enum. Timer, timestamp and section period number are
 * copied unchanged in both directions; only status is translated.
 */
package nl.weldeno.slappshot.mapper;

import nl.weldeno.slappshot.model.api.nefub.realtime.GameTimerResponseV2;
import nl.weldeno.slappshot.model.api.nefub.v2.GameTimerRequestV2;
import nl.weldeno.slappshot.model.app.GameTimer;
import nl.weldeno.slappshot.model.app.enumeration.GameTimerStatus;

import org.modelmapper.PropertyMap;

public class GameTimerMapper {
    /**
     * Built by the constructor; its configure step maps status through
     * internalizeGameTimerStatusFromFirebase.
     */
    PropertyMap<GameTimerResponseV2, GameTimer> mappingConfiguration;

    public GameTimerMapper() {
        configureMapping();
    }

    public void configureMapping() {
        mappingConfiguration = new PropertyMap<GameTimerResponseV2, GameTimer>() {
            protected void configure() {
                map().setStatus(internalizeGameTimerStatusFromFirebase(source.getStatus()));
            }
        };
    }

    /**
     * from must not be null, since a switch on a null String throws NullPointerException. Any text
     * other than "Running" or "Stopped" gives INITIALIZED.
     */
    public GameTimerStatus internalizeGameTimerStatusFromFirebase(String from) {
        switch (from) {
            case "Running" -> {
                return GameTimerStatus.RUNNING;
            }
            case "Stopped" -> {
                return GameTimerStatus.STOPPED;
            }
            default -> {
                return GameTimerStatus.INITIALIZED;
            }
        }
    }

    public GameTimer internalizeFromFirebase(GameTimerResponseV2 from) {
        GameTimer gameTimer = new GameTimer();
        // A null response gives a fresh GameTimer instead of null.
        if (from == null) {
            return gameTimer;
        }
        gameTimer.setTimer(from.getTimer());
        // Status goes through the string mapping above, so a null status inside a non-null
        // response throws.
        gameTimer.setStatus(internalizeGameTimerStatusFromFirebase(from.getStatus()));
        gameTimer.setTimestamp(from.getTimestamp());
        gameTimer.setMatchSectionPeriodNumber(from.getMatchSectionPeriodNumber());
        return gameTimer;
    }

    public GameTimerRequestV2 externalizeToRequest(GameTimer from) {
        GameTimerRequestV2 gameTimerRequest = new GameTimerRequestV2();
        // A null timer yields an empty request.
        if (from == null) {
            return gameTimerRequest;
        }
        gameTimerRequest.setTimer(from.getTimer());
        gameTimerRequest.setStatus(externalizeToRequestStatus(from.getStatus()));
        gameTimerRequest.setTimestamp(from.getTimestamp());
        gameTimerRequest.setMatchSectionPeriodNumber(from.getMatchSectionPeriodNumber());
        return gameTimerRequest;
    }

    /**
     * Maps the app status to the request enum constant of the same name. A null status throws
     * NullPointerException in the switch, and any constant besides RUNNING and STOPPED becomes
     * INITIALIZED.
     */
    public nl.weldeno.slappshot.model.api.nefub.v2.enumeration.GameTimerStatus externalizeToRequestStatus(GameTimerStatus from) {
        switch (from) {
            case RUNNING -> {
                return nl.weldeno.slappshot.model.api.nefub.v2.enumeration.GameTimerStatus.RUNNING;
            }
            case STOPPED -> {
                return nl.weldeno.slappshot.model.api.nefub.v2.enumeration.GameTimerStatus.STOPPED;
            }
            default -> {
                return nl.weldeno.slappshot.model.api.nefub.v2.enumeration.GameTimerStatus.INITIALIZED;
            }
        }
    }
}
