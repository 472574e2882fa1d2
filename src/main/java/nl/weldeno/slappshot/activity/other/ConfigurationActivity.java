/*
 * Shows a settings list for the player, match-form authorization, favorites and notifications, and
 * lets the user pick their player from an online person search. setListLayout builds the list from
 * the stored user name and certified user, and routes clicks either to a dialog or to another
 * activity; it runs again on each resume and after a save or delete. In the player dialog, typing
 * triggers downloadPersons, and populateList turns the response into "Name (ID)" suggestions kept
 * in list. The OK button is enabled only for an exact match with that list, and savePlayer splits
 * the chosen entry and replaces the stored User object. playerChanged and openPersonSetupDialog
 * decide which result code the caller gets back.
 */
package nl.weldeno.slappshot.activity.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.dao.CertifiedUserDao;
import nl.weldeno.slappshot.model.app.CertifiedUser;
import nl.weldeno.slappshot.support.database.DatabaseAdapter;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.request.CacheRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationActivity extends BaseNavigationDrawerActivity {

    public String favorieteUser;
    ListView listView;
    private DatabaseAdapter mDatabase;
    /**
     * Set by each selectPlayer call, so the text watcher and buttons of the open dialog read this
     * field.
     */
    AutoCompleteTextView selectSpeler;
    /**
     * Backs the autocomplete until the first search result arrives, so no suggestions show before
     * then.
     */
    String[] emptyList = new String[0];
    /**
     * Suggestions from the latest search; afterTextChanged and savePlayer accept only an exact
     * entry of this list.
     */
    List<String> list = new ArrayList<>();

    final Context mContext = this;
    /**
     * Set after a successful save and read on back press to choose between RESULT_OK and
     * RESULT_CANCELED.
     */
    Boolean playerChanged = false;
    String newReleaseAvailable = "";

    /**
     * True when the caller passes openPersonDialog; the player dialog then opens at once, and a
     * save ends the activity.
     */
    Boolean openPersonSetupDialog = false;

    @Override
    public int getContentView() {
        return R.layout.activity_with_drawer_and_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // retrieve the parameter which indicates if the activity has been opened via the menu
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key leaves the flag false, so the list opens without the dialog.
            openPersonSetupDialog = extras.containsKey("openPersonDialog") ? extras.getBoolean("openPersonDialog"):false;
        }
        toolbar.setTitle(R.string.configuration);
        ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_configuration);
        stub.inflate();

        // onResume also rebuilds the list, so on first start it is built twice; the rebuild in
        // onResume picks up changes made in the sub-activities.
        setListLayout();

        if (openPersonSetupDialog) {
            selectPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setListLayout();
    }

    /**
     * Rebuilds the adapter from scratch each call, so captions reflect the current stored user and
     * certified user.
     */
    public void setListLayout(){

        LinkedList<Map<String, String>> aList = new LinkedList<>();

        listView = findViewById(R.id.list);

        Map<String, String> m;
        String [] titles = {getString(R.string.configure_player)};
        // SimpleAdapter binds a string to an ImageView by parsing it as a drawable resource id, so
        // the id is stored as text.
        String [] items = {String.valueOf(R.drawable.ic_config_person)};

        m = new HashMap<>();
        // ConfigId is bound to a view in each row so the click handlers can read it back and
        // switch on it.
        m.put("ConfigId", "CONFIG_PLAYER");
        m.put("Onderdeel", titles[0]);
        m.put("Icon",  items[0]);
        // An empty name from loadUser means no player is stored; the caption then asks the user to
        // set one.
        if ("".equals(loadUser())) {
            m.put("Beschrijving", getString(R.string.playerMissing));
        }
        else {
            m.put("Beschrijving", getString(R.string.configured_player) + " " + loadUser());
        }
        aList.add(m);

        m = new HashMap<>();
        m.put("ConfigId", "CONFIG_AUTHORIZATION");
        m.put("Onderdeel", getString(R.string.match_form_authorization));
        m.put("Icon",  String.valueOf(R.drawable.ic_config_fingerprint));
        CertifiedUser certifiedUser = new CertifiedUserDao(mContext).getCertifiedUserByCurrentUser();
        // With no certified user, no caption key is put in this map.
        if (certifiedUser!=null) {
            if (certifiedUser.isValid()) {
                m.put("Beschrijving", getString(R.string.authorizeClickToDelete));
            }
            else {
                m.put("Beschrijving", getString(R.string.authorizePlayer));
            }
        }
        aList.add(m);

        m = new HashMap<>();
        m.put("ConfigId", "CONFIG_WIDGETS");
        m.put("Onderdeel", getString(R.string.configure_widgets));
        m.put("Beschrijving", getString(R.string.configure_widgets_description));
        m.put("Icon",  String.valueOf(R.drawable.icon_result_mixed_competition));

        m = new HashMap<>();
        m.put("ConfigId", "CONFIG_FAVORITES");
        m.put("Onderdeel", getString(R.string.favorite_config));
        m.put("Beschrijving", getString(R.string.favorite_config_description));
        m.put("Icon",  String.valueOf(R.drawable.ic_config_favorites));
        aList.add(m);

        m = new HashMap<>();
        m.put("ConfigId", "CONFIG_NOTIFICATIONS");
        m.put("Onderdeel", getString(R.string.notifications));
        m.put("Beschrijving", getString(R.string.notificationsDescription));
        m.put("Icon",  String.valueOf(R.drawable.ic_menu_notification));
        aList.add(m);

        //these are the keys of the map
        String[] from = {"ConfigId", "Onderdeel", "Beschrijving", "Icon"};

        //these are the IDs of the views
        int [] to = { R.id.configId, R.id.list_complex_title, R.id.list_complex_caption, R.id.list_item_image };

        //create an object
        SimpleAdapter adapter = new SimpleAdapter(this, aList, R.layout.list_item_configuration, from, to);

        //put adapter on ListView
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //retrieve the configuration id of the clicked item
                TextView configIdView = view.findViewById(R.id.configId);
                // Reads the id from the row view rather than using position, so the handler does
                // not depend on row order.
                final String configurationId = String.valueOf(configIdView.getText());

                switch (configurationId) {
                    case "CONFIG_PLAYER":
                        selectPlayer();
                        break;
                    case "CONFIG_AUTHORIZATION":
                        Intent authorizationIntent = new Intent(mContext, AuthorizationRedirectActivity.class);
                        authorizationIntent.putExtra("ShowConfig", true);
                        mContext.startActivity(authorizationIntent);
                        break;
                    case "CONFIG_NOTIFICATIONS":
                        Intent notificationsIntent = new Intent(mContext, NotificationsActivity.class);
                        mContext.startActivity(notificationsIntent);
                        break;
                    case "CONFIG_FAVORITES":
                        Intent favoritesIntent = new Intent(mContext, FavoritesActivity.class);
                        mContext.startActivity(favoritesIntent);
                        break;
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //retrieve the configuration id of the clicked item
                TextView configIdView = view.findViewById(R.id.configId);
                final String configurationId = String.valueOf(configIdView.getText());

                switch (configurationId) {
                    case "CONFIG_PLAYER":
                        // Returning true consumes the long press; with no stored player it returns
                        // false and nothing is deleted.
                        if ("".equals(loadUser())) {return false;} else {deletePlayer(); return true;}
                }
                return false;
            }

        });
    }

    /**
     * Eventlistener voor de backbutton
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event of a back press sets the result; super still handles the key
        // and closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (playerChanged) {
                setResult(RESULT_OK);
            }
            else {
                setResult(RESULT_CANCELED);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnOK() {
        // respond that player was saved and close
        setResult(RESULT_OK);
        finish();
    }

    private void selectPlayer() {
        // Each call creates a new dialog and rebinds selectSpeler, so the listeners below refer to
        // this dialog's field.
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_select_player);
        dialog.setTitle(R.string.selectPlayer);
        TextView text = dialog.findViewById(R.id.text);
        text.setText(R.string.selectList);
        selectSpeler = dialog.findViewById(R.id.autoCompleteTextView1);
        ArrayAdapter<String> acadapter = new ArrayAdapter<>
                (mContext, R.layout.autocomplete_list_item, emptyList);
        selectSpeler.setAdapter(acadapter);
        //open keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the keyboard so the user can type the search term straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancel);
        final Button dialogButtonOK = dialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOK.setEnabled(false);

        // Eventlistener voor text changes
        TextWatcher filterTextWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // OK becomes enabled only when the text equals a whole suggestion, e.g. "Jan
                // Jansen (123)", and not a partial name.
                if (list.contains(selectSpeler.getText().toString())) {
                    dialogButtonOK.setEnabled(true);
                }
                else {
                    dialogButtonOK.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            public void onTextChanged(CharSequence s, int start, int before, int count){
                //initiate search
                if(filterLongEnough() || (before==0 && count > 2)){
                    // The untrimmed text is sent as the search term.
                    downloadPersons(s.toString(), dialog);
                }
            }

            //check is search criteria is met
            private boolean filterLongEnough(){
                return selectSpeler.getText().toString().trim().length() == 3;
            }
        };

        selectSpeler.addTextChangedListener(filterTextWatcher);

        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On a failed save the dialog still closes and the keyboard is still hidden, with
                // nothing else changed.
                if (savePlayer(selectSpeler.getText().toString(), true)) {
                    playerChanged = true;
                    if (openPersonSetupDialog) {
                        // When opened for setup, the activity ends with RESULT_OK; otherwise the
                        // list is rebuilt to show the new name.
                        returnOK();
                    }
                    else {
                        setListLayout();
                    }
                }
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(selectSpeler.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(selectSpeler.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void downloadPersons(String filter, final Dialog popup) {

        // The filter is URL-encoded so spaces and special characters in a name stay within the q
        // parameter.
        String url = "https://api.example/API/person_search.php?q=" + Uri.encode(filter);

        CacheRequest jsonObjectRequest = new CacheRequest(mContext, Request.Method.GET,url
                ,new Response.Listener<NetworkResponse>(){
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    // Decodes the body with the charset from the response headers before parsing
                    // it as JSON.
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));

                    JSONObject rootObject = new JSONObject(jsonString);
                    // An encoding or JSON error is printed, and list and the suggestions stay as
                    // they were.
                    populateList(rootObject, popup);

                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateErrorView(error);
            }
        });

        // Requests go through the shared queue of VolleyController and complete asynchronously, so
        // several searches can be in flight.
        VolleyController.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
    }

    private void deletePlayer() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_delete_player);
        dialog.setTitle(R.string.deletePlayer);
        TextView text = dialog.findViewById(R.id.text);
        text.setText(R.string.deleteAreYouSure);

        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancel);
        Button dialogButtonOK = dialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is rebuilt only on success, so its caption then reports the missing
                // player.
                if (deleteUser()) {
                    setListLayout();
                    Toast.makeText(getApplicationContext(), R.string.playerRemoved, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.playerNotRemoved, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns false without touching the database when player is not a current suggestion;
     * checkName only controls whether a toast reports this.
     */
    protected Boolean savePlayer(String player, boolean checkName) {
        Boolean result = false;
        if (list.contains(player)) {
            //split the entry "Name (ID)" into name and id
            String [] spelerParts = player.split("[()]");
            String spelerNaam = spelerParts[0].trim();
            String spelerNummer = spelerParts[spelerParts.length-1];
            try {
                // Removes the existing User object first, so at most one is stored.
                deleteUser();
                mDatabase = new DatabaseAdapter(this);
                mDatabase.open();
                String userNodeId = mDatabase.createObject(null, "User");
                mDatabase.createAttribute(userNodeId, "Id", spelerNummer);
                mDatabase.createAttribute(userNodeId, "Name", spelerNaam);
                mDatabase.close();
                StandardFunctions.registerBackground(mContext);
                result = true;
            } catch (Exception e) {
                // Any failure in the database steps or in registerBackground makes the save report
                // false.
                result = false;
            }
        }
        else {
            if (checkName) {
                Toast.makeText(getApplicationContext(), R.string.wrongSelectedPlayer, Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    private String loadUser() {
        return StandardFunctions.retrieveUserName(this);
    }

    private Boolean deleteUser() {
        // Overwritten by the database result; only an exception turns it to false.
        Boolean result = true;

        try {
            mDatabase = new DatabaseAdapter(this);
            mDatabase.open();
            result = mDatabase.deleteObjectByNodeName("User");
            mDatabase.close();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    protected void populateList(JSONObject rootObject, Dialog popup) {
        // Looks the field up in the given dialog, so the suggestions go to the dialog that started
        // the search.
        AutoCompleteTextView selectSpeler = popup.findViewById(R.id.autoCompleteTextView1);
        List<String> suggestionList = new ArrayList<>();

        JSONArray persons;

        try {
            //read the persons from the response
            persons = rootObject.getJSONArray("personen");

            int total = persons.length();
            if(persons != null) {
                for (int i = 0; i<total; i++ ) {
                    // Builds the "Name (ID)" form that savePlayer splits and afterTextChanged
                    // matches against.
                    suggestionList.add(persons.getJSONObject(i).getString("Name") + " (" + persons.getJSONObject(i).getString("ID") + ")");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.autocomplete_list_item, suggestionList);

        // Replaces the shared list, so only names from the latest response can enable OK or be
        // saved.
        list = suggestionList;
        selectSpeler.setAdapter(adapter);
        // Shows the dropdown at once, because the response arrives after the typing that triggered
        // it.
        selectSpeler.showDropDown();
    }

    private void updateErrorView(Exception error) {
    }

}
