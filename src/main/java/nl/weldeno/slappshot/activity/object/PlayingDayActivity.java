/*
 * Shows one playing day, whose id is a date in "dd-MM-yyyy" form, as schedule and/or results tabs.
 * checkIntent reads an optional filter and parses the date from a VIEW link in either day-first or
 * year-first form. It then calls getViewableTabs, which compares that date with today. A future
 * day shows only the schedule, a past day only the results, and today both; the tab bar is hidden
 * when there is only one tab. getTabIds, getTabNames and getTabFragment all switch on the stored
 * viewableTabs, so checkIntent must run before any of them.
 */
package nl.weldeno.slappshot.activity.object;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.fragment.regular.ResultsFragment;
import nl.weldeno.slappshot.fragment.regular.ScheduleFragment;

public class PlayingDayActivity extends TemplateObjectActivity {
    /**
     * The filter is handed unchanged to both the schedule and the results fragment for this day.
     */
    String filter = "";
    /**
     * -1 means a future day, 0 means today, and 1 means a past day; set once by checkIntent.
     */
    int viewableTabs = 0;

    @Override
    public String getObjectTypeName() {
        return getString(R.string.playing_day);
    }

    @Override
    public String getObjectType() {
        return "PlayingDay";
    }

    @Override
    public String getObjectName() {

        String objectName = "";

        // "0" is the value checkIntent stores when no date could be parsed. That value, an empty
        // id or null, falls back to the inherited name instead of being split.
        if ("0".equals(getObjectId()) || "".equals(getObjectId()) || getObjectId() == null) {
            objectName = super.getObjectName();
        } else {
            String[] objectIdSplitted = getObjectId().split("-");

            // The parts arrive as [day, month, year]; the month is reduced by one because Calendar
            // months start at 0.
            Calendar cal = new GregorianCalendar(Integer.valueOf(objectIdSplitted[2]), Integer.valueOf(objectIdSplitted[1])-1, Integer.valueOf(objectIdSplitted[0]));

            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes this Sunday-first
            // array. MONTH is already zero-based and indexes the months array directly. The result
            // reads as "weekday day month year" in Dutch.
            String[] days = new String[] {"Zondag","Maandag","Dinsdag","Woensdag","Donderdag","Vrijdag","Zaterdag"};
            String[] months = new String[] {"januari","februari","maart","april","mei","juni","juli","augustus","september","oktober","november","december"};
            objectName = days[cal.get(Calendar.DAY_OF_WEEK)-1] + " " + cal.get(Calendar.DAY_OF_MONTH) + " " + months[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
        }

        return objectName;
    }

    public int getViewableTabs() {
        int viewableTabs = 0;

        // An unparsed ("0") or empty id closes the activity. The method then still returns 0.
        if ("0".equals(getObjectId()) || "".equals(getObjectId())) {

            finish();

        } else {
            Calendar cal = new GregorianCalendar();
            cal = Calendar.getInstance();
            // "now" is today at midnight, and dayToWatch is also built with no time part, so the
            // comparison is by calendar day. Only the same date is neither after nor before it.
            GregorianCalendar now = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            // If the id is null, this stays at the current moment, which is later than midnight.
            // That makes the day count as future, with only the schedule tab.
            GregorianCalendar dayToWatch = new GregorianCalendar();

            if (getObjectId() != null) {
                String[] objectIdSplitted = getObjectId().split("-");
                dayToWatch = new GregorianCalendar(Integer.valueOf(objectIdSplitted[2]), Integer.valueOf(objectIdSplitted[1]) - 1, Integer.valueOf(objectIdSplitted[0]));
            }

            TabLayout tabLayout = findViewById(R.id.tabs);

            if (dayToWatch.after(now)) {
                viewableTabs = -1;
                tabLayout.setVisibility(View.GONE);
            } else if (dayToWatch.before(now)) {
                viewableTabs = 1;
                tabLayout.setVisibility(View.GONE);
            } else {
                viewableTabs = 0;
            }
        }

        return viewableTabs;
    }

    @Override
    public String[] getTabIds() {
        // Any value outside -1 to 1 leaves the result null.
        String[] tabIds = null;
        switch (viewableTabs) {
            case -1:
                tabIds = new String[]{"Schedule"};
                break;
            case 0:
                tabIds = new String[]{"Schedule", "Results"};
                break;
            case 1:
                tabIds = new String[]{"Results"};
                break;
        }

        return tabIds;
    }

    @Override
    public String[] getTabNames() {

        String[] tabNames = null;
        switch (viewableTabs) {
            case -1:
                tabNames = new String[]{getString(R.string.tabSchedule)};
                break;
            case 0:
                tabNames = new String[]{getString(R.string.tabSchedule), getString(R.string.tabResults)};
                break;
            case 1:
                tabNames = new String[]{getString(R.string.tabResults)};
                break;
        }

        return tabNames;
    }

    @Override
    public Fragment getTabFragment(int selectedTab) {
        Fragment fragment = new Fragment();

        // With a single tab, its position 0 must still map to the right fragment. Position 0 stays
        // the schedule for a future day, and it is redirected to index 1 (results) for a past day.
        if (viewableTabs == -1) {
            selectedTab = 0;
        }

        if (viewableTabs == 1) {
            selectedTab = 1;
        }

        switch (selectedTab) {
            case 0:
                fragment = new ScheduleFragment().basedOnDay(getObjectId(), filter);
                break;
            case 1:
                fragment = new ResultsFragment().basedOnDay(getObjectId(), filter);
                break;
        }

        return fragment;
    }

    @Override
    public void checkIntent() {
        Bundle extras = getIntent().getExtras();
        // The filter is reset to empty only when extras exist; without extras, the field keeps its
        // initial empty value.
        if (extras != null) {
            if (extras.containsKey("filter")) {
                filter = extras.getString("filter");
            } else {
                filter = "";
            }
        }

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            String inputString = data.toString();
            Pattern p1 = Pattern.compile("/d/([0-9]{2}-[0-9]{2}-[0-9]{4})");
            // The year-first form is reordered into day-month-year in the resulting id, so later
            // parsing only handles the "dd-MM-yyyy" layout. The day-first pattern is tried first.
            Pattern p2 = Pattern.compile("/d/([0-9]{4})-([0-9]{2})-([0-9]{2})");
            Matcher m1 = p1.matcher(inputString);
            Matcher m2 = p2.matcher(inputString);
            String resultString;

            if (m1.find()) {
                resultString = m1.group(1);
            } else if (m2.find()) {
                resultString = m2.group(3) + "-" + m2.group(2) + "-" + m2.group(1);
            } else {
                // No usable date yields "0", which makes getViewableTabs finish the activity.
                resultString = "0";
            }

            objectId = resultString;
        }

        // This runs even without a VIEW action, using whatever objectId the template already
        // holds.
        viewableTabs = getViewableTabs();
    }
}
