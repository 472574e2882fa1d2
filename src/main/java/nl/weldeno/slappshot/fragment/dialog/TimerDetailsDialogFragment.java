/*
 * Shows a dialog for setting one game's clock by hand. It reads the ordered match sections from
 * the config service. From the timer service it reads the active section, that section's computed
 * play and rest countdowns, and whether play is running. The sections fill a dropdown keyed by
 * display name, and picking an entry refills the minute and second pickers through the play or
 * rest helper. The positive button turns the picked time into a timer value counted back from the
 * selected window's end and sends it to the timer service. The helpers and the button handler all
 * find the pickers in the view inflated by onCreateDialog, so that view must exist before any of
 * them runs.
 */
package nl.weldeno.slappshot.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.GameTimer;
import nl.weldeno.slappshot.model.app.MatchSection;
import nl.weldeno.slappshot.model.app.enumeration.GameTimerStatus;
import nl.weldeno.slappshot.service.GameConfigService;
import nl.weldeno.slappshot.service.GameTimerService;

public class TimerDetailsDialogFragment extends DialogFragment {

    /**
     * Context and game id come from the constructor, or from the host and the arguments when the
     * system recreates the dialog, and every service lookup below is keyed on them.
     */
    Context mContext;
    int mGameId;
    /**
     * Inflated once in onCreateDialog and shared with both picker helpers and the positive-button
     * handler, which look up the pickers in it; updateGameTimer returns early while it is null.
     */
    View view;
    LayoutInflater inflater;
    List<MatchSection> mMatchSectionList;
    MatchSection mActiveMatchSection;
    /**
     * These countdowns and the play flag are captured once when the dialog is built and are not
     * refreshed, so an active part keeps showing the remaining time from the moment the dialog
     * opened.
     */
    long playPeriodTimerCountdown;
    long restPeriodTimerCountdown;
    boolean isPlayPeriod;


    public TimerDetailsDialogFragment() {
    }

    /**
     * Also stores the id in the arguments, because a dialog recreated by the system comes back
     * through the empty constructor, and onCreate then reads the id from there.
     */
    public TimerDetailsDialogFragment(Context context, int gameId) {
        mContext = context;
        mGameId = gameId;
        Bundle arguments = new Bundle();
        arguments.putInt("gameId", gameId);
        setArguments(arguments);
    }

