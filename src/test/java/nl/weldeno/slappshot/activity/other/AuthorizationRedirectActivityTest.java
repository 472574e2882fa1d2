/*
 * Walks the certified-access flow end to end: the screen asks the league server for a code, the
 * test takes the link from the last entry of SignInApi.OUTBOX, and that link, or the code typed
 * into a dialog, brings the state stored by CertifiedUserDao to ACCESS_TOKEN_VALID. Server answers
 * arrive off the main thread. Tests therefore poll state() with waitFor and then idle the main
 * looper for three seconds so the screen's delayed layout update runs. The current person is
 * written as attributes before any screen is built. Another test checks that one person's actions
 * leave the stored access of another person unchanged.
 */
package nl.weldeno.slappshot.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import leagueserver.SignInApi;
import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.dao.CertifiedUserDao;
import nl.weldeno.slappshot.model.app.CertifiedUser;
import nl.weldeno.slappshot.model.app.enumeration.CertifiedState;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.request.CertifiedFunctions;
import nl.weldeno.slappshot.support.request.RequestCallback;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationRedirectActivityTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Records what a request ends with; onError without a message stores an empty string so that
     * error != null still marks the call as finished.
     */
    private static final class Answer implements RequestCallback {
        JSONObject json;
        String error;

        public void onSuccess(JSONObject response) { json = response; }
        public void onError() { error = ""; }
        public void onError(String message) { error = message; }
    }

    /**
     * Sets the current person by writing the user Id and Name attributes that the screens read.
     */
    private void configurePerson(String id, String name) {
        StandardFunctions.updateAttributeValue(context, "User", "Id", id);
        StandardFunctions.updateAttributeValue(context, "User", "Name", name);
    }

    /**
     * Reads the stored access record of the current person, so it only makes sense after
     * configurePerson and after a request has stored a record.
     */
    private CertifiedState state() {
        return new CertifiedUserDao(context).getCertifiedUserByCurrentUser().getState();
    }

    /**
     * Locks on the list itself while reading its last entry; List.get(-1) throws if nothing has
     * been added yet.
     */
    private static String lastLink() {
        synchronized (SignInApi.OUTBOX) {
            return SignInApi.OUTBOX.get(SignInApi.OUTBOX.size() - 1);
        }
    }

    private static String text(AuthorizationRedirectActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the screen as the drawer does and requests access; the answer's layout follows a moment later. */
    private AuthorizationRedirectActivity requestAccess() {
        AuthorizationRedirectActivity screen = Robolectric.buildActivity(AuthorizationRedirectActivity.class).setup().get();
        assertEquals("Toegang aanvragen", text(screen, R.id.requestButton));
        screen.findViewById(R.id.requestButton).performClick();
        // The click only starts the request; the state changes once the server's answer has been
        // handled.
        waitFor(() -> state() == CertifiedState.AUTHORIZATION_CODE_REQUESTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return screen;
    }

    @Test
    public void theCodeComesBackByTheLinkAndTheAccessTokenOpensTheMatchForm() {
        configurePerson("9002", "Bas Bakker");
        AuthorizationRedirectActivity screen = requestAccess();
        // This step text appears only after the delayed layout update has run.
        assertTrue(text(screen, R.id.inRequestStep2).startsWith("Wachten op de code, geldig tot"));

        // The link is resolved through the package manager to prove the manifest routes it to this
        // activity, not just that the activity accepts it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(lastLink()));
        assertEquals(AuthorizationRedirectActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // A second instance is built with the link as its starting intent, as the system would
        // deliver it.
        AuthorizationRedirectActivity back = Robolectric.buildActivity(AuthorizationRedirectActivity.class, link).setup().get();
        waitFor(() -> state() == CertifiedState.ACCESS_TOKEN_VALID);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("Naar het wedstrijdformulier", text(back, R.id.requestButton));
        // After a valid token, all three step images are visible and show the checkmark drawable.
        for (int step : new int[]{R.id.inRequestStep1Image, R.id.inRequestStep2Image, R.id.inRequestStep3Image}) {
            assertEquals(View.VISIBLE, back.findViewById(step).getVisibility());
            assertEquals(R.drawable.ic_checkmark, shadowOf(((ImageView) back.findViewById(step)).getDrawable()).getCreatedFromResId());
        }
        back.findViewById(R.id.requestButton).performClick();
        Intent matchForm = shadowOf(back).getNextStartedActivity();
        assertEquals(".activity.other.MatchFormActivity", matchForm.getComponent().getShortClassName());
        // getIntExtra returns the default 0 when the extra is absent, so a missing game id fails
        // here.
        assertEquals(15722, matchForm.getIntExtra("gameId", 0));
    }

    @Test
    public void aTypedCodeUnderFiveCharactersOrNotSentIsRefused() {
        configurePerson("9003", "Thijs Visser");
        AuthorizationRedirectActivity screen = requestAccess();
        // The real code is kept from the link's authentication_code parameter so it can be typed
        // by hand later.
        String code = Uri.parse(lastLink()).getQueryParameter("authentication_code");

        screen.findViewById(R.id.manualButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.plain_text_input);
        // The input upper-cases what is typed, as the next assertion shows.
        input.setText("ab2c");
        assertEquals("AB2C", input.getText().toString());
        // Four characters keep OK disabled.
        assertFalse(dialog.findViewById(R.id.dialogButtonOK).isEnabled());
        // Five characters are accepted by the dialog, but the server does not know this code.
        input.setText("ab2cd");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // After the refusal the warning names the unknown code, and the manual button stays
        // visible for another try.
        waitFor(() -> text(screen, R.id.warning_text).endsWith("onbekende code"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.manualButton).getVisibility());

        screen.findViewById(R.id.manualButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.plain_text_input)).setText(code.substring(0, 3).toLowerCase() + " " + code.substring(3));
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        waitFor(() -> state() == CertifiedState.ACCESS_TOKEN_VALID);
    }

    @Test
    public void withoutAPersonTheScreenWarnsAndCannotRequestNotEvenByALink() {
        // No person is configured, yet the screen starts from a link that carries a code.
        AuthorizationRedirectActivity screen = Robolectric.buildActivity(AuthorizationRedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(CertifiedFunctions.REDIRECT_URI + "?authentication_code=ABCDEF"))).setup().get();

        assertEquals("Geen persoon ingesteld", text(screen, R.id.warning_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.warning_title).getVisibility());
        // Without a person the request button is disabled, so the link's code cannot be used
        // either.
        assertFalse(screen.findViewById(R.id.requestButton).isEnabled());
    }

    @Test
    public void aPersonWithoutStoredAccessLeavesTheAccessOfAnotherAlone() {
        configurePerson("9004", "Ruben Smit");
        Answer access = new Answer();
        // Stores an access record for the first person in the requested state without any screen.
        CertifiedFunctions.certifyCurrentUser(context, access);
        waitFor(() -> access.json != null);

        // another person gets a code by link, then requests access and cancels it
        configurePerson("9005", "Daan Meijer");
        AuthorizationRedirectActivity screen = Robolectric.buildActivity(AuthorizationRedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(CertifiedFunctions.REDIRECT_URI + "?authentication_code=ABCDEF"))).setup().get();
        // Two clicks with no wait in between: the second lands before any answer for the first
        // request has been handled.
        screen.findViewById(R.id.requestButton).performClick();
        screen.findViewById(R.id.requestButton).performClick();

        List<CertifiedUser> users = new CertifiedUserDao(context).getCertifiedUsers();
        // Exactly one record remains and it still belongs to the first person in its requested
        // state. So neither the link nor the cancelled request stored, replaced or removed a
        // record.
        assertEquals(1, users.size());
        assertEquals("9004", users.get(0).getId());
        assertEquals(CertifiedState.AUTHORIZATION_CODE_REQUESTED, users.get(0).getState());
    }

    @Test
    public void theConfigurationShowsTheCertifiedUserAndDeletesIt() {
        configurePerson("9004", "Ruben Smit");
        Answer access = new Answer();
        CertifiedFunctions.certifyCurrentUser(context, access);
        waitFor(() -> access.json != null);
        // Opening the screen with the link completes access for the first person.
        Robolectric.buildActivity(AuthorizationRedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(lastLink()))).setup().get();
        waitFor(() -> state() == CertifiedState.ACCESS_TOKEN_VALID);
        Answer test = new Answer();
        // With a valid token the test call answers JSON that holds a timestamp.
        CertifiedFunctions.testPost(context, test);
        waitFor(() -> test.json != null);
        assertTrue(test.json.has("timestamp"));

        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        ListView list = configuration.findViewById(R.id.list);
        // Row 1 of the configuration list opens this screen; its intent is reused to build the
        // screen under test.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AuthorizationRedirectActivity view = Robolectric.buildActivity(AuthorizationRedirectActivity.class,
                shadowOf(configuration).getNextStartedActivity()).setup().get();
        assertEquals("Toegang verleend", text(view, R.id.requestWidgetTitle));
        assertEquals("State: ACCESS_TOKEN_VALID", text(view, R.id.state));

        // With valid access the button deletes it, which returns the state to NOT_STARTED and the
        // label to the request text.
        view.findViewById(R.id.requestButton).performClick();
        assertEquals(CertifiedState.NOT_STARTED, state());
        assertEquals("Toegang aanvragen", text(view, R.id.requestButton));
        Answer refused = new Answer();
        CertifiedFunctions.testPost(context, refused);
        // After deletion the test call ends in an error with a message, not in a JSON answer.
        waitFor(() -> refused.error != null);
        assertEquals("geen geldige toegang", refused.error);

        // asked again from the same view, with the code typed in: the button then opens the match form
        view.findViewById(R.id.requestButton).performClick();
        waitFor(() -> state() == CertifiedState.AUTHORIZATION_CODE_REQUESTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.findViewById(R.id.manualButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.plain_text_input)).setText(Uri.parse(lastLink()).getQueryParameter("authentication_code"));
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        waitFor(() -> state() == CertifiedState.ACCESS_TOKEN_VALID);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Naar het wedstrijdformulier", text(view, R.id.requestButton));
        view.findViewById(R.id.requestButton).performClick();
        assertEquals(15722, shadowOf(view).getNextStartedActivity().getIntExtra("gameId", 0));
    }
}
