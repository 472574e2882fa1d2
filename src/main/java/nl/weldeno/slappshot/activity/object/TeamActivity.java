/*
 * Shows one team as overview, players, schedule and results tabs, each fragment built from the
 * team id. For a VIEW link, checkIntent takes the id from a "/t/<digits>" path segment, or else
 * from the "team" query parameter.
 */
package nl.weldeno.slappshot.activity.object;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.fragment.regular.ResultsFragment;
import nl.weldeno.slappshot.fragment.regular.ScheduleFragment;
import nl.weldeno.slappshot.fragment.regular.TeamOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.TeamPlayersFragment;

public class TeamActivity extends TemplateObjectActivity {
    String locationPlace;

    @Override
    public String getObjectTypeName() {
        return getString(R.string.team);
    }

    @Override
    public String getObjectType() {
        return "Team";
    }

    @Override
    public String[] getTabIds() {
        return new String[] {"TeamOverview","TeamPlayers","Schedule","Results"};
    }

    @Override
    public String[] getTabNames() {
        return new String[] {getString(R.string.tabOverview), getString(R.string.tabPlayers), getString(R.string.tabSchedule), getString(R.string.tabResults)};
    }

    @Override
    public Fragment getTabFragment(int selectedTab) {
        // Indexes outside 0 to 3 return this empty Fragment.
        Fragment fragment = new Fragment();

        switch (selectedTab) {
            case 0:
                fragment = new TeamOverviewFragment().basedOnTeam(getObjectId());
                break;
            case 1:
                fragment = new TeamPlayersFragment().basedOnTeam(getObjectId());
                break;
            case 2:
                fragment = new ScheduleFragment().basedOnTeam(getObjectId());
                break;
            case 3:
                fragment = new ResultsFragment().basedOnTeam(getObjectId());
                break;
        }

        return fragment;
    }

    @Override
    public void checkIntent() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            String inputString = data.toString();
            // The digit group may match zero digits, so ".../t/x" gives an empty id and skips the
            // fallback, while ".../t/15" gives "15".
            Pattern p = Pattern.compile("/t/([0-9]*)");
            Matcher m = p.matcher(inputString);
            String resultString;

            if (m.find()) {
                resultString = m.group(1);
            } else {
                // A link without a "team" parameter leaves objectId null.
                resultString = data.getQueryParameter("team");
            }

            objectId = resultString;
        }
    }
}
