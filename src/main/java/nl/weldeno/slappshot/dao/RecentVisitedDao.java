/*
 * Keeps a list of recently visited objects as "Recent Visited" nodes through StandardFunctions,
 * and reads them back newest first. Stored rows carry no key of their own, so delete, update and
 * existence checks find a row's node id by matching all its non-null attribute values, the
 * timestamp included. Saving creates a node and writes the attributes, and each write stamps the
 * current time, so the order of getList follows the last save; deleteTooMuchItems relies on that
 * order to trim the oldest entries.
 */
package nl.weldeno.slappshot.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import nl.weldeno.slappshot.model.app.RecentVisited;
import nl.weldeno.slappshot.support.database.DatabaseAdapter;
import nl.weldeno.slappshot.support.database.StandardFunctions;

public class RecentVisitedDao {
    public static final String TAG = "RecentVisitedDao";
    /**
     * Node type under which every entry is created, listed and looked up; changing it hides
     * entries stored under the old name.
     */
    private String nodeType = "Recent Visited";
    Context mContext;

    public RecentVisitedDao(Context context) {
        this.mContext = context;
    }

    public List<RecentVisited> getList() {
        List<RecentVisited> listAllRecentVisited = new ArrayList<>();

        List<HashMap<String, String>> listNodes = StandardFunctions.loadListFromNode(mContext, nodeType);

        for(final HashMap<String, String> item : listNodes) {
            RecentVisited aRecentVisited = RecentVisited.newBuilder()
                    .withObjectId(item.get("Id"))
                    .withObjectType(item.get("Type"))
                    .withObjectName(item.get("Name"))
                    .withTimestamp(item.get("Timestamp"))
                    .withObjectSection(item.get("Section"))
                    .build();
            listAllRecentVisited.add(aRecentVisited);
        }

        // Sorts by timestamp in descending order: an entry saved at 1700 comes before one saved at
        // 1600, so index 0 is the most recent visit.
        Collections.sort(listAllRecentVisited, new Comparator<RecentVisited>() {
            @Override
            public int compare(RecentVisited a, RecentVisited b) {
                return a.getTimestamp() > b.getTimestamp() ? -1 : a.getTimestamp() < b.getTimestamp() ? 1 : 0;
            }
        });

        return listAllRecentVisited;
    }

    /**
     * Each entry is deleted through its own attribute lookup and its own database open and close,
     * so the cost grows with the length of the list.
     */
    public void deleteAll() {
        List<RecentVisited> recentVisitedList = getList();
        for(RecentVisited aRecentVisited : recentVisitedList) {
            deleteRecentVisited(aRecentVisited);
        }
    }

    /**
     * Counts over the newest-first list and deletes every entry at index tooMuchItemsAt or later:
     * with 12 entries and a limit of 10, indexes 10 and 11 (the two oldest) go, and a limit of 0
     * deletes all of them.
     */
    public void deleteTooMuchItems(Integer tooMuchItemsAt) {
        Integer countItem = 0;
        List<RecentVisited> recentVisitedList = getList();
        for(RecentVisited aRecentVisited : recentVisitedList) {
            if(countItem >= tooMuchItemsAt) {
                deleteRecentVisited(aRecentVisited);
            }
            countItem++;
        }
    }

    public Boolean existsAlready(RecentVisited aRecentVisited) {
        String nodeId = getNodeIdOfRecentVisited(aRecentVisited);
        // Both "" (returned for a null item) and "0" count as no matching node.
        if(!"".equals(nodeId) && !"0".equals(nodeId)) return true;

        return false;
    }

    public void save(RecentVisited aRecentVisited) {
        saveByNodeId(StandardFunctions.createNodeByType(mContext, nodeType), aRecentVisited);
    }

    /**
     * currentRecentVisited must match the stored values exactly, timestamp included, for its node
     * to be found; the new values then overwrite that node.
     */
    public void update(RecentVisited currentRecentVisited, RecentVisited aRecentVisited) {
        saveByNodeId(getNodeIdOfRecentVisited(currentRecentVisited), aRecentVisited);
    }

    private void deleteRecentVisited(RecentVisited aRecentVisited) {
        String nodeId = getNodeIdOfRecentVisited(aRecentVisited);

        DatabaseAdapter dbAdapter = new DatabaseAdapter(mContext);
        dbAdapter.open();
        dbAdapter.deleteObjectByNodeId(nodeId);
        dbAdapter.close();
    }

    private String getNodeIdOfRecentVisited(RecentVisited aRecentVisited) {
        // Only non-null fields become match criteria, so a sparsely filled item is matched on
        // fewer attributes.
        HashMap<String, String> attributes = new HashMap<>();

        if(aRecentVisited != null) {
            if(aRecentVisited.getObjectId() != null) {
                attributes.put("Id", aRecentVisited.getObjectId());
            }
            if(aRecentVisited.getObjectType() != null && aRecentVisited.getObjectType().getName() != null) {
                attributes.put("Type", aRecentVisited.getObjectType().getName());
            }
            if(aRecentVisited.getObjectName() != null) {
                attributes.put("Name", aRecentVisited.getObjectName());
            }
            if(aRecentVisited.getObjectSection() != null) {
                attributes.put("Section", aRecentVisited.getObjectSection());
            }
            if(aRecentVisited.getTimestamp() != null) {
                attributes.put("Timestamp", String.valueOf(aRecentVisited.getTimestamp()));
            }
        }
        else {
            return "";
        }

        return StandardFunctions.getNodeByAttributeValuesAndNodeType(mContext, attributes, nodeType);
    }

    private void saveByNodeId(String nodeId, RecentVisited aRecentVisited) {
        // Node ids equal to "0" or containing a minus sign are skipped, so nothing is written when
        // no usable node id was given.
        if(!"0".equals(nodeId) && !nodeId.contains("-"))
        {
            if(aRecentVisited != null) {
                if(aRecentVisited.getObjectId() != null) {
                    StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId, "Id", aRecentVisited.getObjectId());
                }
                if(aRecentVisited.getObjectName() != null) {
                    StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId, "Name", aRecentVisited.getObjectName());
                }
                if(aRecentVisited.getObjectType() != null) {
                    StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId, "Type", aRecentVisited.getObjectType().getName());
                }
                if(aRecentVisited.getObjectSection() != null) {
                    StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId, "Section", aRecentVisited.getObjectSection());
                }
                // The timestamp is always the current time in whole seconds, never the item's own
                // value, so saving or updating moves the entry to the top of getList.
                Long timestampRecentVisited = System.currentTimeMillis() / 1000;
                StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId, "Timestamp", Long.toString(timestampRecentVisited.longValue()));
            }
        }
    }
}
