/*
 * States of a code-then-token sign-in flow, running from not started to a valid, revoked or
 * expired access token.
 */
package nl.weldeno.slappshot.model.app.enumeration;

public enum CertifiedState {
    NOT_STARTED,

    AUTHORIZATION_CODE_REQUESTED,
    AUTHORIZATION_CODE_EXPIRED,
    AUTHENTICATION_CODE_EXPIRED,
    AUTHENTICATION_CODE_INVALID,

    ACCESS_TOKEN_REQUESTED,
    ACCESS_TOKEN_VALID,
    ACCESS_TOKEN_REVOKED,
    ACCESS_TOKEN_EXPIRED
}
