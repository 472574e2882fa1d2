/*
 * Shows a game's event list on a RecyclerView, where the backing list mixes String entries, drawn
 * as section headers, with GameEventListItem entries, drawn as event rows. getItemViewType gives
 * each position a view type: 1 for a header, 3 for an away-team event and 2 for anything else.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills the holder from
 * the item at the same position. Row clicks go through one static listener that each ItemHolder
 * reads once, in its constructor. So setOnItemClickListener has to run before rows are created for
 * new rows to use it.
 */
package nl.weldeno.slappshot.support.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.enumeration.DistributionState;
import nl.weldeno.slappshot.model.app.enumeration.HomeOrAwayToggle;
import nl.weldeno.slappshot.model.app.helpers.GameEventListItem;

public class GameEventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one value is shared by every adapter instance. Each ItemHolder copies it when it
     * is constructed, so holders built before a later setOnItemClickListener call keep the earlier
     * listener, which may be null.
     */
    private static View.OnClickListener mOnItemClickListener;

    /**
     * The caller's list is stored by reference. An object that is neither a String nor a
     * GameEventListItem gets view type 2, but onBindViewHolder leaves its row unfilled.
     */
    private final List<Object> gameEventListWithHeaders;

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView eventTime;

        private final ImageView eventType;

        private final ConstraintLayout score;
        private final TextView eventHomeScore;
        private final TextView eventAwayScore;
        private final TextView eventScoreDash;

        private final ConstraintLayout texts;
        private final TextView textFirstRow;
        private final TextView textSecondRow;

        private final TextView message;

        private final ImageView distributionStatus;

        private final ConstraintLayout itemConstraintLayout;

        public ItemHolder(View view) {
            super(view);
            // Define click listener for the ViewHolder's View

            eventTime = view.findViewById(R.id.eventTime);

            eventType = view.findViewById(R.id.eventType);

            score = view.findViewById(R.id.score);
            eventHomeScore = view.findViewById(R.id.eventHomeScore);
            eventAwayScore = view.findViewById(R.id.eventAwayScore);
            eventScoreDash = view.findViewById(R.id.eventScoreDash);

            texts = view.findViewById(R.id.texts);
            textFirstRow = view.findViewById(R.id.textFirstRow);
            textSecondRow = view.findViewById(R.id.textSecondRow);

            message = view.findViewById(R.id.errorMessage);

            distributionStatus = view.findViewById(R.id.distributionStatus);

            itemConstraintLayout = view.findViewById(R.id.game_event_item);
            // Putting the holder in the tag lets the shared click listener get the clicked row's
            // holder back from the View it receives.
            itemConstraintLayout.setTag(this);
            itemConstraintLayout.setOnClickListener(mOnItemClickListener);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        private final TextView headerTitle;

        public HeaderHolder(View view) {
            super(view);

            headerTitle = view.findViewById(R.id.headerTitle);
        }
    }

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param gameEventListWithHeaders List containing the data to populate views to be used
     *               by RecyclerView.
     */
    public GameEventListAdapter(List<Object> gameEventListWithHeaders, String homeTeamName , String awayTeamName) {
        // Only the list is kept. Both team names are ignored.
        this.gameEventListWithHeaders = gameEventListWithHeaders;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item

        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View view;

        // The viewType values come from getItemViewType. 1 is a header, 2 is the left layout for
        // home or unmarked events, and every other value uses the right layout, which
        // getItemViewType only requests for away events.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.list_item_game_event_header_match_form, viewGroup, false);
                holder = new HeaderHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.list_item_game_event_left_match_form, viewGroup, false);
                holder = new ItemHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.list_item_game_event_right_match_form, viewGroup, false);
                holder = new ItemHolder(view);
        }

        return holder;

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        Object item = gameEventListWithHeaders.get(position);

        // Both the holder class and the item class must match. If they do not, the holder is left
        // as it was.
        if (viewHolder instanceof HeaderHolder && item instanceof String) {
            HeaderHolder headerViewHolder = (HeaderHolder) viewHolder;
            String header = (String) item;
            headerViewHolder.headerTitle.setText(header);
        } else if (viewHolder instanceof ItemHolder && item instanceof GameEventListItem) {

            ItemHolder itemViewHolder = (ItemHolder) viewHolder;
            // Holders are recycled, and the code below changes each of these fields only in some
            // cases. Resetting them first stops a row from showing the score, second line or error
            // message of an event bound to it earlier.
            itemViewHolder.eventHomeScore.setText("");
            itemViewHolder.eventAwayScore.setText("");
            itemViewHolder.eventScoreDash.setVisibility(View.INVISIBLE);
            itemViewHolder.score.setVisibility(View.VISIBLE);

            itemViewHolder.textFirstRow.setText("");

            itemViewHolder.textSecondRow.setText("");
            itemViewHolder.textSecondRow.setVisibility(View.VISIBLE);

            itemViewHolder.message.setText("");
            itemViewHolder.message.setVisibility(View.GONE);

            itemViewHolder.eventType.setImageResource(0);

            GameEventListItem gameEventListItem = (GameEventListItem) item;

            // The timer is split into minutes and seconds by 60. For example, 125 gives 2 minutes
            // and 5 seconds, shown as 02:05. The padding below only adds a zero to one-digit
            // values, so 6125 shows as 102:05.
            long minutes = (long) Math.floor(gameEventListItem.getTimer()/60);
            long seconds = (long) Math.floor(gameEventListItem.getTimer() - (minutes * 60));

            String minutesString = String.valueOf(minutes);
            if (minutesString.length() < 2) {
                minutesString = "0"+minutesString;
            }

            String secondsString = String.valueOf(seconds);
            if (secondsString.length() < 2) {
                secondsString = "0"+secondsString;
            }

            String gameTime = minutesString+":"+secondsString;
            itemViewHolder.eventTime.setText(gameTime);

            // When there is no person or no name, the row shows the team string resource instead.
            if (gameEventListItem.getPerson() != null && gameEventListItem.getPerson().getName() != null) {
                itemViewHolder.textFirstRow.setText(gameEventListItem.getPerson().getName());
            } else {
                itemViewHolder.textFirstRow.setText(R.string.team);
            }

            // A missing or empty assist hides the second line. The penalty check below may fill it
            // and show it again.
            if (gameEventListItem.getAssist() != null && gameEventListItem.getAssist().getName() != null && !"".equals(gameEventListItem.getAssist().getName())) {
                itemViewHolder.textSecondRow.setText(gameEventListItem.getAssist().getName());
            } else {
                itemViewHolder.textSecondRow.setVisibility(View.GONE);
            }

            // The score group stays visible only for a goal that has both a home and an away
            // score. In every other case the whole group is hidden, not just emptied.
            if (gameEventListItem.getType() != null && gameEventListItem.getType().isGoal() && gameEventListItem.getHomeScore() != null && gameEventListItem.getAwayScore() != null) {
                itemViewHolder.eventHomeScore.setText(String.valueOf(gameEventListItem.getHomeScore()));
                itemViewHolder.eventAwayScore.setText(String.valueOf(gameEventListItem.getAwayScore()));
                itemViewHolder.eventScoreDash.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.score.setVisibility(View.GONE);
            }

            // For a penalty with a description, the description replaces any assist name on the
            // second line and makes that line visible again.
            if (gameEventListItem.getType() != null && gameEventListItem.getType().isPenalty() && gameEventListItem.getSpecificationDescription() != null && !"".equals(gameEventListItem.getSpecificationDescription())) {
                itemViewHolder.textSecondRow.setText(gameEventListItem.getSpecificationDescription());
                itemViewHolder.textSecondRow.setVisibility(View.VISIBLE);
            }

            // The strike-through bit is set or cleared explicitly with OR and AND-NOT, because
            // paint flags stay on a recycled view. The other flags on each view are kept.
            if (gameEventListItem.isNotVisibleInInterface()) {
                itemViewHolder.eventTime.setPaintFlags(itemViewHolder.eventTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemViewHolder.textFirstRow.setPaintFlags(itemViewHolder.textFirstRow.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemViewHolder.textSecondRow.setPaintFlags(itemViewHolder.textSecondRow.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                itemViewHolder.eventTime.setPaintFlags(itemViewHolder.eventTime.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                itemViewHolder.textFirstRow.setPaintFlags(itemViewHolder.textFirstRow.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                itemViewHolder.textSecondRow.setPaintFlags(itemViewHolder.textSecondRow.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (gameEventListItem.isSpecialBackgroundInInterface()) {
                itemViewHolder.itemConstraintLayout.setBackgroundColor(Color.parseColor("#FF9E9E"));
            } else {
                // A fully transparent colour, which clears a highlight left on a recycled row.
                itemViewHolder.itemConstraintLayout.setBackgroundColor(Color.parseColor("#00000000"));
            }

            // The error text is shown only when the message is non-empty and the state is FAILED
            // or CONFLICT. Otherwise it stays hidden from the reset above.
            if (gameEventListItem.getMessage() != null && !"".equals(gameEventListItem.getMessage()) && gameEventListItem.getState() != null && (gameEventListItem.getState() == DistributionState.FAILED || gameEventListItem.getState() == DistributionState.CONFLICT)) {
                itemViewHolder.message.setText(gameEventListItem.getMessage());
                itemViewHolder.message.setVisibility(View.VISIBLE);
            }

            // Only GOAL and TWO_MINUTE_PENALTY have their own icons. A null or any other type
            // shows the stub drawable.
            int drawableId = R.drawable.stub;
            if (gameEventListItem.getType() != null) {
                switch (gameEventListItem.getType()) {
                    case GOAL: drawableId = R.drawable.game_goal; break;
                    case TWO_MINUTE_PENALTY: drawableId = R.drawable.game_penalty_2min; break;
                    default: drawableId = R.drawable.stub;
                }
            }

            itemViewHolder.eventType.setImageResource(drawableId);

            // The status icon is set on every path, including a null state, so no icon carries
            // over from earlier use of the holder.
            if (gameEventListItem.getState() != null) {
                switch (gameEventListItem.getState()) {
                    case PENDING:
                        itemViewHolder.distributionStatus.setImageResource(R.drawable.distributed_state_pending);
                        break;
                    case FAILED:
                        itemViewHolder.distributionStatus.setImageResource(R.drawable.distributed_state_failed);
                        break;
                    case PROCESSED:
                        // Once this check passes, the icon is cleared. Until then the faded-out
                        // drawable is set, and getDrawable returns that same drawable, which is
                        // started so its animation plays.
                        if (gameEventListItem.isStateRejectTimePassed(10000000000L)) {
                            itemViewHolder.distributionStatus.setImageResource(R.drawable.distributed_state_none);
                        } else {
                            itemViewHolder.distributionStatus.setImageResource(R.drawable.distributed_state_processed_faded_out);
                            AnimationDrawable distributionAnimation = (AnimationDrawable) itemViewHolder.distributionStatus.getDrawable();
                            distributionAnimation.start();
                        }
                        break;
                    case DISTRIBUTED:
                        // The same rule as for PROCESSED, with the distributed variant of the
                        // faded-out animation.
                        if (gameEventListItem.isStateRejectTimePassed(10000000000L)) {
                            itemViewHolder.distributionStatus.setImageResource(R.drawable.distributed_state_none);
                        } else {
                            itemViewHolder.distributionStatus.setImageResource(R.drawable.distributed_state_distributed_faded_out);
                            AnimationDrawable distributionAnimation = (AnimationDrawable) itemViewHolder.distributionStatus.getDrawable();
                            distributionAnimation.start();
                        }
                        break;
                    case CONFLICT:
                        itemViewHolder.distributionStatus.setImageResource(R.drawable.distributed_state_conflict);
                        break;
                    default:
                        itemViewHolder.distributionStatus.setImageResource(R.drawable.distributed_state_none);
                }
            } else {
                itemViewHolder.distributionStatus.setImageResource(R.drawable.distributed_state_none);
            }


        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return gameEventListWithHeaders.size();
    }

    /**
     * Writes the static field shared by all instances. Only ItemHolders constructed after this
     * call attach the new listener.
     */
    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int getItemViewType(int position) {
        // Headers are checked first and always use type 1, which onCreateViewHolder maps to the
        // header layout.
        if (gameEventListWithHeaders.get(position) instanceof String) {
            return 1;
        }

        if (gameEventListWithHeaders.get(position) instanceof GameEventListItem) {
            GameEventListItem gameEventListItem = (GameEventListItem) gameEventListWithHeaders.get(position);
            // Only events marked AWAY return 3, which gives the right-hand layout. Home events,
            // events with a null toggle and unrecognised objects all reach the final return of 2.
            if (gameEventListItem != null &&
                gameEventListItem.getHomeOrAwayToggle() != null &&
                 gameEventListItem.getHomeOrAwayToggle() == HomeOrAwayToggle.AWAY) {
                return 3;
            }
        }

        return 2;
    }
}
