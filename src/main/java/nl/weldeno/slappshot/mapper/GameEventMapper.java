/*
 * Translates game events between the app's GameEvent model and the version 2 request and response
 * objects. Reading a response builds the nested team and persons through TeamMapper and
 * PersonMapper and copies change metadata; writing a request sends only ids and codes. Change
 * timestamps cross as epoch milliseconds, read and written in the system default time zone.
 */
package nl.weldeno.slappshot.mapper;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import nl.weldeno.slappshot.model.api.nefub.v2.GameEventRequestV2;
import nl.weldeno.slappshot.model.api.nefub.v2.GameEventResponseV2;
import nl.weldeno.slappshot.model.app.GameEvent;
import nl.weldeno.slappshot.model.app.enumeration.GameEventType;
import nl.weldeno.slappshot.service.GameTimerService;

public class GameEventMapper {

    public GameEvent internalizeResponse(GameEventResponseV2 from) {
        GameEvent gameEvent = new GameEvent();
        // A null response yields an empty GameEvent rather than null.
        if (from == null) {
            return gameEvent;
        }

        gameEvent.setId(from.getId());
        if (from.getType() != null) {
            // The response enum is mapped by constant name, so GameEventType must have a constant
            // with the same name or valueOf throws IllegalArgumentException.
            gameEvent.setType(GameEventType.valueOf(from.getType().name()));
        }
        if (from.getPeriod() != null) {
            gameEvent.setPeriodCode(from.getPeriod().getCode());
            gameEvent.setPeriodDescription(from.getPeriod().getDescription());
        }
        gameEvent.setTimer(from.getTime());
        // The nested mappers return empty objects for null input, so team, person and assist are
        // always set, possibly to blank objects.
        gameEvent.setTeam((new TeamMapper()).internalizeResponse(from.getTeam()));
        gameEvent.setPerson((new PersonMapper()).internalizeResponse(from.getPerson()));
        gameEvent.setAssist((new PersonMapper()).internalizeResponse(from.getAssist()));
        if (from.getSpecification() != null) {
            gameEvent.setSpecificationCode(from.getSpecification().getCode());
            gameEvent.setSpecificationDescription(from.getSpecification().getDescription());
        }
        if (from.getChangeReference() != null) {
            gameEvent.setRequestChangeReference(from.getChangeReference());
        }
        if (from.getChangeTimestamp() != null) {
            // The epoch milliseconds are read as a local date-time in the system zone.
            gameEvent.overrideRequestUpdated(LocalDateTime.ofInstant(Instant.ofEpochMilli(from.getChangeTimestamp()), ZoneId.systemDefault()));
        }
        return gameEvent;
    }

    public GameEventRequestV2 externalizeRequest(GameEvent from) {
        GameEventRequestV2 gameEventRequest = new GameEventRequestV2();
        gameEventRequest.setTime(from.getTimer());
        gameEventRequest.setPeriodCode(from.getPeriodCode());
        if (from.getType() != null && from.getType().name() != null) {
            gameEventRequest.setType(from.getType().name());
        }
        // The team must be set, otherwise this line throws NullPointerException; person and assist
        // are optional.
        gameEventRequest.setTeamId(from.getTeam().getId());
        // Null or empty person ids are left out of the request, which covers the blank Person
        // created when a response had no person.
        if (from.getPerson() != null && from.getPerson().getId() != null && !"".equals(from.getPerson().getId())) {
            gameEventRequest.setPersonId(from.getPerson().getId());
        }
        if (from.getAssist() != null && from.getAssist().getId() != null && !"".equals(from.getAssist().getId())) {
            gameEventRequest.setAssistId(from.getAssist().getId());
        }
        if (from.getSpecificationCode() != null) {
            gameEventRequest.setSpecificationCode(from.getSpecificationCode());
        }
        if (from.getChangeRequest() != null && from.getChangeRequest().getChangeReference() != null) {
            gameEventRequest.setChangeReference(from.getChangeRequest().getChangeReference().toString());
        }
        if (from.getChangeRequest() != null && from.getChangeRequest().getCreated() != null) {
            // The created time is turned into epoch milliseconds in the system zone and then
            // shifted by GameTimerService.getNtpOffset(). For example, with an offset of 250, a
            // creation at epoch millisecond 1000 is sent as 1250.
            gameEventRequest.setChangeTimestamp(from.getChangeRequest().getCreated().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + GameTimerService.getNtpOffset());
        }

        return gameEventRequest;
    }
}
