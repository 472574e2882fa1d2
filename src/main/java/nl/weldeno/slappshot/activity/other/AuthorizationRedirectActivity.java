/*
 * Shows a step-by-step authorization screen for the current user and keeps it in line with the
 * user's stored CertifiedUser record. On resume the content is rebuilt if the stored user id has
 * changed. setLayout then reads the record through CertifiedUserDao and picks a screen: forward to
 * the match form, a progress view, or a start view with warnings. An authentication code can
 * arrive as the authentication_code query parameter of a VIEW intent, or be typed into a dialog,
 * and is saved on the record. Network calls through CertifiedFunctions report back through
 * RequestCallback, and their handlers redraw the screen from the stored state. The fields
 * playerId, showConfig and justStarted carry state between these calls.
 */
package nl.weldeno.slappshot.activity.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.dao.CertifiedUserDao;
import nl.weldeno.slappshot.model.app.CertifiedUser;
import nl.weldeno.slappshot.model.app.enumeration.CertifiedState;
import nl.weldeno.slappshot.support.database.StandardFunctions;
import nl.weldeno.slappshot.support.request.CertifiedFunctions;
import nl.weldeno.slappshot.support.request.RequestCallback;

import org.json.JSONObject;

/**
 * Every screen is drawn inside the content_authorization layout that createActivityView inflates
 * into the drawer layout's stub, so each findViewById here depends on that inflation having
 * happened.
 */
public class AuthorizationRedirectActivity extends BaseNavigationDrawerActivity {

    /**
     * The activity is kept as a Context so the anonymous listeners and callbacks below can pass it
     * to the DAO, CertifiedFunctions and Intents.
     */
    final Context mContext = this;
    /**
     * Holds the user id the current content was built for; onResume compares it with the stored id
     * to decide whether to rebuild.
     */
    public String playerId = "0";
    /**
     * Comes from the "ShowConfig" intent extra. When true and the token is valid, the activity
     * stays on the finished progress view instead of forwarding to MatchFormActivity.
     */
    Boolean showConfig = false;
    /**
     * Set once the NOT_STARTED progress view has been shown. Nothing shown here sets it back to
     * false, so it stays true for the rest of this instance's life.
     */
    Boolean justStarted = false;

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

        // If another user is now stored, the inflated content and the intent data belong to the
        // previous user, so the view is rebuilt before the layout is chosen.
        if(!playerId.equals(StandardFunctions.retrieveUserId(mContext))){
            Log.d(TAG, "Different player, so reloading...");
            createActivityView();
        }

