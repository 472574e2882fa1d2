/*
 * Base activity for screens that share a toolbar and a left navigation drawer. onCreate builds the
 * layout from getContentView, wires the toolbar button to open the drawer and fills the drawer
 * header from the stored user name. The drawer item for the current screen is checked from intent
 * extras, both when the view is built and on every resume. Selecting a drawer item starts the
 * matching activity and passes the item id as "menu_item_id" so the next screen can mark it, then
 * closes the drawer. The user name and id read while building the view are kept in fields and
 * decide how the player item behaves.
 */
package nl.weldeno.slappshot.activity.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.activity.other.AboutActivity;
import nl.weldeno.slappshot.activity.other.AuthorizationRedirectActivity;
import nl.weldeno.slappshot.activity.other.ConfigurationActivity;
import nl.weldeno.slappshot.activity.other.DashboardActivity;
import nl.weldeno.slappshot.activity.other.NotificationsActivity;
import nl.weldeno.slappshot.activity.other.SearchActivity;
import nl.weldeno.slappshot.support.database.StandardFunctions;

public class BaseNavigationDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	public static final String TAG = "BaseNavigationDrawerActivity";

    public Toolbar toolbar;
    /**
     * Filled in createActivityView and read in onNavigationItemSelected, where an empty name sends
     * the player item to the configuration screen instead. A null name is not equal to "", so it
     * counts as filled.
     */
    String personNameForDrawer;
    String personIdForDrawer;
    Context mContext;

	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
		 // Must be set before createActivityView, which passes it on to read the stored user.
		 mContext = this;
		 createActivityView();
	 }


    protected void onResume() {
	 super.onResume();
		highLightCurrentPage();
    }



    /**
     * Subclasses can swap the layout through getContentView, but the layout must still hold
     * toolbar, drawer_layout and nav_view, plus a drawer header with menuDrawerName and
     * menuDrawerSubTitle. Each is looked up by id and used without a null check.
     */
    public void createActivityView(){
		 // Set content view.
		setContentView(getContentView());


		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		// With the toggle's own indicator off, a click on the toolbar navigation button no longer
		// opens the drawer by itself, so the listener below opens it from the left.
		toggle.setDrawerIndicatorEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.openDrawer(Gravity.LEFT);
			}
		});

		// The toggle still follows drawer slides, and syncState aligns it with the drawer's
		// current open or closed state.
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		highLightCurrentPage();

		//Vul de header van het navigation menu
		View headerView = navigationView.getHeaderView(0);
		TextView menuDrawerName = headerView.findViewById(R.id.menuDrawerName);
		TextView menuDrawerSubTitle = headerView.findViewById(R.id.menuDrawerSubTitle);

		//------ TODO LET OP, beschrijving moet nog per persoon gevuld worden---------.....
		
		personNameForDrawer = StandardFunctions.retrieveUserName(mContext);
		personIdForDrawer = StandardFunctions.retrieveUserId(mContext);
		
		if(!"".equals(personNameForDrawer)) {
			 menuDrawerName.setText(personNameForDrawer);
			 menuDrawerSubTitle.setText(getString(R.string.standardRoleDrawerDescription));
		} else {
			menuDrawerName.setText(getString(R.string.fallbackDrawerName));
			menuDrawerSubTitle.setText(getString(R.string.fallbackDrawerDescription));
			// Without a known user the player item is retitled, which matches the configuration
			// screen it leads to in onNavigationItemSelected.
			navigationView.getMenu().findItem(R.id.nav_player).setTitle(R.string.config_a_player);

		}
	}

	/**
	 * Reads two extras: an int "menu_item_id" naming the item to check, and a string
	 * "HighlightMenuItem" whose value "Dashboard" replaces that id with the id of the menu's first
	 * item. A result of 0, as when neither extra is present, checks nothing. onResume runs it
	 * again, so a reused activity marks its item once more.
	 */
	public void highLightCurrentPage() {
		int menuItemId = 0;
		String highlightMenuItem = "";

		Intent callingIntent = getIntent();
		Bundle itemReferrer = callingIntent.getExtras();

		if(itemReferrer != null) {
			if (itemReferrer.containsKey("menu_item_id")) {
				menuItemId = itemReferrer.getInt("menu_item_id");
			}
			if (itemReferrer.containsKey("HighlightMenuItem")) {
				highlightMenuItem = itemReferrer.getString("HighlightMenuItem");
			}
		}

		NavigationView navigationView = findViewById(R.id.nav_view);

		//als Dashboard expliciet gevraagd wordt kun je de id verrijken met die van dashboard
		if("Dashboard".equals(highlightMenuItem)){
			menuItemId = navigationView.getMenu().getItem(0).getItemId();
		}

		if(menuItemId != 0){
			navigationView.getMenu().findItem(menuItemId).setChecked(true);
		}
	}

	 public int getContentView() {
		 return R.layout.activity_with_drawer_and_toolbar;
	 }


	 public void onPause() {
	  super.onPause();
	  // override transitions to skip the standard window animations
	  overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	 }

	/**
	 * Back first closes an open drawer, and it leaves the activity only when the drawer is already
	 * closed.
	 */
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the right menu to use in the action bar
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.actionbar_submenu_base, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
			 item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Every branch except the unconfigured-player one passes the chosen id as "menu_item_id",
		// the extra that highLightCurrentPage reads. An id that matches no branch starts nothing,
		// but the drawer still closes.
		Intent menuIntent;
		int menuId = item.getItemId();

		if (menuId == R.id.nav_dashboard) {
			menuIntent = new Intent(this, DashboardActivity.class);
			menuIntent.putExtra("menu_item_id", menuId);
			// CLEAR_TOP brings a dashboard already in the back stack to the front and drops the
			// activities above it, instead of stacking a new copy.
			menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(menuIntent);
		} else if (menuId == R.id.nav_player) {
			if(!"".equals(personNameForDrawer)) {
				menuIntent = new Intent(this, PersonActivity.class);
				menuIntent.putExtra("menu_item_id", menuId);
				menuIntent.putExtra("objectId", personIdForDrawer);
				menuIntent.putExtra("objectName", personNameForDrawer);
				menuIntent.putExtra("section", "PersonOverview");
				startActivity(menuIntent);
			} else {
				// Without a stored user, the configuration screen opens for a result with its
				// person dialog requested, using the request code defined in DashboardActivity.
				menuIntent = new Intent(this, ConfigurationActivity.class);
				menuIntent.putExtra("openPersonDialog", true);
				startActivityForResult(menuIntent, DashboardActivity.REQUEST_PERSON);
			}
		} else if (menuId == R.id.nav_secretariat) {
			 Log.d(TAG, "Wedstrijdformulier geklikt");
			menuIntent = new Intent(this, AuthorizationRedirectActivity.class);
			menuIntent.putExtra("menu_item_id", menuId);
			startActivity(menuIntent);
	   		} else if (menuId == R.id.nav_search) {
			menuIntent = new Intent(this, SearchActivity.class);
			menuIntent.putExtra("menu_item_id", menuId);
			startActivity(menuIntent);
		} else if (menuId == R.id.nav_message_center) {
			menuIntent = new Intent(this, NotificationsActivity.class);
			menuIntent.putExtra("menu_item_id", menuId);
			startActivity(menuIntent);
		} else if (menuId == R.id.nav_config) {
			menuIntent = new Intent(this, ConfigurationActivity.class);
			menuIntent.putExtra("menu_item_id", menuId);
			startActivity(menuIntent);
		} else if (menuId == R.id.nav_about) {
			menuIntent = new Intent(this, AboutActivity.class);
			menuIntent.putExtra("menu_item_id", menuId);
			startActivity(menuIntent);
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		// Returning true shows the tapped item as the selected one.
		return true;
	}
}
