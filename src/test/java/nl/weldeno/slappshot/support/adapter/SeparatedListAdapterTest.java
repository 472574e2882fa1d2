/*
 * Robolectric test of SeparatedListAdapter with two sections, "Periode 1" holding a and b and
 * "Periode 2" holding c. Each section takes one header position and then its rows, giving 5
 * positions: 0 header, 1 a, 2 b, 3 header, 4 c. The test checks items, views, enabled state and
 * view types at those positions.
 */
package nl.weldeno.slappshot.support.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeparatedListAdapterTest {

    @Test
    public void eachSectionIsAHeaderThenItsOwnRowsCountedFromZero() {
        Context context = RuntimeEnvironment.getApplication();
        SeparatedListAdapter adapter = new SeparatedListAdapter(context);
        adapter.addSection("Periode 1", new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        adapter.addSection("Periode 2", new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"c"}));
        FrameLayout parent = new FrameLayout(context);

        // Count = 2 headers + 2 rows + 1 row = 5.
        assertEquals(5, adapter.getCount());
        assertEquals("Periode 2", adapter.getItem(3));
        assertEquals("c", adapter.getItem(4));
        assertEquals("Periode 2", ((TextView) adapter.getView(3, null, parent)).getText().toString());
        assertEquals("b", ((TextView) adapter.getView(2, null, parent)).getText().toString());
        // Headers cannot be selected and rows can, and the two use different view types, so
        // recycled views never mix between them.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(4));
        assertTrue(adapter.getItemViewType(4) != adapter.getItemViewType(3));
    }
}
