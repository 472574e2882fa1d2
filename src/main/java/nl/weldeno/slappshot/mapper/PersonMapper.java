/*
 * Copies id and name from a person response into Person, returning an empty Person for a null
 * response so callers never receive null.
 */
package nl.weldeno.slappshot.mapper;

import nl.weldeno.slappshot.model.api.nefub.v2.PersonResponseV2;
import nl.weldeno.slappshot.model.app.Person;

public class PersonMapper {

    public Person internalizeResponse(PersonResponseV2 from) {
        Person person = new Person();
        if (from == null) {
            return person;
        }
        person.setId(from.getId());
        person.setName(from.getName());
        return person;
    }
}
