/*
 * Drives the event screen from its home tile against a local BackendServer fed with posts from
 * AppHarness.post. One test walks through today's list, the month view, a keyword search and the
 * opened detail. The other checks paging: 30 rows arrive first, and the rest come once the last
 * row is selected. Each test stores its server in backend so that stop shuts it afterwards.
 */
package com.dalvitix.catholic;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvitix.catholic.activities.EventDetailActivity;
import com.dalvitix.catholic.activities.EventListActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private BackendServer backend;

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Builds a fresh row for position through the adapter, so the result does not depend on which
     * rows the ListView has laid out.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_event_title)).getText().toString();
    }

    /** Waits out every request in flight, not only the first. */
    private static void settleAll(EventListActivity events) throws InterruptedException {
        // settle returns as soon as the overlay is hidden, which can happen between two requests.
        // Five rounds with 100 ms pauses let later requests raise and clear it too.
        for (int i = 0; i < 5; i++) {
            AppHarness.settle(events);
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todayThenMonthThenSearchThenDetail() throws Exception {
        // Another day of this month: one day towards the month's inside.
        int other = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1;
        backend = AppHarness.backend(new JSONArray()
                .put(AppHarness.post("1", "event", 0, "Choir rehearsal"))
                .put(AppHarness.post("2", "event", other, "Parish breakfast"))
                .put(AppHarness.post("3", "event", 400, "Far away pilgrimage")), new JSONArray());
        // Slow enough that the spinner's first selection comes before the first answer, as on a phone.
        backend.delayMillis = 300;
        EventListActivity events = AppHarness.tap(AppHarness.home(), R.id.lay_event);
        settleAll(events);
        ListView main = events.findViewById(R.id.listViewMain);
        // Only the post dated today is listed; the ones a day away and 400 days away are not.
        assertEquals(1, main.getAdapter().getCount());
        assertEquals("Choir rehearsal", title(main, 0));

        ((Spinner) events.findViewById(R.id.spinner_type)).setSelection(1);
        settleAll(events);
        // Position 1 of spinner_type switches to a month view. Its header is the four-digit year,
        // " - ", then the two-digit month, and both posts of this month are listed.
        assertEquals(String.format("%tY - %<tm", Calendar.getInstance()), ((TextView) events.findViewById(R.id.text_date)).getText().toString());
        assertEquals(2, main.getAdapter().getCount());

        // Search reaches the post 400 days ahead, which lies outside the month view, by a word of
        // its title.
        ListView found = AppHarness.search(events, "pilgrimage");
        assertTrue(found.isShown());
        assertEquals(1, found.getAdapter().getCount());

        // Clicking a freshly built row fires the list's item listener, which starts the detail
        // screen that AppHarness.started then builds.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        EventDetailActivity detail = (EventDetailActivity) AppHarness.started(events);
        assertEquals("Far away pilgrimage", ((TextView) detail.findViewById(R.id.text_event_title)).getText().toString());
        // The description reaches the web view unchanged, including its % and # characters.
        assertEquals("<p>Far away pilgrimage text, 100% #1</p>", AppHarness.html(detail));
    }

    @Test
    public void aFullPageAsksForTheNextWhenScrolledToTheEnd() throws Exception {
        JSONArray posts = new JSONArray();
        // 35 posts, all dated today.
        for (int i = 0; i < 35; i++) posts.put(AppHarness.post(String.valueOf(i), "event", 0, "Event " + i));
        backend = AppHarness.backend(posts, new JSONArray());
        EventListActivity events = AppHarness.tap(AppHarness.home(), R.id.lay_event);
        settleAll(events);
        ListView main = events.findViewById(R.id.listViewMain);
        assertEquals(30, main.getAdapter().getCount());

        // Selecting the 30th row reaches the end of the first page, which leads to the next
        // request. idle runs the resulting callbacks before settleAll waits for the answer.
        main.setSelection(29);
        shadowOf(Looper.getMainLooper()).idle();
        settleAll(events);
        // The remaining 5 posts are appended after the first 30, so position 34 holds the last
        // one.
        assertEquals(35, main.getAdapter().getCount());
        assertEquals("Event 34", title(main, 34));
    }
}
