package nl.weldeno.slappshot.model.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Unit tests of PlayerSubscriptionItem: when an item counts as valid, and which fields equalValues
 * compares. Items come from a helper that sets an id, a person and the fixed back number 7.
 */
public class PlayerSubscriptionItemTest {

    private static PlayerSubscriptionItem item(String id, String personId) {
        Person person = new Person();
        person.setId(personId);
        PlayerSubscriptionItem item = new PlayerSubscriptionItem();
        item.setId(id);
        item.setPerson(person);
        item.setBackNumber(7);
        return item;
    }

    /**
     * Valid needs a person with an id, plus either a remote id or a change reference; the last
     * case covers an item that has been sent but has no server id yet.
     */
    @Test
    public void validNeedsAPersonAndARemoteIdOrAChangeReference() {
        assertTrue(item("31", "12").isValid());
        assertFalse(item(null, "12").isValid());
        assertFalse(item("31", null).isValid());

        PlayerSubscriptionItem sentOnly = item(null, "12");
        sentOnly.setRequestChangeReference("c0ffee");
        assertTrue(sentOnly.isValid());
    }

    @Test
    public void keepNumberIsNotComparedBecauseTheServerNeverReturnsIt() {
        PlayerSubscriptionItem local = item("31", "12");
        local.setCaptain(true);
        local.setKeepNumber(true);
        PlayerSubscriptionItem remote = new PlayerSubscriptionItem();
        // The copy differs from the original only in keepNumber, so equalValues still holds;
        // changing captain afterwards makes it fail.
        remote.copyValuesFrom(local);
        remote.setKeepNumber(false);

        assertTrue(local.equalValues(remote));
        remote.setCaptain(false);
        assertFalse(local.equalValues(remote));
    }
}
