/*
 * Binds a list of string-keyed maps to list rows, one map per row. Each row shows an id, a name
 * and a place in text views, plus an image handed to ImageLoader. The constructor keeps the
 * caller's list, whose size is the row count, and the from array of keys; getView reads each row's
 * map by position through those keys.
 */
package nl.weldeno.slappshot.support.lazylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Map;

import nl.weldeno.slappshot.R;

public class ClubListAdapter extends BaseAdapter {

    private Context mContext;
    private LinkedList<Map<String, ?>> dataSet;
    private int itemView;
    private String[] from;
    int[] to;
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public ClubListAdapter(Context context, LinkedList<Map<String, ?>> d, int itemView, String[] from, int[] to) {
        mContext = context;
        dataSet = d;
        this.itemView = itemView;
        this.from = from;
        this.to = to;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(mContext);
    }

    public int getCount() {
        return dataSet.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given and inflates itemView only otherwise, so the layout
     * must hold all four ids looked up below. from needs at least four keys: from[0] is the id,
     * from[1] the name, from[3] the place and from[2] the image string, and each value is cast to
     * String.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(itemView, null);

        TextView clubId = vi.findViewById(R.id.clubId);
        TextView clubName = vi.findViewById(R.id.clubName);
        TextView clubPlace = vi.findViewById(R.id.clubPlace);
        ImageView image = vi.findViewById(R.id.clubImage);

        clubId.setText((String) dataSet.get(position).get(from[0]));
        clubName.setText((String) dataSet.get(position).get(from[1]));
        clubPlace.setText((String) dataSet.get(position).get(from[3]));
        imageLoader.DisplayImage((String) dataSet.get(position).get(from[2]), image);

        return vi;
    }
}
