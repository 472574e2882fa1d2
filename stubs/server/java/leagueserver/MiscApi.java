/*
 * Stand-in for the league server, for runs and tests on this machine only: the small endpoints
 * beside the league API: /version, POST /registration, the geocode path (from the locations'
 * positions), /ntp (T1/T2 server stamps), the privacy page and placeholder images under /images/.
 */
package leagueserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

import leagueserver.LeagueData.Location;

import static leagueserver.Json.obj;

/**
 * Serves small side endpoints from the shared league data. The geocode route answers in the shape
 * of Google's Geocoding API, but it does not geocode any address and list several matches as
 * Google does: it scores the query text against the data's known locations (address match 2, place
 * match 1). It returns at most one result, always a ROOFTOP street_address, and ZERO_RESULTS
 * otherwise.
 */
final class MiscApi {

    private static final Map<String, byte[]> IMAGES = new HashMap<>();

    private final LeagueData d;

    MiscApi(LeagueData data) {
        d = data;
    }

    void register(LeagueServer server) {
        server.route("/version", c -> c.json(obj("Version", d.version)));
        server.route("/registration", this::registration);
        server.route("/maps/api/geocode/json", c -> c.json(geocode(c.query("address"))));
        server.route("/ntp", c -> {
            long received = System.currentTimeMillis();
            c.json(obj("T1", String.valueOf(received), "T2", String.valueOf(System.currentTimeMillis())));
        }, false);
        server.route("/over/privacy-policy", c -> c.html(PRIVACY));
        server.routePrefix("/images/", c -> c.bytes(200, "image/png",
                png(c.path(), size(c.query("w"), c.query("width")), size(c.query("h"), c.query("height")))));
    }

    private void registration(Call c) throws IOException {
        c.requireMethod("POST");
        JsonObject body = c.bodyJson();
        d.registrations.add(body);
        c.json(obj("Status", "OK", "Registration Key", body.has("Registration Key") ? body.get("Registration Key") : null));
    }

    /** Google's geocode shape; the location whose address (then place) the query names. */
    JsonObject geocode(String address) {
        String query = address == null ? "" : address.toLowerCase(Locale.ROOT);
        Location best = null;
        int bestScore = 0;
        for (Location l : d.locations) {
            int score = (l.address != null && query.contains(l.address.toLowerCase(Locale.ROOT)) ? 2 : 0)
                    + (l.place != null && query.contains(l.place.toLowerCase(Locale.ROOT)) ? 1 : 0);
            if (score > bestScore) {
                best = l;
                bestScore = score;
            }
        }
        JsonArray results = new JsonArray();
        if (best != null) {
            results.add(obj("formatted_address", best.address + ", " + best.postalCode + " " + best.place + ", Nederland",
                    "geometry", obj("location", obj("lat", best.lat, "lng", best.lng), "location_type", "ROOFTOP"),
                    "types", Json.strings(List.of("street_address"))));
        }
        return obj("results", results, "status", best != null ? "OK" : "ZERO_RESULTS");
    }

    private static int size(String first, String second) {
        String value = first != null ? first : second;
        try {
            return value == null ? 64 : Math.max(1, Math.min(512, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return 64;
        }
    }

    /** A solid PNG whose colour follows from the key. */
    static synchronized byte[] png(String key, int width, int height) {
        return IMAGES.computeIfAbsent(key + "@" + width + "x" + height, k -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
            for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    private static final String PRIVACY = "<!DOCTYPE html><html lang=\"nl\"><head><meta charset=\"utf-8\">"
            + "<title>Privacybeleid</title></head><body><h1>Privacybeleid</h1>"
            + "<p>De app bewaart je favorieten, recent bekeken items en berichten alleen op je eigen toestel.</p>"
            + "<p>Voor pushberichten sturen we een registratiesleutel, de app-versie, een toestel-id en, als je die "
            + "hebt gekozen, je eigen persoon naar onze server. Die gegevens gebruiken we alleen om berichten te sturen.</p>"
            + "<p>Vragen? Mail naar privacy@example.org.</p></body></html>";
}
