/*
 * Shows one poule as overview, schedule and results tabs, each fragment built from the poule id.
 * For a VIEW link, checkIntent reads the id only from the "poule" query parameter; unlike the
 * other object screens, it has no path pattern.
 */
package nl.weldeno.slappshot.activity.object;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.fragment.regular.PouleOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.ResultsFragment;
import nl.weldeno.slappshot.fragment.regular.ScheduleFragment;

public class PouleActivity extends TemplateObjectActivity {

    @Override
    public String getObjectTypeName() {
        return getString(R.string.poule);
    }

    @Override
    public String getObjectType() {
        return "Poule";
    }

    @Override
    public String[] getTabIds() {
        return new String[] {"PouleOverview","Schedule", "Results"};
    }

    @Override
    public String[] getTabNames() {
        return new String[] {getString(R.string.tabOverview), getString(R.string.tabSchedule), getString(R.string.tabResults)};
    }

    @Override
    public Fragment getTabFragment(int selectedTab) {
        // Indexes outside 0 to 2 return this empty Fragment.
        Fragment fragment = new Fragment();

        switch (selectedTab) {
            case 0:
                fragment = new PouleOverviewFragment().basedOnPoule(getObjectId());
                break;
            case 1:
                fragment = new ScheduleFragment().basedOnPoule(getObjectId());
                break;
            case 2:
                fragment = new ResultsFragment().basedOnPoule(getObjectId());
                break;
        }

        return fragment;
    }

    @Override
    public void checkIntent() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            // A link without a "poule" parameter yields null, and that null becomes the objectId.
            String pouleId = data.getQueryParameter("poule");

            objectId = pouleId;
        }
    }
}