    /**
     * Each call looks the service up from the current context and game id, so it follows whatever
     * onCreate last assigned.
     */
    public GameTimerService getGameTimerService() {
        return GameTimerService.getInstance(mContext, mGameId);
    }
    public GameConfigService getGameConfigService() {
        return GameConfigService.getInstance(mContext, mGameId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Overwrites the constructor values; requireArguments throws when the fragment was created
        // without arguments.
        mContext = requireContext();
        mGameId = requireArguments().getInt("gameId");
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        //get data
        inflater = requireActivity().getLayoutInflater();
        // Inflated without a parent, since the AlertDialog built below hosts it through setView.
        view = inflater.inflate(R.layout.dialog_timer_details, null);
        AutoCompleteTextView matchSectionAutoCompleteTextView = view.findViewById(R.id.matchSectionAutoCompleteTextView);

        mMatchSectionList = getGameConfigService().getGameConfig().getOrderedMatchSections();

        // With no sections (a config without them leaves the list unset), no active section exists
        // either, so no dialog is built and the fragment closes again.
        if(mMatchSectionList == null || mMatchSectionList.size() == 0){
            //no MatchSectionList received
            setShowsDialog(false);
            dismiss();
            return null;
        }

        // The active section's countdowns and play/rest flag decide which helper fills the pickers
        // first, with isActive true so that the live remaining time is shown rather than a full
        // period.
        mActiveMatchSection = getGameTimerService().getActiveMatchSection();
        playPeriodTimerCountdown = getGameTimerService().getComputedCountDownPlayTimer(mActiveMatchSection);
        restPeriodTimerCountdown = getGameTimerService().getComputedCountDownRestTimer(mActiveMatchSection);
        isPlayPeriod = getGameTimerService().isPlayPeriod(mActiveMatchSection);

        if(isPlayPeriod){
            updateTimerViewWithPlayTimer(mActiveMatchSection,true);
        }
        else{
            updateTimerViewWithRestTimer(mActiveMatchSection,true);
        }

        // The display name is the only value the dropdown and the text field carry, so both maps
        // are keyed by it and every later lookup goes from name to section and from name to play
        // or rest; two parts with the same name share one map slot, and the later one wins.
        List<String> matchSectionPartNameList = new ArrayList<>();
        HashMap<String, MatchSection> matchSectionParts = new HashMap<>();
        HashMap<String, Boolean> matchSectionPartsIsPlayTime = new HashMap<>();
        String activeMatchSectionPartName = "";
        for(MatchSection matchSection : mMatchSectionList){
            String matchSectionPlayPeriodName = getString(getGameConfigService().getPlayPeriodName(matchSection));

            //add the play period if it is the active matchSection or has a positive period number
            if(matchSection.getPeriodNumber() == mActiveMatchSection.getPeriodNumber()  || matchSection.getPeriodNumber() > 0){
                matchSectionParts.put(matchSectionPlayPeriodName, matchSection);
                matchSectionPartsIsPlayTime.put(matchSectionPlayPeriodName, true);

                matchSectionPartNameList.add(matchSectionPlayPeriodName);
            }

            //select the active matchSection playPeriod
            if(matchSection.getPeriodNumber() == mActiveMatchSection.getPeriodNumber()) {
                activeMatchSectionPartName = matchSectionPlayPeriodName;
            }

            //show rest timer only if active matchSection is rest timer
            if(matchSection.getPeriodNumber() == mActiveMatchSection.getPeriodNumber() && !isPlayPeriod) {
                // A rest entry can only come from the active section while rest is running, so no
                // other section ever offers its rest part; its name also replaces the play name as
                // the preselected text.
                String matchSectionRestPeriodName = getString(getGameConfigService().getRestPeriodName(matchSection));
                activeMatchSectionPartName = matchSectionRestPeriodName;
                matchSectionParts.put(matchSectionRestPeriodName, matchSection);
                matchSectionPartsIsPlayTime.put(matchSectionRestPeriodName, false);

                //put rest timer as last value
                matchSectionPartNameList.add(matchSectionRestPeriodName);
            }

        }
        // toArray fills the presized array, so the adapter gets the items in the order the loop
        // added them.
        String[] matchSectionPartNames = new String[matchSectionPartNameList.size()];
        matchSectionPartNames = matchSectionPartNameList.toArray(matchSectionPartNames);

        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(mContext, R.layout.list_item_match_section, matchSectionPartNames);
        matchSectionAutoCompleteTextView.setAdapter(autoCompleteAdapter);
        // Passing false sets the text without filtering, so opening the dropdown still lists every
        // part and not only those matching the preset name.
        matchSectionAutoCompleteTextView.setText(activeMatchSectionPartName, false);
        matchSectionAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedMatchSectionPartName = parent.getItemAtPosition(position).toString();
                MatchSection selectedMatchSection = matchSectionParts.get(selectedMatchSectionPartName);
                Boolean selectedIsPlayPeriod = matchSectionPartsIsPlayTime.get(selectedMatchSectionPartName);

                //determine if isActive
                Boolean isActive = selectedMatchSection.getPeriodNumber() == mActiveMatchSection.getPeriodNumber() && isPlayPeriod == selectedIsPlayPeriod;

                // Each call resets both picker ranges and values and replaces both scroll
                // listeners with ones bound to the newly chosen section's limits.
                if(selectedIsPlayPeriod){
                    updateTimerViewWithPlayTimer(selectedMatchSection, isActive);
                }
                else{
                    updateTimerViewWithRestTimer(selectedMatchSection, isActive);
                }

            }
        });



        String title = getString(R.string.changeTimerDialogTitle);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setView(view)
                .setMessage(title)
                .setPositiveButton(R.string.changeTimer, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The pickers and the field's text are read at press time, so the last
                        // chosen part and the last scrolled values are what get sent.
                        NumberPicker minutesNumberPicker = view.findViewById(R.id.minutesNumberPicker);
                        NumberPicker secondsNumberPicker = view.findViewById(R.id.secondsNumberPicker);

                        Integer minutes = minutesNumberPicker.getValue();
                        Integer seconds = secondsNumberPicker.getValue();

                        String selectedMatchSectionPartName = matchSectionAutoCompleteTextView.getText().toString();
                        MatchSection selectedMatchSection = matchSectionParts.get(selectedMatchSectionPartName);
                        Boolean selectedIsPlayPeriod = matchSectionPartsIsPlayTime.get(selectedMatchSectionPartName);

                        updateGameTimer(minutes, seconds, selectedMatchSection, selectedIsPlayPeriod);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }) ;

        return builder.create();

    }

    /**
     * Fills the pickers for a play part: the remaining time when active, otherwise the section's
     * whole play length (until minus from), with the pickers' maxima derived from that length.
     */
    private void updateTimerViewWithPlayTimer(MatchSection matchSection, boolean isActive){

        NumberPicker minutesNumberPicker = view.findViewById(R.id.minutesNumberPicker);
        NumberPicker secondsNumberPicker = view.findViewById(R.id.secondsNumberPicker);
        long playPeriodTimerCountdown = 0;
        if(isActive){
            playPeriodTimerCountdown = this.playPeriodTimerCountdown;
        }
        else{
            playPeriodTimerCountdown = matchSection.getPlayPeriodTimeUntil() - matchSection.getPlayPeriodTimeFrom();
        }
        // Splits milliseconds into whole minutes and leftover whole seconds; e.g. 330500 ms gives
        // 5 minutes and 30 seconds, and the 500 ms is dropped.
        int minutesValue = (int) Math.floor(playPeriodTimerCountdown / (1000*60));
        int secondsValue = (int) Math.floor((playPeriodTimerCountdown - (minutesValue * (1000*60))) / (1000 ));

        long maxValue = matchSection.getPlayPeriodTimeUntil() - matchSection. getPlayPeriodTimeFrom();
        int finalMaxMinutes = (int) Math.floor(maxValue / (1000*60));
        int playPeriodDurationSeconds = (int) Math.floor( (maxValue - finalMaxMinutes * (1000*60)) / 1000 );

        // With a length of 600000 ms the pickers allow up to 10 minutes and up to 59 seconds; with
        // 45000 ms the minutes stay at 0 and the seconds go up to 45.
        int finalMaxSeconds = 59 - playPeriodDurationSeconds;

        if(finalMaxMinutes == 0){
            finalMaxSeconds = playPeriodDurationSeconds;
        }

        minutesNumberPicker.setMaxValue(finalMaxMinutes);
        secondsNumberPicker.setMaxValue(finalMaxSeconds);

        minutesNumberPicker.setValue(minutesValue);
        secondsNumberPicker.setValue(secondsValue);

        minutesNumberPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int i) {
                int minutesValue =minutesNumberPicker.getValue();

                // State 0 is the idle state, so this runs once a scroll stops; landing on the top
                // minute resets seconds to 0, e.g. 10:00 for a 600000 ms period.
                if(i==0){
                    if(minutesValue==finalMaxMinutes){
                        secondsNumberPicker.setValue(0);
                    }
                }
            }
        });

        secondsNumberPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int i) {
                int minutesValue = minutesNumberPicker.getValue();
                int secondsValue = secondsNumberPicker.getValue();

                if(i==0){
                    // Scrolling seconds past the length's seconds part while minutes sit at the
                    // top moves minutes down by one; e.g. on a 600000 ms period, 10 minutes with
                    // seconds scrolled to 15 becomes 9:15. With a top minute of 0 the check is
                    // skipped, since the seconds maximum already equals the length.
                    if( minutesValue==finalMaxMinutes && finalMaxMinutes > 0 && secondsValue > playPeriodDurationSeconds){
                        minutesNumberPicker.setValue(finalMaxMinutes - 1);
                    }
                }
            }
        });

    }

    /**
     * Same picker setup and scroll rules as the play helper, applied to the section's rest window.
     */
    private void updateTimerViewWithRestTimer(MatchSection matchSection, boolean isActive){

        NumberPicker minutesNumberPicker = view.findViewById(R.id.minutesNumberPicker);
        NumberPicker secondsNumberPicker = view.findViewById(R.id.secondsNumberPicker);
        long restPeriodTimerCountdown = 0;
        if(isActive){
            restPeriodTimerCountdown = this.restPeriodTimerCountdown;
        }
        else{
            // Adds 1 ms to the span; e.g. a from of 0 and an until of 299999 give 300000 ms, shown
            // as 5:00 rather than 4:59.
            restPeriodTimerCountdown = matchSection.getRestPeriodTimeUntil() - matchSection.getRestPeriodTimeFrom() + 1;
        }

        int minutesValue = (int) Math.floor(restPeriodTimerCountdown / (1000*60));
        int secondsValue = (int) Math.floor((restPeriodTimerCountdown - (minutesValue * (1000*60))) / (1000 ));

        long maxValue = matchSection.getRestPeriodTimeUntil() - matchSection.getRestPeriodTimeFrom() + 1;
        int finalMaxMinutes = (int) Math.floor(maxValue / (1000*60));
        int restPeriodDurationSeconds = (int) Math.floor( (maxValue - finalMaxMinutes * (1000*60)) / 1000 );

        int finalMaxSeconds = 59 - restPeriodDurationSeconds;

        if(finalMaxMinutes == 0){
            finalMaxSeconds = restPeriodDurationSeconds;
        }

        minutesNumberPicker.setMaxValue(finalMaxMinutes);
        secondsNumberPicker.setMaxValue(finalMaxSeconds);

        minutesNumberPicker.setValue(minutesValue);
        secondsNumberPicker.setValue(secondsValue);

        minutesNumberPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int i) {
                int minutesValue =minutesNumberPicker.getValue();

                if(i==0){
                    if(minutesValue==finalMaxMinutes){
                        secondsNumberPicker.setValue(0);
                    }
                }
            }
        });

        secondsNumberPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int i) {
                int minutesValue = minutesNumberPicker.getValue();
                int secondsValue = secondsNumberPicker.getValue();

                if(i==0){
                    if( minutesValue==finalMaxMinutes && finalMaxMinutes > 0 && secondsValue > restPeriodDurationSeconds){
                        minutesNumberPicker.setValue(finalMaxMinutes - 1);
                    }
                }
            }
        });

    }

    /**
     * Turns the picked minutes and seconds into a timer value measured back from the chosen
     * window's end; e.g. a play window ending at 1200000 ms with 5:30 picked gives 1200000 −
     * 330000 = 870000.
     */
    private void updateGameTimer(Integer minutes, Integer seconds, MatchSection matchSection, Boolean isPlayPeriod){

        if(view == null){
            return;
        }

        long newGameTime = minutes*(1000*60) + seconds*1000;


        long newTimer;
        GameTimer patchGameTimer = new GameTimer();

        // Setting a play part leaves the clock stopped, while setting the rest part sends it as
        // running.
        if(isPlayPeriod){
            newTimer = matchSection.getPlayPeriodTimeUntil() - newGameTime;
            patchGameTimer.setStatus(GameTimerStatus.STOPPED);
        }
        else{
            newTimer = matchSection.getRestPeriodTimeUntil() - newGameTime;
            patchGameTimer.setStatus(GameTimerStatus.RUNNING);
        }
        patchGameTimer.setTimer(newTimer);
        // The period number tells the service which section the new timer value belongs to.
        patchGameTimer.setMatchSectionPeriodNumber(matchSection.getPeriodNumber());

        // Both outcomes are only logged, so nothing in this fragment changes or informs the user
        // when the change fails.
        getGameTimerService().changeGameTimer(patchGameTimer, new GameTimerService.ChangeInGameTimerCallBack() {
            @Override
            public void onSuccess() {

                String TAG = "TimerDetailsDialogFragment";
                Log.v(TAG, "Patch GameTimer success. ");

            }

            @Override
            public void onFailed(String message) {

                String TAG = "TimerDetailsDialogFragment";
                Log.v(TAG, "Patch GameTimer error. ");
            }
        });
    }


}
