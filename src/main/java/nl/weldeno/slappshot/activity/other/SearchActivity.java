/*
 * Shows a search field above a list of two rows that do not depend on any data source. onCreate
 * fills the rows from string resources, and every text change replaces them with two new rows, the
 * second echoing the typed query. The activity is its own SearchView listener, and both listener
 * methods return false, so the SearchView keeps its default handling.
 */
package nl.weldeno.slappshot.activity.other;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;

public class SearchActivity extends BaseNavigationDrawerActivity implements SearchView.OnQueryTextListener {

    ListView searchResultsListView;

    /**
     * Registering this activity as the listener is what routes each keystroke to
     * onQueryTextChange.
     */
    SearchView editsearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the title
        toolbar.setTitle(R.string.search);

        // Inflates the layout
        final ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_search);
        stub.inflate();

        // Get a reference to the ListView, and attach this adapter to it.
        searchResultsListView = findViewById(R.id.searchResultsListView);
        List<Map<String, String>> itemsRaw = new LinkedList<Map<String, String>>();

        // Mijn slappshot
        Map<String, String> itemRawMap = new HashMap<String, String>();
        // Keys pair by position with the adapter's view ids: "Onderdeel" becomes the title,
        // "Beschrijving" the caption and "Icon" the image.
        itemRawMap.put("Onderdeel", getString(R.string.configure_player));
        // Icons are stored as resource id strings, which SimpleAdapter parses when it binds them
        // to list_item_image.
        itemRawMap.put("Icon", String.valueOf(R.drawable.ic_config_person));
        itemRawMap.put("Beschrijving", getString(R.string.playerMissing));
        itemsRaw.add(itemRawMap);

        // Gekoppelde wedstrijden
        itemRawMap = new HashMap<String, String>();
        itemRawMap.put("Onderdeel", getString(R.string.configure_widgets));
        itemRawMap.put("Beschrijving", getString(R.string.configure_widgets_description));
        itemRawMap.put("Icon", String.valueOf(R.drawable.icon_result_mixed_competition));
        itemsRaw.add(itemRawMap);

        // Create adapter
        SimpleAdapter adapter = new SimpleAdapter(this, itemsRaw, R.layout.list_item_configuration,
                new String[]{"Onderdeel", "Beschrijving", "Icon"}, new int[]{R.id.list_complex_title, R.id.list_complex_caption, R.id.list_item_image});

        // Set adapter
        searchResultsListView.setAdapter(adapter);

        // Listen to the SearchView
        editsearch = findViewById(R.id.simpleSearchView);
        editsearch.setOnQueryTextListener(this);
    }

    /* SEARCH VIEW HANDLING */

    @Override
    public boolean onQueryTextChange(String newText) {
        // A new list and adapter are built on every change, so earlier rows never pile up. An
        // empty query gives a second row titled "Search: " with nothing after it.
        List<Map<String, String>> itemsRaw = new LinkedList<Map<String, String>>();

        // Update list here
        Map<String, String> itemRawMap = new HashMap<String, String>();
        itemRawMap.put("Onderdeel", getString(R.string.configure_player));
        itemRawMap.put("Icon", String.valueOf(R.drawable.ic_config_person));
        itemRawMap.put("Beschrijving", "Test");
        itemsRaw.add(itemRawMap);

        itemRawMap = new HashMap<String, String>();
        itemRawMap.put("Onderdeel", "Search: " + newText);
        itemRawMap.put("Beschrijving", getString(R.string.configure_widgets_description));
        itemRawMap.put("Icon", String.valueOf(R.drawable.icon_result_mixed_competition));
        itemsRaw.add(itemRawMap);

        // Create adapter
        SimpleAdapter adapter = new SimpleAdapter(this, itemsRaw, R.layout.list_item_configuration,
                new String[]{"Onderdeel", "Beschrijving", "Icon"}, new int[]{R.id.list_complex_title, R.id.list_complex_caption, R.id.list_item_image});

        // Set adapter
        searchResultsListView.setAdapter(adapter);
        // Returning false lets the SearchView carry out its default action of showing suggestions,
        // if it has any.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; pressing search
        // adds nothing beyond the list built on each keystroke.
        return false;
    }
}
