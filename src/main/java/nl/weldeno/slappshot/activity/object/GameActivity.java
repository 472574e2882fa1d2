/*
 * Shows one game: it works out the game id, downloads the game as JSON, fills a header with team
 * names, total and period scores and club logos, and passes the same JSON to its three tab
 * fragments. Control runs from checkIntent to loadDataAndUpdateView to updateGameView, which first
 * calls notifyListeners. A cached copy is drawn at once, tagged step 1 if stale or step 2 if
 * fresh, and a network answer follows as step 2. The last payload and step are kept so a tab
 * created after the broadcast can still read them. Load errors are forwarded to the tabs.
 */
package nl.weldeno.slappshot.activity.object;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.application.Constants;
import nl.weldeno.slappshot.fragment.regular.GameEventsFragment;
import nl.weldeno.slappshot.fragment.regular.GameFormationFragment;
import nl.weldeno.slappshot.fragment.regular.GameOverviewFragment;
import nl.weldeno.slappshot.model.api.nefub.v1.GameResponseV1;
import nl.weldeno.slappshot.support.request.CacheRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

import org.json.JSONException;

public class GameActivity extends TemplateObjectActivity {
    public static final String TAG = "GameActivity";
    /**
     * Serves as both the cache key and the request URL for this game. It is built in checkIntent,
     * so invalidateCache and loadDataAndUpdateView need checkIntent to have run first.
     */
    String downloadLink;
    TextView objectDescriptionTextView;
    Boolean refresh = false;

    /**
     * These are held in fields, not locals, because the team click listeners read them when
     * tapped, so a later update also retargets taps. They stay empty until a response has both
     * teams.
     */
    String teamNameHome = "";
    String teamNameAway = "";
    String teamIdHome = "";
    String teamIdAway = "";

    /**
     * Holds the last payload handed to listeners, so a fragment that registers after a download
     * can catch up through the two retrieve methods. It is null until the first update.
     */
    String savedJSONString = null;
    // Step 1: expired cache data, step 2: fresh cache or network data
    int savedStep = 1;

    @Override
    public String getObjectTypeName() {
        return getString(R.string.game);
    }

    /**
     * Receives the raw game JSON plus its step (1 for stale cache, 2 for fresh cache or network).
     * Registered listeners are called in the order they were added.
     */
    public interface OnGameDownloadedListener {

        public void onGameDownloaded(String jsonResult, int step);
    }

    public void addGameDownLoadListener(OnGameDownloadedListener listener) {
        onGameDownloadedListenerList.add(listener);
    }

    public void deleteGameDownloadListener(OnGameDownloadedListener listener) {
        onGameDownloadedListenerList.remove(listener);
    }

    private List<OnGameDownloadedListener> onGameDownloadedListenerList =
            new ArrayList<>();

    @Override
    public String getObjectType() {return "Game";}

    @Override
    public String getObjectTypeShareCharacter() {
        return "w";
    }

    @Override
    public String[] getTabIds() {
        return new String[]{"GameEvents", "GameFormation", "GameOverview"};
    }

    /**
     * Returns the type label instead of objectName, which is filled only once a response is
     * parsed.
     */
    @Override
    public String getObjectTitle() {
        return getObjectTypeName();
    }

    @Override
    public String[] getTabNames() {
        return new String[] {getString(R.string.tabGameEvents), getString(R.string.tabGameFormation), getString(R.string.tabGameOverview)};
    }

    @Override
    public Fragment getTabFragment(int tabIndex) {
        Fragment fragment = new Fragment();
        // Indexes 0 to 2 follow getTabIds and getTabNames. Any other index returns the blank
        // Fragment.
        switch (tabIndex) {
            case 0:
                fragment = new GameEventsFragment().basedOnGame(objectId, refresh);
                break;
            case 1:
                fragment = new GameFormationFragment().basedOnGame(objectId, refresh);
                break;
            case 2:
                fragment = new GameOverviewFragment().basedOnGame(objectId, refresh);
                break;
        }
        return fragment;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_with_everything_for_games;
    }

    @Override
    public void checkIntent() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri appLinkData = getIntent().getData();

