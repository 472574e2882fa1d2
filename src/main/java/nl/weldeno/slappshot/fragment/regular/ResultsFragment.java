/*
 * Lists games for a person, club, team, poule or single day, downloaded as JSON from the NEFUB
 * results API. A factory method chooses the query, the sort keys and the grouping key.
 * onSaveInstanceState and onCreateView carry these across recreation, storing the enum values as
 * Gson JSON strings. updateFragmentView parses the response and gives the games to a
 * ResultsPresenter that sorts and may section them, then sets the adapter it returns. listFilled
 * and stepsPerformed decide when the empty or error text may replace the list, and tapping a row
 * opens GameActivity for that game.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.list.GameListResponseV1;
import nl.weldeno.slappshot.support.presenter.GamesPresenter;
import nl.weldeno.slappshot.support.presenter.ResultsPresenter;

public class ResultsFragment extends TemplateFragment {

	public static final String TAG = "ResultsFragment";
	String objecttype, splitup;
	/**
	 * sortOrder lists the game fields the presenter sorts by; grouping is the single field used to
	 * build sections.
	 */
	GameResponseV1.GameValues sortOrder[], grouping;
	View fragmentView;
	Boolean listFilled = false;
	/**
	 * Only basedOnDay sets this; the other factories leave it empty.
	 */
	String basedOn = "";	
	Integer stepsPerformed = 0;
	
	/**
	 * Each factory returns a new fragment and leaves the receiver unchanged; all of them request
	 * the summary response.
	 */
	public ResultsFragment basedOnPerson(String personId, Boolean hasGuestLicense) {
		ResultsFragment fragment = new ResultsFragment();
		fragment.downloadLink = "https://nefub.nl/API/results.php?person=" + personId + "&response=summary";
		fragment.splitup = "";
		fragment.objecttype = "";
		fragment.sortOrder = new GameResponseV1.GameValues[]{GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME};
		fragment.grouping = GameResponseV1.GameValues.MONTH;
		fragment.fragmentName = "Results";	
		return fragment;
	}
		
	/**
	 * Clubs and poules are grouped by date name, while persons and teams are grouped by month.
	 */
	public ResultsFragment basedOnClub(String clubId) {
		ResultsFragment fragment = new ResultsFragment();
		fragment.downloadLink = "https://nefub.nl/API/results.php?club=" + clubId + "&response=summary";
		fragment.splitup = "";
		fragment.objecttype = "";
		fragment.sortOrder = new GameResponseV1.GameValues[]{GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME};
		fragment.grouping = GameResponseV1.GameValues.DATENAME;
		fragment.fragmentName = "Results";	
		return fragment;
	}

	public ResultsFragment basedOnTeam(String teamId) {
		ResultsFragment fragment = new ResultsFragment();
		fragment.downloadLink = "https://nefub.nl/API/results.php?team=" + teamId + "&response=summary";
		fragment.splitup = "";
		fragment.objecttype = "";
		fragment.sortOrder = new GameResponseV1.GameValues[]{GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME};
		fragment.grouping = GameResponseV1.GameValues.MONTH;
		fragment.fragmentName = "Results";	
		return fragment;
	}	

	public ResultsFragment basedOnPoule(String pouleId) {
		ResultsFragment fragment = new ResultsFragment();
		fragment.downloadLink = "https://nefub.nl/API/results.php?poule=" + pouleId + "&response=summary";
		fragment.splitup = "";
		fragment.objecttype = "";
		fragment.sortOrder = new GameResponseV1.GameValues[]{GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME};
		fragment.grouping = GameResponseV1.GameValues.DATENAME;
		fragment.fragmentName = "Results";	
		return fragment;
	}

	public ResultsFragment basedOnDay(String date, String grouping) {
		ResultsFragment fragment = new ResultsFragment();
		fragment.downloadLink = "https://nefub.nl/API/results.php?date=" + date + "&response=summary";
		fragment.splitup = "";
		fragment.objecttype = "";
		fragment.basedOn = "Day";
		
		// Only the exact string "Competition" groups by competition; any other value, including
		// null, groups by location.
		if ("Competition".equals(grouping)) {
			fragment.sortOrder = new GameResponseV1.GameValues[]{
					GameResponseV1.GameValues.FIELD, 
					GameResponseV1.GameValues.LOCATION, 
					GameResponseV1.GameValues.DATETIME, 
					GameResponseV1.GameValues.COMPETITION};
			fragment.grouping = GameResponseV1.GameValues.COMPETITION;
		} else {
			fragment.sortOrder = new GameResponseV1.GameValues[]{
					GameResponseV1.GameValues.FIELD, 
					GameResponseV1.GameValues.LOCATION, 
					GameResponseV1.GameValues.DATETIME, 
					GameResponseV1.GameValues.LOCATION};
			fragment.grouping = GameResponseV1.GameValues.LOCATION;			
		}
		
		fragment.fragmentName = "Results";	
		return fragment;
	}
	
	// Load data
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
    // Restore values from savedInstanceState
    if (savedInstanceState != null) {
			downloadLink = savedInstanceState.getString("downloadLink");
			splitup = savedInstanceState.getString("splitup");
			objecttype = savedInstanceState.getString("objecttype");
			
			// The enum values were saved as JSON strings, so Gson turns them back into the array
			// and the single value.
			String 	strsortOrder = savedInstanceState.getString("sortOrder"), strgrouping = savedInstanceState.getString("grouping");
			Gson gson = new Gson();
			sortOrder = gson.fromJson(strsortOrder, GameResponseV1.GameValues[].class);
			grouping = gson.fromJson(strgrouping, GameResponseV1.GameValues.class);			
			basedOn = savedInstanceState.getString("basedOn");
    }

		mContext = inflater.getContext();
		fragmentView = inflater.inflate(R.layout.fragment_results, container, false);
		toolbar = getActivity().findViewById(R.id.toolbar);
		
		// Runs after the saved values are restored, since loading uses downloadLink.
		loadDataAndUpdateView();
		
			return fragmentView;
			
	}
	
  // Save data
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("downloadLink", downloadLink);
		savedInstanceState.putString("splitup", splitup);
		savedInstanceState.putString("objecttype", objecttype);
		
		Gson gson = new Gson();
		// Gson writes enum constants by name, so the array becomes a JSON array of names that the
		// Bundle keeps as plain text.
		String strsortOrder = gson.toJson(sortOrder), strgrouping = gson.toJson(grouping);
		savedInstanceState.putString("sortOrder", strsortOrder);
		savedInstanceState.putString("grouping", strgrouping);
		savedInstanceState.putString("basedOn", basedOn);		
	}	  
	
	// Update view
	
	public void updateFragmentView(String jsonString, Integer stepsPerformedIn) { 
		
		stepsPerformed = stepsPerformedIn;
		
		Gson gsonObject = new Gson();
		GameListResponseV1 output = gsonObject.fromJson(jsonString, GameListResponseV1.class);
			
		// Reading the list requires output to be non-null, which Gson returns only for non-empty
		// JSON.
		final List<GameResponseV1> result = output.getListAsPlayer();
		ListView listViewResultaten = fragmentView.findViewById(R.id.listViewResults);
		LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
		TextView emptyList = fragmentView.findViewById(R.id.emptyList);
	
			if (result != null && result.size()>0) {

				// The presenter gets the games first, then sorts them in descending order on the
				// sortOrder keys, then sections them by grouping. Whether sections were made
				// decides between the sectioned adapter and a flat adapter over the same list.
				ResultsPresenter resultsP = new ResultsPresenter();
				resultsP.initiate(result, mContext);
				resultsP.sortTheList(sortOrder, GamesPresenter.SortType.DESC);
				resultsP.sectionTheList(grouping);
				ListAdapter resultsAdapter = (resultsP.shouldSectionize()) ? resultsP.getSectionedAdapter() : resultsP.getRegularAdapter(result);
				listViewResultaten.setAdapter(resultsAdapter);	
				listFilled = true;
				progressBlock.setVisibility(View.GONE);
			} else 
			{
				// An empty response before the final step leaves the list as it is, and an empty
				// final step never hides a list that was already filled.
				if ((stepsPerformed == 2) && (!listFilled)) {
					listViewResultaten.setVisibility(View.GONE);
					emptyList.setText((getString(R.string.no_results_games)));
					emptyList.setVisibility(View.VISIBLE);
				}
			}
			
			// Handle ended loop
			
			if (stepsPerformed == 2) { progressBlock.setVisibility(View.GONE); }
			
			// Open game
			
			listViewResultaten.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView<?> parent, final View rowView, int position, long id) {  		
					// The game id is read from the row's wedstrijdId view, so every row layout the
					// presenter's adapters use must contain that view.
					TextView wedstrijdIdView = rowView.findViewById(R.id.wedstrijdId);
					String wedstrijdId = wedstrijdIdView.getText().toString();
				
					Intent matchIntent = new Intent(mContext, GameActivity.class);
					matchIntent.putExtra("objectId", wedstrijdId);
					mContext.startActivity(matchIntent);					
				}});
			
	}
	
	public void updateErrorView(Exception e) {	
			// This checks listFilled rather than the step count, so an error at any step shows the
			// message as long as no list has been shown.
			if (!listFilled) {
				LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
				progressBlock.setVisibility(View.GONE);		
				
				TextView emptyList = fragmentView.findViewById(R.id.emptyList);
				emptyList.setText(getString(R.string.error_message_game));
				emptyList.setVisibility(View.VISIBLE);

			}
	}
}
