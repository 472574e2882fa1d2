/*
 * Shows one person fetched as JSON from the NeFUB person endpoint: name, id, a gender-based
 * avatar, the clubs they play for and their teams, and opens a club or team screen when a row is
 * tapped. basedOnPerson builds a fresh instance holding the download link, which
 * onSaveInstanceState and onCreateView carry across recreation. onCreateView inflates the layout
 * and then calls the inherited loadDataAndUpdateView. updateFragmentView receives a response with
 * a step number and treats step 2 as the last step, while updateErrorView handles a failure. The
 * fields listFilled and stepsPerformed are shared between the two, so a later empty or failed step
 * does not wipe data already shown.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;


import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.ClubActivity;
import nl.weldeno.slappshot.activity.object.TeamActivity;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.model.api.nefub.v1.ClubReponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.PersonResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.TeamResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenderEnumResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenreEnumResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.PersonGenderEnumResponseV1;
import nl.weldeno.slappshot.support.lazylist.ClubListAdapter;

public class PersonOverviewFragment extends TemplateFragment {

    /**
     * Inflated once in onCreateView. Every view lookup in the update methods goes through it, so
     * they must not run before onCreateView has assigned it.
     */
    View fragmentView;
    /**
     * Becomes true once any call to updateFragmentView has parsed a person and is never reset, so
     * a later step that returns nothing does not put the error text over the data.
     */
    Boolean listFilled = false;
    /**
     * Last step number passed to updateFragmentView. It stays 0 until the first call, and
     * updateErrorView shows its message only while it is still 0.
     */
    Integer stepsPerformed = 0;
    public static final String TAG = "PersonOverviewFragment";

    /**
     * Basic Constructor Method
     */
    public PersonOverviewFragment(){};

    /**
     * Loading based on Person ID
     * @param id Person ID
     * @return PersonOverviewFragment
     */
    public PersonOverviewFragment basedOnPerson(String id) {
        // Called on an existing instance but returns a new one, leaving the receiver unchanged, so
        // callers must use the returned fragment.
        PersonOverviewFragment fragment = new PersonOverviewFragment();
        // The id is appended to the query string as given, without URL encoding.
        fragment.downloadLink = "https://nefub.nl/API/person.php?id="+id;
        fragment.fragmentName = "PersonOverview";
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // GET PASS TROUGH PARAMETRES
        if (savedInstanceState != null) {
            // A recreated fragment is built through the empty constructor, so the link set by
            // basedOnPerson is only available again through the key stored in onSaveInstanceState.
            downloadLink = savedInstanceState.getString("downloadLink");
        }

        // START CREATING THE VIEW
        mContext = inflater.getContext();
        // Assigned before loading starts, so that the update methods have a view tree to search.
        fragmentView = inflater.inflate(R.layout.fragment_person_overview, container, false);

        // SET TOOLBAR
        this.toolbar = getActivity().findViewById(R.id.toolbar);

        // ACTUAL LOADING OF DATA, TOOLBAR AND VIEW
        loadDataAndUpdateView();

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Must use the same key that onCreateView reads back.
        savedInstanceState.putString("downloadLink", downloadLink);
    }

    /**
     * Updating the View after receiving the response
     * @param response String as JSON with information about the person
     * @param step Integer to check whether the info for this view has already been downloaded
     */
    public void updateFragmentView(String response, Integer step) {
        // Recorded before parsing, so updateErrorView can tell that a step has already reported
        // even if this response holds no person.
        this.stepsPerformed = step;

        // PARSE RESPONSE STRING TO CLASS WITH GSON
        Gson gson = new Gson();
        // Gson yields null for a null or empty response, and the person != null check below
        // handles that; malformed JSON throws, and that is not caught here.
        PersonResponseV1 person = gson.fromJson(response, PersonResponseV1.class);

        // GET VIEW-ELEMENTS
        LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
        TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);

        // GET LIST VIEW ELEMENTS
        ListView list_teams = fragmentView.findViewById(R.id.listViewTeams);
        ListView list_clubs = fragmentView.findViewById(R.id.listViewClubs);

        // ENSURE PERSON IS NOT NULL
        if (person != null) {
            // ASSIGN VIEW-ELEMENTS
            TextView personName = fragmentView.findViewById(R.id.person_name);
            TextView personId = fragmentView.findViewById(R.id.person_id);
            ImageView personImage = fragmentView.findViewById(R.id.person_image);

            // FILL THE VIEW-ELEMENTS
            personName.setText(person.getName());
            personId.setText(person.getId());
            setToolbarTitle(person.getName());
            setObjectName(person.getName());

            // PICK AVATAR BASED ON GENDER
            Integer resID = R.drawable.avatar_male;
            // Any gender other than FEMALE, including a missing one, keeps the male avatar, since
            // == on an enum also works with null.
            if (person.getGender() == PersonGenderEnumResponseV1.FEMALE) {
                resID = R.drawable.avatar_female;
            }

            // ASSIGN VIEW-ELEMENTS
            personImage.setImageResource(resID);

            // FILL LIST OF CLUBS
            LinkedList<Map<String, ?>> clubs = new LinkedList<Map<String, ?>>();
            // Clubs keep the order returned by getClubsByTeams; unlike teams they are not sorted.
            for (ClubReponseV1 club : person.getClubsByTeams()) {
                HashMap<String, String> item = new HashMap<>();
                item.put("ClubId", club.getId());
                item.put("ClubName", club.getName());
                // The image URL is requested at 50 by 50 and handed to ClubListAdapter under the
                // ClubImageURL key. The four keys below map position by position onto the four
                // view ids.
                item.put("ClubImageURL", Constants.getNefubClubImageUrl(club, 50, 50));
                clubs.add(item);
            }

            // LIST ALL CLUBS
            ClubListAdapter adapter_c = new ClubListAdapter(mContext,
                    clubs,
                    R.layout.list_item_club,
                    new String[]{"ClubId", "ClubName", "ClubImageURL", ""},
                    new int[]{R.id.clubId, R.id.clubName, R.id.clubImage, R.id.clubPlace}
            );

            // LOAD CLUBS IN VIEW
            list_clubs.setAdapter(adapter_c);

            // FILL TEAMS LIST
            LinkedList<Map<String, ?>> teams = new LinkedList<Map<String, ?>>();
            // Each team's competition must be non-null, because its name, sort value, genre and
            // gender are read without a check.
            for (TeamResponseV1 team: person.getTeams()) {
                HashMap<String, String> item = new HashMap<>();
                item.put("TeamId", team.getId());
                item.put("TeamName", team.getName());
                item.put("CompetitionName", team.getCompetition().getName());
                // The sort key joins the competition sort value, the competition name and the team
                // name with underscores and is compared as text. Teams therefore group by
                // competition first, and a sort value of 10 orders before 9 because '1' precedes
                // '9'.
                item.put("Sort", team.getCompetition().getSort()+"_"+team.getCompetition().getName()+"_"+team.getName());

                // CONSTRUCT ICON BASED ON CLASSIFICATION
                CompetitionGenreEnumResponseV1 competitionGenre = team.getCompetition().getGenre();
                CompetitionGenderEnumResponseV1 competitionGender = team.getCompetition().getGender();
                // If either classification is missing, or the gender is not MIXED, MEN or WOMEN,
                // the men's icon is used. Within each gender, COMPETITION picks the plain icon and
                // any other genre picks the youth or cup variant.
                if (competitionGender != null && competitionGenre != null) {
                    switch (competitionGender) {
                        case MIXED:
                            switch (competitionGenre) {
                                case COMPETITION:
                                    // The drawable id is stored as a String; SimpleAdapter parses
                                    // such a value back into a resource id when binding it to the
                                    // competition ImageView.
                                    item.put("Icon", String.valueOf(R.drawable.icon_mixed));
                                    break;
                                default:
                                    item.put("Icon", String.valueOf(R.drawable.icon_mixed_youth));
                                    break;
                            }
                            break;
                        case MEN:
                            switch (competitionGenre) {
                                case COMPETITION:
                                    item.put("Icon", String.valueOf(R.drawable.icon_men));
                                    break;
                                default:
                                    item.put("Icon", String.valueOf(R.drawable.icon_men_cup));
                                    break;
                            }
                            break;
                        case WOMEN:
                            switch (competitionGenre) {
                                case COMPETITION:
                                    item.put("Icon", String.valueOf(R.drawable.icon_women));
                                    break;
                                default:
                                    item.put("Icon", String.valueOf(R.drawable.icon_women_cup));
                                    break;
                            }
                            break;
                        default:
                            item.put("Icon", String.valueOf(R.drawable.icon_men));
                            break;
                    }
                } else {
                    item.put("Icon", String.valueOf(R.drawable.icon_men));
                }

                teams.add(item);
            }

            // SORT THE TEAMS BASED ON THE SORT STRINGS
            Collections.sort(teams, new Comparator<Object>() {
                public int compare(Object lhs, Object rhs) {
                    // Every item gets a Sort value in the loop above, so get never returns null
                    // here.
                    Map<String, String> leftPart = (Map<String, String>) lhs;
                    Map<String, String> rightPart = (Map<String, String>) rhs;
                    return leftPart.get("Sort").compareTo(rightPart.get("Sort"));
                }
            }) ;

            // SPECIFY THE ADAPTER
            SimpleAdapter adapter = new SimpleAdapter(mContext, teams,
                    R.layout.list_item_team,
                    new String[]{"TeamId", "Icon", "TeamName", "CompetitionName"},
                    new int[]{R.id.teamId, R.id.competitionIcon, R.id.teamName, R.id.teamCompetitionName}
            );

            // LOAD TEAMS IN VIEW
            list_teams.setAdapter(adapter);

            // ASSIGN VIEW-ELEMENTS
            TextView headerTeams = fragmentView.findViewById(R.id.headerTeams);

            // SINGLE TEAM OR TEAMS
            if (teams.size() < 2) {
                // Zero teams also take the singular header.
                headerTeams.setText(getString(R.string.team));
            } else {
                headerTeams.setText(getString(R.string.teams));
            }

            // SET DESCRIPTION
            setObjectDescription(getString(R.string.playerAt)+" "+person.getTeamNames(getString(R.string.and)));

            // Hidden as soon as a person is shown, even on an earlier step. The step 2 check
            // further down hides it in every other case.
            progressBlock.setVisibility(View.GONE);

            // SET LIST TO FILLED
            listFilled = true;
        }

        // SHOW ERROR MESSAGE OR INTERMEDIATE STEP
        if (person == null && step == 2 && listFilled == false) {
            // Shown only on the final step with no person, and only if no earlier step filled the
            // view, so data from step 1 survives an empty step 2.
            errorMessage.setText(getString(R.string.error_message_person));
            errorMessage.setVisibility(View.VISIBLE);
        }

        // HIDE PROGRESS BAR ON LAST STEP
        if (step == 2) {
            progressBlock.setVisibility(View.GONE);
        }

        // CLICK LISTENER FOR TEAMS
        list_teams.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Listeners are attached on every call, even when no person was parsed. Each call
            // replaces the previous listener.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // GET TEAM-ID FROM CURRENT VIEW
                TextView teamIdItem = view.findViewById(R.id.teamId);
                TextView teamNameItem = view.findViewById(R.id.teamName);

                // PASS TEAM-ID
                String teamId = teamIdItem.getText().toString();
                String teamName = teamNameItem.getText().toString();

                // START NEW ACTIVITY BASED ON TEAM-ID
                Intent teamActivity = new Intent(mContext, TeamActivity.class);
                // The id and name are read from the tapped row's TextViews that the adapter bound,
                // not from the teams list, so the teamId and teamName bindings must stay in the
                // adapter.
                teamActivity.putExtra("objectId", teamId);
                teamActivity.putExtra("objectName", teamName);
                teamActivity.putExtra("section", "TeamOverview");
                mContext.startActivity(teamActivity);
            }
        });

        // CLICK LISTENER FOR CLUBS
        list_clubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // GET CLUB-ID FROM CURRENT VIEW
                TextView clubIdItem = view.findViewById(R.id.clubId);
                TextView clubNameItem = view.findViewById(R.id.clubName);

                // PASS CLUB-ID
                String clubId = clubIdItem.getText().toString();
                String clubName = clubNameItem.getText().toString();

                // START NEW ACTIVITY BASED ON CLUB-ID
                Intent clubActivity = new Intent(mContext, ClubActivity.class);
                // As for teams, ClubActivity receives the id, the name and a fixed section, all
                // read from the tapped row's bound views.
                clubActivity.putExtra("objectId", clubId);
                clubActivity.putExtra("objectName", clubName);
                clubActivity.putExtra("section", "ClubOverview");
                mContext.startActivity(clubActivity);
            }
        });
    }

    /**
     * Show a different view in case of an error
     * @param exception ErrorMessage based on the current error
     */
    public void updateErrorView(Exception exception) {
        // stepsPerformed is 0 only until updateFragmentView has been called with a nonzero step. A
        // failure after any reported step leaves the screen as it is.
        if (stepsPerformed == 0) {
            // GET VIEW-ELEMENTS
            LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(View.GONE);
            TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
            errorMessage.setText(getString(R.string.error_message_person));
            errorMessage.setVisibility(View.VISIBLE);
        }
    }
}
