/*
 * Keeps the user's ordered favorites as "Favorites" nodes with Id, Type, Name, Description,
 * Section and Order attributes. Positions in the list from getFavorites, sorted by Order, are what
 * changeOrderInList and deleteFromList take as input, and both rely on each favorite's Order
 * equalling its position, which checkAndReOrder restores by renumbering 0, 1, 2 and on. A stored
 * node is found again by matching the known attributes of a Favorite, so a Favorite passed to the
 * update and delete methods must carry the values it was loaded with.
 */
package nl.weldeno.slappshot.dao;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import nl.weldeno.slappshot.model.app.Favorite;
import nl.weldeno.slappshot.support.database.StandardFunctions;

public class FavoriteDao {
    public static final String TAG = "FavoriteDao";
    Context mContext;

    public FavoriteDao(Context context) { this.mContext = context; }

    /**
     * Builds a Favorite from each node and sorts ascending by Order; Collections.sort is stable,
     * so favorites with equal Order keep the order loadListFromNode returned.
     */
    public List<Favorite> getFavorites(){
        List<Favorite> favorites = new ArrayList<>();
        ArrayList<HashMap<String, String>> favoriteList = StandardFunctions.loadListFromNode(mContext,"Favorites");
        Favorite favorite;
        for (HashMap<String, String> favoriteInList : favoriteList) {
            favorite = Favorite.newBuilder()
                                    .withObjectId(favoriteInList.get("Id"))
                                    .withObjectType(favoriteInList.get("Type"))
                                    .withObjectName(favoriteInList.get("Name"))
                                    .withObjectDescription(favoriteInList.get("Description"))
                                    .withObjectOrder(favoriteInList.get("Order"))
                                    .withObjectSection(favoriteInList.get("Section"))
                                    .build();
            favorites.add(favorite);
        }
        // Now we have favorites.
        // Sort by order.
        Collections.sort(favorites, new Comparator<Favorite>() {
            @Override
            public int compare(Favorite s1, Favorite s2) {
                if (s1.getObjectOrder() < s2.getObjectOrder()) {
                    return -1;
                }
                if (s1.getObjectOrder() > s2.getObjectOrder()) {
                    return 1;
                }
                return 0;
            }
        });

        return favorites;
    }

    /**
     * startPos and endPos are indexes into getFavorites(); values outside the list throw
     * IndexOutOfBoundsException from List.get. Moving from 1 to 3 gives the favorites at 2 and 3
     * orders 1 and 2 and the moved one order 3; moving from 3 to 1 gives those at 1 and 2 orders 2
     * and 3 and the moved one order 1. Equal positions only rewrite the moved favorite's Order to
     * endPos.
     */
    public void changeOrderInList(int startPos, int endPos){
        List<Favorite> favorites = getFavorites();
        // Captured before the loops with its loaded Order, which still matches its node because
        // that node is renumbered only at the end.
        Favorite selectedFavorite = favorites.get(startPos);

        if(startPos < endPos) {
            Log.d(TAG, "from < to");
            for(int i = startPos+1; i < endPos+1; i++) {
                Favorite currentFavorite = favorites.get(i);
                int newOrder = i - 1;
                changeOrderOfFavorite(currentFavorite, newOrder);
                Log.d(TAG, "Huidig: " + currentFavorite.getObjectName());
                Log.d(TAG, "Order: " + currentFavorite.getObjectOrder());
                Log.d(TAG, "Nieuwe order: " + newOrder);
            }
        }

        if(endPos < startPos) {
            Log.d(TAG, "to < from");
            for(int i = endPos; i < startPos; i++) {
                Favorite currentFavorite = favorites.get(i);
                int newOrder = i + 1;
                changeOrderOfFavorite(currentFavorite, newOrder);
                Log.d(TAG, "Huidig: "+currentFavorite.getObjectName());
                Log.d(TAG, "Order: "+currentFavorite.getObjectOrder());
                Log.d(TAG, "Nieuwe order: "+newOrder);
            }
        }

        // Aanpassen "huidige" item.

        changeOrderOfFavorite(selectedFavorite, endPos) ;
    }

    /**
     * The delete leaves a gap, so the renumbering after it turns orders 0,1,2,3 with position 1
     * removed back into 0,1,2.
     */
    public void deleteFromList(int position){
        List<Favorite> favorites = getFavorites();
        Favorite favorite = favorites.get(position);
        deleteFavorite(favorite);
        checkAndReOrder();
    }

