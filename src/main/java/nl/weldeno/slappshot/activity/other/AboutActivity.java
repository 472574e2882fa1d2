/*
 * Shows the about screen as a list whose rows are maps of title, caption and icon resource id,
 * bound to the row layout by a SimpleAdapter. The version row adds a note when the stored
 * "Release" / "New Release Available" attribute is "1". Tapping a row opens the credits, privacy
 * policy or used-software screen, or the app's store page from the version row.
 */
package nl.weldeno.slappshot.activity.other;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.support.database.DatabaseAdapter;
import nl.weldeno.slappshot.support.database.StandardFunctions;

public class AboutActivity extends BaseNavigationDrawerActivity {
    ListView listView;
    private DatabaseAdapter mDatabase;

    public String favorieteUser;
    AutoCompleteTextView selectSpeler;
    String[] emptyList = new String[]{};
    List<String> list = new ArrayList<>();
    final Context mContext = this;

    Boolean playerChanged = false;

    /**
     * Loaded in onCreate and read again by the click handler, so the version row opens the store
     * only when an update has been flagged.
     */
    String newReleaseAvailable = "";

    @Override
    public int getContentView() {
        return R.layout.activity_with_drawer_and_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitle(R.string.about);

        // The shared drawer layout contains a stub, which is filled here with the list content.
        ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_configuration);
        stub.inflate();

        List < Map < String, String>> aList = new LinkedList<>();

        listView = findViewById(R.id.list);


        Map < String, String> map;

        // Each row is a map with the keys "Onderdeel", "Beschrijving" and "Icon"; the icon holds
        // the drawable id as text, which SimpleAdapter binds to the image view as a resource.
        map = new HashMap<String, String>();
        map.put("Onderdeel", getString(R.string.credits));
        map.put("Beschrijving", getString(R.string.credits_description));
        map.put("Icon", String.valueOf(R.drawable.ic_about_credits));
        aList.add(map);

        PackageInfo pInfo = null;
        try {
            // The version row is added only if the package lookup succeeds; otherwise the
            // exception is printed and the row is left out.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            map = new HashMap<String, String>();
            map.put("Onderdeel", getString(R.string.versionNumber));

            newReleaseAvailable = StandardFunctions.loadAttributeValue(mContext, "Release", "New Release Available");

            String newReleaseText = "";
            // For example, version name 2.1 with a flag of "1" gives the app name, then " v2.1",
            // then the new-version text in parentheses.
            if ("1".equals(newReleaseAvailable)){
                newReleaseText = " (" + getString(R.string.newVersionAvailable) + ")";
            }

            map.put("Beschrijving", getString(R.string.app_name) + " v" + version + newReleaseText);
            map.put("Icon", String.valueOf(R.drawable.ic_about_version));
            aList.add(map);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        map = new HashMap<String, String>();
        map.put("Onderdeel", getString(R.string.privacy_policy));
        map.put("Beschrijving", getString(R.string.privacy_policy_description));
        map.put("Icon", String.valueOf(R.drawable.ic_about_privacy));
        aList.add(map);

        map = new HashMap<String, String>();
        map.put("Onderdeel", getString(R.string.used_licenses));
        map.put("Beschrijving", getString(R.string.used_licenses_description));
        map.put("Icon", String.valueOf(R.drawable.ic_about_licenses));
        aList.add(map);

        // The key array and the view id array pair up by position: title, caption, image.
        SimpleAdapter adapter = new SimpleAdapter(this, aList,
                R.layout.list_item_configuration,
                new String[]{"Onderdeel", "Beschrijving", "Icon"},
                new int[]{R.id.list_complex_title, R.id.list_complex_caption, R.id.list_item_image});
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cases follow the order in which the rows were added: credits, version,
                // privacy policy, used licenses.
                switch (position){
                    case 0:
                        Intent intent = new Intent(mContext, CreditsActivity.class);
                        mContext.startActivity(intent);

                        break;
                    case 1:

                        if ("1".equals(newReleaseAvailable)){
                            // Tries the market: scheme first; if no app handles it, the web page
                            // of the store listing is opened instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nl.weldeno.slappshot")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=nl.weldeno.slappshot")));
                            }
                        }

                        break;
                    case 2:
                        intent = new Intent(mContext, PrivacyPolicyActivity.class);
                        mContext.startActivity(intent);

                        break;
                    case 3:
                        intent = new Intent(mContext, UsedSoftwareActivity.class);
                        mContext.startActivity(intent);

                        break;
                }
            }
        });


    }

}
