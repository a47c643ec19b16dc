/*
 * Checks the faith screen with three posts carrying edition numbers 1 to 3. Each row shows an
 * edition label, and a search for "3" narrows the list to one. A second tap on the search button
 * brings the main list back. The found post still opens a detail screen with its title, edition
 * label and HTML.
 */
package com.dalvitix.catholic;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitix.catholic.activities.FaithDetailActivity;
import com.dalvitix.catholic.activities.FaithListActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.BackendServer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaithTest {
    private BackendServer backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void listThenEditionSearchThenDetail() throws Exception {
        JSONArray posts = new JSONArray();
        // Post fi is dated i days back and carries edition number i as a string.
        for (int i = 1; i <= 3; i++) posts.put(AppHarness.post("f" + i, "faith", -i, "Edition " + i).put("post_edition_number", String.valueOf(i)));
        backend = AppHarness.backend(posts, new JSONArray());
        FaithListActivity faith = AppHarness.tap(AppHarness.home(), R.id.lay_faith);
        ListView main = faith.findViewById(R.id.listViewMain);
        assertEquals(3, main.getAdapter().getCount());
        TextView edition = main.getAdapter().getView(1, null, main).findViewById(R.id.text_edition_number);
        // Row 1 is the second post, so its label reads edition 2.
        assertEquals("Edition number: 2", edition.getText().toString());

        ListView found = AppHarness.search(faith, "3");
        assertEquals(1, found.getAdapter().getCount());

        faith.findViewById(R.id.lay_search).performClick();
        // The second tap on lay_search closes the search. Advancing the clock two seconds lets
        // delayed hiding work finish before the test checks which list shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.isShown());
        assertFalse(found.isShown());

        // The found list is hidden by now, so its row is clicked through performItemClick, which
        // still reaches the item listener.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        FaithDetailActivity detail = (FaithDetailActivity) AppHarness.started(faith);
        assertEquals("Edition 3", ((TextView) detail.findViewById(R.id.text_event_title)).getText().toString());
        assertEquals("Edition number: 3", ((TextView) detail.findViewById(R.id.text_edition_number)).getText().toString());
        assertEquals("<p>Edition 3 text, 100% #1</p>", AppHarness.html(detail));
    }
}
