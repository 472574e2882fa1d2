/*
 * Checks the navigation drawer shared by the app's screens when no person is configured. It opens
 * the credits screen as the about item would, and checks the drawer's welcome header, the
 * configure-player title and the checked item. It then picks two items and checks which screen
 * each starts and with which extras.
 */
package nl.weldeno.slappshot.activity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.other.ConfigurationActivity;
import nl.weldeno.slappshot.activity.other.CreditsActivity;
import nl.weldeno.slappshot.activity.other.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseNavigationDrawerActivityTest extends AppTestSupport {

    @Test
    public void drawerWithoutAPersonOffersToConfigureOneAndOpensTheChosenScreens() {
        // The menu_item_id extra tells the drawer which item to mark as checked; the assertion on
        // nav_about depends on it.
        CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class,
                new Intent().putExtra("menu_item_id", R.id.nav_about)).setup().get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);

        assertEquals("Welkom bij Slappshot", ((TextView) navigationView.getHeaderView(0).findViewById(R.id.menuDrawerName)).getText().toString());
        assertEquals("Speler instellen", navigationView.getMenu().findItem(R.id.nav_player).getTitle().toString());
        assertTrue(navigationView.getMenu().findItem(R.id.nav_about).isChecked());

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(navigationView);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_search));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The chosen item id is passed on, so the started screen can mark its own drawer item.
        assertEquals(R.id.nav_search, search.getIntExtra("menu_item_id", 0));

        // With no person set, the player item leads to configuration with the person dialog asked
        // to open, rather than to a player screen.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_player));
        Intent configuration = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), configuration.getComponent().getClassName());
        assertTrue(configuration.getBooleanExtra("openPersonDialog", false));
    }
}
