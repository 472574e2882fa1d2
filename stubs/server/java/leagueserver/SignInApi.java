/*
 * Stand-in for the league's sign-in service, for runs and tests on this machine only (a plain
 * stand-in, no real sign-in service): the certified access of the match form.
 * - POST /API/v2/authorize: a request for access (personId, codeChallenge, codeChallengeMethod
 *   "S256", scope "MATCH_FORM", responseType "code", redirectUri). It answers that a code is on its
 *   way; the code and the link that brings it back (redirectUri?authentication_code=CODE) go to the
 *   log and to OUTBOX, where the real service would mail them to the person.
 * - POST /API/v2/token: personId, codeVerifier, authenticationCode. Checks the code (known, of this
 *   person, not expired, used once) and base64url(SHA-256(verifier)) against the challenge; answers
 *   {access_token, token_type, expires_in}.
 * - POST /API/v2/test-post with "Authorization: Bearer <token>": answers {"timestamp": ...}.
 * Refusals answer 400/401 with {"error":{"Code","Message"}} (Dutch messages, the app shows them).
 */
package leagueserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static leagueserver.Json.obj;

public final class SignInApi {

    /** Seconds an authentication code (and so the request) stays valid. */
    static final long CODE_SECONDS = 60 * 60;
    /** Seconds an access token stays valid. */
    static final long TOKEN_SECONDS = 24 * 60 * 60;

    /** The links sent, oldest first: what the person would receive. */
    public static final List<String> OUTBOX = new ArrayList<>();

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final class Pending {
        String personId, challenge;
        long expires;
    }

    private static final class Token {
        String personId;
        long expires;
    }

    private final LeagueData d;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Pending> mCodes = new HashMap<>();
    private final Map<String, Token> mTokens = new HashMap<>();

    SignInApi(LeagueData data) {
        d = data;
    }

    void register(LeagueServer server) {
        server.route("/API/v2/authorize", this::authorize);
        server.route("/API/v2/token", this::token);
        server.route("/API/v2/test-post", this::testPost);
    }

    private void authorize(Call c) throws Exception {
        c.requireMethod("POST");
        JsonObject body = c.bodyJson();
        String personId = string(body, "personId");
        String redirectUri = string(body, "redirectUri");
        if (personId == null || d.person(personId) == null) {
            throw new Call.Failure(400, "onbekende persoon");
        }
        if (!"MATCH_FORM".equals(string(body, "scope")) || !"code".equals(string(body, "responseType"))) {
            throw new Call.Failure(400, "deze toegang kan niet worden aangevraagd");
        }
        if (!"S256".equals(string(body, "codeChallengeMethod")) || string(body, "codeChallenge") == null
                || redirectUri == null) {
            throw new Call.Failure(400, "onvolledige aanvraag");
        }
        Pending pending = new Pending();
        pending.personId = personId;
        pending.challenge = string(body, "codeChallenge");
        pending.expires = System.currentTimeMillis() + CODE_SECONDS * 1000;
        String code = newCode();
        mCodes.put(code, pending);

        String link = redirectUri + "?authentication_code=" + code;
        synchronized (OUTBOX) {
            OUTBOX.add(link);
        }
        System.out.println("Sign-in code for person " + personId + ": " + code + " (link: " + link + ")");
        c.json(obj("Message", "Er is een code onderweg naar " + d.person(personId).name, "expires_in", CODE_SECONDS));
    }

    private void token(Call c) throws Exception {
        c.requireMethod("POST");
        JsonObject body = c.bodyJson();
        String code = string(body, "authenticationCode");
        String verifier = string(body, "codeVerifier");
        Pending pending = code == null ? null : mCodes.get(code.toUpperCase());
        if (pending == null || !pending.personId.equals(string(body, "personId"))) {
            throw new Call.Failure(400, "onbekende code");
        }
        if (System.currentTimeMillis() > pending.expires) {
            mCodes.remove(code.toUpperCase());
            throw new Call.Failure(400, "de code is verlopen");
        }
        if (verifier == null || !pending.challenge.equals(challenge(verifier))) {
            throw new Call.Failure(400, "de code hoort niet bij deze aanvraag");
        }
        mCodes.remove(code.toUpperCase());

        byte[] bytes = new byte[24];
        mRandom.nextBytes(bytes);
        String accessToken = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        Token token = new Token();
        token.personId = pending.personId;
        token.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        mTokens.put(accessToken, token);
        c.json(obj("access_token", accessToken, "token_type", "Bearer", "expires_in", TOKEN_SECONDS));
    }

    private void testPost(Call c) throws Exception {
        c.requireMethod("POST");
        String header = c.exchange().getRequestHeaders().getFirst("Authorization");
        Token token = header == null || !header.startsWith("Bearer ") ? null : mTokens.get(header.substring(7));
        if (token == null || System.currentTimeMillis() > token.expires) {
            throw new Call.Failure(401, "geen geldige toegang");
        }
        c.json(obj("timestamp", String.valueOf(System.currentTimeMillis())));
    }

    private String newCode() {
        StringBuilder code = new StringBuilder();
        do {
            code.setLength(0);
            for (int i = 0; i < 6; i++) {
                code.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
            }
        } while (mCodes.containsKey(code.toString()));
        return code.toString();
    }

    static String challenge(String verifier) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }
}
