/*
 * Reads the stored "User" node's attributes and turns them into a PersonResponseV1, giving null
 * unless both an Id and a Name are stored.
 */
package nl.weldeno.slappshot.dao;

import android.content.Context;

import java.util.HashMap;

import nl.weldeno.slappshot.model.api.nefub.v1.PersonResponseV1;
import nl.weldeno.slappshot.support.database.StandardFunctions;

public class PersonDao {
    public static final String TAG = "PersonDao";
    Context mContext;

    public PersonDao(Context context) {
        this.mContext = context;
    }

    public PersonResponseV1 getConfiguredPerson() {
        PersonResponseV1 person = new PersonResponseV1();
        HashMap<String, String> userValues = StandardFunctions.loadAllAttributesFromNode(mContext, "User");

        // Gender is optional, but a missing Id or Name means no person is configured, so null is
        // returned rather than a half-filled object.
        if(userValues != null && userValues.get("Id") != null && userValues.get("Name") != null) {
            person.setId(userValues.get("Id"));
            person.setName(userValues.get("Name"));
            if(userValues.get("Gender") != null) {
                person.setGender(userValues.get("Gender"));
            }

            return person;
        }

        return null;
    }
}
