/*
 * Binds each PlayerSubscriptionItem of the list given to the constructor to a row of
 * list_item_player_subscription in a RecyclerView. onCreateViewHolder inflates a row, and its
 * ViewHolder looks up the views once and attaches the three listeners held by the adapter.
 * onBindViewHolder then fills those views from the item at the position, setting every optional
 * view on each bind because rows are recycled. The row's left and right areas carry the ViewHolder
 * as their tag, so a listener can tell which row was touched. The adapter keeps the caller's list
 * reference, so changes to that list show only after the adapter is notified.
 */
package nl.weldeno.slappshot.support.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.PlayerSubscriptionItem;

public class SubscribePlayersAdapter extends RecyclerView.Adapter<SubscribePlayersAdapter.ViewHolder> {
    private List<PlayerSubscriptionItem> playerSubscriptionItemList;
    /**
     * A ViewHolder reads these only in its constructor, so a listener must be set before rows are
     * created. Rows that already exist keep the listener they were built with.
     */
    private View.OnLongClickListener mOnItemLongClickListener;
    private View.OnClickListener mOnLeftSideItemClickListener;
    private View.OnClickListener mOnRightSideItemClickListener;

    public SubscribePlayersAdapter(List<PlayerSubscriptionItem> playerSubscriptionItemList) {
        this.playerSubscriptionItemList = playerSubscriptionItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_player_subscription, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int listPosition) {
        PlayerSubscriptionItem playerSubscriptionItem = playerSubscriptionItemList.get(listPosition);

        holder.backNumberTextView.setText(Integer.toString(playerSubscriptionItem.getBackNumber()));
        holder.personNameTextView.setText(playerSubscriptionItem.getPerson().getName());
        // Both branches set the background, so a recycled row never keeps the colour of the item
        // it showed before: subscribed items get #fc6400 and the others #9F9F9F.
        if (playerSubscriptionItem.isSubscribedToFormation()){
            holder.backNumberBackground.setBackgroundColor(Color.parseColor("#fc6400"));
        } else {
            holder.backNumberBackground.setBackgroundColor(Color.parseColor("#9F9F9F"));
        }

        // GONE hides the message view and also removes its space when the item has no message;
        // without this branch, a recycled row would keep showing the previous text.
        if (playerSubscriptionItem.getMessage() != null){
            holder.messageTextView.setVisibility(View.VISIBLE);
            holder.messageTextView.setText(playerSubscriptionItem.getMessage());
        } else {
            holder.messageTextView.setVisibility(View.GONE);
        }

        // These three checks run in order and the last match wins: a goalie who is also captain
        // first gets game_goalie, then game_captain, and ends with game_captain_and_goalie.
        if (playerSubscriptionItem.isGoalie()) {
            holder.formationTypeImageView.setImageResource(R.drawable.game_goalie);
            holder.formationTypeImageView.setVisibility(View.VISIBLE);
        }

        if (playerSubscriptionItem.isCaptain()) {
            holder.formationTypeImageView.setImageResource(R.drawable.game_captain);
            holder.formationTypeImageView.setVisibility(View.VISIBLE);
        }
        if (playerSubscriptionItem.isGoalie() && playerSubscriptionItem.isCaptain()) {
            holder.formationTypeImageView.setImageResource(R.drawable.game_captain_and_goalie);
            holder.formationTypeImageView.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the icon's space in the layout, and this branch also
        // clears an icon left behind by a recycled row.
        if (!playerSubscriptionItem.isGoalie() && !playerSubscriptionItem.isCaptain()) {
            holder.formationTypeImageView.setVisibility(View.INVISIBLE);
        }

        // A null state and any state without its own case both show distributed_state_none.
        if (playerSubscriptionItem.getState() != null){
            switch (playerSubscriptionItem.getState()){
                case ENQUEUED:
                    holder.distributionStatus.setImageResource(R.drawable.distributed_state_enqueued);
                    break;
                case PENDING:
                    holder.distributionStatus.setImageResource(R.drawable.distributed_state_pending);
                    break;
                case FAILED:
                    holder.distributionStatus.setImageResource(R.drawable.distributed_state_failed);
                    break;
                case PROCESSED:
                    // While isStateRejectTimePassed returns false for the threshold passed in, the
                    // animated faded_out drawable is shown and started; once it returns true, the
                    // row shows distributed_state_none. DISTRIBUTED below follows the same rule.
                    if (!playerSubscriptionItem.isStateRejectTimePassed(10000000000L)){
                        holder.distributionStatus.setImageResource(R.drawable.distributed_state_processed_faded_out);
                        // getDrawable returns the drawable just set by setImageResource, and the
                        // cast needs that resource to load as an AnimationDrawable, or a
                        // ClassCastException is thrown.
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.distributionStatus.getDrawable();
                        animationDrawable.start();
                    } else {
                        holder.distributionStatus.setImageResource(R.drawable.distributed_state_none);
                    }
                    break;
                case DISTRIBUTED:
                    if (!playerSubscriptionItem.isStateRejectTimePassed(10000000000L)){
                        holder.distributionStatus.setImageResource(R.drawable.distributed_state_distributed_faded_out);
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.distributionStatus.getDrawable();
                        animationDrawable.start();
                    } else {
                        holder.distributionStatus.setImageResource(R.drawable.distributed_state_none);
                    }
                    break;
                case CONFLICT:
                    holder.distributionStatus.setImageResource(R.drawable.distributed_state_conflict);
                    break;
                default:
                    holder.distributionStatus.setImageResource(R.drawable.distributed_state_none);
                    break;
            }
        } else {
            holder.distributionStatus.setImageResource(R.drawable.distributed_state_none);
        }
    }



    @Override
    public int getItemCount() {
        return playerSubscriptionItemList.size();
    }

    public void setOnItemLongClickListener(View.OnLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnLeftSideClickListener(View.OnClickListener onItemClickListener) {
        mOnLeftSideItemClickListener = onItemClickListener;
    }

    public void setOnRightSideClickListener(View.OnClickListener onItemClickListener) {
        mOnRightSideItemClickListener = onItemClickListener;
    }

    /**
     * As a non-static inner class, the holder can read the adapter's listener fields in its
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView backNumberTextView;
        public TextView personNameTextView;
        public ConstraintLayout constraintLayout;
        public ConstraintLayout leftClickAreaContraintLayout;
        public ConstraintLayout rightClickAreaContraintLayout;
        public ConstraintLayout backNumberBackground;
        public ImageView formationTypeImageView;
        public ImageView distributionStatusImageView;
        public ImageView distributionStatus;
        public TextView messageTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            this.backNumberTextView = itemView.findViewById(R.id.backNumber);
            this.personNameTextView = itemView.findViewById(R.id.personName);
            this.formationTypeImageView = itemView.findViewById(R.id.formationType);
            // distributionStatusImageView and distributionStatus are both found by
            // R.id.distributionStatus, so they refer to the same view; binding sets images through
            // distributionStatus.
            this.distributionStatusImageView = itemView.findViewById(R.id.distributionStatus);
            this.backNumberBackground = itemView.findViewById(R.id.backNumberBackground);
            this.distributionStatus = itemView.findViewById(R.id.distributionStatus);
            this.messageTextView = itemView.findViewById(R.id.message);

            this.leftClickAreaContraintLayout = itemView.findViewById(R.id.leftClickArea);
            this.rightClickAreaContraintLayout = itemView.findViewById(R.id.rightClickArea);
            this.constraintLayout = itemView.findViewById(R.id.player_subscription_item);

            // longclick for rightClickArea
            rightClickAreaContraintLayout.setTag(this);
            // The right area gets both a long-click and a plain click listener. Its tag is the
            // holder itself, so a listener can cast getTag() back to ViewHolder to reach the row's
            // views and position.
            rightClickAreaContraintLayout.setOnLongClickListener(mOnItemLongClickListener);

            // click for leftClickArea
            leftClickAreaContraintLayout.setTag(this);
            // The left area gets only the plain click listener.
            leftClickAreaContraintLayout.setOnClickListener(mOnLeftSideItemClickListener);

            // click for rightClickArea
            rightClickAreaContraintLayout.setTag(this);
            rightClickAreaContraintLayout.setOnClickListener(mOnRightSideItemClickListener);
        }

    }

}
