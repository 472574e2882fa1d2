/*
 * Shows a grid of player back-number buttons, each either a number or, for special types, an icon.
 * onBindViewHolder colours the background by the selected flag and picks number text or image by
 * the button's type string. Clicks go to one listener shared by every holder, which receives the
 * background view whose tag is its holder.
 */
package nl.weldeno.slappshot.support.adapter;

import android.content.Context;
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

public class PersonBackNumberButtonAdapter extends RecyclerView.Adapter<PersonBackNumberButtonAdapter.PersonBackNumberButtonHolder> {

    private ArrayList<PlayerBackNumberButton> playerBackNumberList;
    private Context mContext;
    /**
     * Read only when a holder is created, so it must be set before the RecyclerView creates its
     * holders; a later change reaches only holders created after it.
     */
    private View.OnClickListener mOnButtonClickListener;

    public PersonBackNumberButtonAdapter(ArrayList<PlayerBackNumberButton> playerBackNumberButtons, Context context) {
        playerBackNumberList = playerBackNumberButtons;
        mContext = context;
    }

    @Override
    public  PersonBackNumberButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_back_number_button, parent, false);

        return new PersonBackNumberButtonHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonBackNumberButtonHolder holder, int position) {

        PlayerBackNumberButton button = playerBackNumberList.get(position);

        // A null selected flag counts as not selected and gets the grey background.
        if (button.getSelected() != null && button.getSelected()) {
            holder.backNumberBackground.setBackgroundColor(Color.parseColor("#fc6400"));
        } else {
            holder.backNumberBackground.setBackgroundColor(Color.parseColor("#9F9F9F"));
        }

        // A recycled holder may still show another button's image: the text shows unless an image
        // branch below replaces it.
        holder.backNumberText.setVisibility(View.VISIBLE);
        holder.buttonThumbnail.setVisibility(View.GONE);

        // A button without a type shows its back number as text, so 7 becomes "7".
        if (button.getType() == null) {
            String backNumberString = String.valueOf(button.getBackNumber());

            holder.backNumberText.setText(backNumberString);

        }

        //set ownGoal image
        if (button.getType() != null && "OWN_GOAL".equals(button.getType())) {
            holder.buttonThumbnail.setImageResource(R.drawable.game_own_goal);
            holder.backNumberText.setVisibility(View.GONE);
            holder.buttonThumbnail.setVisibility(View.VISIBLE);
        }

        if (button.getType() != null && "MORE_MODAL".equals(button.getType())) {
            holder.buttonThumbnail.setImageResource(R.drawable.game_secretariat_form);
            holder.backNumberText.setVisibility(View.GONE);
            holder.buttonThumbnail.setVisibility(View.VISIBLE);
        }

        //show X for no assist
        if (button.getType() != null && "NO_ASSIST".equals(button.getType())) {
            // NO_ASSIST keeps the text view visible and shows "X" in place of a number.
            holder.backNumberText.setText("X");
        }
    }




    @Override
    public int getItemCount() {
        return playerBackNumberList.size();
    }

    public void setOnButtonClickListener(View.OnClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    public class PersonBackNumberButtonHolder extends RecyclerView.ViewHolder{

        private ConstraintLayout backNumberBackground;
        private TextView backNumberText;
        private ImageView buttonThumbnail;

        public PersonBackNumberButtonHolder(View itemView) {
            super(itemView);

            backNumberBackground = itemView.findViewById(R.id.backNumberBackground);
            backNumberText = itemView.findViewById(R.id.backNumberText);
            buttonThumbnail = itemView.findViewById(R.id.buttonThumbnail);

            // The tag lets the shared listener get this holder from the clicked view, and from the
            // holder the adapter position.
            backNumberBackground.setTag(this);
            backNumberBackground.setOnClickListener(mOnButtonClickListener);
        }


        public void makeClickVisible() {
        }
    }

}
