/*
 * Converts player subscription items between the version 2 response and request objects and the
 * app model, carrying change reference and timestamp in both directions.
 */
package nl.weldeno.slappshot.mapper;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import nl.weldeno.slappshot.model.api.nefub.v2.PlayerSubscriptionItemRequestV2;
import nl.weldeno.slappshot.model.api.nefub.v2.PlayerSubscriptionItemResponseV2;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.service.GameTimerService;

public class PlayerSubscriptionMapper {

    public PlayerSubscriptionItem internalizeResponse(PlayerSubscriptionItemResponseV2 from) {
        PlayerSubscriptionItem playerSubscription = new PlayerSubscriptionItem();
        if (from == null) {
            return playerSubscription;
        }

        // Null or empty ids are not copied, leaving the item's id as the constructor set it.
        if (from.getId() != null && !"".equals(from.getId())) {
            playerSubscription.setId(from.getId());
        }
        // A back number of 0 is treated as absent and not copied.
        if (from.getBackNumber() != 0) {
            playerSubscription.setBackNumber(from.getBackNumber());
        }
        // PersonMapper returns an empty Person for a null person, so person is always set.
        playerSubscription.setPerson((new PersonMapper()).internalizeResponse(from.getPerson()));
        playerSubscription.setCaptain(from.isCaptain());
        playerSubscription.setGoalie(from.isGoalie());
        playerSubscription.setSubscribedToFormation(from.isSubscribedToFormation());
        if (from.getChangeReference() != null) {
            playerSubscription.setRequestChangeReference(from.getChangeReference());
        }
        if (from.getChangeTimestamp() != null) {
            // The epoch milliseconds become a local date-time in the system zone.
            playerSubscription.overrideRequestUpdated(LocalDateTime.ofInstant(Instant.ofEpochMilli(from.getChangeTimestamp()), ZoneId.systemDefault()));
        }
        return playerSubscription;
    }


    /**
     * from must not be null. The request carries the keep-number flag, which the response mapping
     * never sets, and it sends the back number even when it is 0.
     */
    public PlayerSubscriptionItemRequestV2 externalizeRequest(PlayerSubscriptionItem from) {
        PlayerSubscriptionItemRequestV2 playerSubscriptionRequest = new PlayerSubscriptionItemRequestV2();
        playerSubscriptionRequest.setBackNumber(from.getBackNumber());
        playerSubscriptionRequest.setCaptain(from.isCaptain());
        playerSubscriptionRequest.setGoalie(from.isGoalie());
        playerSubscriptionRequest.setSubscribedToFormation(from.isSubscribedToFormation());
        playerSubscriptionRequest.setKeepNumber(from.isKeepNumber());

        if (from.getChangeRequest() != null && from.getChangeRequest().getChangeReference() != null) {
            playerSubscriptionRequest.setChangeReference(from.getChangeRequest().getChangeReference().toString());
        }
        if (from.getChangeRequest() != null && from.getChangeRequest().getCreated() != null) {
            // Creation time is sent as system-zone epoch milliseconds plus
            // GameTimerService.getNtpOffset(), the same rule the game event request uses.
            playerSubscriptionRequest.setChangeTimestamp(from.getChangeRequest().getCreated().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + GameTimerService.getNtpOffset());
        }

        return playerSubscriptionRequest;
    }
}
