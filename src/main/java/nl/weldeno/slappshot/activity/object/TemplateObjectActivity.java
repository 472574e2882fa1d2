/*
 * Provides an abstract tabbed screen for a single object: subclasses supply the object type, tab
 * names, tab ids and tab fragments, and onCreate wires them into a ViewPager with a TabLayout and
 * picks the starting tab. The object id, name and section come from intent extras when present,
 * otherwise from subclass defaults, and the name and description views feed back into the same
 * fields as their text changes. Those changes, and onCreate itself, call recentVisited, which
 * records the visit and marks matching notifications read. The options menu toggles a favorite and
 * builds a plain-text share intent, and both refuse an object with no usable id or whose name is
 * only the type name.
 */
package nl.weldeno.slappshot.activity.object;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.HashMap;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.dao.FavoriteDao;
import nl.weldeno.slappshot.dao.RecentVisitedDao;
import nl.weldeno.slappshot.model.app.Favorite;
import nl.weldeno.slappshot.model.app.RecentVisited;
import nl.weldeno.slappshot.model.app.enumeration.NotificationStatus;
import nl.weldeno.slappshot.support.database.StandardFunctions;

public abstract class TemplateObjectActivity extends BaseNavigationDrawerActivity {

    /**
     * Holds "0" until an id arrives from the extras or the objectId view; both "0" and "" are
     * treated as having no id throughout the class.
     */
    public String objectId = "0";
    public String objectName = "";
    public String objectType = "";
    public String objectDescription = "";
    TextView objectNameTextView, objectDescriptionTextView;
    /**
     * Set while the activity is resumed and cleared in onPause, so any reader sees null whenever
     * no object screen is in the foreground.
     */
    public static TemplateObjectActivity mThis;

    /**
     * Id of the tab to open; onCreate matches it against getTabIds, not against getTabNames.
     */
    public String section = "";

    @Override
    public void onResume(){
        super.onResume();
        mThis = this;
    }

    @Override
    public void onPause(){
        super.onPause();
        mThis = null;
    }


    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults are set before the extras are read, so absent extras still leave the name, type
        // and section filled.
        objectName = getObjectTypeName();

        objectType = getObjectType();

        section = getSelectedTab();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each key falls back on its own; for example, extras holding only objectId keep the
            // type name as objectName and the subclass's default tab.
            objectId = extras.containsKey("objectId") ? extras.getString("objectId") : "0";
            objectName = extras.containsKey("objectName") ? extras.getString("objectName") : getObjectTypeName();

