/*
 * Shows one season as overview, clubs and playing-days tabs, each fragment built from the season
 * id cut to four characters. The displayed name gets the localized season label in front unless
 * the inherited name already contains it. checkIntent does nothing, so the id comes only from the
 * template's own setup.
 */
package nl.weldeno.slappshot.activity.object;

import androidx.fragment.app.Fragment;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.fragment.regular.PlayingDaysFragment;
import nl.weldeno.slappshot.fragment.regular.SeasonClubsFragment;
import nl.weldeno.slappshot.fragment.regular.SeasonOverviewFragment;

public class SeasonActivity extends TemplateObjectActivity {

    @Override
    public String getObjectName() {
        String objectName = "";

        // This check keeps the label from appearing twice. A name already containing the season
        // word is used as is; any other name gets the label and a space prefixed.
        if (super.getObjectName().contains(getString(R.string.season))) {
            objectName = super.getObjectName();
        } else {
            objectName = getString(R.string.season) + " " + super.getObjectName();
        }

        return objectName;
    }

    @Override
    public String getObjectTypeName() {
        return getString(R.string.season);
    }

    @Override
    public String getObjectType() {
        return "Season";
    }

    @Override
    public String getObjectTypeShareCharacter() {
        return "j";
    }

    @Override
    public String[] getTabIds() {
        return new String[] {"SeasonOverview","SeasonClubs", "PlayingDays"};
    }

    @Override
    public String[] getTabNames() {
        return new String[] {getString(R.string.tabOverview), getString(R.string.tabClubs), getString(R.string.tabPlayingDays)};
    }

    @Override
    public Fragment getTabFragment(int selectedTab) {
        // A tab index other than 0 to 2 returns this empty Fragment.
        Fragment fragment = new Fragment();

        switch (selectedTab) {
            case 0:
                fragment = new SeasonOverviewFragment().basedOnSeason(getObjectId());
                break;
            case 1:
                fragment = new SeasonClubsFragment().basedOnSeason(getObjectId());
                break;
            case 2:
                fragment = new PlayingDaysFragment().basedOnSeason(getObjectId());
                break;
        }

        return fragment;
    }

    @Override
    public String getObjectId() {
        // The id is cut to at most four characters, so "123456" becomes "1234"; shorter ids pass
        // unchanged. A null objectId would throw here.
        if (objectId.length() > 4) {
            return objectId.substring(0, 4);
        } else {
            return objectId;
        }
    }

    @Override
    public void checkIntent() {}
}