    /**
     * Example: orders 0, 2, 3 differ from their index at index 1, so all three are rewritten to 0,
     * 1, 2; a list already numbered from 0 is left untouched.
     */
    public void checkAndReOrder(){
        List<Favorite> favorites = getFavorites();
        int counter = 0;
        Boolean needToOrder = false;

        for (Favorite favorite : favorites){
            if (counter != favorite.getObjectOrder()){ needToOrder = true; }
            counter++;
        }

        if (needToOrder){
            int i = 0;
            for (Favorite favorite : favorites){
                changeOrderOfFavorite(favorite,i);
                i++;
            }
        }
    }

    /**
     * A favorite without type is not saved. Otherwise this always creates a new node, with no
     * check for an existing equal favorite. Order is computed after the new node exists but before
     * it has an Order. Its missing Order counts as 0, so existing orders 0,1,2 give 3, and the very
     * first favorite gets 1.
     */
    public void save(Favorite favorite){
        if (favorite == null || favorite.getObjectType() == null) return;

        String nodeId = StandardFunctions.createNodeByType(mContext,"Favorites") ;
        if ( !"0".equals(nodeId) && !nodeId.contains("-")) {
                StandardFunctions.updateAttributeValueByNodeId(mContext,nodeId,"Id",favorite.getObjectId());
                StandardFunctions.updateAttributeValueByNodeId(mContext,nodeId,"Name",favorite.getObjectName());
                StandardFunctions.updateAttributeValueByNodeId(mContext,nodeId,"Description",favorite.getObjectDescription());
                StandardFunctions.updateAttributeValueByNodeId(mContext,nodeId,"Type",favorite.getObjectType().getName());
                StandardFunctions.updateAttributeValueByNodeId(mContext,nodeId,"Section",favorite.getObjectSection());
                StandardFunctions.updateAttributeValueByNodeId(mContext,nodeId,"Order", Integer.toString(retrieveMaxOrderNumber()));
        }
    }

    public void deleteFavorite(Favorite favorite){
        String nodeId = getNodeIdOfFavorite(favorite);
        StandardFunctions.deleteNodeAndAttributesByNodeId(mContext,nodeId);
    }

    /**
     * Writes only the Order attribute, on the node found through the favorite's loaded attributes.
     */
    private void changeOrderOfFavorite(Favorite favorite, int objectOrder){
        String nodeId = getNodeIdOfFavorite(favorite);
        String order = Integer.toString(objectOrder);
        StandardFunctions.updateAttributeValueByNodeId(mContext,nodeId,"Order",order);
    }

    /**
     * Builds the match from every non-null attribute; an Order of 0 is left out, so a favorite at
     * position 0 is matched by its other attributes only, whatever Order its node holds.
     */
    private String getNodeIdOfFavorite(Favorite favorite){
        HashMap<String, String> matchAttributes = new HashMap<>();
        String nodeId = "";
        if (favorite != null) {
            if (favorite.getObjectId() != null) {
                matchAttributes.put("Id", favorite.getObjectId());
            }
            if (favorite.getObjectType() != null) {
                matchAttributes.put("Type", favorite.getObjectType().getName());
            }
            if (favorite.getObjectName() != null) {
                matchAttributes.put("Name", favorite.getObjectName());
            }
            if (favorite.getObjectDescription() != null) {
                matchAttributes.put("Description", favorite.getObjectDescription());
            }
            if (favorite.getObjectOrder() != 0) {
                matchAttributes.put("Order", String.valueOf(favorite.getObjectOrder()));
            }
            if (favorite.getObjectSection() != null) {
                matchAttributes.put("Section", favorite.getObjectSection());
            }
            nodeId = StandardFunctions.getNodeByAttributeValuesAndNodeType(mContext, matchAttributes, "Favorites");
        }
        return nodeId;
    }

    /**
     * Missing or non-numeric Order values count as 0 and the result is the highest Order plus one,
     * so orders 0 and 4 give 5 and no favorites gives 1.
     */
    private Integer retrieveMaxOrderNumber(){
        Integer maxInt = 0;
        ArrayList<HashMap<String, String>> favoriteList = StandardFunctions.loadListFromNode(mContext,"Favorites");
        for (int i = 0; i < favoriteList.size(); i++) {
            int currentOrder = 0;
            try {
                currentOrder = Integer.parseInt( favoriteList.get(i).get("Order"));
            } catch (Exception e) {
            }
            if (maxInt < currentOrder) {
                maxInt = currentOrder;
            }
        }
        maxInt++;
        return maxInt;
    }

}
