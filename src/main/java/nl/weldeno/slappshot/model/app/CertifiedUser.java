/*
 * Extends a person record with the state of a login flow: a code verifier, an authorization code
 * expiration, an authentication code, an access token with its expiration, and granted scopes.
 * String setters parse server timestamps in the pattern yyyy-MM-dd HH:mm:ss in the default time
 * zone. getState reads these fields in a fixed order and compares dates with the current time to
 * classify how far the flow has gone, and isValid narrows that to whether an access token is
 * usable right now.
 */
package nl.weldeno.slappshot.model.app;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nl.weldeno.slappshot.model.api.nefub.v1.PersonResponseV1;
import nl.weldeno.slappshot.model.app.enumeration.CertifiedState;
import nl.weldeno.slappshot.model.app.enumeration.UserScope;

public class CertifiedUser extends PersonResponseV1 {

    private String accessToken;
    private Date accessTokenExpirationDate;

    public CertifiedUser() {
        super();
    }

    public Date getAuthorizationCodeExpirationDate() {
        return this.authorizationCodeExpirationDate;
    }
    public void setAuthorizationCodeExpirationDate(Date authorizationCodeExpirationDate) {
        this.authorizationCodeExpirationDate = authorizationCodeExpirationDate;
    }

    /**
     * Parses with a fresh SimpleDateFormat per call, so no formatter is shared between threads. A
     * null argument clears the date; text that fails to parse prints the stack trace and stores
     * the current moment instead, which getState then treats as expired, since now.before of an
     * equal or earlier time is false.
     */
    public void setAuthorizationCodeExpirationDate(String authorizationCodeExpirationDate) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        if (authorizationCodeExpirationDate != null) {
            try {
                date = parser.parse(authorizationCodeExpirationDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            date = null;
        }

        this.authorizationCodeExpirationDate = date;
    }
    private Date authorizationCodeExpirationDate;
    private String authenticationCode;
    /**
     * Not read by getState: once an authentication code is present the state is
     * ACCESS_TOKEN_REQUESTED whatever this date holds.
     */
    private Date authenticationCodeExpirationDate;

    public String getAuthenticationCode() {
        return authenticationCode;
    }

    public void setAuthenticationCode(String authenticationCode) {
        this.authenticationCode = authenticationCode;
    }

    public Date getAuthenticationCodeExpirationDate() {
        return authenticationCodeExpirationDate;
    }

    public void setAuthenticationCodeExpirationDate(Date authenticationCodeExpirationDate) {
        this.authenticationCodeExpirationDate = authenticationCodeExpirationDate;
    }

    /**
     * Same parsing rules as the authorization variant: null clears the date, a parse failure
     * stores the current time.
     */
    public void setAuthenticationCodeExpirationDate(String authenticationCodeExpirationDate) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        if (authenticationCodeExpirationDate != null) {
            try {
                date = parser.parse(authenticationCodeExpirationDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            date = null;
        }

        this.authenticationCodeExpirationDate = date;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Date getAccessTokenExpirationDate() {
        return accessTokenExpirationDate;
    }

    /**
     * Stores the Date as given, without parsing, as the access token expiration.
     */
    public void getAccessTokenExpirationDate(Date accessTokenExpirationDate) {
        this.accessTokenExpirationDate = accessTokenExpirationDate;
    }

    public void setAccessTokenExpirationDate(String accessTokenExpirationDate) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        if (accessTokenExpirationDate != null) {
            try {
                date = parser.parse(accessTokenExpirationDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            date = null;
        }

        this.accessTokenExpirationDate = date;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    private String codeVerifier;

    public List<UserScope> getUserScopeList() {
        return userScopeList;
    }

    public void setUserScopeList(List<UserScope> userScopeList) {
        this.userScopeList = userScopeList;
    }

    private List<UserScope> userScopeList;


    public CertifiedState getState() {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date now = new Date();
        System.out.println(dateFormat.format(now));

        // An access token decides the state on its own, so leftover code fields are ignored once
        // one is stored. A null expiration counts as expired; with expiration at 10:00:00, a call
        // at 09:59:59 gives ACCESS_TOKEN_VALID and one at 10:00:00 gives ACCESS_TOKEN_EXPIRED,
        // because before is strict.
        if (this.getAccessToken() != null) {
            if (this.getAccessTokenExpirationDate() != null && now.before(this.getAccessTokenExpirationDate()) ) {
                return CertifiedState.ACCESS_TOKEN_VALID;
            }
            return CertifiedState.ACCESS_TOKEN_EXPIRED;
        }
        // Without a code verifier no flow has begun and the result is NOT_STARTED, even if an
        // authentication code is set.
        if (this.getCodeVerifier() != null) {
            if (this.getAuthenticationCode() != null) {
                return CertifiedState.ACCESS_TOKEN_REQUESTED;
            }
            if (this.getAuthorizationCodeExpirationDate()!= null && now.before(this.getAuthorizationCodeExpirationDate())) {
                return CertifiedState.AUTHORIZATION_CODE_REQUESTED;
            }
            return CertifiedState.AUTHORIZATION_CODE_EXPIRED;
        }
        return CertifiedState.NOT_STARTED;
    }

    /**
     * True only for ACCESS_TOKEN_VALID; every other state reaches false, and each call rereads the
     * clock through getState.
     */
    public Boolean isValid() {
        switch (getState()) {
            case ACCESS_TOKEN_VALID:
                return true;
            case ACCESS_TOKEN_EXPIRED:
            case ACCESS_TOKEN_REQUESTED:
            case NOT_STARTED:
            case AUTHORIZATION_CODE_EXPIRED:
            case AUTHORIZATION_CODE_REQUESTED:
            default:
                return false;
        }
    }

}
