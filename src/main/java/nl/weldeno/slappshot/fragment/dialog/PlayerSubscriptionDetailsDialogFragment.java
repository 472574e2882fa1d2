/*
 * Shows a dialog for editing one player's entry in a game's formation: back number, a keep-number
 * flag, goalie and captain. onCreateDialog fills the widgets from the item given to the
 * constructor. The positive button calls updatePlayerSubscriptionItem, which reads the same
 * widgets back from the stored view, builds a changed copy and hands it to the
 * PlayerSubscriptionService of the home or away team. Cancel only closes the dialog and leaves the
 * item untouched.
 */
package nl.weldeno.slappshot.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.shawnlin.numberpicker.NumberPicker;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.service.PlayerSubscriptionService;

public class PlayerSubscriptionDetailsDialogFragment extends DialogFragment {

    LayoutInflater inflater;
    View view;
    private Context mContext;
    private int mGameId;
    private HomeOrAwayToggle mHomeOrAwayToggle;
    /**
     * Player being edited; it is only read here, since the changes go into a new copy.
     */
    private PlayerSubscriptionItem aPlayerSubscriptionItem;

    public PlayerSubscriptionDetailsDialogFragment() {
    }

    /**
     * The context and game id select the subscription service, and the toggle picks home or away.
     */
    public PlayerSubscriptionDetailsDialogFragment(Context context, int gameId, HomeOrAwayToggle homeOrAwayToggle, PlayerSubscriptionItem aPlayerSubscriptionItem) {

        this.mContext = context;
        this.mGameId = gameId;
        this.mHomeOrAwayToggle = homeOrAwayToggle;
        this.aPlayerSubscriptionItem = aPlayerSubscriptionItem;
    }

    public PlayerSubscriptionService getHomePlayerSubscriptionService() {
        return PlayerSubscriptionService.getHomeInstance(mContext, mGameId);
    }

    public PlayerSubscriptionService getAwayPlayerSubscriptionService() {
        return PlayerSubscriptionService.getAwayInstance(mContext, mGameId);
    }

    /**
     * Only AWAY selects the away service; every other toggle value falls through to the home
     * service.
     */
    public PlayerSubscriptionService getCurrentTeamPlayerSubscriptionService() {
        switch(mHomeOrAwayToggle){
            case AWAY:
                return getAwayPlayerSubscriptionService();
            default:
                return getHomePlayerSubscriptionService();
        }
    }