        // Runs on every resume, so the screen reflects any state change that happened while the
        // activity was paused, such as a code saved from a link.
        setLayout();
    }

    @Override
    public void createActivityView() {
        super.createActivityView();

        toolbar.setTitle(R.string.match_secretariat);

        // Recorded here so that a later onResume can detect a switch to another user.
        playerId = StandardFunctions.retrieveUserId(mContext);

        ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_authorization);
        stub.inflate();

        // Runs after inflation, so a code from the intent is stored before onResume's setLayout
        // reads the record.
        checkIntent();
    }

    /**
     * A missing "ShowConfig" extra leaves showConfig as it was. For a VIEW intent,
     * Uri.getQueryParameter gives null when authentication_code is absent, and that null is passed
     * on to saveAuthenticationCode.
     */
    public void checkIntent() {
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("ShowConfig")) {
            showConfig = extras.getBoolean("ShowConfig");
        }

        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            String authenticationCode = getIntent().getData().getQueryParameter("authentication_code");
            saveAuthenticationCode(authenticationCode);
        }
    }

    /**
     * Does nothing when the current user has no record, or when the record already has a valid
     * access token, so a repeated link cannot overwrite a working setup. Otherwise only the code
     * is set and the record saved; the state is not changed here.
     */
    private void saveAuthenticationCode(String code) {
        CertifiedUserDao certifiedUserDao = new CertifiedUserDao(mContext);
        CertifiedUser certifiedUser = certifiedUserDao.getCertifiedUserByCurrentUser();
        if (certifiedUser == null) {
            return;
        }

        boolean tokenAlreadyExist = certifiedUser.getState() == CertifiedState.ACCESS_TOKEN_VALID;
        if (tokenAlreadyExist) {
            return;
        }

        certifiedUser.setAuthenticationCode(code);
        certifiedUserDao.save(certifiedUser);
    }

    /**
     * Chooses the screen from the stored state. No record gives the disabled "no user configured"
     * view. ACCESS_TOKEN_VALID forwards to the match form. Both *_REQUESTED states show progress.
     * Every other state, NOT_STARTED and the expired ones included, gets the start view.
     */
    public void setLayout() {
        CertifiedUserDao certifiedUserDao = new CertifiedUserDao(mContext);
        CertifiedUser certifiedUser = certifiedUserDao.getCertifiedUserByCurrentUser();

        if (certifiedUser == null) {
            setLayoutStartAuthorizationWithoutConfiguration();
            return;
        }

        switch (certifiedUser.getState()) {
            case ACCESS_TOKEN_VALID:
                setLayoutMatchFormDashboard();
                break;
            case AUTHORIZATION_CODE_REQUESTED:
            case ACCESS_TOKEN_REQUESTED:
                setLayoutWaiting();
                break;
            default:
                setLayoutStartAuthorization();
                break;
        }
    }

    /**
     * Builds the progress widget with three steps. It reads the current user's record and uses its
     * state, so a record must exist. Callers are setLayout, the dashboard in config mode, the
     * request button just before certification, and the token success handler below, which calls
     * it again.
     */
    private void setLayoutWaiting() {
        LinearLayout progressBlock = findViewById(R.id.progressBlock);
        progressBlock.setVisibility(View.GONE);

        // haal alle views op
        TextView requestWidgetTitle = findViewById(R.id.requestWidgetTitle);
        TextView requestContentText = findViewById(R.id.requestContentText);
        TextView conclusionView = findViewById(R.id.conclusionText);

        Group steps = findViewById(R.id.groupSteps);
        TextView stepText1 = findViewById(R.id.inRequestStep1);
        ImageView stepImage1 = findViewById(R.id.inRequestStep1Image);
        ProgressBar step1ProgressBar = findViewById(R.id.inRequestStep1ProgressBar);
        TextView stepText2 = findViewById(R.id.inRequestStep2);
        ImageView stepImage2 = findViewById(R.id.inRequestStep2Image);
        ProgressBar step2ProgressBar = findViewById(R.id.inRequestStep2ProgressBar);
        TextView stepText3 = findViewById(R.id.inRequestStep3);
        ImageView stepImage3 = findViewById(R.id.inRequestStep3Image);
        ProgressBar step3ProgressBar = findViewById(R.id.inRequestStep3ProgressBar);
        Button requestButton = findViewById(R.id.requestButton);

        final Button manualButton = findViewById(R.id.manualButton);

        // vul de standaardtekst van de view (aankondiging)
        requestWidgetTitle.setText(R.string.authorization_in_request_title);
        requestContentText.setText(R.string.authorization_in_request_introduction);

        // vul de standaardtekst van de view (stap 1 - 3)
        stepText1.setText(R.string.authorization_in_request_step1);
        stepText2.setText(R.string.authorization_in_request_step2);
        stepText3.setText(R.string.authorization_in_request_step3);

        // vul de standaardtekst van de view (conclusie)
        conclusionView.setText(R.string.authorization_in_request_conclusion);

        // vul de button met het standaardtekst
        requestButton.setText(R.string.authorization_in_request_cancel);

        // voeg een listener toe aan de button
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // verwijder de CertifiedUser en bouw de widget opnieuw op
                CertifiedUserDao certifiedUserDao = new CertifiedUserDao(mContext);
                certifiedUserDao.removeCertifiedUserByCurrentUser();
                createActivityView();
                showConfig = false;
                setLayout();
            }
        });

        // Any earlier failure warning is hidden before the dialog for typing the code opens.
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group warningGroup = findViewById(R.id.warningGroup);
                warningGroup.setVisibility(View.GONE);

                manualInputAuthenticationCode();
            }
        });

        // welke state heeft de CertifiedUser?
        CertifiedUserDao certifiedUserDao = new CertifiedUserDao(mContext);
        CertifiedUser certifiedUser = certifiedUserDao.getCertifiedUserByCurrentUser();

        // The defaults set above are overwritten here to match the stored state.
        switch (certifiedUser.getState()) {

            // Every step is done. Without config mode the button opens MatchFormActivity with
            // gameId 15722 and finishes this activity, so Back does not return here.
            case ACCESS_TOKEN_VALID: // verandert de widget zodat deze naar de wedstrijdformulieren gaat
                System.out.println("Token retrieved");
                requestWidgetTitle.setText(R.string.authorization_given);
                requestContentText.setText(R.string.authorization_given_introduction);
                stepImage1.setImageResource(R.drawable.ic_checkmark);
                stepImage2.setImageResource(R.drawable.ic_checkmark);
                stepImage3.setImageResource(R.drawable.ic_checkmark);
                stepImage3.setBackgroundColor(Color.TRANSPARENT);
                stepImage3.setVisibility(View.VISIBLE);
                step3ProgressBar.setVisibility(View.GONE);
                stepText2.setText(R.string.authorization_request_done_step2);
                stepText3.setText(R.string.authorization_request_step3);
                manualButton.setVisibility(View.GONE);

                if (!showConfig) {
                    conclusionView.setText(R.string.authorization_request_conclusion);
                    requestButton.setText(R.string.authorization_request_continue);
                    requestButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, MatchFormActivity.class);
                            intent.putExtra("gameId", 15722);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    conclusionView.setText(R.string.authorization_request_config_conclusion);
                    requestButton.setText(R.string.authorization_request_delete);
                    // TODO: voeg listener toe zodat deze inclusief alle verzonden gegevens verwijder
                }
                break;
            // Step 1 is done and step 2 waits for the code. The record's code expiry date is shown
            // in the pattern "EEEE dd MMMM, HH:mm": full weekday, two-digit day, full month name
            // and 24-hour time, in the device's default locale.
            case AUTHORIZATION_CODE_REQUESTED:
                System.out.println("Code Requested");
                stepImage1.setImageResource(R.drawable.ic_checkmark);
                stepImage1.setVisibility(View.VISIBLE);
                step1ProgressBar.setVisibility(View.GONE);
                Date expirationDate = certifiedUser.getAuthorizationCodeExpirationDate();
                DateFormat formatExpireDate = new SimpleDateFormat("EEEE dd MMMM, HH:mm");
                stepText2.setText(getResources().getString(R.string.authorization_in_request_step2_including_expire_date) + " " + formatExpireDate.format(expirationDate) + " " + getResources().getString(R.string.hours));
                stepImage2.setImageResource(R.drawable.ic_waiting);
                stepImage2.setBackgroundColor(Color.TRANSPARENT);

                // After the NOT_STARTED view has been shown, the manual-entry button appears only
                // 2500 ms later. Otherwise it appears at once. A Handler made with no arguments
                // posts to the main thread's looper here.
                if (justStarted) {
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            manualButton.setVisibility(View.VISIBLE);
                        }
                    }, 2500);
                } else {
                    manualButton.setVisibility(View.VISIBLE);
                }
                break;
            // Steps 1 and 2 are done and step 3 shows a spinner while the access token is
            // requested.
            case ACCESS_TOKEN_REQUESTED:
                System.out.println("Token Requested");
                stepImage1.setImageResource(R.drawable.ic_checkmark);
                stepImage2.setImageResource(R.drawable.ic_checkmark);
                stepText2.setText(R.string.authorization_request_done_step2);
                stepText3.setText(R.string.authorization_request_request_token_step3);
                step3ProgressBar.setVisibility(View.VISIBLE);
                stepImage3.setVisibility(View.GONE);

                // On success this method runs again after 2500 ms and re-reads the record. A valid
                // token then gives the finished view, while a state still at
                // ACCESS_TOKEN_REQUESTED starts another request.
                CertifiedFunctions.retrieveAccessToken(mContext, new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setLayoutWaiting();
                            }
                        }, 2500);
                    }

                    @Override
                    public void onError() {
                        // A failure without a message falls back to the no-connection text and is
                        // handled by the overload below.
                        onError(getString(R.string.errorMessageNoConnection));
                    }

                    @Override
                    public void onError(String message) {
                        // The message is appended directly to the failure text, with no separator.
                        // Step 3's spinner becomes an error icon, and the manual button lets the
                        // user type the code instead.
                        Group warningGroup = findViewById(R.id.warningGroup);
                        TextView warningTitle = findViewById(R.id.warning_title);
                        TextView warningText = findViewById(R.id.warning_text);

                        String descriptionText = getString(R.string.authorization_failed_text) + message;

                        warningTitle.setText(R.string.authorization_failed_title);
                        warningText.setText(descriptionText);
                        warningGroup.setVisibility(View.VISIBLE);

                        ProgressBar step3ProgressBar = findViewById(R.id.inRequestStep3ProgressBar);
                        ImageView step3ImageView = findViewById(R.id.inRequestStep3Image);
                        step3ProgressBar.setVisibility(View.GONE);
                        step3ImageView.setBackgroundColor(Color.TRANSPARENT);
                        step3ImageView.setImageResource(R.drawable.ic_error);

                        manualButton.setVisibility(View.VISIBLE);
                    }
                });

                break;
            // setLayout sends NOT_STARTED to the start view, so this branch is reached when the
            // request button calls this method before certification has changed the state. Step 1
            // spins while steps 2 and 3 are greyed out.
            case NOT_STARTED:
                System.out.println("NOT STARTED = just started");

                step1ProgressBar.setVisibility(View.VISIBLE);
                stepImage1.setVisibility(View.GONE);

                stepImage1.setBackgroundColor(Color.TRANSPARENT);
                stepImage2.setBackgroundColor(Color.LTGRAY);
                stepImage3.setBackgroundColor(Color.LTGRAY);

                justStarted = true;

                break;
            default:
                break;
        }

        // Made visible for every state, including any state that falls to the default branch.
        conclusionView.setVisibility(View.VISIBLE);
        steps.setVisibility(View.VISIBLE);

        showDebugInformation();
    }

    /**
     * Only config mode stays on this screen. Otherwise the match form opens with the same gameId
     * extra as the Continue button, and this activity finishes.
     */
    private void setLayoutMatchFormDashboard() {
        LinearLayout progressBlock = findViewById(R.id.progressBlock);
        progressBlock.setVisibility(View.GONE);

        if (showConfig) {
            setLayoutWaiting();
        } else {
            Intent intent = new Intent(mContext, MatchFormActivity.class);
            intent.putExtra("gameId", 15722);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shown when the current user has no record. The request button is disabled before
     * setLayoutAuthorizeWidget fills the widget; that method does not enable it again, so its
     * listener cannot fire.
     */
    private void setLayoutStartAuthorizationWithoutConfiguration() {
        Group warningGroup = findViewById(R.id.warningGroup);
        TextView warningTitle = findViewById(R.id.warning_title);
        TextView warningText = findViewById(R.id.warning_text);

        warningTitle.setText(R.string.no_user_configured_title);
        warningText.setText(R.string.no_user_configured_text);
        warningGroup.setVisibility(View.VISIBLE);

        Button requestButton = findViewById(R.id.requestButton);
        requestButton.setEnabled(false);

        LinearLayout progressBlock = findViewById(R.id.progressBlock);
        progressBlock.setVisibility(View.GONE);
        setLayoutAuthorizeWidget();
    }

    /**
     * Explains why authorization has to start again: a warning for each expired state, or a notice
     * that another record on this device already holds a valid token.
     */
    private void setLayoutStartAuthorization() {
        // get the CertifiedUser
        CertifiedUserDao certifiedUserDao = new CertifiedUserDao(mContext);
        CertifiedUser certifiedUser = certifiedUserDao.getCertifiedUserByCurrentUser();

        Group warningGroup = findViewById(R.id.warningGroup);
        TextView warningTitle = findViewById(R.id.warning_title);
        TextView warningText = findViewById(R.id.warning_text);

        // The warning views are looked up but left untouched, and the progress block stays
        // visible, when no record exists.
        if (certifiedUser == null) {
            return;
        }

        // generate a warning box if something went wrong...
        switch (certifiedUser.getState()) {
            case AUTHORIZATION_CODE_EXPIRED:
                warningTitle.setText(R.string.authorization_code_expired_title);
                warningText.setText(R.string.authorization_code_expired_text);
                warningGroup.setVisibility(View.VISIBLE);
                break;
            case AUTHENTICATION_CODE_EXPIRED:
                warningTitle.setText(R.string.authentication_code_expired_title);
                warningText.setText(R.string.authentication_code_expired_text);
                warningGroup.setVisibility(View.VISIBLE);
                break;
            case ACCESS_TOKEN_EXPIRED:
                warningTitle.setText(R.string.access_token_expired_title);
                warningText.setText(R.string.access_token_expired_text);
                warningGroup.setVisibility(View.VISIBLE);
                break;
            // Called from setLayout, this branch never sees a current record in
            // ACCESS_TOKEN_VALID, so every match in this list is another record.
            default:
                // waarschuw als iemand anders op deze telefoon al een geldig token heeft
                List<CertifiedUser> certifiedUsers = certifiedUserDao.getCertifiedUsers(CertifiedState.ACCESS_TOKEN_VALID);
                if (certifiedUsers.size() > 0) {
                    warningTitle.setText(R.string.authorization_already_other_person_title);
                    warningText.setText(R.string.authorization_already_other_person_text);
                    warningGroup.setVisibility(View.VISIBLE);
                }
                break;
        }

        LinearLayout progressBlock = findViewById(R.id.progressBlock);
        progressBlock.setVisibility(View.GONE);
        setLayoutAuthorizeWidget();

        // Drawn after the start widget, with the same record that was checked for null above.
        showDebugInformation();
    }

    /**
     * Puts the widget back into its request state: step texts, primary-colour squares with no
     * icons, and the request-access button. Step images may still show icons from an earlier
     * progress view, which is why they are cleared.
     */
    private void setLayoutAuthorizeWidget() {
        TextView requestWidgetTitle = findViewById(R.id.requestWidgetTitle);
        TextView requestContentText = findViewById(R.id.requestContentText);
        TextView conclusionView = findViewById(R.id.conclusionText);

        Group widgetGroup = findViewById(R.id.requestWidgetGroup);
        Group steps = findViewById(R.id.groupSteps);
        TextView stepText1 = findViewById(R.id.inRequestStep1);
        ImageView stepImage1 = findViewById(R.id.inRequestStep1Image);
        TextView stepText2 = findViewById(R.id.inRequestStep2);
        ImageView stepImage2 = findViewById(R.id.inRequestStep2Image);
        TextView stepText3 = findViewById(R.id.inRequestStep3);
        ImageView stepImage3 = findViewById(R.id.inRequestStep3Image);
        Button requestButton = findViewById(R.id.requestButton);

        requestWidgetTitle.setText(R.string.requestCertifiedAccess);
        requestContentText.setText(R.string.authorization_request_explanation);
        stepText1.setText(R.string.authorization_request_step1);
        stepText2.setText(R.string.authorization_request_step2);
        stepText3.setText(R.string.authorization_in_request_step3);
        stepImage1.setBackgroundResource(R.color.colorPrimary);
        stepImage2.setBackgroundResource(R.color.colorPrimary);
        stepImage3.setBackgroundResource(R.color.colorPrimary);
        stepImage1.setImageDrawable(null);
        stepImage2.setImageDrawable(null);
        stepImage3.setImageDrawable(null);
        conclusionView.setText(R.string.authorization_request_goodluck);
        requestButton.setText(R.string.requestAccess);
        steps.setVisibility(View.VISIBLE);
        conclusionView.setVisibility(View.VISIBLE);
        widgetGroup.setVisibility(View.VISIBLE);

        // The progress view is drawn at once, before the request is made. On success setLayout
        // redraws from the newly stored state. On failure step 1's spinner becomes an error icon
        // under a failure warning.
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLayoutWaiting(); // vul de widget met steps

                CertifiedFunctions.certifyCurrentUser(mContext, new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        setLayout();
                    }

                    @Override
                    public void onError() {
                        onError(getString(R.string.errorMessageNoConnection));
                    }

                    @Override
                    public void onError(String message) {
                        Group warningGroup = findViewById(R.id.warningGroup);
                        TextView warningTitle = findViewById(R.id.warning_title);
                        TextView warningText = findViewById(R.id.warning_text);
                        ImageView step1ImageView = findViewById(R.id.inRequestStep1Image);
                        ProgressBar step1ProgressBar = findViewById(R.id.inRequestStep1ProgressBar);

                        String descriptionText = getString(R.string.authorization_failed_text) + message;

                        warningTitle.setText(R.string.authorization_failed_title);
                        warningText.setText(descriptionText);
                        warningGroup.setVisibility(View.VISIBLE);

                        step1ProgressBar.setVisibility(View.GONE);
                        step1ImageView.setBackgroundColor(Color.TRANSPARENT);
                        step1ImageView.setImageResource(R.drawable.ic_error);
                    }
                });
            }
        });
    }

    /**
     * Opens a dialog for typing the authentication code and forces the soft keyboard open. OK is
     * enabled only while the text has more than four characters, counting spaces.
     */
    private void manualInputAuthenticationCode() {

        final Dialog dialog = new Dialog(mContext, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_manual_authorization);
        dialog.setTitle(R.string.supply_code);

        TextView dialogText = dialog.findViewById(R.id.text);
        dialogText.setText(R.string.supply_code_introduction);

        final EditText editText = dialog.findViewById(R.id.plain_text_input);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        Button buttonCancel = dialog.findViewById(R.id.dialogButtonCancel);
        final Button buttonOK = dialog.findViewById(R.id.dialogButtonOK);
        buttonOK.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "AB 12" has five characters and enables OK, while "AB1" keeps it
                // disabled.
                if (String.valueOf(editText.getText()).length() > 4) {
                    buttonOK.setEnabled(true);
                } else {
                    buttonOK.setEnabled(false);
                }

                String currentText = String.valueOf(editText.getText());
                // Setting the text calls this watcher again, but the second time the text is
                // already upper case, so the equality check ends the recursion.
                if (!currentText.equals(currentText.toUpperCase())) {
                    currentText = currentText.toUpperCase();
                    editText.setText(currentText);
                }
                // setText puts the cursor back at the start, so it is moved to the end to keep
                // typing natural.
                editText.setSelection(editText.getText().length());
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped before saving, so "AB 12C" is stored as "AB12C".
                // saveAuthenticationCode still ignores it when there is no record or the token is
                // already valid.
                String authenticationCode = String.valueOf(editText.getText()).replaceAll(" ", "");

                saveAuthenticationCode(authenticationCode);
                setLayout();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden before dismissing, using the input's window token,
                // because it was forced open when the dialog was built.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    /**
     * Fills the diagnostic panel with the record's id, code verifier, token, codes, expiry dates
     * and state, so a record must exist. Dates use the pattern "dd-MM-yyyy HH:mm:ss", and a null
     * date leaves its view unchanged.
     */
    private void showDebugInformation() {
        final CertifiedUserDao certifiedUserDao = new CertifiedUserDao(mContext);
        final CertifiedUser certifiedUser = certifiedUserDao.getCertifiedUserByCurrentUser();

        TextView userId = findViewById(R.id.user_id);
        TextView codeVerifier = findViewById(R.id.code_verifier);
        TextView accessToken = findViewById(R.id.access_token);
        TextView expirationDate = findViewById(R.id.expiration_date);
        TextView authenticationCode = findViewById(R.id.authentication_code);
        TextView accessTokenExpirationDate = findViewById(R.id.access_token_expiration_date);
        TextView state = findViewById(R.id.state);

        Log.d(TAG, "State: " + certifiedUser.getState());

        userId.setText("User ID: " + certifiedUser.getId());
        codeVerifier.setText("Code Verifier: " + certifiedUser.getCodeVerifier());
        accessToken.setText("access_token: " + certifiedUser.getAccessToken());

        if (certifiedUser.getAuthorizationCodeExpirationDate() != null) {
            expirationDate.setText("authorizationCodeExperationDate: " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(certifiedUser.getAuthorizationCodeExpirationDate()));
        }

        if (certifiedUser.getAccessTokenExpirationDate() != null) {
            accessTokenExpirationDate.setText("accessTokenExperationDate: " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(certifiedUser.getAccessTokenExpirationDate()));
        }

        authenticationCode.setText("AuthenticationCode: " + certifiedUser.getAuthenticationCode());

        state.setText("State: " + certifiedUser.getState().toString());


        final Button certifyButton = findViewById(R.id.certify_button);
        final Button deleteButton = findViewById(R.id.delete_button);

        // Runs certification directly, apart from the main widget. Only success redraws the screen
        // through setLayout.
        certifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                certifyButton.setText("geklikt");
                CertifiedFunctions.certifyCurrentUser(mContext, new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        setLayout();
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onError(String message) {
                        // TODO: zet de juiste waarschuwing cq. error, als er een error optreed
                    }
                });
            }
        });

        // Deletes the record that was read when this panel was filled, then redraws. With no
        // record left, setLayout shows the "no user configured" view.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButton.setText("geklikt");
                certifiedUserDao.deleteUser(certifiedUser);
                setLayout();
            }
        });

    }
}
