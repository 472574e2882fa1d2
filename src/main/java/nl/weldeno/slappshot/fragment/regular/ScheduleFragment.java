/*
 * Shows a list of games downloaded for one person, team, club, poule or date, and opens a game
 * when a row is tapped. One of the basedOn… methods builds a new fragment that holds the download
 * link, the sort keys and the grouping to apply. onCreateView inflates the layout and calls
 * loadDataAndUpdateView. After that, updateFragmentView receives response text with a step count,
 * and updateErrorView receives a failure. SchedulePresenter sorts and sections the games, and the
 * listFilled flag, shared by both update methods, keeps a later empty or failed step from
 * replacing games already shown.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.list.GameListResponseV1;
import nl.weldeno.slappshot.support.presenter.GamesPresenter;
import nl.weldeno.slappshot.support.presenter.SchedulePresenter;

/**
 * Fragment die alle wedstrijden laat zien op basis van ingevoerde criteria
 * Dependencies: TemplateFragment
 */
public class ScheduleFragment extends TemplateFragment {

    public static final String TAG = "ScheduleFragment";

    /**
     * Becomes true once a non-empty list has been put on screen; from then on neither an empty
     * response nor an error replaces it.
     */
    Boolean listFilled;
    View fragmentView;
    /**
     * Keys handed to SchedulePresenter.sortTheList, always with ascending order; set by the
     * basedOn… methods and restored from the Bundle on recreation.
     */
    GameResponseV1.GameValues[] sortOrder;
    /**
     * Key passed to SchedulePresenter.sectionTheList; the basedOn… methods set it to MONTH,
     * DATENAME, COMPETITION or LOCATION.
     */
    GameResponseV1.GameValues grouping;
    /**
     * Like objecttype, set empty by each basedOn… method and carried through the Bundle with the
     * other settings.
     */
    String splitup;
    String objecttype;
    String basedOn; // "Day" bij een rooster per datum, anders leeg
    /**
     * Last step count passed to updateFragmentView. It stays zero until the first call.
     */
    Integer stepsPerformed;

    /**
     * A recreated fragment also starts from this constructor, so only defaults are set here; the
     * other settings come back from the Bundle in onCreateView.
     */
    public ScheduleFragment() {
        listFilled = false;
        basedOn = "";
        stepsPerformed = 0;
    }

    /**
     * Haal rooster op basis van een persoon
     *
     * @param participantId id van de geselecteerde persoon
     * @param indicator          Extra variabele, wordt niet gebruikt.
     */
    public ScheduleFragment basedOnPerson(String participantId, Boolean indicator) {
        // Builds a new fragment rather than changing this one, so any instance can act as the
        // factory. Person schedules are grouped per month.
        ScheduleFragment scf = new ScheduleFragment();
        scf.downloadLink = "https://nefub.nl/API/schedule.php?person=" + participantId + "&response=summary";
        scf.splitup = "";
        scf.objecttype = "";
        scf.sortOrder = new GameResponseV1.GameValues[] {GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME};
        scf.grouping = GameResponseV1.GameValues.MONTH;
        scf.fragmentName = "Schedule";
        return scf;
    }

    /**
     * Haal rooster op basis van een team
     *
     * @param teamId id van het geselecteerde team
     */
    public ScheduleFragment basedOnTeam(String teamId) {
        ScheduleFragment scf = new ScheduleFragment();
        // Same sort keys and month grouping as the person schedule; only the query parameter in
        // the link differs.
        scf.downloadLink = "https://nefub.nl/API/schedule.php?team=" + teamId + "&response=summary";
        scf.splitup = "";
        scf.objecttype = "";
        scf.sortOrder = new GameResponseV1.GameValues[] {GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME};
        scf.grouping = GameResponseV1.GameValues.MONTH;
        scf.fragmentName= "Schedule";
        return scf;
    }

    /**
     * Haal rooster op basis van een club
     *
     * @param clubId id van de geselecteerde club
     */
    public ScheduleFragment basedOnClub(String clubId) {
        ScheduleFragment scf = new ScheduleFragment();
        scf.downloadLink = "https://nefub.nl/API/schedule.php?club=" + clubId + "&response=summary";
        scf.splitup = "";
        scf.objecttype = "";
        scf.sortOrder = new GameResponseV1.GameValues [] {GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME};
        // Club and poule schedules are grouped by DATENAME instead of MONTH.
        scf.grouping = GameResponseV1.GameValues.DATENAME;
        scf.fragmentName= "Schedule";
        return scf;
    }

    /**
     * Haal rooster op basis van een poule
     *
     * @param parentId id van de geselecteerde poule
     */
    public ScheduleFragment basedOnPoule(String parentId) {
        ScheduleFragment scf = new ScheduleFragment();
        // Identical to basedOnClub apart from the poule parameter in the link.
        scf.downloadLink = "https://nefub.nl/API/schedule.php?poule=" + parentId + "&response=summary";
        scf.splitup = "";
        scf.objecttype = "";
        scf.sortOrder = new GameResponseV1.GameValues [] {GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME};
        scf.grouping = GameResponseV1.GameValues.DATENAME;
        scf.fragmentName= "Schedule";
        return scf;
    }

