/*
 * Binds notification rows from maps and styles each row by its "Status" value: unseen rows get an
 * orange time block and strong text, other rows grey blocks and faded text. The alert flash and
 * its once-per-position diff flags work as in the game events list: a worker thread steps the
 * alpha and posts each step to the handler, on whose thread the views are changed.
 */
package nl.weldeno.slappshot.support.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.app.enumeration.NotificationStatus;

public class NotificationsAdapter extends SimpleAdapter {

    Context mContext;
    LinkedList<Map<String, ?>> mItems;
    Boolean[] diff;

    Handler handler = new Handler();


    public NotificationsAdapter(Context context, LinkedList<Map<String, ?>> list, int resource, String[] from, int[] to) {
        super(context, list, resource, from, to);
        mContext = context;
        mItems = list;
        // One flag per notification, sized at construction and TRUE until that position has
        // flashed.
        diff = new Boolean[list.size()];
        Arrays.fill(diff, Boolean.TRUE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        LinearLayout blok = view.findViewById(R.id.volledigBlok);

        LinearLayout tijdblok = view.findViewById(R.id.tijdBlok);
        TextView boven = view.findViewById(R.id.list_complex_title);
        TextView onder = view.findViewById(R.id.list_complex_caption);

        // Compared with status codes from NotificationStatus; a value matching neither code falls
        // to the last branch, a light grey block.
        if (mItems.get(position).get("Status").equals(NotificationStatus.UNSEEN.getStatusCode())){
            tijdblok.setBackgroundColor(0xFFFF6600);
            boven.setTextColor(0xFF000000);
            onder.setTextColor(0xFF888888);
        } else if(mItems.get(position).get("Status").equals(NotificationStatus.SEEN_IN_LISTING.getStatusCode())) {
            tijdblok.setBackgroundColor(0xFF666666);
            // An alpha of 0x55 makes the text about one third opaque, marking the notification as
            // seen.
            boven.setTextColor(0x55000000);
            onder.setTextColor(0x55888888);
        } else {
            tijdblok.setBackgroundColor(0xFFAAAAAA);
            boven.setTextColor(0x55000000);
            onder.setTextColor(0x55888888);
        }

        // Clears any colour a recycled view kept from an earlier flash.
        blok.setBackgroundColor(Color.argb(0,249,236,182));

        // Runs only for the exact value "TRUE" and only while this position's flag is still set.
        if (mItems.get(position).get("Alert").equals("TRUE") && diff[position]){

            // Flash the block background in and out twice, only once per item
            new Thread() {

                LinearLayout blokLinearLayout;

                // Sets the block before start(), so run() never reads it unset.
                public void start(LinearLayout linearLayout) {
                    blokLinearLayout = linearLayout;
                    start();
                }

                @Override
                public void run() {
                    int phase;
                    int alpha;

                    phase = 1;
                    alpha = 0;
                    // Four phases of 255 alpha steps, 3 ms apart; phases 1 and 3 fade in, phases 2
                    // and 4 fade out.
                    while(phase < 5){
                        for(alpha = 0; alpha < 255; alpha++) {
                            // Copied per step: the runnable runs later on the handler's thread and
                            // must use this step's values.
                            final int finalPhase = phase;
                            final int finalAlpha = alpha;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalPhase == 1 || finalPhase == 3) {
                                        blokLinearLayout.setBackgroundColor(Color.argb(finalAlpha, 249, 236, 182));
                                    } else {
                                        blokLinearLayout.setBackgroundColor(Color.argb(255 - finalAlpha, 249, 236, 182));
                                    }

                                }
                            });
                            try {
                                sleep(3);
                            } catch (Exception e) {
                                System.out.println("Fout...");
                                // An interrupt leaves only the current phase; the next phase still
                                // runs.
                                break;
                            }
                        }

                        phase++;
                    }
                }
            }.start(blok);

            // Set right after the thread starts, so scrolling back to this row does not flash it
            // again.
            diff[position] = Boolean.FALSE;
        }

    return view;
    }

}
