/*
 * Shows the next few scheduled games. It fetches the stored person's schedule summary, or the full
 * schedule when no person is stored. Construction inflates the layout through the base class and
 * then calls getContent, which draws any cached copy of the response at once and then queues a
 * network request that redraws the list. Both paths end in updateScheduleWidget, which parses the
 * JSON, binds a sorted adapter and resizes the list. The fields stepsPerformed and listFilled
 * carry state between these calls, so a later empty or failed response does not replace games
 * already on screen.
 */
package nl.weldeno.slappshot.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.GameActivity;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.list.GameListResponseV1;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.presenter.GamesPresenter;
import nl.weldeno.slappshot.support.presenter.SchedulePresenter;
import nl.weldeno.slappshot.support.request.CacheRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

public class ScheduleWidget extends TemplateWidget {

    /**
     * URL that is requested, and also the key looked up in the Volley cache.
     */
    String downloadLink;
    String userId;
    /**
     * Set once any games are bound, so a later empty fresh response does not replace them with the
     * empty message.
     */
    Boolean listFilled = false;
    /**
     * Status of the last response drawn: 0 for nothing yet, 1 for a stale cache entry, 2 for fresh
     * data. updateErrorView only shows an error while it is 0.
     */
    Integer stepsPerformed = 0;
    /**
     * Limits both the rows given to the presenter and the list height.
     */
    Integer maxItemsToShow = 3;
    /**
     * List height in dp, converted to pixels in updateScheduleWidget.
     */
    float contentHeight;

    public ScheduleWidget(Context context, AttributeSet attrs) {
        // super(context) inflates the content layout before this class's field initializers run.
        // getWidgetContentLayout still works there because it only returns a constant.
        super(context);
        mContext = context;
        // Starts sized for a full list: 3 rows of 44 plus 2 between them gives 134dp. This runs
        // after the field initializers, so maxItemsToShow is already 3.
        contentHeight = (maxItemsToShow * 44) + (maxItemsToShow-1);
        getContent();
    }

    public ScheduleWidget(Context context) {
        this(context, null);
    }

    @Override
    public int getWidgetContentLayout() {
        return R.layout.widget_content_schedule;
    }

    public String getTitle() {
        return mContext.getString(R.string.coming_games);
    }

    public String getButtonText() {
        return mContext.getString(R.string.more_schedule);
    }

