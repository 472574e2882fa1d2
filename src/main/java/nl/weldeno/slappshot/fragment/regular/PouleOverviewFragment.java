/*
 * Shows one poule's ranking table, downloaded as JSON from the NEFUB poule API. basedOnPoule
 * builds the fragment and sets its download link, and onCreateView inflates the layout before
 * starting the inherited load. updateFragmentView receives the JSON with a step counter and parses
 * it with Gson. It turns each ranking entry into a string map for a SimpleAdapter, fills the
 * poule, competition and season headers, and sets clicks that open team, competition or season
 * screens. listFilled and stepsPerformed carry state between calls, so the error message shows
 * only when step 2 ends with nothing parsed.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.CompetitionActivity;
import nl.weldeno.slappshot.activity.object.SeasonActivity;
import nl.weldeno.slappshot.activity.object.TeamActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.PouleRankingResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.PouleResponseV1;

public class PouleOverviewFragment extends TemplateFragment {

	public static final String TAG = "PouleOverviewFragment";
	/**
	 * Filled from the parsed competition and read by the competition and season click listeners at
	 * click time; they stay empty strings when the response has no competition or season, so the
	 * opened activity then gets empty values.
	 */
	String competitionName = "", competitionId = "", seasonName = "", seasonId = "";
	View fragmentView;
	/**
	 * Set once any response has been parsed; later calls check it so that a shown ranking is not
	 * replaced by the error message.
	 */
	Boolean listFilled = false;
	/**
	 * Last step count given to updateFragmentView; 2 is handled as the final step, and 0 means no
	 * step has completed yet, which updateErrorView checks.
	 */
	Integer stepsPerformed = 0;

	/**
	 * Returns a new fragment and leaves the receiver unchanged; e.g. pouleId "42" gives a link
	 * ending in id=42.
	 */
	public PouleOverviewFragment basedOnPoule(String pouleId) {
		PouleOverviewFragment fragment = new PouleOverviewFragment();
		fragment.downloadLink = "https://nefub.nl/API/poule.php?id=" + pouleId;
		fragment.fragmentName = "PouleOverview";
		return fragment;
	}	
		
	// Load data
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
    // Restore values from savedInstanceState
    if (savedInstanceState != null) {
			// Only the link is saved, so competition and season values come back from a fresh
			// download after the fragment is recreated.
			downloadLink = savedInstanceState.getString("downloadLink");
    }

		mContext = inflater.getContext();
		fragmentView = inflater.inflate(R.layout.fragment_poule_overview, container, false);		
		// The toolbar belongs to the hosting activity, so this needs the fragment to be attached.
		toolbar = getActivity().findViewById(R.id.toolbar);
		
		// Runs after fragmentView exists, because updateFragmentView and updateErrorView look up
		// their views inside it.
		loadDataAndUpdateView();
		
		return fragmentView;		
	}
	
	// Save data
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);	
		savedInstanceState.putString("downloadLink", downloadLink);
	}	
	
	// Update view
	
	public void updateFragmentView(String jsonString, Integer stepsPerformedIn) { 
		
		stepsPerformed = stepsPerformedIn;
		
		Gson gsonObject = new Gson();
		// Gson returns null for null or empty input, which leads to the error branch further down.
		PouleResponseV1 output = gsonObject.fromJson(jsonString, PouleResponseV1.class);
		
		LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
		TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
		ListView listViewRanking = fragmentView.findViewById(R.id.listViewRanking);
		LinearLayout competitionBlock = fragmentView.findViewById(R.id.competitionBlock);
		LinearLayout seasonBlock = fragmentView.findViewById(R.id.seasonBlock);
		
		if (output != null) {
		
			// Determine fields
			
			LinkedList<HashMap<String,String>> rowItems = new LinkedList<HashMap<String,String>>();
			
			// Each ranking entry becomes one map; a key left out, e.g. when the team or statistics
			// block is null, shows as empty text through SimpleAdapter.
			if (output.getPouleRankingList() != null) {
				for (PouleRankingResponseV1 item : output.getPouleRankingList()) {
					
					HashMap<String,String> row = new HashMap<String,String>();
	
					if (item.getTeam() != null) {
						row.put("TeamId", item.getTeam().getId());
						row.put("TeamName", item.getTeam().getName());
					}
					
					row.put("Points", String.valueOf(item.getPoints()));
					
					// The position goes under two keys: only PositionText is shown, and it may be
					// blanked below when a status icon takes its place.
					if (item.getPosition() != null) {	
						row.put("Position", item.getPosition());
						row.put("PositionText", item.getPosition());
					}
					
					if (item.getRankingStatistics() != null) {
						row.put("GamesWon", String.valueOf(item.getRankingStatistics().getWon()));
						row.put("GamesDraw", String.valueOf(item.getRankingStatistics().getDraw()));
						row.put("GamesLost", String.valueOf(item.getRankingStatistics().getLost()));
						row.put("GamesPlayed", String.valueOf(item.getRankingStatistics().getPlayed()));
						
						// A status icon replaces the position only while fewer than two games are
						// played: played 1 with status WINNER stores the winner drawable and
						// blanks PositionText, while played 5 sets Icon to null and keeps the
						// number.
						if ((item.getStatus() != null) && (item.getRankingStatistics().getPlayed() < 2)) {
							switch (item.getStatus()) {
								// The drawable resource id is stored as text because every value
								// in the row map is a String.
								case WINNER: row.put("Icon",String.valueOf(R.drawable.poule_playoff_winner)); break;
								case ADVANCED_TO_NEXT_ROUND: row.put("Icon",String.valueOf(R.drawable.poule_playoff_advanced)); break;
								case ELIMINATED: row.put("Icon",String.valueOf(R.drawable.poule_playoff_eliminated)); break;
								case UNDECIDED: row.put("Icon",String.valueOf(R.drawable.poule_playoff_undecided)); break;
							}
							
							row.put("PositionText", "");
						} else {
							row.put("Icon", null); 
						}							
						
					}						
					
					if (item.getNumberOfGoals() != null) {
						row.put("GoalsScored", String.valueOf(item.getNumberOfGoals().getScored()));
						row.put("GoalsConceded", String.valueOf(item.getNumberOfGoals().getConceded()));
						row.put("GoalsDifference", String.valueOf(item.getNumberOfGoals().getDifference()));
						// Builds text such as "(7-3)" for 7 goals scored and 3 conceded.
						row.put("GoalsDifferenceTotaal", "(" + String.valueOf(item.getNumberOfGoals().getScored()) + "-" + String.valueOf(item.getNumberOfGoals().getConceded()) + ")");
					}
					
					rowItems.add(row);
				}
			}

			// Set-up view
			
			TextView pouleNaam = fragmentView.findViewById(R.id.poule_naam);
			TextView pouleId = fragmentView.findViewById(R.id.poule_id);
			pouleNaam.setText(output.getName());
			pouleId.setText(output.getId());
			setToolbarTitle(output.getName());
			setObjectName(output.getName());

			TextView competitionNameView = fragmentView.findViewById(R.id.competitionName);
			TextView competitionIdView = fragmentView.findViewById(R.id.competitionId);	
			TextView seasonNameView = fragmentView.findViewById(R.id.seasonDescription);
			TextView seasonIdView = fragmentView.findViewById(R.id.seasonId);			
			
			if (output.getCompetition() != null) {

				competitionName = output.getCompetition().getName();
				competitionId = output.getCompetition().getId();
				
				competitionNameView.setText(competitionName);
				competitionIdView.setText(competitionId);
				
				if (output.getCompetition().getSeason() != null) {
					// The season description takes the localized word for season as its argument.
					seasonName = output.getCompetition().getSeason().getDescription(getString(R.string.season));
					seasonId = output.getCompetition().getSeason().getId();
					seasonNameView.setText(seasonName);				
					seasonIdView.setText(seasonId);				
				}	
				
				setObjectDescription(output.getCompetition().getName());
			}
			
			// The two arrays pair up by index: the n-th key fills the n-th view id of
			// list_item_ranking, so both must keep the same length and order.
			SimpleAdapter adapter = new SimpleAdapter(mContext, rowItems, R.layout.list_item_ranking,
					new String[] { "PositionText", "Icon", "TeamId", "TeamName", "Points", "GamesPlayed", "GamesWon", "GamesDraw", "GamesLost", "GoalsScored", "GoalsConceded" },
					new int[] { R.id.position, R.id.statusIcon, R.id.teamId, R.id.teamName, R.id.points, R.id.gamesPlayed, R.id.gamesWon, R.id.gamesDraw, R.id.gamesLost, R.id.goalsFor, R.id.goalsAgainst });
			
			TextView headerRanking = fragmentView.findViewById(R.id.headerRanking);
			listViewRanking.setAdapter(adapter);	
			headerRanking.setText((getString(R.string.ranking)));
			progressBlock.setVisibility(View.GONE);
			listFilled = true;
		}
		
		// Handle errors or ended loop
		
		if ((output == null) && (stepsPerformed == 2) && (!listFilled)) {
			errorMessage.setText((getString(R.string.error_message_poule)));
			errorMessage.setVisibility(View.VISIBLE);
		}
		if (stepsPerformed == 2) { progressBlock.setVisibility(View.GONE); }
		
		// Open team
		
		listViewRanking.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> parent, final View rowView, int position, long id) {  		
				// The team id is read back from the row's teamId view, so that view must stay in
				// the adapter mapping above.
				TextView teamIdView = rowView.findViewById(R.id.teamId);
				TextView teamNameView = rowView.findViewById(R.id.teamName);
				String teamId = teamIdView.getText().toString();
				String teamName = teamNameView.getText().toString();
			
				Intent teamIntent = new Intent(mContext, TeamActivity.class);
				teamIntent.putExtra("objectId", teamId);
				teamIntent.putExtra("objectName", teamName);
				teamIntent.putExtra("section", "TeamOverview");
				mContext.startActivity(teamIntent);					
			}});	
		
		// Open competition
		
		competitionBlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				Intent competitionIntent = new Intent(mContext, CompetitionActivity.class);
				competitionIntent.putExtra("objectId", competitionId);
				competitionIntent.putExtra("objectName", competitionName);				
				mContext.startActivity(competitionIntent);					
			}});
		
		// Open season
		
		seasonBlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				Intent seasonIntent = new Intent(mContext, SeasonActivity.class);
				seasonIntent.putExtra("objectId", seasonId);
				seasonIntent.putExtra("objectName", seasonName);				
				mContext.startActivity(seasonIntent);					
			}});
	}
	
	public void updateErrorView(Exception e) {	
		// Reacts only before any step has completed; after that, the step-2 handling in
		// updateFragmentView decides what is shown.
		if (stepsPerformed == 0) {
			LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
			progressBlock.setVisibility(View.GONE);
			
			TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
			errorMessage.setText(getString(R.string.error_message_poule));
			errorMessage.setVisibility(View.VISIBLE);
		}
	}
}