            section = extras.containsKey("section") ? extras.getString("section") : getSelectedTab();
        }

        // Runs after the extras are applied, so subclasses see the final id, name and section.
        checkIntent();

        // mContext must be set before recentVisited below, which passes it to the DAO and to
        // StandardFunctions.
        mContext = this;

        // getObjectTitle defaults to objectName, so the type name becomes the title only when that
        // name is empty.
        if (!"".equals(getObjectTitle())){
            toolbar.setTitle(getObjectTitle());
        } else {
            toolbar.setTitle(getObjectTypeName());
        }


        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not rebuilt when the user swipes between nearby tabs.
        mViewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        TextView currentTab = findViewById(R.id.currentTab);

        // For example, with tab ids {"Overview","Players"} and section "Players", the tab at index
        // 1 is selected and "Players" is written to currentTab; an unknown section falls back to
        // the first tab. The currentTab text is read later as the section stored with favorites
        // and recent visits.
        if (Arrays.asList(getTabIds()).contains(section)) {

            int sectionNumber = Arrays.asList(getTabIds()).indexOf(section);

            tabLayout.getTabAt(sectionNumber).select();
            currentTab.setText(getTabIds()[sectionNumber]);
        } else {
            tabLayout.getTabAt(0).select();
            currentTab.setText(getTabIds()[0]);
        }

        // Records the visit once at startup; the watchers below record it again whenever the name
        // or description changes.
        recentVisited();

        objectNameTextView = findViewById(R.id.objectName);
        // Copies the displayed name into objectName after every edit, so favorites and recent
        // visits use the latest text.
        objectNameTextView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                objectName = objectNameTextView.getText().toString();

                recentVisited();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        objectDescriptionTextView = findViewById(R.id.objectDescription);

        // The description is copied in the same way, and each edit also re-runs recentVisited.
        objectDescriptionTextView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                objectDescription = objectDescriptionTextView.getText().toString();

                recentVisited();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


    }

    /**
     * Called once in onCreate, after the extras are read and before the toolbar title is set.
     */
    public abstract void checkIntent();

    @Override
    public int getContentView() {
        return R.layout.activity_with_drawer_and_toolbar_and_tabs;
    }


    public String getObjectId() {
        return this.objectId;
    }

    public void setObjectId(String id) {
        this.objectId = id;
    }

    public abstract String getObjectType();

    public String getObjectName(){ return objectName; };

    public abstract String getObjectTypeName();

    public String getObjectTitle(){
        return getObjectName();
    }

    /**
     * Returns the first letter of the type in lower case; for example, type "Match" gives "m". The
     * share link uses it as the path segment before the id.
     */
    public String getObjectTypeShareCharacter(){
        return "" + getObjectType().toLowerCase().charAt(0);
    }

    public String getObjectTypeShareName(){
        return getObjectTypeName().toLowerCase();
    }

    public abstract String[] getTabNames();

    public abstract String[] getTabIds();

    /**
     * Default tab id, used when no section extra is given; subclasses may override it.
     */
    public String getSelectedTab(){ return "Overview"; }

    /**
     * Called by the pager adapter for each position from 0 to getTabNames().length - 1.
     */
    public abstract Fragment getTabFragment(int position);

    /**
     * Connects the subclass's abstract tab methods to the pager: the page count and titles come
     * from getTabNames, and the pages come from getTabFragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getTabFragment(position);
        }

        @Override
        public int getCount() {
            return getTabNames().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position is taken modulo the name count, so an index past the end wraps round to
            // a valid title.
            return getTabNames()[position % getTabNames().length];
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_object_actions, menu);

        // The icon reflects the stored favorite state each time the menu is built.
        MenuItem favorite = menu.findItem(R.id.action_favorite);

        if (!isObjectFavorite()){
            favorite.setIcon(R.drawable.favorite_icon);
        } else {
            favorite.setIcon(R.drawable.favorite_icon_saved);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_share) {

            performShareAction();

            return true;
        }

        if (id == R.id.action_favorite){
            // performFavoriteAction returns the new state: true after adding, and false after
            // removing or when nothing could be saved.
            if (performFavoriteAction()) {
                item.setIcon(R.drawable.favorite_icon_saved);
            } else {
                item.setIcon(R.drawable.favorite_icon);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up a "Favorites" node whose Id and Type attributes match this object; any result other
     * than "" or "0" means the object is stored.
     */
    public Boolean isObjectFavorite(){
        HashMap<String, String> nodeAttributes = new HashMap<String, String>();
        nodeAttributes.put("Id", getObjectId());
        nodeAttributes.put("Type", objectType);

        String favoriteNodeId = StandardFunctions.getNodeByAttributeValuesAndNodeType(mContext, nodeAttributes, "Favorites");

        if (!"".equals(favoriteNodeId) && !"0".equals(favoriteNodeId)){
            return true;
        }

        return false;
    }


    public Boolean performFavoriteAction(){
        // Before adding, any missing name, id and description are filled from the on-screen views;
        // removal needs only the id and the type.
        if (!isObjectFavorite()) {
            if ("".equals(objectName)){
                objectName = ((TextView) findViewById(R.id.objectName)).getText().toString();
            }

            // The id view is the fallback source; if it still gives "" or "0", the method returns
            // false without showing the toast below.
            if ( "0".equals(getObjectId()) ){
                objectId = ((TextView) findViewById(R.id.objectId)).getText().toString();

                if ("".equals(getObjectId()) || "0".equals(getObjectId())){
                    return false;
                }
            }

            objectDescriptionTextView = findViewById(R.id.objectDescription);

            // An empty description falls back to the view's text, and then to the type name.
            if ("".equals(objectDescription)){
                if ("".equals(objectDescriptionTextView.getText().toString())){
                    objectDescription = getObjectTypeName();
                } else {
                    objectDescription = objectDescriptionTextView.getText().toString();
                }
            }

            // A name equal to the type name means no real name was loaded, so the favorite is
            // refused with a long toast.
            if ("".equals(getObjectId())
                    || "0".equals(getObjectId())
                    || getObjectName().equals(getObjectTypeName())){

                Toast.makeText(TemplateObjectActivity.this, getString(R.string.noFavoriteCreated), Toast.LENGTH_LONG).show();

                return false;
            } else {
                // The stored section is the currentTab text, which holds the tab chosen in
                // onCreate.
                String objectSection = ((TextView) findViewById(R.id.currentTab)).getText().toString();

                Favorite newFavorite = Favorite.newBuilder()
                        .withObjectId(getObjectId())
                        .withObjectName(getObjectName())
                        .withObjectDescription(objectDescription)
                        .withObjectType(getObjectType())
                        .withObjectSection(objectSection)
                        .build();


                FavoriteDao favoriteDao = new FavoriteDao(mContext);

                favoriteDao.save(newFavorite);

                Toast.makeText(TemplateObjectActivity.this, getString(R.string.addToFavorites), Toast.LENGTH_SHORT).show();

                return true;
            }

        } else {
            Favorite searchFavorite = Favorite.newBuilder()
                    .withObjectId(getObjectId())
                    .withObjectType(objectType)
                    .build();

            FavoriteDao favoriteDao = new FavoriteDao(mContext);
            favoriteDao.deleteFavorite(searchFavorite);

            Toast.makeText(TemplateObjectActivity.this, getString(R.string.deletedFromFavorites), Toast.LENGTH_SHORT).show();

            // Returning false after removal makes the caller switch back to the unsaved icon.
            return false;
        }
    }

    public void performShareAction(){
        // Uses the same refusal rule as favorites: with no id, or a name equal to the type name, a
        // long toast is shown instead of sharing.
        if ("".equals(getObjectId())
                || "0".equals(getObjectId())
                || getObjectName().equals(getObjectTypeName())){
            Toast.makeText(TemplateObjectActivity.this, getString(R.string.noSharePossible), Toast.LENGTH_LONG).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // The link is built from the lower-cased first letter of the type and the object id.
            String shareUrl = "https://go.shortlinks.example/"
                    + getObjectTypeShareCharacter()
                    + "/" + getObjectId();

            String shareText = getString(R.string.shareText);

            // The shareText resource is a template; its $ObjectType, $ObjectName and $ObjectURL
            // placeholders are replaced in turn with the lower-cased type name, the name and the
            // link.
            shareText = shareText.replace("$ObjectType", getObjectTypeShareName());
            shareText = shareText.replace("$ObjectName", getObjectName());
            shareText = shareText.replace("$ObjectURL", shareUrl);

            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            // Wrapping the intent in a chooser lets the user pick the receiving app each time.
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share");

            mContext.startActivity(chooserIntent);
        }
    }


    /**
     * Records this object in the recent-visited store and marks its notifications read; it is
     * called from onCreate and from both text watchers, so it runs many times per screen.
     */
    public void recentVisited(){
        // Without an id, the objectId view is tried; if that gives nothing usable, nothing is
        // recorded and notifications are left unchanged.
        if ( "0".equals(getObjectId()) || "".equals(getObjectId()) ){
            objectId = ((TextView) findViewById(R.id.objectId)).getText().toString();

            if ("".equals(getObjectId()) || "0".equals(getObjectId())){
                return;
            }
        }

        RecentVisited recentVisited = RecentVisited.newBuilder()
                .withObjectId(getObjectId())
                .withObjectType(objectType)
                .build();

        RecentVisitedDao dao = new RecentVisitedDao(mContext);

        String objectSection = ((TextView) findViewById(R.id.currentTab)).getText().toString();

        // An existing entry is updated with the current name and section; for example, a second
        // call after the name view changes replaces the stored name instead of adding a second
        // entry.
        if (dao.existsAlready(recentVisited)){
            RecentVisited recentVisitedNew = RecentVisited.newBuilder()
                    .withObjectName(getObjectName())
                    .withObjectSection(objectSection)
                    .build();
            dao.update(recentVisited, recentVisitedNew);
        } else {
            if ("".equals(objectName)) {
                objectName = ((TextView) findViewById(R.id.objectName)).getText().toString();
            }

            // A new entry is saved only with an id and a real name, so a call made while the name
            // is still the type name stores nothing; a later watcher call can store it once the
            // name view is filled.
            if (!"".equals(getObjectId())
                    && !"0".equals(getObjectId())
                    && !getObjectName().equals(getObjectTypeName())){
                recentVisited.setObjectName(getObjectName());
                recentVisited.setObjectSection(objectSection);

                dao.save(recentVisited);
            }
        }

        // Notification nodes are matched on "Screen Id" and "Screen Type" attributes equal to this
        // object's id and type, and each match gets its Status set to the read code.
        HashMap<String, String> nodeAttributes = new HashMap<String, String>();
        nodeAttributes.put("Screen Id", getObjectId());
        nodeAttributes.put("Screen Type", objectType);

        String[] notificationNodes = StandardFunctions.getNodesByAttributeValuesAndNodeType(mContext, nodeAttributes, "Notifications");

        if (notificationNodes.length > 0){
            StandardFunctions.updateAttributeValueByNodeIds(mContext, notificationNodes, "Status", NotificationStatus.READ.getStatusCode());
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; before onCreate has created the
     * adapter it does nothing, and afterwards it asks the pager to refresh.
     */
    public void processNotification(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSectionsPagerAdapter != null){
                    mSectionsPagerAdapter.notifyDataSetChanged();
                }
            }
        });

    }

}
