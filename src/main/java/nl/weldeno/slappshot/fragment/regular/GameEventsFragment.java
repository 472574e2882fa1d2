/*
 * Shows a game's events as a list grouped into period sections, fed by JSON that GameActivity
 * hands over after each download. The fragment registers itself as a download listener in
 * onCreateView and unregisters in onDestroyView. Each call to updateFragmentView parses the JSON
 * with Gson and builds one string map per event, holding a running score, an icon and text lines.
 * It then splits the rows into sections whenever the period name changes, and installs a
 * SeparatedListAdapter while keeping the scroll position. When the game has no events and starts
 * in the future, a CountDownTimer shows the time left; tapping a row opens the person or team of
 * that event.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.activity.object.TeamActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.GameEventResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;
import nl.weldeno.slappshot.support.adapter.GameEventsAdapter;
import nl.weldeno.slappshot.support.adapter.SeparatedListAdapter;

public class GameEventsFragment extends Fragment implements GameActivity.OnGameDownloadedListener {

	Toolbar toolbar;
	List<GameEventResponseV1> gameEventList;
	LinkedList<Map<String, String>> eventList;
	CountDownTimer countDown;
	View fragmentView;
	String mId = "0";
	String downloadLink;
	/**
	 * Set to true once an adapter with events has been installed, and never reset in this class.
	 * It gates the empty-state messages and the error view, so a list already shown is not
	 * replaced by a message.
	 */
	Boolean listFilled=false;
	/**
	 * True when the last parse with zero events found the start time in the future. It is only
	 * assigned inside that zero-events branch, so other results keep the earlier value.
	 */
	Boolean before = false;
	Boolean mRefresh = false;
	Boolean[] different = null;
	/**
	 * Download step passed in by the activity. Step 2 is the only step that lets the not-started
	 * message appear, and step 1 suppresses the error view.
	 */
	Integer stepsPerformed = 0;
	String fragmentName;
	public static final String TAG = "GameEventsFragment";
	
	public Context mContext;
	
	/**
	 * Points to whichever instance was resumed most recently, because onResume overwrites it.
	 */
	public static GameEventsFragment mThis;

	public GameEventsFragment() { //standaardconstructor
	}	

	/**
	 * Builds and returns a new fragment rather than configuring this one. The id is kept only when
	 * it is non-null and non-empty, so otherwise the new fragment keeps the default "0".
	 */
	public GameEventsFragment basedOnGame(String id, Boolean refresh) {
		GameEventsFragment fragment = new GameEventsFragment();

		if (refresh) {
			fragment.mRefresh = true;
		}
		else{
			fragment.mRefresh = false;
		}
		if (id != null && !id.equals("")) {
			fragment.mId = id;
		}
		fragment.downloadLink = null;
		fragment.fragmentName = "GameEvents";
		
		return fragment;
	}

	@Override
	public void onGameDownloaded(String result, int download){
		// Guard needed because updateFragmentView calls getString, which requires the fragment to
		// be attached; results arriving after detach are dropped.
		if(isAdded()) {
			updateFragmentView(result, download);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		mThis = this;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the once-per-second countdown ticks while the fragment is not in the foreground.
		if (countDown != null) {
			countDown.cancel();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the value written by onSaveInstanceState when the fragment is recreated.
		if (savedInstanceState != null) {
			downloadLink = savedInstanceState.getString("downloadLink");
		}
		mContext = inflater.getContext();
		// The view must be inflated before onGameDownloaded below, because updateFragmentView
		// looks up all of its widgets inside fragmentView.
		fragmentView = inflater.inflate(R.layout.fragment_game_events, container, false);
		toolbar = getActivity().findViewById(R.id.toolbar);
		// A result the activity already downloaded is rendered straight away, since this fragment
		// only registers as a listener further down and would otherwise miss it.
		if(mContext instanceof GameActivity){
			String data = ((GameActivity)mContext).retrieveDataAfterFragmentCreated();
			int step = ((GameActivity)mContext).retrieveStepAfterFragmentCreated();
			if(data != null){
				onGameDownloaded(data, step);
			}
		}
		initializeListeners();
		// From here on, later downloads reach onGameDownloaded; the matching removal is in
		// onDestroyView.
		if (getContext() instanceof GameActivity){
			((GameActivity) getContext()).addGameDownLoadListener(this);
		}
		return fragmentView;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Unregisters so the activity no longer calls into a fragment whose view has been
		// destroyed.
		if (getContext() instanceof GameActivity){
			((GameActivity) getContext()).deleteGameDownloadListener(this);
		}
	}
	
	public void initializeListeners () {
		ListView listview = fragmentView.findViewById(R.id.listViewEvents);  
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {

	        	// These ids and names come from row views that the adapter bound from the
	        	// PersonId, TeamId, PersonName and TeamName columns.
	        	TextView personIdView = view.findViewById(R.id.event_persoon_id);
	            TextView teamIdView = view.findViewById(R.id.event_team_id);
	            TextView personNameView = view.findViewById(R.id.event_persoon_name);
	            TextView teamNameView = view.findViewById(R.id.event_team_name);
	            String person = personIdView.getText().toString();
	            String persoonnaam = personNameView.getText().toString();
	            String team = teamIdView.getText().toString();
	            String teamnaam = teamNameView.getText().toString();
	            
	            Intent intent;
	            // A row whose person text is "0" or empty opens the team page instead. For
	            // example, a row whose event has no person, such as a team time-out, navigates to
	            // TeamActivity.
	            if ("0".equals(person) || person == null ||"".equals(person)) {
	            	intent = new Intent(mContext, TeamActivity.class);
	            	intent.putExtra("objectId", team);
	            	intent.putExtra("objectName", teamnaam);
	            } else {
	            	intent = new Intent(mContext, PersonActivity.class);
	            	intent.putExtra("objectId", person);
			        intent.putExtra("objectName", persoonnaam);
	            }
	            
	            mContext.startActivity(intent);

	        }
	    });
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("downloadLink", downloadLink);
    }

	public void updateFragmentView (String result, Integer download) { // deze method wordt afgevuurd nadat de wedstrijd is gedownload

		// result is het JSON-bestand met wedstrijdinformatie
		GameResponseV1 game = null;
		// Stored before parsing so that the early return and updateErrorView both see the current
		// step.
		stepsPerformed = download;
		
		try {
			Gson gson = new Gson();
			// If parsing throws, game stays null: the error view is shown, and then the null check
			// below also returns early.
			game = gson.fromJson(result, GameResponseV1.class);
		} catch (Exception e) {
			updateErrorView(e);
		}

		if (eventList != null && eventList.size() > 0  && download > 0) {

		}
		// Keeps the previous event list before it is overwritten below, so new events can be
		// detected below.
		List<GameEventResponseV1> eventListTemp = null;
		if (gameEventList != null && gameEventList.size() > 0) {
			eventListTemp = gameEventList;
		}

		// Rebuilt from scratch on every call; the previous rows survive only through
		// gameEventList, captured just above.
		eventList = new LinkedList<Map<String, String>>();

		TextView emptyListView = fragmentView.findViewById(R.id.emptyList);

		ListView listView = fragmentView.findViewById(R.id.listViewEvents);
		LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);

		// On an incomplete result the method returns and leaves any list already shown untouched.
		// A message replaces the list only at step 2, while no list has been filled yet.
		if (game == null || game.getGameEvents() == null || game.getHomeTeam() == null || game.getHomeTeam().getId() == null) {

			if (stepsPerformed == 2 && !listFilled && before) {
				listView.setVisibility(View.GONE);
				emptyListView.setText(getString(R.string.not_yet_started));
				emptyListView.setVisibility(View.VISIBLE);
				progressBlock.setVisibility(View.GONE);
			}				
			if (stepsPerformed == 2 && !listFilled && !before) {
				listView.setVisibility(View.GONE);
				emptyListView.setText(getString(R.string.game_events_not_yet_filled));
				emptyListView.setVisibility(View.VISIBLE);
				progressBlock.setVisibility(View.GONE);
			}
			return;
		}

		gameEventList = game.getGameEvents();

		String teamIdHome = game.getHomeTeam().getId();	
		// The totals accumulate in the order the events arrive, so each goal row shows the score
		// right after that goal. For example, home, away, home goals give 1-0, 1-1, 2-1.
		Integer scoreH = 0;
		Integer scoreA = 0;
		String periodNameTemp = "";

		// voeg een regel toe aan de scoreverloop voor elke GameEvent uit het JSON-bestand

		for (GameEventResponseV1 gameEvent : game.getGameEvents()) {

			HashMap<String, String> row = new HashMap<String, String>();

			row.put("Period", gameEvent.getPeriod());
			row.put("SecondLine", "");
			row.put("PeriodName", gameEvent.getPeriodName(mContext));
			row.put("Time", gameEvent.getTime());
			row.put("Code", gameEvent.getCode());
			row.put("Description", gameEvent.getDescription());
			row.put("TeamId", gameEvent.getTeam().getId());
			row.put("TeamName", gameEvent.getTeam().getName());
			
			// The first line shows the person's name, or falls back to a home or away label for
			// events without a person.
			if (gameEvent.getPerson() != null) {
				row.put("PersonId", gameEvent.getPerson().getId());
				row.put("PersonName", gameEvent.getPerson().getName());
				row.put("FirstLine", gameEvent.getPerson().getName());	
			} else if (teamIdHome.equals(gameEvent.getTeam().getId())) {
				row.put("FirstLine", getString(R.string.team_home));
			} else {
				row.put("FirstLine", getString(R.string.team_away));
			}
			// Home-team events are laid out on the left; every other team id goes to the right.
			if (teamIdHome.equals(gameEvent.getTeam().getId())) {
				row.put("LeftOrRight", "Left");
			} else {
				row.put("LeftOrRight", "Right");
			}
			
			if (gameEvent.getGameEventType() != null && gameEvent.getGameEventType().isGoal()) {

				// Each goal is credited to the team recorded on the event itself.
				if (teamIdHome.equals(gameEvent.getTeam().getId())) {
					scoreH = scoreH + 1;
				} else {
					scoreA = scoreA + 1;
				}
				
				row.put("scoreHome", scoreH.toString());
				row.put("scoreAway", scoreA.toString());
				row.put("showScore", Boolean.TRUE.toString());

				// Labels the second line for own goals and penalty shots. For a plain GOAL, the
				// icon switch below may overwrite it with the assist's name.
				if (gameEvent.getGameEventType() != null) {
					switch (gameEvent.getGameEventType()) {
						case OWN_GOAL:
							row.put("SecondLine", getString(R.string.own_goal));
							break;
						case PENALTY_SHOT:
							row.put("SecondLine", getString(R.string.penalty_shot));
							break;

					}
				}
				
			} else {
				row.put("showScore", Boolean.FALSE.toString());
				if (gameEvent.getDescription() != null) {
					row.put("SecondLine", gameEvent.getDescription());	
				}
			}

			// Icon resource ids are stored as strings because every row value is a String.
			if (gameEvent.getGameEventType() != null) {
				switch (gameEvent.getGameEventType()) {
					case MISSED_PENALTY_SHOT:
						row.put("Icon", String.valueOf(R.drawable.game_own_goal));
						break;
					case OWN_GOAL:
						row.put("Icon", String.valueOf(R.drawable.game_own_goal));
						break;
					case PENALTY_SHOT:
						row.put("Icon", String.valueOf(R.drawable.game_goal));
						break;
					case GOAL:
						row.put("Icon", String.valueOf(R.drawable.game_goal));
						if (gameEvent.getAssist() != null) {
							row.put("AssistId", gameEvent.getAssist().getId());
							row.put("AssistName", gameEvent.getAssist().getName());
							row.put("SecondLine", gameEvent.getAssist().getName());
						}
						break;
					case TWO_MINUTE_PENALTY:
						row.put("Icon", String.valueOf(R.drawable.game_penalty_2min));
						break;
					case TWO_PLUS_TWO_MINUTE_PENALTY:
						row.put("Icon", String.valueOf(R.drawable.game_penalty_4min));
						break;
					case FIVE_MINUTE_PENALTY:
						row.put("Icon", String.valueOf(R.drawable.game_penalty_5min));
						break;
					case TEN_MINUTE_PERSONAL_PENALTY:
						row.put("Icon", String.valueOf(R.drawable.game_penalty_10min));
						break;
					case MATCH_PENALTY:
						row.put("Icon", String.valueOf(R.drawable.game_match_penalty));
						break;
					case TIME_OUT:
						row.put("Icon", String.valueOf(R.drawable.game_time_out));
						break;
					default:
						row.put("Icon", String.valueOf(R.drawable.stub));
						break;
				}
			}
			else {
				row.put("Icon", String.valueOf(R.drawable.stub));
			}

			// An event is flagged only when a previous list exists and no element of it is equal
			// to this event, as judged by indexOf. On the first load, every row gets "FALSE".
			if (eventListTemp != null && eventListTemp.indexOf(gameEvent) < 0) {
				row.put("Alert", "TRUE");
			} else {
				row.put("Alert", "FALSE");
			}

			eventList.add(row);

		}

		LinkedList<LinkedList<Map<String, String>>> completeEventList = new LinkedList<LinkedList<Map<String, String>>>();

		LinkedList<Map<String, String>> eventListPeriod = new LinkedList<Map<String, String>>();

		// A new section starts whenever PeriodName differs from the previous row's. For example,
		// the periods 1, 1, 2, 1 produce three sections, not two.
		for (Map<String, String> row : eventList) {
			String period = row.get("PeriodName");

			if (period.equals(periodNameTemp) || eventListPeriod.size() == 0) {
				eventListPeriod.add(row);	
			} else {
				completeEventList.add(eventListPeriod);
				eventListPeriod = new LinkedList<Map<String, String>>();
				eventListPeriod.add(row);
			}
			periodNameTemp = period;
		} 
		// The last group is added after the loop ends. With no events, this adds an empty group,
		// but sections are only built when events exist.
		completeEventList.add(eventListPeriod);

		// Saves the scroll position before the adapter is replaced, so it can be restored at the end.
		int index = listView.getFirstVisiblePosition();
		View vWant = listView.getChildAt(0);
		int top = (vWant == null) ? 0 : vWant.getTop();
		
		if (game.getGameEvents().size() > 0) {

			progressBlock.setVisibility(View.GONE);

			SeparatedListAdapter adapter = new SeparatedListAdapter(mContext);
			// Offset of each section's first row within the whole list. For example, sections of 4
			// and 3 rows get the offsets 0 and 4.
			Integer positie = 0;

			for (LinkedList<Map<String, String>> periodEvents : completeEventList) {	
				// The key and view-id arrays pair up by index. For example, Icon feeds both the
				// left and right type icons, and scoreHome feeds both home-score views.
				adapter.addSection(periodEvents.get(0).get("PeriodName"), 
						new GameEventsAdapter (mContext, periodEvents, R.layout.list_item_game_events_leftright, 
								new String[] { "LeftOrRight", "PersonId", "AssistId", "TeamId", "TeamName", "AssistName", "Time", "Icon", "Icon", "PersonName", "showScore", "scoreHome", "scoreAway", "scoreHome", "scoreAway", "FirstLine", "FirstLine", "SecondLine", "SecondLine", "Alert" }, 
								new int[] { R.id.event_team_dummy, R.id.event_persoon_id, R.id.event_assist_id, R.id.event_team_id, R.id.event_team_name, R.id.event_assist_name, R.id.event_tijd_left, R.id.event_type_left, R.id.event_type_right, R.id.event_persoon_name, R.id.event_team_dummy2, R.id.event_homescore_left, R.id.event_awayscore_left, R.id.event_homescore_right, R.id.event_awayscore_right, R.id.event_eerste_regel_left, R.id.event_eerste_regel_right, R.id.event_tweede_regel_left, R.id.event_tweede_regel_right, R.id.alert }, positie));
				positie += periodEvents.size();
			}

			listView.setAdapter(adapter);

			listView.setVisibility(View.VISIBLE);
			listView.setCacheColorHint(0);

			listFilled = true;

		}

		// Onderstaande geeft aan hoe lang het nog duurt tot de wedstrijd begint

		if (game.getGameEvents().size() == 0) {

			Map<String, String> parameters = new HashMap<String, String>();

			// Any exception in this block, such as from a null date time, is swallowed. It leaves
			// no TimeToGo entry, so no countdown starts and before keeps its old value.
			try {

				Calendar date = Calendar.getInstance();

				// Milliseconds from now until the scheduled start; this is negative once the start
				// has passed, and then TimeToGo is not stored.
				Long timeToGo = (game.getDateTime().getTimeInMillis() - date.getTimeInMillis());

				if (timeToGo > 0) {
					parameters.put("TimeToGo", String.valueOf(timeToGo));
				}

				if (game.getDateTime().after(date)) {
					parameters.put("Status", "Before match");
					before = true;
				} else {
					parameters.put("Status", "During or after match");
					before = false;
				}

			} catch (Exception e) {	}

			if (!"".equals(parameters.get("TimeToGo")) && parameters.get("TimeToGo") != null) {
				if (before) {
					TextView timetogo = fragmentView.findViewById(R.id.timetogo);
					timetogo.setVisibility(View.VISIBLE);

					// A later download replaces the countdown: the old one stops first.
					if (countDown != null) {
						countDown.cancel();
					}
					// Counts down TimeToGo milliseconds and calls onTick about once per second.
					countDown = new CountDownTimer(Long.parseLong(parameters.get("TimeToGo")), 1000) {

						TextView timeToGo = fragmentView.findViewById(R.id.timetogo);

						public void onTick(long millisUntilFinished) {
							// The remainder is split into units one after another. For example,
							// 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
							Long days = (long) Math.floor(millisUntilFinished / DateUtils.DAY_IN_MILLIS);
							Long hours = (long) Math.floor((millisUntilFinished - days * DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS);
							Long minutes = (long) Math.floor((millisUntilFinished - days * DateUtils.DAY_IN_MILLIS - hours * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
							Long seconds = (long) Math.floor((millisUntilFinished - days * DateUtils.DAY_IN_MILLIS - hours * DateUtils.HOUR_IN_MILLIS - minutes * DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);

							String daysString = String.valueOf(days);
							String hoursString = String.valueOf(hours);
							String minutesString = String.valueOf(minutes);
							String secondsString = String.valueOf(seconds);

							// Ticks can arrive after the fragment is detached, and getString
							// requires it to be attached.
							if (getActivity() != null && isAdded()) {
								String countdownText = getString(R.string.still) + " ";

								// Days are omitted at zero and singular at one, while hours are
								// always printed, even as "0".
								if (days > 1) {
									countdownText = countdownText + daysString + " " + getString(R.string.days) + ", ";
								}
								if (days == 1) {
									countdownText = countdownText + "1" + " " + getString(R.string.day) + ", ";
								}
								countdownText = countdownText + hoursString + " " + getString(R.string.hours) + ", ";

								if (minutes == 1) {
									countdownText = countdownText + "1" + " " + getString(R.string.minute) + " en ";
								} else {
									countdownText = countdownText + minutesString + " " + getString(R.string.minutes) + " en ";
								}

								if (seconds == 1) {
									countdownText = countdownText + "1" + " " + getString(R.string.second);
								} else {
									countdownText = countdownText + secondsString + " " + getString(R.string.seconds);		
								}

								timeToGo.setText(countdownText);

							}
						}

						// Replaces the countdown text once the timer reaches zero.
						public void onFinish() {
							if (getActivity() != null) {
								timeToGo.setText(R.string.matchStartsNow);
							}
						}
					};

					countDown.start();
					
				}
			}
		}

		// These final checks settle which of the list and the empty message is visible. The
		// not-yet-filled case does not depend on the step.
		if (eventList.isEmpty() && stepsPerformed == 2 && !listFilled && before) {
			listView.setVisibility(View.GONE);
			emptyListView.setText(getString(R.string.not_yet_started));
			emptyListView.setVisibility(View.VISIBLE);
		}

		if (eventList.isEmpty() && !listFilled && !before) {
			listView.setVisibility(View.GONE);
			emptyListView.setText(getString(R.string.game_events_not_yet_filled));
			emptyListView.setVisibility(View.VISIBLE);
		}

		if (!eventList.isEmpty() && stepsPerformed == 2 && listFilled) {
			listView.setVisibility(View.VISIBLE);
			emptyListView.setVisibility(View.GONE);
		}

		// The progress block is hidden in every path that reaches here. The scroll position
		// captured before the adapter swap is then restored.
		progressBlock.setVisibility(View.GONE);
		listView.setSelectionFromTop(index, top);
	}

	public void updateErrorView (Exception e) {

		// The message is shown only while no list has been filled and the step is not 1, so a list
		// already shown stays visible after a failed update.
		if (!listFilled && stepsPerformed != 1) {
			LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
			progressBlock.setVisibility(View.GONE);

			TextView emptyList = fragmentView.findViewById(R.id.emptyList);
			emptyList.setText(getString(R.string.error_message_game));
			emptyList.setVisibility(View.VISIBLE);
		}		

	}


	@Override
	public void setMenuVisibility(final boolean visible){
		super.setMenuVisibility(visible);
		if (visible && getActivity() != null) {
			try{
				final TextView tab = getActivity().findViewById(R.id.currentTab);
				tab.setText(fragmentName);
			}catch (Exception e){
				//Optional don't do anything
			}
		}
	}
}
