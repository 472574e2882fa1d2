/*
 * Lists used-software entries, one list_item_used_software row per item, showing the name, website
 * and licence. The inflater is taken once from the constructor's context, and the list reference
 * is kept rather than copied. Each ViewHolder registers itself as the click listener on its whole
 * row. It forwards each click, with the row's adapter position, to the single ItemClickListener
 * set on the adapter, which can then fetch the entry with getItem.
 */
package nl.weldeno.slappshot.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.UsedSoftware;

public class UsedSoftwareAdapter extends RecyclerView.Adapter<UsedSoftwareAdapter.ViewHolder> {
    private List<UsedSoftware> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public UsedSoftwareAdapter(Context context, List<UsedSoftware> usedSoftwareList) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = usedSoftwareList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_used_software, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UsedSoftware usedSoftware = mData.get(position);
        holder.nameTextView.setText(usedSoftware.getName());
        // getWebsite() is converted with toString(), so a null website gets an empty site text.
        if (usedSoftware.getWebsite() != null) {
            holder.siteTextView.setText(usedSoftware.getWebsite().toString());
        } else {
            holder.siteTextView.setText("");
        }
        holder.licenseTextView.setText(usedSoftware.getLicense());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameTextView;
        TextView siteTextView;
        TextView licenseTextView;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name);
            siteTextView = itemView.findViewById(R.id.site);
            licenseTextView = itemView.findViewById(R.id.license);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A click that arrives before setClickListener is called is dropped.
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row has no bound
            // position, so a listener that passes it to getItem must check for that.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Reads the same list by index; an index outside 0..getItemCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public UsedSoftware getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
