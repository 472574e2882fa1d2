/*
 * Shows a scrolling list of third-party libraries with their licenses inside the drawer layout and
 * opens a library's website in the browser when its row is tapped. onCreate fills the content stub
 * with the list layout, builds the entries in getUsedSoftwareList and hands them to
 * UsedSoftwareAdapter, with this activity as the click listener. onItemClick looks up the tapped
 * entry through the adapter to choose the link.
 */
package nl.weldeno.slappshot.activity.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.model.app.UsedSoftware;
import nl.weldeno.slappshot.support.adapter.UsedSoftwareAdapter;

public class UsedSoftwareActivity extends BaseNavigationDrawerActivity implements UsedSoftwareAdapter.ItemClickListener {
    UsedSoftwareAdapter usedSoftwareAdapter;
    public List<UsedSoftware> usedSoftwareList;

    @Override
    public int getContentView() {
        // The layout must contain the content_stub ViewStub that onCreate looks up after
        // super.onCreate.
        return R.layout.activity_with_drawer_and_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitle(R.string.usedSoftware);

        ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_used_software);
        // The stub is inflated before the findViewById calls below, because usedSoftwareText and
        // usedSoftwareList exist only in the inflated content layout.
        stub.inflate();

        TextView usedSoftwareText = findViewById(R.id.usedSoftwareText);
        usedSoftwareText.setText(R.string.used_licenses_text);

        RecyclerView recyclerView = findViewById(R.id.usedSoftwareList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        usedSoftwareAdapter = new UsedSoftwareAdapter(this, getUsedSoftwareList());
        // Registered before setAdapter so taps are routed to onItemClick from the start.
        usedSoftwareAdapter.setClickListener(this);
        recyclerView.setAdapter(usedSoftwareAdapter);
    }

    /**
     * Builds a new list on each call; each entry is name, website and license text, and the add
     * order is the display order.
     */
    public List<UsedSoftware> getUsedSoftwareList() {
        List<UsedSoftware> usedSoftwareList = new ArrayList<>();

        usedSoftwareList.add(new UsedSoftware("Acra", "https://github.com/ACRA/acra", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("Volley", "https://github.com/google/volley", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("Picasso", "https://github.com/square/picasso", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("Android Fb Reader Library", "https://gitlab.com/axet/android-fbreader-library", "GNU General Public License v2.0"));
        usedSoftwareList.add(new UsedSoftware("Model Mapper", "http://modelmapper.org", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("OkSSE", "https://github.com/heremaps/oksse", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("GSON", "https://github.com/google/gson", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("Material Components for Android", "https://github.com/material-components/material-components-android", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("Android Support Library", "https://developer.android.com/topic/libraries/support-library", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("Android Jetpack", "https://developer.android.com/jetpack", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("Google Mobile Services", "https://www.android.com/intl/nl_nl/gms/", "https://developer.android.com/studio/terms.html"));
        usedSoftwareList.add(new UsedSoftware("Android Tools", "http://tools.android.com/", "Apache License 2.0"));
        usedSoftwareList.add(new UsedSoftware("Firebase", "https://firebase.google.com/", "Apache License 2.0"));

        return usedSoftwareList;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Fallback link, used when the tapped position has no entry or the entry has no website.
        Uri uri = Uri.parse("https://www.sportsapp.example");

        if (usedSoftwareAdapter.getItem(position) != null && usedSoftwareAdapter.getItem(position).getWebsite() != null) {
            uri = usedSoftwareAdapter.getItem(position).getWebsite();
        }

        // ACTION_VIEW lets the system pick an app to open the link, usually a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);

    }
}
