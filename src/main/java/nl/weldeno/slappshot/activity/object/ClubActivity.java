/*
 * Supplies a club screen to the shared object template: its labels, its share character, three
 * tabs each built around the club id, and how a viewed link yields that id.
 */
package nl.weldeno.slappshot.activity.object;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.fragment.regular.ClubOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.ResultsFragment;
import nl.weldeno.slappshot.fragment.regular.ScheduleFragment;

public class ClubActivity extends TemplateObjectActivity {
    @Override
    public String getObjectTypeName() {
        return getString(R.string.club);
    }

    @Override
    public String getSelectedTab() {
        return "ClubOverview";
    }

    @Override
    public String getObjectType() {return "Club";}

    @Override
    public String getObjectTypeShareCharacter() {
        return "v";
    }

    @Override
    public String[] getTabIds() {
        return new String[]{"ClubOverview", "Schedule", "Results"};
    }

    @Override
    public String[] getTabNames() {
        return new String[] {getString(R.string.tabOverview), getString(R.string.tabSchedule), getString(R.string.tabResults)};
    }

    @Override
    public Fragment getTabFragment(int tabIndex) {
        Fragment fragment = new Fragment();
        // Indexes 0 to 2 follow the order of getTabIds and getTabNames. Any other index falls
        // through and returns the blank Fragment created above.
        switch (tabIndex) {
            case 0:
                fragment = new ClubOverviewFragment().basedOnClub(getObjectId());
                break;
            case 1:
                fragment = new ScheduleFragment().basedOnClub(getObjectId());
                break;
            case 2:
                fragment = new ResultsFragment().basedOnClub(getObjectId());
                break;
        }
        return fragment;
    }

    @Override
    public void checkIntent() {
        // Only view intents are parsed. For any other action, objectId keeps whatever value it
        // already had.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri appLinkData = getIntent().getData();

            // The path form wins over the query form: for a link containing /v/123 the group is
            // 123. The star also matches no digits, so /v/ alone yields an empty id. Without a
            // match the query parameter is read, and a link lacking it leaves objectId null.
            Pattern pattern = Pattern.compile("/v/([0-9]*)");
            Matcher matcher = pattern.matcher(appLinkData.toString());
            if (matcher.find()) {
                objectId = matcher.group(1);
            } else {
                objectId = appLinkData.getQueryParameter("vereniging");
            }
        }
    }
}
