/*
 * Carries the values of an authorization request as eleven plain string fields, each with a getter
 * and a setter and no checks of its own. The nested Builder collects values through chained calls
 * and copies all of them into a new request in build. Nothing is derived here: the code challenge
 * and verifier, the codes and the device details are stored exactly as handed in.
 */
package nl.weldeno.slappshot.model.api.nefub.v2;

public class AuthorizationRequestV2 {
    /**
     * All fields start as null and stay null unless set, either directly or through the Builder.
     */
    private String personId;
    private String deviceId;
    private String mobilePhoneCodeName;
    private String mobilePhoneName;
    private String codeChallenge;
    private String codeChallengeMethod;
    private String scope;
    private String responseType;
    private String redirectUri;
    private String codeVerifier;
    private String authenticationCode;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMobilePhoneCodeName() {
        return mobilePhoneCodeName;
    }

    public void setMobilePhoneCodeName(String mobilePhoneCodeName) {
        this.mobilePhoneCodeName = mobilePhoneCodeName;
    }

    public String getMobilePhoneName() {
        return mobilePhoneName;
    }

    public void setMobilePhoneName(String mobilePhoneName) {
        this.mobilePhoneName = mobilePhoneName;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public void setCodeChallenge(String codeChallenge) {
        this.codeChallenge = codeChallenge;
    }

    public String getCodeChallengeMethod() {
        return codeChallengeMethod;
    }

    public void setCodeChallengeMethod(String codeChallengeMethod) {
        this.codeChallengeMethod = codeChallengeMethod;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    /**
     * The setters stay public, so a request produced by build can still be changed afterwards.
     */
    public void setAuthenticationCode(String authenticationCode) {
        this.authenticationCode = authenticationCode;
    }

    public String getAuthenticationCode() {
        return authenticationCode;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    /**
     * Each call returns a new, empty Builder, so separate requests do not share collected values.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Keeps its own copy of every request field; nothing is validated, so a field never passed in
     * reaches the request as null.
     */
    public static class Builder {
        private String personId;
        private String deviceId;
        private String mobilePhoneCodeName;
        private String mobilePhoneName;
        private String codeChallenge;
        private String codeChallengeMethod;
        private String scope;
        private String responseType;
        private String redirectUri;
        private String codeVerifier;
        private String authenticationCode;

        /**
         * Returns this same Builder so calls can be chained; calling a with method twice keeps
         * only the last value.
         */
        public Builder withPersonId(String personId) {
            this.personId = personId;
            return this;
        }

        public Builder withDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder withMobilePhoneCodeName(String mobilePhoneCodeName) {
            this.mobilePhoneCodeName = mobilePhoneCodeName;
            return this;
        }

        public Builder withMobilePhoneName(String mobilePhoneName) {
            this.mobilePhoneName = mobilePhoneName;
            return this;
        }

        public Builder withCodeChallenge(String codeChallenge) {
            this.codeChallenge = codeChallenge;
            return this;
        }

        public Builder withCodeChallengeMethod(String codeChallengeMethod) {
            this.codeChallengeMethod = codeChallengeMethod;
            return this;
        }

        /**
         * For example withScope("a") followed by withScope("b") leaves scope as "b".
         */
        public Builder withScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder withResponseType(String responseType) {
            this.responseType = responseType;
            return this;
        }

        public Builder withRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder withCodeVerifier(String codeVerifier) {
            this.codeVerifier = codeVerifier;
            return this;
        }

        /**
         * The parameter is named code but fills the authentication code field.
         */
        public Builder withAuthenticationCode(String code) {
            this.authenticationCode = code;
            return this;
        }

        /**
         * Creates a fresh request on each call and copies all eleven fields through the setters,
         * so one Builder can produce several requests, and later with calls leave requests already
         * built unchanged.
         */
        public AuthorizationRequestV2 build() {
            AuthorizationRequestV2 request = new AuthorizationRequestV2();
            // For example newBuilder().withPersonId("p").build() yields a request whose personId
            // is "p" and whose other ten fields are null.
            request.setPersonId(personId);
            request.setDeviceId(deviceId);
            request.setMobilePhoneCodeName(mobilePhoneCodeName);
            request.setMobilePhoneName(mobilePhoneName);
            request.setCodeChallenge(codeChallenge);
            request.setCodeChallengeMethod(codeChallengeMethod);
            request.setScope(scope);
            request.setResponseType(responseType);
            request.setRedirectUri(redirectUri);
            request.setCodeVerifier(codeVerifier);
            request.setAuthenticationCode(authenticationCode);
            return request;
        }
    }
}
