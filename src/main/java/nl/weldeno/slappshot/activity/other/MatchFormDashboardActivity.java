/*
 * Shows a match secretariat screen that, for a user with a certified record, streams server-sent
 * events from a game event stream into a text view and offers a button that sends a test POST
 * whose reply timestamp is appended to the same view. On each resume the content is inflated again
 * only when the stored user id differs from playerId. setLayout then checks the certified user
 * and, if one exists, sets up the widgets and opens the event source; onPause closes it. Every
 * stream message, button press, POST result and error goes through updateTextView on the UI
 * thread, so the text view grows as a running log.
 */
package nl.weldeno.slappshot.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.dao.CertifiedUserDao;
import nl.weldeno.slappshot.model.api.nefub.v2.SseMessageResponseV2;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.eventstream.OkSseCustomImplementation;
import nl.weldeno.slappshot.support.eventstream.ServerSentEventCustomImplementation;
import nl.weldeno.slappshot.support.request.CertifiedFunctions;
import nl.weldeno.slappshot.support.request.RequestCallback;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchFormDashboardActivity extends BaseNavigationDrawerActivity {


    final Context mContext = this;
    /**
     * Id of the user the content was last built for. It starts at "0", so the first onResume
     * rebuilds the view unless the stored user id is also "0".
     */
    public String playerId = "0";

    static final int ACTIVITY_RESULT = 1;


    @Override
    public int getContentView() {
        return R.layout.activity_with_drawer_and_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload the contents.
        if (!playerId.equals(StandardFunctions.retrieveUserId(mContext))) {
            // It seems there is a player, and another player is chosen...
            Log.d(TAG, "Different player, so reloading...");
            // Must run before setLayout below, because setLayout looks up views that only exist
            // once the content stub has been inflated here.
            createActivityView();
        }

        // set other interface elements
        setLayout();

    }

    /* Create activityView, this is the fresh start */
    @Override
    public void createActivityView() {
        super.createActivityView();

        // Sets the title
        toolbar.setTitle(R.string.match_secretariat);
        // Recorded so that later resumes can tell whether another user has been chosen since this
        // content was built.
        this.playerId = StandardFunctions.retrieveUserId(mContext);

        // Inflates the layout
        final ViewStub stub = findViewById(R.id.content_stub);
        // The stub is replaced by content_match_form_dashboard, which holds every view that
        // setLayoutWaiting and updateTextView look up.
        stub.setLayoutResource(R.layout.content_match_form_dashboard);
        stub.inflate();

        // Checks the intent.
        checkIntent();
    }


    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */

    public void checkIntent() {
        final boolean appLinkAction = Intent.ACTION_VIEW.equals(getIntent().getAction());
    }


    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */

    public void setLayout() {

        final CertifiedUserDao certifiedUserDao = new CertifiedUserDao(mContext);

        // Without a certified record for the current user nothing else is set up: the widgets keep
        // their layout defaults and no event stream is opened.
        if (certifiedUserDao.getCertifiedUserByCurrentUser() == null) {
            return;
        }

        setLayoutWaiting();
    }

    private void setLayoutWaiting() {

        // Hides the progress block here and the step group below, so only the request widget with
        // its running log stays visible.
        LinearLayout layoutWaiting = findViewById(R.id.progressBlock);
        layoutWaiting.setVisibility(View.GONE);

        final TextView requestWidgetTitle = findViewById(R.id.requestWidgetTitle);
        final TextView requestWidgetText = findViewById(R.id.requestContentText);
        final TextView conclusionText = findViewById(R.id.conclusionText);
        final Group groupSteps = findViewById(R.id.groupSteps);
        groupSteps.setVisibility(View.GONE);
        final Button requestButton = findViewById(R.id.requestButton);

        // These texts replace whatever was shown, so each resume that reaches here starts the
        // visible log over with this line.
        requestWidgetTitle.setText("EventStream bezig... ");
        requestWidgetText.setText("Start van de eventStream.");
        conclusionText.setText("");
        requestButton.setText("POST something!");
        // Setting the listener replaces any earlier one, so repeated resumes still leave a single
        // click handler on the button.
        requestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateTextView("Button pressed");
                // testPost reports back through RequestCallback, and each result is posted with
                // runOnUiThread before it touches the text view.
                CertifiedFunctions.testPost(mContext, new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // If the reply has no "timestamp" key, the JSONException is logged and the
                        // empty string is appended, which adds only a line break to the log.
                        String timestamp = "";
                        try {
                            timestamp = jsonObject.getString("timestamp");
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                        final String finalTimestamp = timestamp;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateTextView(finalTimestamp);
                            }
                        });

                    }

                    @Override
                    public void onError() {
                        // The error without a message is passed on to the message variant with the
                        // no-connection text, so both error paths log "Error: ..." the same way.
                        onError(getString(R.string.errorMessageNoConnection));
                    }

                    @Override
                    public void onError(String message) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateTextView("Error: " + message);
                            }
                        });
                    }
                });

            }
        });

        // Opened last, after the widgets are set, because incoming messages append to
        // requestContentText straight away.
        startEventSource();
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */

    @Override
    public void onPause() {
        super.onPause();
        // Closes the stream opened by setLayoutWaiting; the next onResume opens a new one if a
        // certified user is still present.
        stopEventSource();
    }

    public void updateTextView(String newString) {
        final TextView requestWidgetText = findViewById(R.id.requestContentText);
        // Appends one line. With "Start van de eventStream." shown, adding "Button pressed" leaves
        // both strings separated by a line break. Must run on the UI thread, since it reads and
        // writes a view.
        String oldString = (String) requestWidgetText.getText();
        oldString = oldString + "\n" + newString;
        requestWidgetText.setText(oldString);
    }


    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------ */

    /* TESTING EVENT STREAM CODE */

    public Request createRequest(String timestamp) {
        // The timestamp becomes the timestamp query parameter of a fixed game event-stream URL;
        // startEventSource and onPreRetry both build their requests through here.
        String url = "http://scores.example/API/v2/games/10684/event-stream?timestamp=" + timestamp;
        return new Request.Builder().url(url).build();
    }

    //Server sent event that'll be opened on resume and closed on pause of the activity
    private ServerSentEventCustomImplementation sse;

    public void startEventSource() {
        // Each call replaces sse with a new connection. The first request uses the same starting
        // value that lastTimestamp holds.
        sse = new OkSseCustomImplementation().newServerSentEvent(createRequest("1526804087"), new ServerSentEventCustomImplementation.Listener() {

            // Highest message timestamp seen on this connection so far. Reconnect requests use it
            // instead of the starting value.
            private String lastTimestamp = "1526804087";

            @Override
            public void onOpen(ServerSentEventCustomImplementation sse, Response response) {
                Log.v("SSE Connected", "True");
            }

            @Override
            public void onMessage(ServerSentEventCustomImplementation sse, final SseMessageResponseV2 message) {
                Log.v("SSE", "onMessage sseMessage");
                String messageText;
                // Messages that name an element are shown as element and id joined by a space; all
                // others show their event name.
                if (message.getElement() != null) {
                    messageText = message.getElement() + " " + message.getId();
                } else {
                    messageText = message.getEvent();
                }
                if (message.getTimestamp() != null) {
                    // Compared as strings: with digit strings of equal length, "1526804100" is
                    // greater than "1526804087" and replaces it. Equal or smaller timestamps are
                    // ignored.
                    if (message.getTimestamp().compareTo(lastTimestamp) > 0) {
                        lastTimestamp = message.getTimestamp();
                    }
                }

                final String finalMessageText = messageText;
                // The append is posted with runOnUiThread because updateTextView changes a view.
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateTextView(finalMessageText);
                    }
                });
            }

            @Override
            public void onComment(ServerSentEventCustomImplementation sse, String comment) {
                Log.v("SSE", "onComment");
            }

            @Override
            public boolean onRetryTime(ServerSentEventCustomImplementation sse, long milliseconds) {
                Log.v("SSE", "onRetryTime");
                // Both retry hooks only log and answer true on every call; how that answer is used
                // is up to the event source implementation.
                return true;
            }

            @Override
            public boolean onRetryError(ServerSentEventCustomImplementation sse, Throwable throwable, Response response) {
                Log.v("SSE", "onRetryError");
                return true;
            }

            @Override
            public void onClosed(ServerSentEventCustomImplementation sse) {
                Log.v("SSE", "onClosed");
            }

            @Override
            public Request onPreRetry(ServerSentEventCustomImplementation sse, Request originalRequest) {
                Log.v("SSE", "onPreRetry");
                // Builds the retry request from lastTimestamp instead of reusing originalRequest,
                // so a reconnect continues from the newest timestamp received.
                return createRequest(lastTimestamp);
            }
        });
    }

    public void stopEventSource() {
        // sse stays null until startEventSource has run, for example when no certified user
        // exists, so this check keeps onPause from failing.
        if (sse != null) {
            sse.close();
        }
    }
}
