/*
 * Shows one person as overview, schedule and results tabs. The schedule and results fragments also
 * get a flag saying whether this person is the one configured on the device. checkIntent takes the
 * person id from a "/s/<digits>" segment of a VIEW link, or else from the "speler" query
 * parameter. isOwnView reads the configured person through PersonDao each time a schedule or
 * results tab is built.
 */
package nl.weldeno.slappshot.activity.object;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.dao.PersonDao;
import nl.weldeno.slappshot.fragment.regular.PersonOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.ResultsFragment;
import nl.weldeno.slappshot.fragment.regular.ScheduleFragment;
import nl.weldeno.slappshot.model.api.nefub.v1.PersonResponseV1;

public class PersonActivity extends TemplateObjectActivity {

    @Override
    public String getObjectTypeName() {
        return getString(R.string.player);
    }

    @Override
    public String getObjectType() {
        return "Person";
    }

    @Override
    public String getObjectTypeShareCharacter() {
        return "s";
    }

    @Override
    public String[] getTabIds() {
        return new String[] {"PersonOverview","Schedule", "Results"};
    }

    @Override
    public String[] getTabNames() {
        return new String[] {getString(R.string.tabOverview), getString(R.string.tabSchedule), getString(R.string.tabResults)};
    }

    @Override
    public Fragment getTabFragment(int selectedTab) {
        // A tab index outside 0 to 2 returns this empty Fragment.
        Fragment fragment = new Fragment();

        switch (selectedTab) {
            case 0:
                fragment = new PersonOverviewFragment().basedOnPerson(getObjectId());
                break;
            case 1:
                fragment = new ScheduleFragment().basedOnPerson(getObjectId(), isOwnView());
                break;
            case 2:
                fragment = new ResultsFragment().basedOnPerson(getObjectId(), isOwnView());
                break;
        }

        return fragment;
    }

    @Override
    public void checkIntent() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            String inputString = data.toString();
            // The digit group may be empty: ".../s/x" gives an empty id instead of the
            // query-parameter fallback, while ".../s/7" gives "7".
            Pattern p = Pattern.compile("/s/([0-9]*)");
            Matcher m = p.matcher(inputString);
            String resultString;

            if (m.find()) {
                resultString = m.group(1);
            } else {
                // A link without "speler" leaves objectId null.
                resultString = data.getQueryParameter("speler");
            }

            objectId = resultString;
        }
    }

    /**
     * Returns true only when a configured person exists and its id equals this screen's id. With
     * no configured person it returns false, so the schedule and results fragments treat the view
     * as someone else's.
     */
    public boolean isOwnView() {
        PersonResponseV1 currentPerson = new PersonDao(mContext).getConfiguredPerson();

        if (currentPerson == null) {
            return false;
        } else {
            if (getObjectId().equals(currentPerson.getId())) {
                return true;
            } else {
                return false;
            }
        }
    }
}
