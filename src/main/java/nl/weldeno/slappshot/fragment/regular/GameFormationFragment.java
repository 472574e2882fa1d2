/*
 * Shows the home and away line-ups of one game inside a GameActivity. Game JSON arrives either
 * from data the activity already holds when the view is created, or later through the download
 * listener callback. Gson parses it, and one map is built per player. Rows are grouped into team
 * sections of a SeparatedListAdapter. The list, the empty-state text and the progress block are
 * toggled from the step count and the listFilled and before flags. The listener is registered in
 * onCreateView and removed in onDestroyView, and a row click opens PersonActivity.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.TeamFormationResponseV1;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.support.adapter.SeparatedListAdapter;
import nl.weldeno.slappshot.support.adapter.SpecialAdapter;

public class GameFormationFragment extends Fragment implements GameActivity.OnGameDownloadedListener {

	/**
	 * Only saved to and restored from the instance state bundle here; basedOnGame sets it to null.
	 */
	String downloadLink;
	Toolbar toolbar;
	View fragmentView;
	public Context mContext;
	String fragmentName;
	/**
	 * Becomes true once an adapter is installed and never goes back, so a later empty update
	 * cannot replace a shown list with an empty-state message.
	 */
	Boolean listFilled = false;
	/**
	 * True when neither team has a formation and the game's date is still in the future; it picks
	 * between the two empty-state messages.
	 */
	Boolean before = false;

	Boolean mRefresh = false;
	String mId = "0";

	/**
	 * Holds the last step count received; empty-state messages need 2, while updateErrorView acts
	 * only at 0.
	 */
	Integer stepsPerformed = 0;

	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while an instance is resumed.
	 */
	public static GameFormationFragment mThis;

	/**
	 * Builds and returns a new fragment and leaves the receiver untouched. refreshFragment is
	 * unboxed, so it must not be null. A null or empty gameId keeps the default mId of "0".
	 */
	public GameFormationFragment basedOnGame(String gameId,
			Boolean refreshFragment) {
		GameFormationFragment gameFormationFragment = new GameFormationFragment();

		if (refreshFragment) {
			gameFormationFragment.mRefresh = true;
		} else {
			gameFormationFragment.mRefresh = false;
		}

		if (gameId != null && !gameId.equals("")) {
			gameFormationFragment.mId = gameId;
		}

		// Pass the link to the fragment
		gameFormationFragment.downloadLink = null;

		gameFormationFragment.fragmentName = "GameFormation";

		return gameFormationFragment;
	}

	@Override
	public void onGameDownloaded(String pGameResponse, int steps) {
		// Callbacks can arrive after the fragment is detached; updateFragmentView calls getString,
		// which needs an attached fragment.
		if (isAdded()) {
			updateFragmentView(pGameResponse, steps);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mThis = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		mThis = null;
	}

	@Override
	public View onCreateView(final LayoutInflater pInflater,
			ViewGroup pContainer, Bundle pSavedInstanceState) {

		// Restore the previously serialized download link from the
		// savedInstanceState Bundle
		if (pSavedInstanceState != null) {
			downloadLink = pSavedInstanceState.getString("downloadLink");
		}

		mContext = pInflater.getContext();
		fragmentView = pInflater.inflate(R.layout.fragment_game_formation,
				pContainer, false);

		toolbar = getActivity().findViewById(R.id.toolbar);

		// fragmentView must be inflated before this point, because updateFragmentView looks up
		// views in it; this renders data the activity downloaded before the fragment existed.
		if (mContext instanceof GameActivity) {
			String lGameResponse = ((GameActivity) mContext)
					.retrieveDataAfterFragmentCreated();
			int step = ((GameActivity) mContext)
					.retrieveStepAfterFragmentCreated();

			if (lGameResponse != null) {

				onGameDownloaded(lGameResponse, step);

			}
		}

		initializeListeners();

		// Paired with the removal in onDestroyView so no callback reaches a destroyed view.
		if (getContext() instanceof GameActivity) {
			((GameActivity) getContext()).addGameDownLoadListener(this);
		}
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getContext() instanceof GameActivity) {
			((GameActivity) getContext()).deleteGameDownloadListener(this);
		}
	}

	public void initializeListeners() {
		// Make sure you can open Formation results
		ListView lListView = fragmentView
				.findViewById(R.id.listViewFormation);
		lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View layout,
					int position, long id) {
				// Make sure, the user can open the Person Activity after
				// clicking on an item
				TextView lTvPersonId = layout
						.findViewById(R.id.formation_person_id);
				TextView lTvPersonName = layout
						.findViewById(R.id.formation_person_name);
				String lPersonId = lTvPersonId.getText().toString();
				String lPersonName = lTvPersonName.getText().toString();

				Intent intent = new Intent(mContext, PersonActivity.class);
				intent.putExtra("objectId", lPersonId);
				intent.putExtra("objectName", lPersonName);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		pOutState.putString("downloadLink", downloadLink);
	}

	public void updateFragmentView(String pGameResponse, Integer steps) {
		stepsPerformed = steps;

		Gson lGson = new Gson();

		GameResponseV1 lGameResponse = null;
		try {
			lGameResponse = lGson.fromJson(pGameResponse, GameResponseV1.class);
		} catch (Exception e) {
			// Text that is no game leaves lGameResponse null, like an empty response.
		}

		TextView lEmptyText = fragmentView
				.findViewById(R.id.emptyList);
		ListView lListView = fragmentView
				.findViewById(R.id.listViewFormation);
		LinearLayout progressBlock = fragmentView
				.findViewById(R.id.progressBlock);

		// A missing formation takes the else branch, which can only show empty-state text.
		if (lGameResponse != null && lGameResponse.getFormation() != null) {
			LinkedList<Map<String, ?>> lItems = new LinkedList<Map<String, ?>>();

			// Used type
			HomeOrAwayToggle[] arrayHomeOrAway = {HomeOrAwayToggle.HOME, HomeOrAwayToggle.AWAY};
			
			// Use the response to build up a list
			for(int i = 0; i < arrayHomeOrAway.length; i++){
				// Home rows are all added before away rows, so each team's rows are contiguous,
				// which the grouping loop below relies on.
				HomeOrAwayToggle tempHomeOrAway = arrayHomeOrAway[i];
				for(TeamFormationResponseV1 lPlayer: lGameResponse.getFormation().getTeamFormation(tempHomeOrAway)){
					Map<String, String> lMap = new HashMap<String, String>();
					// Get the Team name
					lMap.put("TeamName", getString(R.string.formation) + " " + lGameResponse.getTeam(tempHomeOrAway).getName());
					// Player number
					lMap.put("Number", lPlayer.getNumber());
					
					// Player type
					if (lPlayer.getType() != null) {
						switch (lPlayer.getType()) {
						case CAPTAIN:
							// The resource id is stored as its decimal string; a null type or any
							// other type gets the transparent color id.
							lMap.put("Type", String.valueOf(R.drawable.game_captain));
							break;
						case GOALIE:
							lMap.put("Type", String.valueOf(R.drawable.game_goalie));
							break;
						default:
							lMap.put("Type", String.valueOf(android.R.color.transparent));
							break;
					}
				} else {
					lMap.put("Type", String.valueOf(android.R.color.transparent));
				}
				// Player id / name
				lMap.put("PersonId", lPlayer.getPerson().getId());
				lMap.put("PersonName", lPlayer.getPerson().getName());
				lItems.add(lMap);
			}
		}

			// Splits the rows into one group per run of equal TeamName. With rows H, H, A: at i=2
			// the name changes, so [H, H] is copied, subGroup is cleared and A is added; after the
			// loop [A] is copied. Copying is needed because subGroup is cleared and reused.
			LinkedList<LinkedList<Map<String, ?>>> overzicht = new LinkedList<LinkedList<Map<String, ?>>>();
			LinkedList<Map<String, ?>> subGroup = new LinkedList<Map<String, ?>>();
			String huidige = "";
			for (int i = 0; i < lItems.size(); i++) {
				Map<String, ?> stats = lItems.get(i);
				String teamName = (String) stats.get("TeamName");

				// The i != 0 check stops an empty group from being flushed at the first row, since
				// huidige starts as "".
				if (!teamName.equals(huidige) && i != 0) {
					LinkedList<Map<String, ?>> toevoegen;
					toevoegen = voegAanToe(subGroup);
					overzicht.add(toevoegen);
					subGroup.clear();
					subGroup.add(stats);
				} else {
					subGroup.add(stats);
				}
				huidige = teamName;
			}
			LinkedList<Map<String, ?>> toevoegen;
			toevoegen = voegAanToe(subGroup);
			overzicht.add(toevoegen);

			int position = lListView.getFirstVisiblePosition();
			View v = lListView.getChildAt(0);
			int top = (v == null) ? 0 : (v.getTop());
			
			  /* Only if both Teams do not yet have a filled in formation, but the date is right, it is possibly not yet filled in */ 
			 
			if(lGameResponse.getHomeFormation().size() == 0 && lGameResponse.getAwayFormation().size() == 0){
			// before is recomputed only when both formations are empty; otherwise it keeps its
			// previous value.
			Calendar gregorianCalendarDateTime = GregorianCalendar
					.getInstance();
			if(lGameResponse.getDateTime().after(gregorianCalendarDateTime)){
				before = true;
			}else {
				before = false;
			}
			}

			if (!lItems.isEmpty()) {
				progressBlock.setVisibility(View.GONE);
				SeparatedListAdapter separatedListAdapter = new SeparatedListAdapter(
						mContext);
				// A running count of rows in earlier sections, passed to each SpecialAdapter. For
				// example, with 11 home rows the away section gets 11.
				Integer startposition = 0;
				// create list
				for (int i = 0; i < overzicht.size(); i++) {
					LinkedList<Map<String, ?>> deelLijst = overzicht.get(i);
					// Every row in a group shares the same TeamName, so the first row supplies the
					// section header.
					Map<String, String> lOverzichtItem = (Map<String, String>) deelLijst
							.get(0);
					String factListSection = lOverzichtItem.get("TeamName");
					separatedListAdapter.addSection(
							factListSection,
							new SpecialAdapter(
									mContext, deelLijst, R.layout.list_item_game_formation,
									new String[] { "Number", "Type", "PersonId",
											"PersonName" }, new int[] {
											R.id.formation_number,
											R.id.formation_type,
											R.id.formation_person_id,
											R.id.formation_person_name },startposition));
					startposition=startposition+deelLijst.size();

				}
				lListView.setAdapter(separatedListAdapter);
				lListView.setVisibility(View.VISIBLE);
				listFilled = true;
			}

			// Empty-state text is shown only once steps reaches 2 and no list has been shown
			// before.
			if (lItems.isEmpty() && stepsPerformed == 2 && listFilled == false
					&& before == true) {
				lListView.setVisibility(View.GONE);
				lEmptyText.setText(getString(R.string.not_yet_started));
				lEmptyText.setVisibility(View.VISIBLE);
			}
			if (lItems.isEmpty() && stepsPerformed == 2 && listFilled == false
					&& before == false) {
				lListView.setVisibility(View.GONE);
				lEmptyText.setText(getString(R.string.formation_not_yet_filled));
				lEmptyText.setVisibility(View.VISIBLE);
			}
			if (!lItems.isEmpty() && stepsPerformed == 2 && listFilled == true) {
				lListView.setVisibility(View.VISIBLE);
				lEmptyText.setVisibility(View.GONE);
			}

			progressBlock.setVisibility(View.GONE);
			lListView.setSelectionFromTop(position, top);

		} else {
			// Reached when the JSON did not parse or had no formation; the progress block stays
			// visible until steps reaches 2.
			if (stepsPerformed == 2 && listFilled == false && before == true) {
				lListView.setVisibility(View.GONE);
				lEmptyText.setText(getString(R.string.not_yet_started));
				lEmptyText.setVisibility(View.VISIBLE);
				progressBlock.setVisibility(View.GONE);
			}
			if (stepsPerformed == 2 && listFilled == false && before == false) {
				lListView.setVisibility(View.GONE);
				lEmptyText.setText(getString(R.string.formation_not_yet_filled));
				lEmptyText.setVisibility(View.VISIBLE);
				progressBlock.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes a shallow copy: the list is new, but the maps inside it are shared with the original.
	 */
	private LinkedList<Map<String, ?>> voegAanToe(
			LinkedList<Map<String, ?>> oorspronkelijk) {
		int lengte = oorspronkelijk.size();
		LinkedList<Map<String, ?>> nieuw = new LinkedList<Map<String, ?>>();
		for (int i = 0; i < lengte; i++) {
			nieuw.add(oorspronkelijk.get(i));
		}
		return nieuw;
	}

	public void updateErrorView(Exception e) {
		// Because stepsPerformed starts at 0 and is overwritten by each update, the error text
		// appears only while no update has reported a nonzero step count.
		if (stepsPerformed == 0) {
			LinearLayout progressBlock = fragmentView
					.findViewById(R.id.progressBlock);
			progressBlock.setVisibility(View.GONE);

			TextView lEmptyText = fragmentView
					.findViewById(R.id.emptyList);
			lEmptyText.setText(getString(R.string.error_message_results));

			lEmptyText.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);

		if (visible && getActivity() != null) {
			// Shows fragmentName in the activity's currentTab view; any exception, such as a
			// missing view, is swallowed so the visibility change still completes.
			try {
				TextView lFooterTextView = getActivity()
						.findViewById(R.id.currentTab);
				lFooterTextView.setText(fragmentName);
			} catch (Exception err) {
				// Do nothing
			}
		}
	}
}
