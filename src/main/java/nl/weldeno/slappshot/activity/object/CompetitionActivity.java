/*
 * Supplies a competition screen to the shared object template: its labels and two tabs, overview
 * and playing days, both built around the competition id.
 */
package nl.weldeno.slappshot.activity.object;

import androidx.fragment.app.Fragment;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.fragment.regular.CompetitionOverviewFragment;
import nl.weldeno.slappshot.fragment.regular.PlayingDaysFragment;

public class CompetitionActivity extends TemplateObjectActivity {

    /**
     * Left empty, so no link is parsed and objectId is not changed here.
     */
    @Override
    public void checkIntent() {
    }

    @Override
    public String getObjectTypeName() {
        return getString(R.string.competition);
    }

    @Override
    public String getObjectType() {return "Competition";}

    @Override
    public String[] getTabIds() {
        return new String[]{"CompetitionOverview", "PlayingDays"};
    }

    @Override
    public String[] getTabNames() {
        return new String[] {getString(R.string.tabOverview), getString(R.string.tabPlayingDays)};
    }

    @Override
    public Fragment getTabFragment(int tabIndex) {
        Fragment fragment = new Fragment();
        // Indexes 0 and 1 follow the order of getTabIds and getTabNames. Any other index returns
        // the blank Fragment.
        switch (tabIndex) {
            case 0:
                fragment = new CompetitionOverviewFragment().basedOnCompetition(getObjectId());
                break;
            case 1:
                fragment = new PlayingDaysFragment().basedOnCompetition(getObjectId());
                break;
        }
        return fragment;
    }
}
