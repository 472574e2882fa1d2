package nl.weldeno.slappshot.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.MatchEventListItem;

/**
 * Binds only the time and player name of each event. The list is held by reference, so the adapter
 * must be notified after the list changes.
 */
@Deprecated
public class GameEventsRecyclerAdapter extends RecyclerView.Adapter<GameEventsRecyclerAdapter.ViewHolder> {

    private List<MatchEventListItem> localGameEventList;
    private Context context;

    public GameEventsRecyclerAdapter(Context context, List<MatchEventListItem> localGameEventList) {
        this.context = context;
        this.localGameEventList = localGameEventList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_game_event, viewGroup, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Shown when the event has no person.
        String playerName = "Onbekend";

        if (localGameEventList.get(position).getPerson() != null) {
            playerName = localGameEventList.get(position).getPerson().getName();
        }

        // Bind time and person to the TextView's
        viewHolder.getTimeTextView().setText("Tijd: " + localGameEventList.get(position).getTime());

        viewHolder.getPlayerNameTextView().setText("Speler: " + playerName);

    }

    // Get the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return localGameEventList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeTextView;
        private final TextView playerNameTextView;

        /**
         * Views are looked up once per holder, so binding avoids findViewById on every scroll.
         */
        public ViewHolder(View view) {
            super(view);
            timeTextView = view.findViewById(R.id.timeTextView);
            playerNameTextView = view.findViewById(R.id.playerNameTextView);
        }

        public TextView getTimeTextView() {
            return timeTextView;
        }

        public TextView getPlayerNameTextView() {
            return playerNameTextView;
        }

    }

}
