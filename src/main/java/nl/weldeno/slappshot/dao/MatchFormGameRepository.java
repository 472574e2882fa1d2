/*
 * Stores one JSON-serialized game element per pair of game id and type in "MatchFormGame" nodes.
 * save finds or creates the node for the pair, writes the element as Gson JSON in "Game Element"
 * and stamps "Ttl" with an expiry time; get finds the same node and parses the JSON into the class
 * the type string selects. The type string thus decides both the storage key and the class, so
 * save and get must be called with the same type for one element.
 */
package nl.weldeno.slappshot.dao;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.LocalDateTime;
import java.util.HashMap;

import nl.weldeno.slappshot.model.adapter.GameEventDeserializer;
import nl.weldeno.slappshot.model.adapter.LocalDateTimeAdapter;
import nl.weldeno.slappshot.model.app.GameConfig;
import nl.weldeno.slappshot.model.app.GameElement;
import nl.weldeno.slappshot.model.app.GameProperties;
import nl.weldeno.slappshot.model.app.GameTimer;
import nl.weldeno.slappshot.model.app.helpers.GameEventList;
import nl.weldeno.slappshot.model.app.helpers.MatchFormListItemEditable;
import nl.weldeno.slappshot.model.app.helpers.PlayerSubscriptionList;
import nl.weldeno.slappshot.support.database.StandardFunctions;

public class MatchFormGameRepository {
    public static final String TAG = "MatchFormGameRepository";
    Context mContext;

    /**
     * Node type shared by the lookup, the node creation and all reads here.
     */
    private String nodeType = "MatchFormGame";

    public MatchFormGameRepository(Context context) { this.mContext = context; }

    // GET ELEMENT
    public GameElement get(String gameId, String type){
        // A null type throws NullPointerException at this switch, as any switch on a String does;
        // an unknown type falls to the default and is read as a PlayerSubscriptionList.
        GameElement gameelement;
        switch (type) {
            case "GameConfig":
                gameelement = new GameConfig();
                break;
            case "GameEvents":
                gameelement = new GameEventList();
                break;
            case "GameTimer":
                gameelement = new GameTimer();
                break;
            case "GameProperties":
                gameelement = new GameProperties();
                break;
            default: // HomePlayerSubscriptions && AwayPlayerSubscriptions
                gameelement = new PlayerSubscriptionList();
                break;
        }

        // When nothing is stored for the pair, the default instance built above is what the caller
        // gets.
        String nodeId = getNodeIdOfGameKeyElements(gameId, type);
        HashMap<String, String> matchAttributes = StandardFunctions.loadAllAttributesFromNodeRowId(mContext, nodeId);
        // Any exception while reading or parsing is only logged, and the default instance is
        // returned instead.
        try {
            if ( matchAttributes.get("Game Element") != null ) {
                // Set gson.
                Gson gson = new Gson();
                switch (type) {
                    case "GameConfig":
                        gameelement = gson.fromJson(matchAttributes.get("Game Element"), GameConfig.class);
                        break;
                    case "GameEvents":
                        // Game events need GameEventDeserializer for MatchFormListItemEditable
                        // items and the LocalDateTime adapter; plain Gson serves the other types.
                        gson = new GsonBuilder()
                                .registerTypeAdapter(MatchFormListItemEditable.class, new GameEventDeserializer())
                                .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
                                .create();
                        gameelement = gson.fromJson(matchAttributes.get("Game Element"), GameEventList.class);
                        break;
                    case "GameTimer":
                        gameelement = gson.fromJson(matchAttributes.get("Game Element"), GameTimer.class);
                        break;
                    case "GameProperties":
                        gameelement = gson.fromJson(matchAttributes.get("Game Element"), GameProperties.class);
                        break;
                    default: // HomePlayerSubscriptions && AwayPlayerSubscriptions.
                        gameelement = gson.fromJson(matchAttributes.get("Game Element"), PlayerSubscriptionList.class);
                        break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG,e.toString());
        }

        return gameelement;
    }

    //SET ELEMENT
    public void save(String gameId, String type, GameElement gameElement) {
        // The node is created and keyed with Game Id and Type only on the first save for a pair;
        // later saves reuse it.
        String nodeId = getNodeIdOfGameKeyElements(gameId, type);
        if ("".equals(nodeId)) {
            nodeId = StandardFunctions.createNodeByType(mContext,nodeType);
            if (gameId != null) { StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Game Id", gameId); }
            if (type != null) { StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Type", type); }
        }
        // A null element leaves any stored JSON as it was, while the Ttl below is still refreshed.
        if (gameElement != null) {
            Gson gson;
            if ("GameEvents".equals(type)) {
                // On writing only the LocalDateTime adapter is registered; the list item adapter
                // is used only when reading.
                gson = new GsonBuilder()
                        .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
                        .create();
            } else { gson = new Gson(); }
            String gson_jsonstring = gson.toJson(gameElement);
            StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Game Element", gson_jsonstring);
        }
        // Entries expire after 12 hours.
        Long expiryDate = System.currentTimeMillis() + 12*3600*1000;
        StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Ttl", String.valueOf(expiryDate));
    }

    private String getNodeIdOfGameKeyElements(String gameId, String type){
        HashMap<String, String> matchAttributes = new HashMap<>();
        matchAttributes.put("Game Id", gameId);
        matchAttributes.put("Type", type);
        return StandardFunctions.getNodeByAttributeValuesAndNodeType(mContext, matchAttributes, nodeType);
    }

}
