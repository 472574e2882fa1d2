/*
 * Round-trip test of PlayerSubscriptionDatabaseRepository. One subscription, including a pending
 * PUT change and its reference, is saved through a home-side repository of game 15722. It is then
 * loaded through fresh home and away repositories of the same game, to check that each side gets
 * only its own rows and that the pending-change fields come back.
 */
package nl.weldeno.slappshot.repository.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.model.app.Person;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.model.app.enumeration.ChangeRequestMethod;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;

@RunWith(RobolectricTestRunner.class)
public class PlayerSubscriptionDatabaseRepositoryTest extends AppTestSupport {

    @Test
    public void savedSubscriptionsComeBackPerSideWithTheirPendingChange() {
        Context context = RuntimeEnvironment.getApplication();
        Person person = new Person();
        person.setId("12");
        person.setName("Jan Jansen");
        PlayerSubscriptionItem item = new PlayerSubscriptionItem();
        item.setId("31");
        item.setPerson(person);
        item.setBackNumber(7);
        item.setCaptain(true);
        item.setSubscribedToFormation(true);
        item.setRequestMethod(ChangeRequestMethod.PUT);
        item.setRequestChangeReference("c0ffee");

        // A separate repository instance is used for saving, so the load below has to come from
        // storage and not from an object kept in memory.
        new PlayerSubscriptionDatabaseRepository(context, HomeOrAwayToggle.HOME, 15722)
                .saveInDatabase(Collections.singletonList(item));

        List<PlayerSubscriptionItem> home = new ArrayList<>();
        // The assertions come right after loadFromDatabase, so the test expects the callback to
        // have delivered its list before the call returns.
        new PlayerSubscriptionDatabaseRepository(context, HomeOrAwayToggle.HOME, 15722).loadFromDatabase(home::addAll);
        List<PlayerSubscriptionItem> away = new ArrayList<>();
        new PlayerSubscriptionDatabaseRepository(context, HomeOrAwayToggle.AWAY, 15722).loadFromDatabase(away::addAll);

        assertEquals(1, home.size());
        // The loaded item is a new object, so the value hashes are compared instead of the objects
        // themselves.
        assertEquals(item.getValueHash(), home.get(0).getValueHash());
        assertEquals("Jan Jansen", home.get(0).getPerson().getName());
        assertEquals("c0ffee", home.get(0).getRequestChangeReference());
        assertEquals(ChangeRequestMethod.PUT, home.get(0).getRequestMethod());
        // The away repository of the same game loads nothing, so rows are kept apart by side.
        assertTrue(away.isEmpty());
    }
}
