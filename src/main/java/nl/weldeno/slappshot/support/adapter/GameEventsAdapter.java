/*
 * Binds one match event per row from a list of string maps, showing the event on the left or right
 * half and optionally its score and second line. getView first lets SimpleAdapter fill the text
 * through its key-to-id mapping, then sets visibility from the "LeftOrRight", "showScore" and
 * "SecondLine" keys. Rows whose "Alert" is "TRUE" get a background flash run by a worker thread
 * that posts each alpha step to the handler. The diff array holds one flag per position, so each
 * position flashes only the first time it is bound.
 */
package nl.weldeno.slappshot.support.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import nl.weldeno.slappshot.R;

public class GameEventsAdapter extends SimpleAdapter {
    int[] colors = new int[] { android.R.color.transparent, 0x10C64F00 };
    int startColor = 0;

    /**
     * Created with the adapter, so this Handler is tied to the looper of the thread that built the
     * adapter; the flash posts through it so the view changes run on that thread.
     */
    Handler handler = new Handler();
    LinkedList<Map<String, String>> mItems;
    Boolean[] diff;

    public GameEventsAdapter(Context context, LinkedList<Map<String, String>> list, int resource, String[] from, int[] to, int startColor) {
        super(context, list, resource, from, to);
        mItems = list;
        this.startColor = startColor;
        // One flag per item, sized to the list at construction and all TRUE, meaning that position
        // has not flashed yet; getView indexes it by position.
        diff = new Boolean[list.size()];
        Arrays.fill(diff, Boolean.TRUE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        final LinearLayout personsLeft = view.findViewById(R.id.event_persons_left);
        final LinearLayout standContainerLeft = view.findViewById(R.id.event_standcontainer_left);
        final ImageView typeLeft = view.findViewById(R.id.event_type_left);
        final TextView timeLeft = view.findViewById(R.id.event_tijd_left);
        final TextView backgroundLeft = view.findViewById(R.id.event_background_left);

        final LinearLayout personsRight = view.findViewById(R.id.event_persons_right);
        final LinearLayout standContainerRight = view.findViewById(R.id.event_standcontainer_right);
        final ImageView typeRight = view.findViewById(R.id.event_type_right);
        final TextView backgroundRight = view.findViewById(R.id.event_background_right);

        // Only the exact value "Left" puts the event on the left; any other value shows the
        // right-hand views. The time view shows in both cases, and both background views are
        // always hidden.
        if (mItems.get(position).get("LeftOrRight").equals("Left")) {
            typeRight.setVisibility(View.GONE);
            personsRight.setVisibility(View.GONE);
            standContainerRight.setVisibility(View.GONE);
            backgroundRight.setVisibility(View.GONE);

            timeLeft.setVisibility(View.VISIBLE);
            typeLeft.setVisibility(View.VISIBLE);
            personsLeft.setVisibility(View.VISIBLE);
            standContainerLeft.setVisibility(View.VISIBLE);
            backgroundLeft.setVisibility(View.GONE);
        } else {
            timeLeft.setVisibility(View.VISIBLE);
            typeLeft.setVisibility(View.GONE);
            personsLeft.setVisibility(View.GONE);
            standContainerLeft.setVisibility(View.GONE);
            backgroundLeft.setVisibility(View.GONE);

            typeRight.setVisibility(View.VISIBLE);
            personsRight.setVisibility(View.VISIBLE);
            standContainerRight.setVisibility(View.VISIBLE);

            backgroundRight.setVisibility(View.GONE);

        }

        // Boolean.FALSE.toString() is "false", so only that exact lowercase string hides the score
        // containers; this runs after the side branch and overrides the VISIBLE it set.
        if(Boolean.FALSE.toString().equals(mItems.get(position).get("showScore"))){
            standContainerRight.setVisibility(View.GONE);
            standContainerLeft.setVisibility(View.GONE);
        }

        TextView tweedeRegelLeft = view.findViewById(R.id.event_tweede_regel_left);
        TextView tweedeRegelRight = view.findViewById(R.id.event_tweede_regel_right);

        // An empty or missing second line hides it on both sides; otherwise it shows, also in a
        // recycled row that hid it.
        if("".equals(mItems.get(position).get("SecondLine")) || mItems.get(position).get("SecondLine") == null){
            tweedeRegelLeft.setVisibility(View.GONE);
            tweedeRegelRight.setVisibility(View.GONE);
        } else {
            tweedeRegelLeft.setVisibility(View.VISIBLE);
            tweedeRegelRight.setVisibility(View.VISIBLE);
        }

        final LinearLayout blok = view.findViewById(R.id.volledigBlok);
        // Resets the block to fully transparent on every bind, so a recycled view doesn't keep a
        // colour left by an earlier flash.
        blok.setBackgroundColor(Color.argb(0,249,236,182));

        if (mItems.get(position).containsKey("Alert") && (mItems.get(position).get("Alert").equals("TRUE")) && diff[position]){

            // Flash the block background in and out twice, only once per item
            new Thread() {

                LinearLayout blokLinearLayout;

                // Stores the block before calling the thread's own start(), so run() always sees
                // it set.
                public void start(LinearLayout linearLayout) {
                    blokLinearLayout = linearLayout;
                    this.start();
                }

                public void run() {
                    int phase;
                    int alpha;

                    phase = 1;
                    alpha = 0;
                    // Phases 1 to 4, each 255 steps of alpha 0 to 254 with a 3 ms sleep per step,
                    // so the flash takes about 4 × 255 × 3 ≈ 3 seconds plus scheduling time.
                    while(phase < 5){
                        for(alpha = 0; alpha < 255; alpha++) {
                            final int finalPhase = phase;
                            final int finalAlpha = alpha;
                            handler.post(new Runnable() {
                                public void run() {
                                    // Odd phases fade in and even phases fade out; for example,
                                    // phase 2 at step 10 posts alpha 255 − 10 = 245.
                                    if (finalPhase == 1 || finalPhase == 3) {
                                        blokLinearLayout.setBackgroundColor(Color.argb(finalAlpha, 249, 236, 182));
                                    } else {
                                        blokLinearLayout.setBackgroundColor(Color.argb(255 - finalAlpha, 249, 236, 182));
                                    }

                                }
                            });
                            try {
                                Thread.sleep(3);
                            } catch (Exception e) {
                                System.out.println("Fout...");
                                break;
                            }
                        }

                        phase++;
                    }
                }
            }.start(blok);

            // Cleared on the calling thread right after the thread starts, so a later rebind of
            // this position skips the flash.
            diff[position] = Boolean.FALSE;
        }


    return view;
    }

}
