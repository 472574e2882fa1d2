/*
 * Shows four dashboard shortcuts: two open the next and the previous playing day, and two open the
 * season screen. The constructor hides the base widget's button and calls getContent. getContent
 * wires the click listeners and picks a personal or general endpoint and labels from the stored
 * user id. It then applies any cached response at once and queues a network request. Both paths
 * end in updateDate, which writes each day's date name and id into the layout; the day listeners
 * read those ids back when tapped, so they use whichever response was applied last.
 */
package nl.weldeno.slappshot.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.PlayingDayActivity;
import nl.weldeno.slappshot.activity.object.SeasonActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.helper.PreviousAndNextPlayingDayResponseV1;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.request.CacheRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

public class QuickLinksWidget extends TemplateWidget {

    String downloadLink;

    String favoriet;
    /**
     * Tracks how fresh the applied data is: 0 before any, 1 after a cache entry past its soft TTL,
     * and 2 after a cache entry still within it or after a network response; only updateDate sets
     * it.
     */
    Integer stepsPerformed = 0;

    public QuickLinksWidget(Context context, AttributeSet attrs) {
        super(context);
        mContext=context;
        // The button is hidden before any content loads, and getButtonText returns null for it.
        setButtonVisibility(View.GONE);
        getContent();
    }
    public QuickLinksWidget(Context context) {
        this(context, null);
    }

    @Override
    public int getWidgetContentLayout() {
        return R.layout.widget_content_quicklinks;
    }
    public void getContent(){

        LinearLayout shortcut1 = widgetContentView.findViewById(R.id.shortcut1);
        LinearLayout shortcut2 = widgetContentView.findViewById(R.id.shortcut2);
        LinearLayout shortcut3 = widgetContentView.findViewById(R.id.shortcut3);
        LinearLayout shortcut4 = widgetContentView.findViewById(R.id.shortcut4);
        shortcut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toPlayingDay = new Intent(mContext, PlayingDayActivity.class);
                // The id is read from the view at tap time, not when the listener is made, so it
                // reflects the last updateDate; before any data arrives it is whatever text the
                // layout holds. It is passed as the CharSequence that getText returns.
                toPlayingDay.putExtra("objectId", ((TextView)widgetContentView.findViewById(R.id.shortcut1_id)).getText());
                mContext.startActivity(toPlayingDay);
            }
        });
        shortcut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toPlayingDay = new Intent(mContext, PlayingDayActivity.class);
                toPlayingDay.putExtra("objectId", ((TextView)widgetContentView.findViewById(R.id.shortcut4_id)).getText());
                mContext.startActivity(toPlayingDay);
            }
        });
        shortcut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSeason = new Intent(mContext, SeasonActivity.class);
                // shortcut2 and shortcut3 open the same activity and differ only in this section
                // extra.
                toSeason.putExtra("section", "SeasonClubs");
                mContext.startActivity(toSeason);
            }
        });
        shortcut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSeason = new Intent(mContext, SeasonActivity.class);
                mContext.startActivity(toSeason);
            }
        });
        TextView comingText = widgetContentView.findViewById(R.id.shortcut1_text);
        TextView previousText = widgetContentView.findViewById(R.id.shortcut4_text);


        String userID= StandardFunctions.retrieveUserId(mContext);
        // An empty id means no user is stored, so the general endpoint and labels are used; any
        // other id is appended as the person query parameter and the personal labels are shown.
        if ("".equals(userID)){
            downloadLink="https://nefub.nl/API/previous_and_next_playing_day.php";
            comingText.setText(R.string.shortcut_coming_playing_day);
            previousText.setText(R.string.shortcut_last_playing_day);

        }else{

            downloadLink="https://nefub.nl/API/previous_and_next_playing_day.php?person="+userID;
            comingText.setText(R.string.shortcut_coming_playing_day_personal);
            previousText.setText(R.string.shortcut_last_playing_day_personal);
        }

        // The cache is read under the same URL the request uses, so a stored response can fill the
        // shortcuts before the network answers.
        Cache cache = VolleyController.getInstance(mContext).getRequestQueue().getCache();
        Cache.Entry entry = cache.get(downloadLink);
        if (entry != null) {

            int step=1;
            // A cache entry whose softTtl is still ahead of the current time counts as fresh (step
            // 2), and an expired one is still shown but as step 1. For example, softTtl 1000 ms
            // ahead of now gives 2, and 1000 ms behind gives 1.
            if (entry.softTtl > System.currentTimeMillis()) {step=2;}
            try {
                // Cached bytes are decoded as UTF-8, while the network path below takes the
                // charset from the response headers.
                String data = new String(entry.data, "UTF-8");
                updateDate(data, step);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        CacheRequest<NetworkResponse> request = new CacheRequest<NetworkResponse>(mContext, Request.Method.GET
                ,
                downloadLink, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {

                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // Only a response with a nonzero networkTimeMs is applied; one with zero is
                    // skipped, which leaves the cached copy read above, if there was one, on
                    // screen.
                    if(response.networkTimeMs!=0){
                        updateDate(jsonString,2);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateErrorView(error);
            }
        });
        VolleyController.getInstance(mContext).addToRequestQueue(request);

    }

    /**
     * Records the step even when parsing gives null. A missing next or previous day leaves that
     * shortcut's date text and id unchanged.
     */
    public void updateDate(String inputJSON, Integer step){
        stepsPerformed = step;
        Gson gson = new Gson();
        // Gson returns null for null or empty input, and the check below then leaves every view as
        // it was.
        PreviousAndNextPlayingDayResponseV1 days = gson.fromJson(inputJSON, PreviousAndNextPlayingDayResponseV1.class);
        if (days!=null){
            //Next playing day...
            TextView nextDate_text = widgetContentView.findViewById(R.id.shortcut1_text_sub);
            // Next feeds shortcut1 and previous feeds shortcut4, the same id views the click
            // listeners read from.
            TextView nextPlayingDay_id = widgetContentView.findViewById(R.id.shortcut1_id);
            if (days.getNext()!=null){
                nextDate_text.setText(days.getNext().getDateName(mContext));
                nextPlayingDay_id.setText(days.getNext().getId());
            }
            TextView  previousDate_text = widgetContentView.findViewById(R.id.shortcut4_text_sub);
            TextView  previousPlayingDay_id = widgetContentView.findViewById(R.id.shortcut4_id);
            if (days.getPrevious()!=null){
                previousDate_text.setText(days.getPrevious().getDateName(mContext));
                previousPlayingDay_id.setText(days.getPrevious().getId());
            }
        }
    }
    @Override
    public String getTitle() {
        return mContext.getString(R.string.title_widget_shortcuts);
    }

    private void updateErrorView(VolleyError error){
        if (stepsPerformed == 0){
        }
    }

    @Override
    public String getButtonText() {
        return null;
    }
}