            // A link containing /w/123 gives 123. Failing that, the query parameter is read. An
            // empty digit run still counts as a match and gives an empty id.
            Pattern pattern = Pattern.compile("/w/([0-9]*)");
            Matcher matcher = pattern.matcher(appLinkData.toString());
            if (matcher.find()) {
                objectId = matcher.group(1);
            } else {
                objectId = appLinkData.getQueryParameter("wedstrijd");
            }
        }

        // Built for every intent, not just view links, and loading starts at once.
        downloadLink = "https://nefub.nl/API/game.php?id=" + getObjectId();
        loadDataAndUpdateView();
    }

    private void notifyListeners(String jsonResult, int step) {
        // Saved before broadcasting, so the retrieve methods return the same data the listeners
        // were just given.
        savedJSONString = jsonResult;
        savedStep = step;
        for (OnGameDownloadedListener onGameDownloadedListener : onGameDownloadedListenerList) {
            onGameDownloadedListener.onGameDownloaded(jsonResult, step);
        }
    }

    public String retrieveDataAfterFragmentCreated() {
        return savedJSONString;
    }

    public int retrieveStepAfterFragmentCreated() {
        return savedStep;
    }

    /**
     * Volley's soft invalidation only clears the freshness mark: the entry still exists, so the
     * next loadDataAndUpdateView draws it as step 1 before the network answer.
     */
    public void invalidateCache() {
        Cache cache = VolleyController.getInstance(mContext).getRequestQueue().getCache();
        cache.invalidate(downloadLink, false);
    }

    public void loadDataAndUpdateView() {
        // Set here because the cache lookup, the request and the click listeners in updateGameView
        // all use it.
        mContext = this;

        Cache cache = VolleyController.getInstance(mContext).getRequestQueue().getCache();
        Cache.Entry entry = cache.get(downloadLink);

        if (entry != null) {
            int cacheStep = 1;
            // softTtl is an epoch time in milliseconds. An entry whose soft expiry is still ahead
            // of now counts as fresh (step 2); otherwise it is shown as stale (step 1) while the
            // request below refreshes it.
            if (entry.softTtl > System.currentTimeMillis()) {
                cacheStep = 2;
            }
            // Cached response data is available!
            String data = null;
            try {
                data = new String(entry.data, "UTF-8");

                updateGameView(data, cacheStep);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
            }
        }

        // Sent whether or not a cached copy was shown, so every load attempts a refresh.
        CacheRequest refreshNetworkRequest =
                new CacheRequest<NetworkResponse>(mContext, Request.Method.GET,
                        downloadLink,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                try {
                                    String jsonResult = new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers));

                                    // Responses with zero network time, such as those Volley
                                    // serves from its cache, are skipped because the cache branch
                                    // above has already drawn that data.
                                    if (response.networkTimeMs != 0) {
                                        updateGameView(jsonResult, 2);
                                    }
                                } catch (UnsupportedEncodingException | JSONException | JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Failures go to the tabs only; whatever header a cached copy drew
                                // stays on screen.
                                updateErrorView(error);
                            }
                        });

        VolleyController.getInstance(mContext).addToRequestQueue(refreshNetworkRequest);
    }

    public void updateGameView(String jsonResult, Integer step) throws JSONException
    {
        // Listeners get the raw JSON before parsing, so they receive it even if Gson throws below
        // and the header is left unchanged.
        notifyListeners(jsonResult, step);

        // Gson yields null for an empty body, in which case no view is touched.
        GameResponseV1 gameResponseV1 = new Gson().fromJson(jsonResult, GameResponseV1.class);

        //Loading views
        if (gameResponseV1 != null) {

            //Texts
            TextView homeTeamName = findViewById(R.id.game_home_team_name);
            TextView awayTeamName = findViewById(R.id.game_away_team_name);
            TextView homeTeamScore = findViewById(R.id.game_home_team_score);
            TextView awayTeamScore = findViewById(R.id.game_away_team_score);

            TextView homeTeamScorePeriod1 = findViewById(R.id.game_home_team_score_p1);
            TextView awayTeamScorePeriod1 = findViewById(R.id.game_away_team_score_p1);

            TextView homeTeamScorePeriod2 = findViewById(R.id.game_home_team_score_p2);
            TextView awayTeamScorePeriod2 = findViewById(R.id.game_away_team_score_p2);

            TextView homeTeamScorePeriod3 = findViewById(R.id.game_home_team_score_p3);
            TextView awayTeamScorePeriod3 = findViewById(R.id.game_away_team_score_p3);

            LinearLayout periodTextLayout = findViewById(R.id.game_periode_standen);

            //Clickable layouts
            LinearLayout layoutHome = findViewById(R.id.game_team_home);
            LinearLayout layoutAway = findViewById(R.id.game_team_away);
            LinearLayout layoutHomeLogo = findViewById(R.id.game_team_home_logo);
            LinearLayout layoutAwayLogo = findViewById(R.id.game_team_away_logo);

            ImageView homeTeamLogo = findViewById(R.id.game_home_team_club_image);
            ImageView awayTeamLogo = findViewById(R.id.game_away_team_club_image);

            //Load text
            if (gameResponseV1.getHomeTeam() != null && gameResponseV1.getAwayTeam() != null) {
                // Names, ids and objectName change only when both teams are present, so a partial
                // response keeps the previous values.
                teamNameHome = gameResponseV1.getHomeTeam().getName();
                teamNameAway = gameResponseV1.getAwayTeam().getName();
                teamIdHome = gameResponseV1.getHomeTeam().getId();
                teamIdAway = gameResponseV1.getAwayTeam().getId();
                objectName = gameResponseV1.getName();

                homeTeamName.setText(teamNameHome);
                awayTeamName.setText(teamNameAway);
            }

            if (gameResponseV1.getResults() != null) {
                homeTeamScore.setText(gameResponseV1.getResults().getHome());
                awayTeamScore.setText(gameResponseV1.getResults().getAway());
            }

            // The period row appears only with all three period results; otherwise it is hidden
            // rather than left showing earlier or blank scores.
            if (gameResponseV1.getPeriodResults() != null && gameResponseV1.getPeriodResults().hasFullPeriodResults()) {
                homeTeamScorePeriod1.setText(gameResponseV1.getPeriodResults().getPeriodResult1().getResult().getHome());
                awayTeamScorePeriod1.setText(gameResponseV1.getPeriodResults().getPeriodResult1().getResult().getAway());
                homeTeamScorePeriod2.setText(gameResponseV1.getPeriodResults().getPeriodResult2().getResult().getHome());
                awayTeamScorePeriod2.setText(gameResponseV1.getPeriodResults().getPeriodResult2().getResult().getAway());
                homeTeamScorePeriod3.setText(gameResponseV1.getPeriodResults().getPeriodResult3().getResult().getHome());
                awayTeamScorePeriod3.setText(gameResponseV1.getPeriodResults().getPeriodResult3().getResult().getAway());

                periodTextLayout.setVisibility(View.VISIBLE);
            } else {
                periodTextLayout.setVisibility(View.GONE);
            }

            // Each update replaces the listeners on the team block and its logo. Both open the
            // team screen with the id and name current at click time.
            layoutHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TeamActivity.class);
                    intent.putExtra("objectId", teamIdHome);
                    intent.putExtra("objectName", teamNameHome);
                    mContext.startActivity(intent);
                }
            });

            layoutHomeLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TeamActivity.class);
                    intent.putExtra("objectId", teamIdHome);
                    intent.putExtra("objectName", teamNameHome);
                    mContext.startActivity(intent);
                }
            });

            layoutAway.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TeamActivity.class);
                    intent.putExtra("objectId", teamIdAway);
                    intent.putExtra("objectName", teamNameAway);
                    mContext.startActivity(intent);
                }
            });

            layoutAwayLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TeamActivity.class);
                    intent.putExtra("objectId", teamIdAway);
                    intent.putExtra("objectName", teamNameAway);
                    mContext.startActivity(intent);
                }
            });

            if (gameResponseV1.getPlayingDay() != null &&
                    gameResponseV1.getLocation() != null) {
                // Set only when both playing day and location exist; otherwise the previous
                // objectDescription is kept.
                objectDescription = gameResponseV1.getPlayingDay().getDateName(mContext) + ", " +
                        gameResponseV1.getLocation().getPlace();
            }

            objectDescriptionTextView = findViewById(R.id.objectDescription);
            // Skips setText when the shown text already equals the description.
            if (!objectDescription.equals(objectDescriptionTextView.getText())) {
                objectDescriptionTextView.setText(objectDescription);
            }

            //Loading icon
            Picasso.get()
                    .load(Constants.getNefubClubImageUrl(gameResponseV1.getHomeTeam(), 100, 100))
                    .into(homeTeamLogo);
            // Both logos are requested at 100 by 100 through the Constants helper on every update,
            // so they load again when the cached and network answers arrive in turn.
            Picasso.get()
                    .load(Constants.getNefubClubImageUrl(gameResponseV1.getAwayTeam(), 100, 100))
                    .into(awayTeamLogo);
        }


    }

    public void updateErrorView(Exception e)
    {
        // posted: the tabs are made at the pager's first layout, which a quick error can come before
        findViewById(R.id.container).post(() -> {
            // Every attached fragment is checked, and only the three game tab types receive the
            // error; any others are skipped.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GameEventsFragment) ((GameEventsFragment) fragment).updateErrorView(e);
                if (fragment instanceof GameFormationFragment) ((GameFormationFragment) fragment).updateErrorView(e);
                if (fragment instanceof GameOverviewFragment) ((GameOverviewFragment) fragment).updateErrorView(e);
            }
        });
    }

    @Override
    public void processNotification() {
        // Runs on the UI thread because the reload ends in view updates and listener calls. It
        // repeats the cached-then-network load for the current id.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataAndUpdateView();
                recentVisited();
            }
        });
    }
}
