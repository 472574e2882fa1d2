package nl.weldeno.slappshot.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.FormationItem;

/**
 * Shows formation items in a RecyclerView: a name, a back number and a distribution state icon per
 * row.
 */
public class FormationItemsAdapter extends RecyclerView.Adapter<FormationItemsAdapter.ViewHolder> {
    private Context aContext;
    private List<FormationItem> localFormationItemsList;
    @Deprecated
    private FormationItem[] localFormationItemsArray;

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final TextView playerNameTextView;

        private final ImageView distributedStateImage;

        public ViewHolder(View view) {
            super(view);

            textView = view.findViewById(R.id.textView);
            playerNameTextView = view.findViewById(R.id.playerName);
            distributedStateImage = view.findViewById(R.id.distributedStateImage);
        }

        public TextView getTextView() {
            return textView;
        }
        public TextView getPlayerNameTextView() { return playerNameTextView; }
        public ImageView getDistributedStateImage() {return distributedStateImage;}
    }

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param dataSet FormationItem[] containing the data to populate views to be used
     * by RecyclerView.
     */

    public FormationItemsAdapter(FormationItem[] dataSet) {
        localFormationItemsArray = dataSet;
    }

    /**
     * The list is stored as given, so later changes to it must be followed by the adapter's notify
     * calls. The context is needed to load the state drawables.
     */
    public FormationItemsAdapter(Context aContext, List<FormationItem> localFormationItemsList) {
        this.aContext = aContext;
        this.localFormationItemsList  = localFormationItemsList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_formation_item, viewGroup, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element

        viewHolder.getTextView().setText(localFormationItemsList.get(position).getPerson().getName());
        // Each item must have a non-null person and state, because both are dereferenced without
        // checks. playerNameTextView shows the back number, not the name.
        viewHolder.getPlayerNameTextView().setText("Nr: " + localFormationItemsList.get(position).getBackNumber());
        viewHolder.getDistributedStateImage().setImageDrawable(aContext.getResources().getDrawable(localFormationItemsList.get(position).getState().getDrawableId(), null));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Only the list is counted, so this adapter works only when built with the list
        // constructor.
        return localFormationItemsList.size();
    }
}
