/*
 * Shows up to three game results on the dashboard: the stored user's results when a user id
 * exists, and all results otherwise. getContent, called from the constructor, builds the URL,
 * applies any cached response to the list right away and queues a network request whose answer
 * refreshes it. updateWidget parses the JSON, hands the games to ResultsPresenter for the adapter
 * and sets the list height. stepsPerformed and listFilledResults decide whether an empty answer or
 * an error may replace what is shown. A tapped row opens GameActivity, and the title and button
 * intents point at the Results section of PersonActivity for the stored user.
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
import nl.weldeno.slappshot.support.presenter.ResultsPresenter;
import nl.weldeno.slappshot.support.request.CacheRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

public class ResultsWidget extends TemplateWidget {
    String downloadLink;
    /**
     * Kept from getContent so that updateWidget can hide the button when no user is stored.
     */
    String userId;
    /**
     * Set once any non-empty list has been shown; after that, an empty answer leaves that list in
     * place instead of showing the empty message.
     */
    Boolean listFilledResults = false;
    /**
     * Holds 0 before any data, 1 after a cache entry past its soft TTL, and 2 after a fresh cache
     * entry or a network response.
     */
    Integer stepsPerformed = 0;
    Integer maxItemsToShow = 3;
    /**
     * Default list height in dp is 44 per row plus 1 between rows, so 44*3 + 2 = 134 for three
     * rows.
     */
    float wHght = 44*maxItemsToShow + (maxItemsToShow-1) ;

    public ResultsWidget(Context context, AttributeSet attrs) {
        super(context);
        mContext=context;
        getContent();
    }
    public ResultsWidget basedOnClub(Context context, String clubId) {
        return new ResultsWidget(context);
    }

    public ResultsWidget(Context context) {
        this(context, null);
    }

    @Override
    public int getWidgetContentLayout() {
        return R.layout.widget_content_results;
    }

    public void getContent(){
        userId = StandardFunctions.retrieveUserId(mContext);
        // userId must not be null here, since equals is called on it. A stored id asks for that
        // person's summary, and no id asks for all results.
        if (!userId.equals("")){
            downloadLink = "https://nefub.nl/API/results.php?person="+userId+"&response=summary";
        }else{
            downloadLink = "https://nefub.nl/API/results.php?show=all";
        }

        Cache cache = VolleyController.getInstance(mContext).getRequestQueue().getCache();
        Cache.Entry entry = cache.get(downloadLink);
        if (entry != null) {
            int step=1;
            // A softTtl still in the future marks the cached copy as fresh (step 2). An expired
            // one is shown as step 1, which keeps the empty message from appearing until the
            // network answers.
            if (entry.softTtl > System.currentTimeMillis()) {step=2;}
            try {
                String data = new String(entry.data, "UTF-8");
                updateWidget(data, step);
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
                    // A response with zero networkTimeMs leaves the view as the cache check above
                    // left it.
                    if(response.networkTimeMs!=0){
                        updateWidget(jsonString,2);}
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
     * Records the step, then fills the list or, when allowed, shows the empty message.
     */
    private void updateWidget(String inputJSON, Integer step){

        stepsPerformed = step;

        Gson gson = new Gson();
        GameListResponseV1 games = gson.fromJson(inputJSON, GameListResponseV1.class);

        List<GameResponseV1> wedstrijden = new ArrayList<GameResponseV1>();

        // If Gson yields null, the list stays empty and the empty-or-wait rule below applies.
        if (games!=null){
            wedstrijden = games.getListAsPlayer();
        }

        ListView listViewPersonalResults = widgetContentView.findViewById(R.id.listViewResults);
        LinearLayout progressBlock = widgetContentView.findViewById(R.id.progressBlock);
        TextView emptyListTekst = widgetContentView.findViewById(R.id.emptyList);
        // With games, the list is filled. Without games, the empty message shows only for step-2
        // data and only when no list was ever shown; a stale step-1 empty answer keeps the
        // progress block up and waits for the network.
        if(wedstrijden.size()>0){
            ResultsPresenter resultsPresenter = new ResultsPresenter();
            // The presenter gets the full list along with maxItemsToShow, and the height below
            // allows for at most that many rows.
            resultsPresenter.initiate(wedstrijden, maxItemsToShow, mContext);
            resultsPresenter.sortTheList(new GameResponseV1.GameValues[]{GameResponseV1.GameValues.FIELD,GameResponseV1.GameValues.LOCATION, GameResponseV1.GameValues.DATETIME}, GamesPresenter.SortType.DESC);
            listViewPersonalResults.setAdapter(resultsPresenter.getRegularAdapter(wedstrijden));
            progressBlock.setVisibility(View.GONE);

            listFilledResults = true;
            // Fits the height to the rows shown, at most maxItemsToShow, so a full fresh list after
            // a shorter cached one gets its height back. For example, 2 rows give 44*2 + 1 = 89 and
            // 1 row gives 44.
            int rowsShown = Math.min(wedstrijden.size(), maxItemsToShow);
            wHght = 44*rowsShown + (rowsShown-1) ;

        }else if ( stepsPerformed==2 && !listFilledResults){
            // remove space the list has occupied
            listViewPersonalResults.setVisibility(View.GONE);
            emptyListTekst.setText(mContext.getString(R.string.no_results_games));
            emptyListTekst.setVisibility(View.VISIBLE);
            wHght = 50 ;
        }

        // Step-2 data always ends loading, even when it leaves the list unchanged, as when an
        // empty answer follows a filled list.
        if(stepsPerformed==2){
            progressBlock.setVisibility(View.GONE);
        }

        // convert the height from dp to pixels
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listViewPersonalResults.getLayoutParams();
        if(layoutParams != null) {
            // Heights are in dp: 134 dp becomes 268 px at density 2.0, and the empty case uses 50
            // dp.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wHght, mContext.getResources().getDisplayMetrics());
        }


        // The listener is set again on each update and reads the game id from the tapped row's
        // wedstrijdId view.
        listViewPersonalResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getting values from selected ListItem
                TextView objectId = view.findViewById(R.id.wedstrijdId);
                String gameId = objectId.getText().toString();

                // Open the selected game
                Intent in = new Intent(mContext, GameActivity.class);
                in.putExtra("objectId", gameId);
                mContext.startActivity(in);
            }
        });


        // Without a stored user the button is hidden; getButtonClickIntent builds its intent from
        // that user id.
        if(userId.equals("")){
            setButtonVisibility(View.GONE);
        }
    }


    @Override
    public String getTitle(){
        return mContext.getString(R.string.title_widget_results);
    }

    @Override
    public String getButtonText(){
       return mContext.getString(R.string.more_results);
    }

    @Override
    public Intent getTitleClickIntent(){
        String id = StandardFunctions.retrieveUserId(mContext);
        String name = StandardFunctions.retrieveUserName(mContext);
        // With no stored user the title intent is null; otherwise it opens the Results section of
        // PersonActivity for that user.
        if ("".equals(id)){
            return null;
        } else {
            Intent intent = new Intent(mContext, PersonActivity.class);
            intent.putExtra("objectId", id);
            intent.putExtra("objectName", name);
            intent.putExtra("section", "Results");
            return intent;
        }
    }

    @Override
    public Intent getButtonClickIntent(){
        String id = StandardFunctions.retrieveUserId(mContext);
        String name = StandardFunctions.retrieveUserName(mContext);

        // Unlike the title intent, this one has no empty-id check; updateWidget hides the button
        // when no user is stored.
        Intent intent = new Intent(mContext, PersonActivity.class);
        intent.putExtra("objectId", id);
        intent.putExtra("objectName", name);
        intent.putExtra("section", "Results");
        return intent;
    }

    private void updateErrorView(VolleyError error){
        // Only show errormessage if this is the first load
        if (stepsPerformed == 0){
            // Any cached copy, even a stale one, sets stepsPerformed and so blocks this message.
            // For example, a failure after a stale non-empty entry leaves step 1 and keeps that
            // cached list on screen.
            LinearLayout progressBlock = widgetContentView.findViewById(R.id.progressBlock);
            progressBlock.setVisibility(View.GONE);
            TextView container = widgetContentView.findViewById(R.id.emptyList);
            container.setText(mContext.getString(R.string.error_message_results));
            container.setVisibility(View.VISIBLE);
        }
        // else is the list already filled and the data is getting refreshed
    }
}
