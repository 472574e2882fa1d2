/*
 * Lists the playing days of one competition, location or season, fetched as JSON from the NeFUB
 * playing-days endpoint and sorted by date. Each row shows the full date and a summary of either
 * its locations or its competitions, and a tapped row opens PlayingDayActivity. A factory method
 * sets the download link, the filter passed on to that activity and which summary to show;
 * onSaveInstanceState and onCreateView carry all three across recreation. updateFragmentView turns
 * a Gson-parsed response into row maps for a SimpleAdapter and treats step 2 as the last step.
 * listFilled keeps an earlier filled list from being covered by the empty message or the error.
 * getListFromJSON builds the same row maps from an org.json object.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.PlayingDayActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.CompetitionResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.LocationResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.PlayingDayResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.list.PlayingDayListResponseV1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayingDaysFragment extends TemplateFragment {

    /**
     * Inflated in onCreateView; the update methods find every view through it.
     */
    View fragmentView;
    /**
     * "Locations" makes rows show the location summary. Any other value, including the empty
     * default, makes them show the competition summary.
     */
    String summary = "";
    /**
     * Put into each row under Filter and sent to PlayingDayActivity on a tap. basedOnSeason leaves
     * it null.
     */
    String passTroughFilter;
    /**
     * Set true once a step has produced at least one row, and never reset. From then on it
     * suppresses both the empty-list text and the error text.
     */
    Boolean listFilled = false;
    /**
     * Last step passed to updateFragmentView.
     */
    Integer stepsPerformed = 0;

    /**
     * Basic Constructor Method
     */
    public PlayingDaysFragment(){}

    /**
     * Loading based on Competition ID
     * @param id Competition ID
     * @return PlayingDays
     */
    public PlayingDaysFragment basedOnCompetition(String id) {
        // Returns a new instance and leaves the receiver unchanged. Rows then summarise locations
        // and carry the filter "Competition".
        PlayingDaysFragment fragment = new PlayingDaysFragment();
        fragment.downloadLink = "https://nefub.nl/API/playing_days.php?competition=" + id;
        fragment.passTroughFilter = "Competition";
        fragment.summary = "Locations";
        return fragment;
    }

    /**
     * Loading based on Location ID
     * @param id Location ID
     * @return PlayingDays
     */
    public PlayingDaysFragment basedOnLocation(String id) {
        // Rows summarise competitions and carry the filter "Location".
        PlayingDaysFragment fragment = new PlayingDaysFragment();
        fragment.downloadLink = "https://nefub.nl/API/playing_days.php?location=" + id;
        fragment.passTroughFilter = "Location";
        fragment.summary = "Competitions";
        return fragment;
    }

    /**
     * Loading based on Season ID
     * @param id Season ID
     * @return PlayingDays
     */
    public PlayingDaysFragment basedOnSeason(String id) {
        // With no filter set, each row's Filter value is null. SimpleAdapter binds that as empty
        // text, so PlayingDayActivity receives an empty filter string.
        PlayingDaysFragment fragment = new PlayingDaysFragment();
        fragment.downloadLink = "https://nefub.nl/API/playing_days.php?season=" + id;
        fragment.summary = "Locations";
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // GET PASS TROUGH PARAMETRES
        if (savedInstanceState != null) {
            // Restored from the keys written in onSaveInstanceState, because an instance recreated
            // through the empty constructor lacks the values set by the factory methods.
            downloadLink = savedInstanceState.getString("downloadLink");
            passTroughFilter = savedInstanceState.getString("passTroughFilter");
            summary = savedInstanceState.getString("summary");
        }

        // START CREATING THE VIEW
        mContext = inflater.getContext();
        fragmentView = inflater.inflate(R.layout.fragment_playing_days, container, false);

        // SET TOOLBAR
        this.toolbar = getActivity().findViewById(R.id.toolbar);

        // ACTUAL LOADING OF DATA, TOOLBAR AND VIEW
        loadDataAndUpdateView();

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These three keys must match the ones read in onCreateView.
        savedInstanceState.putString("downloadLink", downloadLink);
        savedInstanceState.putString("passTroughFilter", passTroughFilter);
        savedInstanceState.putString("summary", summary);
    }

    /**
     * Updating the View after receiving the response
     * @param response String as JSON with information about the playing days
     * @param step Integer to check whether the info for this view has already been downloaded
     */
    public void updateFragmentView(String response, Integer step) {
        this.stepsPerformed = step;

        // PARSE RESPONSE STRING TO CLASS WITH GSON
        Gson gson = new Gson();
        // A null list inside the parsed wrapper is handled below the same way as an empty one.
        PlayingDayListResponseV1 list = gson.fromJson(response, PlayingDayListResponseV1.class);
        List<PlayingDayResponseV1> playingDays = list.getList();

        // GET LIST VIEW ELEMENTS
        ListView listView = fragmentView.findViewById(R.id.listPlayingDays);

        // GET VIEW-ELEMENTS
        LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
        TextView emptyList = fragmentView.findViewById(R.id.emptyList);

        // BASIC LIST WITH PLAYING DAYS
        LinkedList<Map<String, ?>> days = new LinkedList<Map<String, ?>>();

        // LOOP PLAYING DAYS (an empty list counts as no playing days)
        if (playingDays != null && !playingDays.isEmpty()) {
            days.clear();
            for (PlayingDayResponseV1 playingDay: playingDays) {
                HashMap<String, String> item = new HashMap<>();

                // The sorting date and the full date below are read only after this call.
                playingDay.initialize();

                item.put("ID", playingDay.getId());
                // Datum holds the same id as ID and is not among the keys the adapter binds.
                item.put("Datum", playingDay.getId());
                item.put("SortingDate", playingDay.getSortingDate());
                item.put("DatumVolledig", playingDay.getFullDate(mContext));

                // GET THE LOCATIONS
                List<String> itemLocationsList = new ArrayList<>();
                String locationSummary = "";

                if (playingDay.getLocationList() != null) {
                    for (LocationResponseV1 locationChild : playingDay.getLocationList()) {
                        // FETCH NAME
                        String cleanLocationName = locationChild.getPlace().replaceAll("(\\([^\\)]*\\))", "").trim();

                        // FILTER DUPLICATES
                        if (!itemLocationsList.contains(cleanLocationName)) {
                            itemLocationsList.add(cleanLocationName);

                            // CREATE STRING
                            if (itemLocationsList.size() == 1) {
                                locationSummary = cleanLocationName;
                            } else {
                                locationSummary = locationSummary + ", " + cleanLocationName;
                            }
                        }
                    }

                    // ADAPT TEXT SO THAT LAST COMMA WILL BECOME 'AND'
                    if (locationSummary.lastIndexOf(",") != -1) {
                        // Replaces the last ", " with the localised "and", so "A, B, C" becomes
                        // "A, B and C"; pos + 2 skips the comma and its space. A single name has
                        // no comma and is left alone.
                        int pos = locationSummary.lastIndexOf(",");
                        locationSummary = locationSummary.substring(0, pos) + " " + getString(R.string.and) + " " + locationSummary.substring(pos + 2, locationSummary.length());
                    }
                    // When the location list is null, Lokaties is not put, but locationSummary
                    // stays empty and still feeds Samenvatting below.
                    item.put("Lokaties", locationSummary);
                }

                // GET THE COMPETITIONS
                String competitionsSummary = "";
                List<String> allCompetitions = new ArrayList<>();

                if (playingDay.getCompetitionList() != null) {
                    for (CompetitionResponseV1 competitionChild : playingDay.getCompetitionList()) {
                        //FETCH NAME
                        String strippedCompetitionName = competitionChild.getStrippedName();

                        // FILTER DUPLICATES
                        if (!allCompetitions.contains(strippedCompetitionName)) {
                            allCompetitions.add(strippedCompetitionName);

                            // CREATE STRING
                            if (allCompetitions.size() == 1) {
                                competitionsSummary = strippedCompetitionName;
                            } else {
                                competitionsSummary = competitionsSummary + ", " + strippedCompetitionName;
                            }
                        }
                    }

                    // ADAPT TEXT SO THAT LAST COMMA WILL BECOME 'AND'
                    if (competitionsSummary.lastIndexOf(",") != -1) {
                        // The same last-comma rewrite as for locations, e.g. "X, Y" becomes "X and
                        // Y".
                        int pos = competitionsSummary.lastIndexOf(",");
                        competitionsSummary = competitionsSummary.substring(0, pos) + " " + this.getString(R.string.and) + " " + competitionsSummary.substring(pos + 2, competitionsSummary.length());
                    }
                    item.put("Competities", competitionsSummary);
                }

                // SET THE SUMMARY VALUE FOR THE VIEW
                if ("Locations".equals(summary)) {
                    item.put("Samenvatting", locationSummary);
                } else {
                    item.put("Samenvatting", competitionsSummary);
                }
                item.put("Filter", passTroughFilter);
                days.add(item);
            }

            // SORT THE DAYS BASED ON THE SORTING DATE STRING
            Collections.sort(days, new Comparator<Object>() {
                public int compare(Object lhs, Object rhs) {
                    Map<String, String> leftPart = (Map<String, String>) lhs;
                    Map<String, String> rightPart = (Map<String, String>) rhs;
                    // Orders rows by comparing SortingDate strings as text. getListFromJSON builds
                    // that string as a zero-padded year-month-day, so text order equals date order
                    // there.
                    return leftPart.get("SortingDate").compareTo(rightPart.get("SortingDate"));
                }
            });

            // SPECIFY THE ADAPTER
            SimpleAdapter adapter = new SimpleAdapter(mContext, days,
                    R.layout.list_item_playing_day,
                    new String[]{"ID", "DatumVolledig", "Samenvatting", "Filter"},
                    new int[]{R.id.playing_day_id, R.id.list_complex_title, R.id.list_complex_caption, R.id.filter}
            );

            // Hidden as soon as rows exist, even before step 2.
            progressBlock.setVisibility(View.GONE);

            // SET ADAPTER
            listView.setAdapter(adapter);

            // SET VISIBILITY
            listView.setVisibility(View.VISIBLE);

            // SET LIST TO FILLED
            listFilled = true;
        }

        // SHOW ERROR MESSAGE OR INTERMEDIATE STEP
        if ((playingDays == null || playingDays.isEmpty()) && step == 2) {
            // The empty message appears only on the final step with no days, and only if no
            // earlier step filled the list, so rows from step 1 stay visible.
            if (!listFilled) {
                listView.setVisibility(View.GONE);
                emptyList.setText(getString(R.string.no_playing_days));
                emptyList.setVisibility(View.VISIBLE);
            }
        }

        // HIDE PROGRESS BAR ON LAST STEP
        if (step == 2) {
            // Hidden on the final step whatever the outcome.
            progressBlock.setVisibility(View.GONE);
        }

        // CLICK LISTENER FOR PLAYING DAYS
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Attached on every call, replacing the previous listener.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // GET PLAYING-DAY-ID FROM CURRENT VIEW
                TextView playingDayIdItem = view.findViewById(R.id.playing_day_id);
                TextView filterItem = view.findViewById(R.id.filter);

                // PASS PLAYING-DAY-ID
                String playingDayId = playingDayIdItem.getText().toString();
                // The filter is read back from the row's filter view, so the Filter binding in the
                // adapter must stay in place.
                String filterValue = filterItem.getText().toString();

                // START NEW ACTIVITY BASED ON PLAYING-DAY-ID
                Intent playingDayActivity = new Intent(mContext, PlayingDayActivity.class);
                playingDayActivity.putExtra("objectId", playingDayId);
                playingDayActivity.putExtra("filter", filterValue);
                mContext.startActivity(playingDayActivity);
            }
        });
    }

    /**
     * Builds the same row maps as updateFragmentView, but from an org.json object, and formats the
     * dates itself instead of using model getters.
     */
    public LinkedList<Map<String, ?>> getListFromJSON(JSONObject result, int step) {
        LinkedList<Map<String, ?>> days = new LinkedList<Map<String, ?>>();

        try {
            // LOOP PLAYING DAYS
            if (result.has("Playing Days")) {
                // A missing "Playing Days" key leaves the list empty, and that empty list is still
                // sorted and returned.
                JSONArray playingDays = result.getJSONArray("Playing Days");
                int length = playingDays.length();
                days.clear();
                for (int i = 0; i < length; i++) {
                    HashMap<String, String> item = new HashMap<>();
                    JSONObject playingDay = playingDays.getJSONObject(i);
                    item.put("ID", playingDay.getString("ID"));
                    item.put("Datum", playingDay.getString("ID"));

                    // ID HAS THE FORM DAY-MONTH-YEAR
                    String[] explode = playingDay.getString("ID").split("-");
                    // The ID has the form day-month-year, and the month is lowered by one because
                    // Calendar months start at 0. An ID with fewer than three parts, or with
                    // non-numeric parts, throws an exception that the JSONException catch does not
                    // handle.
                    Calendar day = new GregorianCalendar(Integer.parseInt(explode[2]), Integer.parseInt(explode[1]) - 1, Integer.parseInt(explode[0]));

                    // Zero-pads the month, so month 3 gives "03".
                    String month = Integer.toString(day.get(Calendar.MONTH) + 1);
                    if (month.length() == 1) {
                        month = "0" + month;
                    }
                    // Dutch month names indexed by the zero-based Calendar month.
                    String[] monthName = {"januari", "februari", "maart", "april", "mei", "juni", "juli", "augustus", "september", "oktober", "november", "december"};
                    String dayString = Integer.toString(day.get(Calendar.DAY_OF_MONTH));
                    // fullDate is built before the day is padded, so the displayed day stays
                    // unpadded while SortingDate gets two digits.
                    String fullDate = dayString + " " + monthName[day.get(Calendar.MONTH)] + " " + (day.get(Calendar.YEAR));
                    if (dayString.length() == 1) {
                        dayString = "0" + dayString;
                    }

                    // With day 5 and month 3 the key ends in "-03-05". Padding both keeps text
                    // order equal to date order, which the sort at the end relies on.
                    item.put("SortingDate", day.get(Calendar.YEAR) + "-" + month + "-" + dayString);
                    item.put("DatumVolledig", fullDate);

                    // GET THE LOCATIONS
                    String locationSummary = "";
                    if (playingDay.has("Locations")) {
                        JSONArray locations = playingDay.getJSONArray("Locations");
                        int s = locations.length();
                        for (int j = 0; j < s; j++) {
                            JSONObject court = locations.getJSONObject(j);
                            if (court.has("Place")) {
                                // Parenthesised parts are removed and the rest is trimmed, as in
                                // updateFragmentView.
                                String cleanLocationName = court.getString("Place").replaceAll("(\\([^\\)]*\\))", "");
                                cleanLocationName = cleanLocationName.trim();

                                // A name is skipped if it already occurs anywhere in the summary,
                                // matched as a substring rather than as a whole name.
                                if (locationSummary.equals(locationSummary.replace(cleanLocationName, ""))) {
                                    if (locationSummary.length() == 0) {
                                        locationSummary = cleanLocationName;
                                    } else {
                                        locationSummary = locationSummary + ", " + cleanLocationName;
                                    }
                                }
                            }
                        }
                        // CREATE TEXT FOR THE USER
                        if (locationSummary.lastIndexOf(",") != -1) {
                            int pos = locationSummary.lastIndexOf(",");
                            // The last ", " becomes the localised "and", e.g. "A, B, C" becomes
                            // "A, B and C".
                            locationSummary = locationSummary.substring(0, pos) + " " + this.getString(R.string.and) + " " + locationSummary.substring(pos + 2, locationSummary.length());
                        }
                        item.put("Lokaties", locationSummary);
                    }

                    // GET THE COMPETITION SUMMARY
                    String competitionsSummary = "";
                    if (playingDay.has("Competitions")) {
                        // GET ALL THE COMPETITIONS
                        JSONArray competitions = playingDay.getJSONArray("Competitions");

                        // CREATE STRING LIST
                        int t = competitions.length();
                        for (int k = 0; k < t; k++) {
                            JSONObject competition = competitions.getJSONObject(k);
                            if (competition.has("Name")) {
                                String strippedCompetitionName = competition.getString("Name");

                                // Deletes each listed word wherever it occurs, replaces "NeFUB
                                // Cup" with "Beker", then trims. Names are appended without
                                // duplicate filtering.
                                strippedCompetitionName = strippedCompetitionName.replace("Noord", "");
                                strippedCompetitionName = strippedCompetitionName.replace("Midden", "");
                                strippedCompetitionName = strippedCompetitionName.replace("Weldeno", "");
                                strippedCompetitionName = strippedCompetitionName.replace("Kleinveld", "");
                                strippedCompetitionName = strippedCompetitionName.replace("Competitie", "");
                                strippedCompetitionName = strippedCompetitionName.replace("NeFUB Cup", "Beker");
                                strippedCompetitionName = strippedCompetitionName.trim();

                                if (competitionsSummary.length() == 0) {
                                    competitionsSummary = strippedCompetitionName;
                                } else {
                                    competitionsSummary = competitionsSummary + ", " + strippedCompetitionName;
                                }
                            }
                        }
                        if (competitionsSummary.lastIndexOf(",") != -1) {
                            int pos = competitionsSummary.lastIndexOf(",");
                            competitionsSummary = competitionsSummary.substring(0, pos) + " " + this.getString(R.string.and) + " " + competitionsSummary.substring(pos + 2, competitionsSummary.length());
                        }
                        item.put("Competities", competitionsSummary);
                    }

                    // Chooses the caption the same way as updateFragmentView.
                    if ("Locations".equals(summary)) {
                        item.put("Samenvatting", locationSummary);
                    } else {
                        item.put("Samenvatting", competitionsSummary);
                    }
                    item.put("Filter", passTroughFilter);
                    days.add(item);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the loop at the failing day; rows added before it are still
            // sorted and returned.
            Log.e("log_tag", "Error parsing data in getListFromJSON: " + e.toString());
        }

        // SORT THE DAYS BASED ON THE SORTING DATE STRING
        Collections.sort(days, new Comparator<Object>() {
            public int compare(Object lhs, Object rhs) {
                Map<String, String> leftPart = (Map<String, String>) lhs;
                Map<String, String> rightPart = (Map<String, String>) rhs;
                return leftPart.get("SortingDate").compareTo(rightPart.get("SortingDate"));
            }
        });

        return days;
    }

    /**
     * Show a different view in case of an error
     * @param exception ErrorMessage based on the current error
     */
    public void updateErrorView(Exception exception) {
        // Errors are shown only while no playing days are on screen. Once a step has filled the
        // list, it stays and the exception is ignored.
        if (!listFilled) {
            // GET VIEW-ELEMENTS
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(View.GONE);
            TextView emptyList = fragmentView.findViewById(R.id.emptyList);
            // The error text goes into the same emptyList view that holds the no-playing-days
            // message.
            emptyList.setText(getString(R.string.error_message_playing_days));
            emptyList.setVisibility(View.VISIBLE);
        }
    }
}
