/*
 * Reads and writes certified-user records kept as "CertifiedUsers" nodes through
 * StandardFunctions, each record being a set of string attributes such as "Id" and "Access Token".
 * Records are tied to app users by the "Id" attribute: the current user's record is found by
 * comparing it with the id of the person PersonDao reports as configured. Reads turn each
 * attribute map into a CertifiedUser, and save writes a CertifiedUser back attribute by attribute,
 * so both directions must use the same attribute names.
 */
package nl.weldeno.slappshot.dao;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.weldeno.slappshot.model.api.nefub.v1.PersonResponseV1;
import nl.weldeno.slappshot.model.app.CertifiedUser;
import nl.weldeno.slappshot.model.app.enumeration.CertifiedState;
import nl.weldeno.slappshot.support.database.StandardFunctions;

public class CertifiedUserDao {
    public static final String TAG = "CertifiedUserDao";
    /**
     * Context handed to every StandardFunctions and PersonDao call made by this object.
     */
    Context mContext;

    public CertifiedUserDao(Context context) { this.mContext = context; }

    public PersonResponseV1 getCertifiedUser() { return getCertifiedUserByCurrentUser(); }

    /**
     * Returns null when no person is configured or it has no id; when records exist but none
     * carries that id, an empty CertifiedUser is returned instead of null, so callers must check
     * its fields.
     */
    public CertifiedUser getCertifiedUserByCurrentUser(){
        PersonDao personDao = new PersonDao(mContext);
        PersonResponseV1 person = personDao.getConfiguredPerson();
        if (person == null || person.getId() == null ) {
            return null;
        }
        ArrayList<HashMap<String, String>> certifiedUserList = StandardFunctions.loadListFromNode(mContext,"CertifiedUsers");
        CertifiedUser certifiedUser = new CertifiedUser();
        // The loop does not stop at the first match, so with duplicate ids the last matching
        // record wins.
        for (HashMap<String, String> certifiedUserInList : certifiedUserList) {
            if ( person.getId().equals(certifiedUserInList.get("Id")) ) {
                certifiedUser = getCertifiedUserByHashMap(certifiedUserInList);
            }
        }
        return certifiedUser;
    }

    /**
     * Every stored record is returned in the order loadListFromNode yields them; no records gives
     * an empty list.
     */
    public List<CertifiedUser> getCertifiedUsers(){
        List<CertifiedUser> certifiedUsers = new ArrayList<>();
        ArrayList<HashMap<String, String>> certifiedUserList = StandardFunctions.loadListFromNode(mContext,"CertifiedUsers");
        for (HashMap<String, String> certifiedUserInList : certifiedUserList) {
            certifiedUsers.add(getCertifiedUserByHashMap(certifiedUserInList));
        }

        return certifiedUsers;
    }

    /**
     * Filters the full list by reference equality, which holds for enum constants; a null status
     * keeps only records whose state is null.
     */
    public List<CertifiedUser> getCertifiedUsers(CertifiedState status){
        List<CertifiedUser> certifiedUsers = new ArrayList<>();
        for (CertifiedUser certifiedUser : getCertifiedUsers()) {
            if (certifiedUser.getState() == status){
                certifiedUsers.add(certifiedUser);
            }
        }
        return certifiedUsers;
    }

    /**
     * Saves by Id. It looks up an existing node first, so repeated saves overwrite the same node
     * instead of adding duplicates. A new node is created only when the id is non-null and nothing
     * matched, so a user without id is not written. Null fields are skipped, so they never clear a
     * value stored earlier.
     */
    public void save(CertifiedUser certifiedUser){
        // Lookup comes first so an existing record is updated in place; "" means no record has
        // this id.
        String nodeId = getNodeIdOfCertifiedUser(certifiedUser);
        if ( (certifiedUser.getId() != null) &&  "".equals(nodeId) ) {
            nodeId = StandardFunctions.createNodeByType(mContext,"CertifiedUsers");
        }
        // Writes happen only for a node id that is neither "0" nor contains "-"; Id is written
        // every time, the other attributes only when set.
        if ( !"0".equals(nodeId) && !nodeId.contains("-") && certifiedUser != null ) {
            StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Id", certifiedUser.getId());
            if (certifiedUser.getCodeVerifier() != null) {
                StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Code Verifier", certifiedUser.getCodeVerifier());
            }
            if (certifiedUser.getAuthorizationCodeExpirationDate() != null) {
                // SimpleDateFormat without a zone uses the device's default time zone;
                // getCertifiedUserByHashMap hands the stored text back to the setters unchanged,
                // so reading depends on them accepting this same pattern.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Authorization Code Expiration Date", dateFormat.format(certifiedUser.getAuthorizationCodeExpirationDate()));
            }
            if (certifiedUser.getAuthenticationCode() != null) {
                StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Authentication Code", certifiedUser.getAuthenticationCode());
            }
            if (certifiedUser.getAccessToken() != null) {
                StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Access Token", certifiedUser.getAccessToken() );
            }
            if (certifiedUser.getAccessTokenExpirationDate() != null) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                StandardFunctions.updateAttributeValueByNodeId(mContext, nodeId,"Access Token Expiration Date", dateFormat.format(certifiedUser.getAccessTokenExpirationDate()));
            }
        }
    }

    /**
     * When there is no configured person or no matching record, the lookup yields a null or
     * id-less user, and deleteUser then gets a node id of "".
     */
    public void removeCertifiedUserByCurrentUser(){
        deleteUser(getCertifiedUserByCurrentUser());
    }

    public void deleteUser(CertifiedUser certifiedUser){
        // For a null user or one without id this is "", which is passed to the delete call as is.
        String nodeId = getNodeIdOfCertifiedUser(certifiedUser);
        StandardFunctions.deleteNodeAndAttributesByNodeId(mContext,nodeId);
    }

    /**
     * Attributes absent from the map come back as null, so the matching fields stay null.
     */
    private CertifiedUser getCertifiedUserByHashMap(HashMap<String, String> certifiedUserInList){
        CertifiedUser certifiedUser = new CertifiedUser();
        certifiedUser.setId(certifiedUserInList.get("Id"));
        certifiedUser.setCodeVerifier(certifiedUserInList.get("Code Verifier"));
        certifiedUser.setAuthorizationCodeExpirationDate(certifiedUserInList.get("Authorization Code Expiration Date"));
        certifiedUser.setAuthenticationCode(certifiedUserInList.get("Authentication Code"));
        certifiedUser.setAccessToken(certifiedUserInList.get("Access Token"));
        certifiedUser.setAccessTokenExpirationDate(certifiedUserInList.get("Access Token Expiration Date"));
        return certifiedUser;
    }

    /**
     * Returns "" for a null user or one without id, so no other user's node is matched.
     */
    private String getNodeIdOfCertifiedUser(CertifiedUser certifiedUser){
        HashMap<String, String> matchAttributes = new HashMap<>();
        String nodeId = "";
        if (certifiedUser != null) {
            if (certifiedUser.getId() != null) {
                matchAttributes.put("Id", certifiedUser.getId());
                nodeId = StandardFunctions.getNodeByAttributeValuesAndNodeType(mContext, matchAttributes, "CertifiedUsers");
            }
        }
        return nodeId;
    }
}
