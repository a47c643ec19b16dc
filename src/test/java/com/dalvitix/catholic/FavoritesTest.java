/*
 * Checks bookmarking end to end. A missal post and an event are bookmarked from their own screens.
 * The Favorites pager is then checked for its tab titles and for both saved posts. A saved missal
 * is reopened from its tab and unbookmarked, and a new Favorites screen then shows that tab's card
 * gone. Each test stores its server in backend so that stop shuts it afterwards.
 */
package com.dalvitix.catholic;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitix.catholic.activities.EventDetailActivity;
import com.dalvitix.catholic.activities.EventListActivity;
import com.dalvitix.catholic.activities.FavoriteActivity;
import com.dalvitix.catholic.activities.MainActivity;
import com.dalvitix.catholic.activities.MissalActivity;
import com.dalvitix.catholic.fragments.FavoriteEventsFragment;
import com.dalvitix.catholic.fragments.FavoriteMissalFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private BackendServer backend;

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Taps the bookmark button and returns the resource the bookmark image was created from, which
     * the tests compare with bookmark_fill and bookmark_empty.
     */
    private static int bookmark(android.app.Activity screen) {
        screen.findViewById(R.id.lay_bookmark).performClick();
        return shadowOf(((ImageView) screen.findViewById(R.id.image_bookmark)).getDrawable()).getCreatedFromResId();
    }

    /** The list of the Favorites tab at position, once the pager shows it. */
    private static ListView tab(FavoriteActivity favorites, int position, Class<? extends Fragment> type) {
        ((ViewPager) favorites.findViewById(R.id.pager)).setCurrentItem(position);
        // Idling lets the pager create the fragment for the chosen page before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment of the given class is used, and if there is none the test fails
        // naming that class.
        for (Fragment fragment : favorites.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView().findViewById(R.id.listView);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void bookmarkedMissalAndEventAreListedAndOpenAgain() throws Exception {
        backend = AppHarness.backend(new JSONArray()
                .put(AppHarness.post("m1", "missal", 0, "Missal of today"))
                .put(AppHarness.post("e1", "event", 0, "Choir rehearsal")), new JSONArray());
        MainActivity home = AppHarness.home();
        MissalActivity missal = AppHarness.tap(home, R.id.lay_missal);
        // The first tap on the missal's bookmark turns the icon filled.
        assertEquals(R.drawable.bookmark_fill, bookmark(missal));
        EventListActivity events = AppHarness.tap(home, R.id.lay_event);
        ListView list = events.findViewById(R.id.listViewMain);
        // Opens the first event row, whose bookmark is then set from the detail screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        EventDetailActivity event = (EventDetailActivity) AppHarness.started(events);
        assertEquals(R.drawable.bookmark_fill, bookmark(event));

        FavoriteActivity favorites = AppHarness.tap(home, R.id.lay_favorites);
        ViewPager pager = favorites.findViewById(R.id.pager);
        String[] titles = {"Missal", "Prayers", "Events", "Book of Saints", "Faith"};
        // The titles fix the positions that tab uses below: 2 is the events page and 0 is the
        // missal page.
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        ListView saved = tab(favorites, 2, FavoriteEventsFragment.class);
        assertEquals("Choir rehearsal", ((TextView) saved.getAdapter().getView(0, null, saved).findViewById(R.id.text_event_title)).getText().toString());
        saved = tab(favorites, 0, FavoriteMissalFragment.class);
        assertEquals(1, saved.getAdapter().getCount());

        // Tapping lay_body inside the saved row starts MissalActivity again, built through
        // AppHarness.
        MissalActivity again = AppHarness.tap(saved.getAdapter().getView(0, null, saved), R.id.lay_body, favorites);
        // The reopened missal shows today's date as year - month - day, together with the saved
        // HTML.
        assertEquals(String.format("%tY - %<tm - %<td", Calendar.getInstance()), ((TextView) again.findViewById(R.id.text_date)).getText().toString());
        assertEquals("<p>Missal of today text, 100% #1</p>", AppHarness.html(again));
        assertFalse(again.findViewById(R.id.lay_left).isShown());

        // A second tap on the bookmark empties the icon.
        assertEquals(R.drawable.bookmark_empty, bookmark(again));
        favorites = AppHarness.tap(home, R.id.lay_favorites);
        // The list's parent is the card, which is GONE once the missal tab has nothing saved.
        View card = ((View) tab(favorites, 0, FavoriteMissalFragment.class).getParent());
        assertEquals(View.GONE, card.getVisibility());
    }
}
