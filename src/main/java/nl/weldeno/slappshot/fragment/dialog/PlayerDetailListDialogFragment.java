/*
 * Shows a dialog listing the given PlayerBackNumberButton rows and reports the position of the
 * tapped row back to whoever opened it. The list and listener arrive through the constructor.
 * onCreateDialog binds the list to a ScorerPlayersAdapter whose item clicks go through
 * onItemClickListener, which passes the position to the listener and then closes the dialog.
 */
package nl.weldeno.slappshot.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.model.app.helpers.PlayerBackNumberButton;
import nl.weldeno.slappshot.support.adapter.ScorerPlayersAdapter;

public class PlayerDetailListDialogFragment extends DialogFragment {

    LayoutInflater inflater;
    View view;
    private Context mContext;
    private int mGameId;
    private HomeOrAwayToggle mHomeOrAwayToggle;
    private ArrayList<PlayerBackNumberButton> mScorerBackNumberList;
    /**
     * Receives the chosen position; it is null after the system recreates the fragment, which
     * onCreate uses to close the dialog.
     */
    private PlayerDetailListDialogListener listener;

    public interface PlayerDetailListDialogListener {
        void onFinishEditDialog(int position);
    }

    /**
     * Empty constructor the framework uses when it recreates the fragment; such an instance has no
     * list and no listener.
     */
    public PlayerDetailListDialogFragment() {
    }

    public PlayerDetailListDialogFragment(Context context, int gameId, HomeOrAwayToggle homeOrAwayToggle, ArrayList<PlayerBackNumberButton> scorerBackNumberList, PlayerDetailListDialogListener listener) {
        this.mContext = context;
        this.mGameId = gameId;
        this.mHomeOrAwayToggle = homeOrAwayToggle;
        this.mScorerBackNumberList = scorerBackNumberList;
        this.listener = listener;
    }

    /**
     * Recreated by the system (a rotation), the dialog has lost the list and the listener of the
     * screen that opened it, so it closes again; the user opens it anew.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflater = requireActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_scorer_player_list, null);

        RecyclerView rv = this.view.findViewById(R.id.playerList);
        ScorerPlayersAdapter adapterPlayers = new ScorerPlayersAdapter(mScorerBackNumberList);
        rv.setAdapter(adapterPlayers);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is built on the same list instance that clickOnItemClickListener indexes, so
        // a reported position refers to that list.
        adapterPlayers.setOnItemClickListener(onItemClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view).setMessage("Selecteer de scoorder");

        return builder.create();
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        public void onClick(View clickedView) {
            // The cast expects the clicked view's tag to hold its RecyclerView.ViewHolder; the
            // absolute adapter position is then the row's index in mScorerBackNumberList.
            int position = ((RecyclerView.ViewHolder)clickedView.getTag()).getAbsoluteAdapterPosition();
            clickOnItemClickListener(position);
        }
    };

    private void clickOnItemClickListener(int position) {
        PlayerBackNumberButton aRowItem = mScorerBackNumberList.get(position);

        // Only the index is passed, so the caller must resolve it against the same list it
        // supplied.
        listener.onFinishEditDialog(position);

        dismiss();
    }
}
