/*
 * Shows one location as three tabs (overview, map, playing days), and each tab fragment is built
 * from the location id returned by getObjectId. checkIntent must run before the tabs are built. It
 * copies an optional place name from the extras into both locationPlace and the object
 * description. For a VIEW link, it takes the id from a "/h/<digits>" path segment or, failing
 * that, from the "lokatie" query parameter. getObjectId cuts that stored id to at most four
 * characters before any fragment sees it.
 */
package nl.weldeno.slappshot.activity.object;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.fragment.regular.LocationMapFragment;
import nl.weldeno.slappshot.fragment.regular.LocationOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.PlayingDaysFragment;

public class LocationActivity extends TemplateObjectActivity {
    String locationPlace;

    @Override
    public String getObjectTypeName() {
        return getString(R.string.location);
    }

    @Override
    public String getObjectType() {
        return "Location";
    }

    @Override
    public String getObjectTypeShareCharacter() {
        return "h";
    }

    @Override
    public String[] getTabIds() {
        return new String[] {"LocationOverview","LocationMap", "PlayingDays"};
    }

    @Override
    public String[] getTabNames() {
        return new String[] {getString(R.string.tabOverview), getString(R.string.tabMap), getString(R.string.tabPlayingDays)};
    }

    @Override
    public Fragment getTabFragment(int selectedTab) {
        // A tab index other than 0, 1 or 2 falls through the switch and returns this plain, empty
        // Fragment.
        Fragment fragment = new Fragment();

        switch (selectedTab) {
            case 0:
                fragment = new LocationOverviewFragment().basedOnLocation(getObjectId());
                break;
            case 1:
                fragment = new LocationMapFragment().basedOnLocation(getObjectId());
                break;
            case 2:
                fragment = new PlayingDaysFragment().basedOnLocation(getObjectId());
                break;
        }

        return fragment;
    }

    @Override
    public String getObjectId() {
        // The id is cut to at most four characters, so a stored "123456" reaches every tab as
        // "1234", while "12" passes through unchanged. objectId must not be null here, because
        // length() would throw.
        if (objectId.length() > 4) {
            return objectId.substring(0, 4);
        } else {
            return objectId;
        }
    }

    @Override
    public void checkIntent() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("locationPlace")) {
                this.locationPlace = extras.getString("locationPlace");
                // The same place text also becomes the object description kept by the template
                // activity.
                this.objectDescription = extras.getString("locationPlace");
            }
        }

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            String inputString = data.toString();
            // "[0-9]*" can match zero digits, so a link such as ".../h/x" matches with an empty id
            // and never reaches the query-parameter fallback. A link such as ".../h/42" yields
            // "42".
            Pattern p = Pattern.compile("/h/([0-9]*)");
            Matcher m = p.matcher(inputString);
            String resultString;

            if (m.find()) {
                resultString = m.group(1);
            } else {
                // When the link has no "lokatie" parameter, getQueryParameter returns null, and
                // that null becomes the objectId.
                resultString = data.getQueryParameter("lokatie");
            }

            objectId = resultString;
        }
    }
}
