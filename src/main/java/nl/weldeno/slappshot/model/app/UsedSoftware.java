package nl.weldeno.slappshot.model.app;

import android.net.Uri;

/**
 * A piece of software the app uses: its name, website and license (a license name or a terms link).
 */
public class UsedSoftware {

    private final String name;
    private final String website;
    private final String license;

    public UsedSoftware(String name, String website, String license) {
        this.name = name;
        this.website = website;
        this.license = license;
    }

    public String getName() {
        return name;
    }

    /**
     * The website as a Uri, or null without one.
     */
    public Uri getWebsite() {
        return website == null ? null : Uri.parse(website);
    }

    public String getLicense() {
        return license;
    }
}