    /**
     * Haal rooster op basis van een datum
     *
     * @param date      Datum waarin de wedstrijden plaatsvinden.
     * @param groupBy   "Competition" groepeert per competitie, anders per locatie.
     */
    public ScheduleFragment basedOnDay(String date, String groupBy) {
        ScheduleFragment scf = new ScheduleFragment();
        scf.downloadLink = "https://nefub.nl/API/schedule.php?date=" + date + "&response=summary";
        scf.splitup = "";
        scf.objecttype = "";
        // Marks a day schedule; the value is saved and restored with the other settings.
        scf.basedOn = "Day";
        // Matching is exact and case-sensitive, and a null groupBy takes the location branch
        // because equals is called on the literal.
        if ("Competition".equals(groupBy)) {
            scf.sortOrder = new GameResponseV1.GameValues [] {GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME, GameResponseV1.GameValues.COMPETITION};
            scf.grouping = GameResponseV1.GameValues.COMPETITION;
        }
        else {
            scf.sortOrder = new GameResponseV1.GameValues [] {GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME, GameResponseV1.GameValues.LOCATION};
            scf.grouping = GameResponseV1.GameValues.LOCATION;
        }
        scf.fragmentName= "Schedule";
        return scf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null Bundle means the fragment was recreated, so the settings written by
        // onSaveInstanceState replace the constructor defaults before loading starts.
        if (savedInstanceState != null) {
            downloadLink = savedInstanceState.getString("downloadLink");
            splitup = savedInstanceState.getString("splitup");
            objecttype = savedInstanceState.getString("objecttype");
            String sortArrayString = savedInstanceState.getString("sortOrder");
            String sortingString = savedInstanceState.getString("grouping");
            // sortOrder and grouping were stored as JSON text, so Gson turns them back into the
            // enum array and the single enum value.
            Gson gson = new Gson();
            sortOrder = gson.fromJson(sortArrayString, GameResponseV1.GameValues [].class);
            grouping = gson.fromJson(sortingString, GameResponseV1.GameValues.class);
            basedOn = savedInstanceState.getString("basedOn");
        }
        mContext = inflater.getContext();
        fragmentView = inflater.inflate(R.layout.fragment_schedule,container,false);
        // Looked up in the host activity's layout, not in the fragment's own view.
        toolbar = getActivity().findViewById(R.id.toolbar);
        // fragmentView is inflated before this call because both update methods look up their
        // views in it.
        loadDataAndUpdateView();
        return fragmentView;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("downloadLink",downloadLink);
        outState.putString("splitup",splitup);
        outState.putString("objecttype",objecttype);
        // The enum array and value are stored as Gson JSON strings, read back under the same keys
        // in onCreateView.
        Gson gson = new Gson();
        String sortArrayString = gson.toJson(sortOrder);
        String sortingString = gson.toJson(grouping);
        outState.putString("sortOrder",sortArrayString);
        outState.putString("grouping",sortingString);
        outState.putString("basedOn",basedOn);
    }

    @Override
    public void updateFragmentView(String response, Integer stepsPerformed) {
        // Kept in the field as well; the checks below use the parameter.
        this.stepsPerformed = stepsPerformed;

        // The response text is parsed as a game list, and getList gives the games to show.
        List<GameResponseV1> gameObjectsList = new Gson().fromJson(response, GameListResponseV1.class).getList();

        ListView listViewSchedules = fragmentView.findViewById(R.id.listViewSchedule);
        LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
        TextView emptyList = fragmentView.findViewById(R.id.emptyList);

        // A null or empty list falls to the else branch and leaves the screen unchanged unless
        // this is step 2.
        if (gameObjectsList != null && gameObjectsList.size() > 0) {
            SchedulePresenter schedulePresenter = new SchedulePresenter();
            schedulePresenter.initiate(gameObjectsList, mContext);
            // The presenter is sorted by sortOrder before it is sectioned by grouping;
            // shouldSectionize then picks the sectioned adapter or a plain one built over
            // gameObjectsList.
            schedulePresenter.sortTheList(sortOrder, GamesPresenter.SortType.ASC);
            schedulePresenter.sectionTheList(grouping);
            listViewSchedules.setAdapter(schedulePresenter.shouldSectionize() ? schedulePresenter.getSectionedAdapter() : schedulePresenter.getRegularAdapter(gameObjectsList));

            listFilled = true;

            progressBlock.setVisibility(View.GONE);
        }
        else {
            // Er is niets gevonden
            if (stepsPerformed == 2 && !listFilled) {
                listViewSchedules.setVisibility(View.GONE);
                emptyList.setText(getString(R.string.no_scheduled_games));
                emptyList.setVisibility(View.VISIBLE);
            }
        }

        // At step 2 the progress bar is hidden whatever the outcome, including the empty case
        // above.
        if (stepsPerformed == 2) {
            progressBlock.setVisibility(View.GONE); //verander zichtbaarheid van balk
        }

        // Set again on every call, replacing the previous listener. The game id is read from the
        // row's wedstrijdId view, so every row layout the presenter's adapters produce must
        // contain that view.
        listViewSchedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, final int position, long id) {
                TextView wedstrijdId = itemView.findViewById(R.id.wedstrijdId);
                String objectId = wedstrijdId.getText().toString();
                Intent intent = new Intent(mContext, GameActivity.class);
                intent.putExtra("objectId", objectId);
                intent.putExtra("section", "GameOverview");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void updateErrorView(Exception exception) {
        // The error is shown only while no games are on screen. After that, the content already
        // on screen is kept.
        if (!listFilled) {
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(View.GONE);
            TextView emptyList = fragmentView.findViewById(R.id.emptyList);
            emptyList.setText(getString(R.string.error_message_game));
            emptyList.setVisibility(View.VISIBLE);
        }
    }
}
