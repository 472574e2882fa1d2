package nl.weldeno.slappshot.support.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.helpers.PlayerBackNumberButton;

/**
 * List of candidate players, each shown as back number and name. Own goal and no assist show an
 * image and fixed text instead.
 */
public class ScorerPlayersAdapter extends RecyclerView.Adapter<ScorerPlayersAdapter.ViewHolder> {

    private ArrayList<PlayerBackNumberButton> mScorerBackNumberList;
    private View.OnClickListener mOnItemClickListener;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView backNumberTextView;
        public TextView personNameTextView;
        public ConstraintLayout backNumberBackground;
        public ImageView buttonThumbnail;
        public ConstraintLayout itemConstraintLayout;

        public ViewHolder(View v) {
            super(v);
            backNumberTextView = v.findViewById(R.id.backNumber);
            personNameTextView = v.findViewById(R.id.personName);
            backNumberBackground = v.findViewById(R.id.backNumberBackground);
            buttonThumbnail = v.findViewById(R.id.buttonThumbnail);
            itemConstraintLayout = v.findViewById(R.id.scorer_player_item);

            itemConstraintLayout.setTag(this);
            // Read once here, so a listener set after this holder exists does not reach it.
            itemConstraintLayout.setOnClickListener(mOnItemClickListener);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public ScorerPlayersAdapter(ArrayList<PlayerBackNumberButton> scorePlayerBackNumberList) {
        mScorerBackNumberList = scorePlayerBackNumberList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ScorerPlayersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_score_player, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        PlayerBackNumberButton scorePlayerBackNumberButton = mScorerBackNumberList.get(position);

        // A null selection counts as unselected and is drawn grey.
        if (scorePlayerBackNumberButton.getSelected() != null && scorePlayerBackNumberButton.getSelected()) {
            holder.backNumberBackground.setBackgroundColor(Color.parseColor("#fc6400"));
        } else {
            holder.backNumberBackground.setBackgroundColor(Color.parseColor("#9F9F9F"));
        }

        // A recycled holder may still show the image of an own-goal or no-assist row: the number
        // shows unless a type branch below replaces it.
        holder.backNumberTextView.setVisibility(View.VISIBLE);
        holder.buttonThumbnail.setVisibility(View.GONE);

        // Number and name are filled only for typeless buttons that have a person. Other rows get
        // their text only from the type branches below.
        if (scorePlayerBackNumberButton.getType() == null && scorePlayerBackNumberButton.getPerson() != null) {
            String backNumberString = String.valueOf(scorePlayerBackNumberButton.getBackNumber());

            holder.backNumberTextView.setText(backNumberString);

            String personName = scorePlayerBackNumberButton.getPerson().getName();

            holder.personNameTextView.setText(personName);

        }

        //load ownGoal text
        if (scorePlayerBackNumberButton.getType() != null && "OWN_GOAL".equals(scorePlayerBackNumberButton.getType())) {
            // OWN_GOAL replaces the number with the own-goal image and a fixed name text.
            holder.buttonThumbnail.setImageResource(R.drawable.game_own_goal);
            holder.backNumberTextView.setVisibility(View.GONE);
            holder.buttonThumbnail.setVisibility(View.VISIBLE);
            holder.personNameTextView.setText(R.string.ownGoal);
        }

        //load noAssist text
        if (scorePlayerBackNumberButton.getType() != null && "NO_ASSIST".equals(scorePlayerBackNumberButton.getType())) {
            // NO_ASSIST uses the pause icon and its own fixed text in place of a player.
            holder.buttonThumbnail.setImageResource(R.drawable.pause_icon);
            holder.backNumberTextView.setVisibility(View.GONE);
            holder.buttonThumbnail.setVisibility(View.VISIBLE);
            holder.personNameTextView.setText(R.string.noAssistFilled);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mScorerBackNumberList.size();
    }

    /**
     * Set this before the RecyclerView creates holders.
     */
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