    public void getContent() {
        // generate url for schedule download
        userId = StandardFunctions.retrieveUserId(mContext);
        // An empty stored id means no person is chosen, so the whole schedule is requested instead
        // of a personal summary.
        if (!userId.equals("")) {
            downloadLink = "https://nefub.nl/API/schedule.php?person="+userId+"&response=summary";
        } else {
            downloadLink = "https://nefub.nl/API/schedule.php?show=all";
        }

        // check if cached response exist, if so use it
        Cache cache = VolleyController.getInstance(mContext).getRequestQueue().getCache();
        Cache.Entry entry = cache.get(downloadLink);
        // A cached copy is drawn at once, so the widget has content before the network answers.
        if (entry != null) {
            int status = 1;
            // A softTtl later than now marks the entry as fresh (status 2). That lets
            // updateScheduleWidget hide the progress block or show the empty message. A stale
            // entry (status 1) keeps the progress block up while the request runs.
            if (entry.softTtl > System.currentTimeMillis()) { status = 2; }
            try {
                String response = new String(entry.data, "UTF-8");
                updateScheduleWidget(response, status);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // create new request in queue
        CacheRequest request = new CacheRequest<>(mContext, Request.Method.GET, downloadLink,
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // Decodes the body with the charset named in the response headers.
                            String stringResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            // Only responses with a nonzero networkTimeMs are drawn, and they are
                            // treated as fresh data.
                            if (response.networkTimeMs != 0) {
                                updateScheduleWidget(stringResponse, 2);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse (VolleyError error){
                        // The error text only appears if nothing has been drawn yet; see
                        // updateErrorView.
                        updateErrorView(error);
                    }
                }
        );
        // add request to queue (which initiates download)
        VolleyController.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Redraws the list from a JSON game list. A statusNumber of 2 marks fresh data, and 1 marks a
     * stale cached copy that a network response may still replace.
     */
    private void updateScheduleWidget(String response, Integer statusNumber) {

        // Recorded before parsing, so updateErrorView knows data has arrived even if it holds no
        // games.
        stepsPerformed = statusNumber;

        // initiate gson
        Gson gson = new Gson();

        // parse the game list response
        GameListResponseV1 parsedResponse = gson.fromJson(response, GameListResponseV1.class);
        List<GameResponseV1> gameList = new ArrayList<GameResponseV1>();

        if (parsedResponse != null) {
            // An empty body parses to null and leaves the list empty.
            gameList = parsedResponse.getList();
        }

        // find the views
        ListView gamesListView = widgetContentView.findViewById(R.id.listView1);
        LinearLayout progressBlock = widgetContentView.findViewById(R.id.progressBlock);
        TextView emptyList = widgetContentView.findViewById(R.id.emptyList);

        if (gameList.size() > 0) {

            // create presenter and sort the games
            SchedulePresenter presenter = new SchedulePresenter();
            presenter.initiate(gameList, maxItemsToShow, mContext);
            // Sorts ascending on the field, location and date-time values.
            presenter.sortTheList(new GameResponseV1.GameValues[] {GameResponseV1.GameValues.FIELD, GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME}, GamesPresenter.SortType.ASC);

            // bind adapter
            gamesListView.setAdapter(presenter.getRegularAdapter(gameList));

            progressBlock.setVisibility(View.GONE);
            listFilled = true;

            // Fits the list to the rows shown, at most maxItemsToShow, so a full fresh list after a
            // shorter cached one gets its height back. For example, 2 games gives 2*44 + 1 = 89dp.
            int rowsShown = Math.min(gameList.size(), maxItemsToShow);
            contentHeight = (rowsShown *44) + (rowsShown-1);

        } else {
            // An empty stale copy leaves the progress block up while the network request runs. An
            // empty fresh response after games were shown leaves the list as it is.
            if (statusNumber == 2 && !(listFilled)) {
                gamesListView.setVisibility(View.GONE);
                emptyList.setText(mContext.getString(R.string.no_scheduled_games));
                emptyList.setVisibility(View.VISIBLE);
                // Shrinks the list area to 50dp for the message.
                contentHeight = 50;
            }
        }

        // Fresh data ends loading even when games were already shown from a stale copy.
        if (statusNumber == 2) {
            progressBlock.setVisibility(View.GONE);
        }

        // set height of widget based on amount of elements in view
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gamesListView.getLayoutParams();
        // The height is only changed when the list already has layout params.
        if (params != null) {
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, contentHeight, mContext.getResources().getDisplayMetrics());
        }

        gamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row carries its game id in a text view, which is read back here and passed
                // as the object id for the game screen.
                TextView gameIdField = view.findViewById(R.id.wedstrijdId);
                String gameId;
                gameId = gameIdField.getText().toString();

                // open the game details
                Intent intent = new Intent(mContext, GameActivity.class);
                intent.putExtra("objectId", gameId);
                intent.putExtra("section", "GameOverview");
                mContext.startActivity(intent);
            }
        });

        // hide the button when no user is set
        if (userId.equals("")) {
            // Without a stored user the more-schedule button is hidden.
            setButtonVisibility(View.GONE);
        }
    }

    @Override
    public Intent getTitleClickIntent() {
        String personId = StandardFunctions.retrieveUserId(mContext);
        String personName = StandardFunctions.retrieveUserName(mContext);
        // Returns null when no user is stored, the same value the base class uses for no intent.
        if (!("".equals(personId))) {
            Intent intent = new Intent(mContext, PersonActivity.class);
            intent.putExtra("objectId", personId);
            intent.putExtra("objectName", personName);
            intent.putExtra("section", "Schedule");
            return intent;
        } else {
            return null;
        }
    }

    @Override
    public Intent getButtonClickIntent() {
        String personId = StandardFunctions.retrieveUserId(mContext);
        String personName = StandardFunctions.retrieveUserName(mContext);
        // Built without checking the stored id; updateScheduleWidget hides the button when no user
        // is set.
        Intent intent = new Intent(mContext, PersonActivity.class);
        intent.putExtra("objectId", personId);
        intent.putExtra("objectName", personName);
        intent.putExtra("section", "Schedule");
        return intent;
    }

    private void updateErrorView(VolleyError error) {

        // The progress block is replaced with an error only when no cached or network data has
        // been drawn. Once stepsPerformed is 1 or 2, the list already shown stays.
        if (stepsPerformed == 0) {
            LinearLayout progressBlock = widgetContentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(View.GONE);

            TextView emptyList = widgetContentView.findViewById(R.id.emptyList);
            emptyList.setText(mContext.getString(R.string.error_message_results));
            emptyList.setVisibility(View.VISIBLE);
        }
    }
}
