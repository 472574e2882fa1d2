/*
 * Binds a list of maps to rows using only SimpleAdapter's own mapping of keys to view ids; getView
 * passes each row straight to it with no changes, and the constructor stores startColor.
 */
package nl.weldeno.slappshot.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.LinkedList;
import java.util.Map;

public class SpecialAdapter extends SimpleAdapter {
    int[] colors = new int[] { android.R.color.transparent, 0x10C64F00 };
    int startColor;

    public SpecialAdapter(Context context, LinkedList<Map<String, ?>> list, int resource, String[] from, int[] to, int startColor) {
        super(context, list, resource, from, to);
        this.startColor = startColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

}