    /**
     * Recreated by the system (a rotation), the dialog has lost the player it was opened for, so
     * it closes again; the user opens it anew.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (aPlayerSubscriptionItem == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflater = requireActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_subscribe_player_details, null);

        NumberPicker numberPicker = this.view.findViewById(R.id.numberPicker);
        // Back numbers range from 1 to 99, and with wrapping on, scrolling past 99 continues at 1.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(99);
        numberPicker.setWrapSelectorWheel(true);

        // The item's own number is kept as the starting point that onValueChange compares against.
        final int currentBackNumber = aPlayerSubscriptionItem.getBackNumber();
        numberPicker.setValue(currentBackNumber);

        final CheckBox keepNumberCheckbox = this.view.findViewById(R.id.keepNumberCheckbox);
        final ConstraintLayout keepNumberClickArea = this.view.findViewById(R.id.keepNumberClickArea);
        final TextView keepNumberCheckboxDescription = this.view.findViewById(R.id.keepNumberCheckboxDescription);

        final CheckBox goalieCheckbox = this.view.findViewById(R.id.goalieCheckbox);
        goalieCheckbox.setChecked(aPlayerSubscriptionItem.isGoalie());

        final CheckBox captainCheckbox = this.view.findViewById(R.id.captainCheckbox);
        captainCheckbox.setChecked(aPlayerSubscriptionItem.isCaptain());

        String personName = aPlayerSubscriptionItem.getPerson().getName();

        // The button reads as a first subscription unless the player is already in the formation,
        // in which case it reads as a change.
        String positiveButtonText = getString(R.string.subscribeToFormation);
        if(aPlayerSubscriptionItem.isSubscribedToFormation()) {
            positiveButtonText = getString(R.string.changeSubscriptionToFormation);
        }

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                // Picking 12 for a player who wears 7 shows the keep-number option; returning to 7
                // hides it again.
                if(newVal != currentBackNumber) {
                    keepNumberCheckbox.setVisibility(View.VISIBLE);
                    keepNumberCheckboxDescription.setVisibility(View.VISIBLE);
                    keepNumberClickArea.setVisibility(View.VISIBLE);
                }
                else {
                    // The tick is cleared before hiding, since updatePlayerSubscriptionItem reads
                    // the checkbox whether or not it is visible.
                    keepNumberCheckbox.setChecked(false);
                    keepNumberCheckbox.setVisibility(View.INVISIBLE);
                    keepNumberCheckboxDescription.setVisibility(View.INVISIBLE);
                    keepNumberClickArea.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The whole row acts as a toggle, so tapping the label area flips the checkbox just like
        // tapping the box itself.
        keepNumberClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(keepNumberCheckbox.isChecked()) {
                    keepNumberCheckbox.setChecked(false);
                }
                else {
                    keepNumberCheckbox.setChecked(true);
                }
            }
        });

        // The goalie and captain rows toggle their checkboxes in the same way.
        ConstraintLayout goalieClickArea = this.view.findViewById(R.id.goalieClickArea);
        goalieClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goalieCheckbox.isChecked()) {
                    goalieCheckbox.setChecked(false);
                }
                else {
                    goalieCheckbox.setChecked(true);
                }
            }
        });

        ConstraintLayout captainClickArea = this.view.findViewById(R.id.captainClickArea);
        captainClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(captainCheckbox.isChecked()) {
                    captainCheckbox.setChecked(false);
                }
                else {
                    captainCheckbox.setChecked(true);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setMessage(personName)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updatePlayerSubscriptionItem();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing extra happens here; the AlertDialog closes itself after a button
                        // press.
                        return;
                    }
                });

        return builder.create();
    }

    public void updatePlayerSubscriptionItem() {
        // Without a created dialog there are no widgets to read, so nothing is saved.
        if(this.view == null) {
            return;
        }

        NumberPicker numberPicker = this.view.findViewById(R.id.numberPicker);
        CheckBox keepNumberCheckbox = this.view.findViewById(R.id.keepNumberCheckbox);
        CheckBox goalieCheckbox = this.view.findViewById(R.id.goalieCheckbox);
        CheckBox captainCheckbox = this.view.findViewById(R.id.captainCheckbox);

        // The new item is filled from the original through copyValuesFrom and
        // copyChangeReferenceFrom before the dialog's values overwrite four fields; the original
        // object itself gets no setter calls here.
        PlayerSubscriptionItem updatedPlayerSubscriptionItem = new PlayerSubscriptionItem();
        updatedPlayerSubscriptionItem.copyValuesFrom(aPlayerSubscriptionItem);
        updatedPlayerSubscriptionItem.copyChangeReferenceFrom(aPlayerSubscriptionItem);
        updatedPlayerSubscriptionItem.setBackNumber(numberPicker.getValue());
        updatedPlayerSubscriptionItem.setKeepNumber(keepNumberCheckbox.isChecked());
        updatedPlayerSubscriptionItem.setGoalie(goalieCheckbox.isChecked());
        updatedPlayerSubscriptionItem.setCaptain(captainCheckbox.isChecked());
        // Confirming always marks the player as subscribed, whether this was a first subscription
        // or a change.
        updatedPlayerSubscriptionItem.setSubscribedToFormation(true);

        // The service is looked up at confirm time from the current toggle and game id.
        getCurrentTeamPlayerSubscriptionService().updateItem(updatedPlayerSubscriptionItem);
    }
}
