package nl.weldeno.slappshot.activity.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.weldeno.slappshot.AppTestSupport;
import nl.weldeno.slappshot.RunningClock;

/** Starting object screens as the app does and reading their tabs. */
abstract class BrowseTestSupport extends AppTestSupport {

    final Application app = RuntimeEnvironment.getApplication();

    /** The screens' first requests are answered while they are set up: the device clock runs meanwhile. */
    @Before
    public void runClock() {
        RunningClock.start();
    }

    <T extends Activity> T start(Class<T> screen, String objectId, String... extras) {
        Intent intent = new Intent(app, screen);
        if (objectId != null) intent.putExtra("objectId", objectId);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return start(screen, intent);
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The view of the screen's tab fragment of this type, once the pager has created it. */
    View tab(FragmentActivity screen, Class<? extends Fragment> type) {
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) found[0] = fragment.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the list to get rows and returns it. */
    ListView filled(View tab, int listId) {
        ListView list = tab.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Waits for the text view to become visible and returns its text. */
    String shown(View tab, int textId) {
        TextView view = tab.findViewById(textId);
        waitFor(() -> view.getVisibility() == View.VISIBLE && view.getText().length() > 0);
        return view.getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row view of a position, as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of the list (its first content row when the list has section headers). */
    static View tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        while (!adapter.isEnabled(position)) position++;
        View row = row(list, position);
        list.performItemClick(row, position, adapter.getItemId(position));
        return row;
    }

    /** The screen that the given one started last: its class and its objectId extra. */
    static Intent started(Activity from, Class<? extends Activity> expected, String objectId) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        if (objectId != null) assertEquals(objectId, intent.getStringExtra("objectId"));
        return intent;
    }
}
