/*
 * Robolectric tests of the prayer screens. Each test opens a prayer the way a user does: the home
 * tile, then a category row, then a prayer row, then the detail activity built from the intent the
 * list started. Audio sources are registered with ShadowMediaPlayer before the screen opens,
 * either with media info or with an IOException. This lets success, failure, retry and teardown of
 * playback be checked without real media. The detail's ActivityController is kept in a field so
 * that a test can destroy the screen.
 */
package com.dalvitix.catholic;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitix.catholic.activities.PrayerDetailActivity;
import com.dalvitix.catholic.activities.PrayersCategoryListActivity;
import com.dalvitix.catholic.activities.PrayersListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import stub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayersTest {
    private static final String AUDIO = "http://media.example/audio/our-father.mp3";
    private static final String BROKEN = "http://media.example/audio/broken.mp3";
    private BackendServer backend;
    /**
     * Set by openPrayer and used by the last test to destroy the detail screen while its player is
     * preparing.
     */
    private ActivityController<PrayerDetailActivity> screen;

    @After
    public void stop() {
        backend.stop();
    }

    /** Home → Prayers tile → the category at index → the prayer at index, as a user taps them. */
    private PrayerDetailActivity openPrayer(int category, int prayer) throws Exception {
        // Category 1 holds Our Father, with the playable audio, and Glory Be, with no audio.
        // Category 2 holds only Hail Mary, with the broken audio. So openPrayer(0, 1), (0, 0) and
        // (1, 0) cover no audio, good audio and failing audio.
        backend = AppHarness.backend(new JSONArray()
                .put(AppHarness.post("1", "prayer", 0, "Our Father").put("category_id", "1").put("post_audio", AUDIO))
                .put(AppHarness.post("2", "prayer", 0, "Glory Be").put("category_id", "1"))
                .put(AppHarness.post("3", "prayer", 0, "Hail Mary").put("category_id", "2").put("post_audio", BROKEN)),
                new JSONArray()
                .put(new JSONObject().put("category_id", "1").put("category_title", "Daily prayers"))
                .put(new JSONObject().put("category_id", "2").put("category_title", "Prayers to Mary")));
        PrayersCategoryListActivity categories = AppHarness.tap(AppHarness.home(), R.id.lay_prayer);
        ListView list = categories.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        PrayersListActivity prayers = AppHarness.tap(list.getAdapter().getView(category, null, list), R.id.lay_body, categories);
        // Row 0 is expected to be Daily prayers, which ties list index 0 to category_id 1.
        assertEquals(category == 0 ? "Daily prayers" : "Prayers to Mary", ((TextView) prayers.findViewById(R.id.text_prayer_title)).getText().toString());
        list = prayers.findViewById(R.id.listView);
        list.getAdapter().getView(prayer, null, list).findViewById(R.id.lay_body).performClick();
        // The detail is built directly from the intent the prayer row started, so its controller
        // can be kept for destroy().
        screen = Robolectric.buildActivity(PrayerDetailActivity.class, shadowOf(prayers).getNextStartedActivity()).setup();
        return screen.get();
    }

    @Test
    public void categoryThenPrayerShowsItsDetail() throws Exception {
        PrayerDetailActivity detail = openPrayer(0, 1);
        assertEquals("Glory Be", ((TextView) detail.findViewById(R.id.text_prayer_title)).getText().toString());
        assertEquals("<p>Glory Be text, 100% #1</p>", AppHarness.html(detail));
        // Glory Be has no audio, so the bottom player bar is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.lay_bottom).getVisibility());
    }

    @Test
    public void audioPlaysShowsItsLengthAndPauses() throws Exception {
        // MediaInfo(185000, 300) means a 185000 ms duration and a 300 ms preparation delay in the
        // shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(185000, 300));
        PrayerDetailActivity detail = openPrayer(0, 0);
        assertTrue(detail.findViewById(R.id.lay_bottom).isShown());

        detail.findViewById(R.id.lay_play_pause).performClick();
        assertTrue(detail.findViewById(R.id.progress).isShown());
        // The 300 ms preparation delay has passed after 1500 ms of idling, so the player has
        // prepared. By then the progress indicator should be gone and the stop icon shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(detail.findViewById(R.id.progress).isShown());
        assertTrue(detail.findViewById(R.id.image_stop).isShown());
        // 185000 ms is 3 minutes 5 seconds, shown as 03:05.
        assertEquals("03:05", ((TextView) detail.findViewById(R.id.end_time)).getText().toString());
        assertTrue(((android.widget.SeekBar) detail.findViewById(R.id.seekBar)).isEnabled());

        // A second click while playing pauses, which swaps the stop icon back to play.
        detail.findViewById(R.id.lay_play_pause).performClick();
        assertTrue(detail.findViewById(R.id.image_play).isShown());
        assertFalse(detail.findViewById(R.id.image_stop).isShown());
    }

    @Test
    public void aFailingSourceSaysAudioFailedAndPlayTriesItAgain() throws Exception {
        ShadowMediaPlayer.addException(DataSource.toDataSource(BROKEN), new IOException("unreachable"));
        PrayerDetailActivity detail = openPrayer(1, 0);
        // Two taps show that a failure leaves the screen ready to try again: each tap adds exactly
        // one toast, and the play icon comes back.
        for (int tap = 1; tap <= 2; tap++) {
            detail.findViewById(R.id.lay_play_pause).performClick();
            assertEquals(tap, ShadowToast.shownToastCount());
            assertEquals(detail.getString(R.string.audio_failed), ShadowToast.getTextOfLatestToast());
            assertTrue(detail.findViewById(R.id.image_play).isShown());
        }
    }

    @Test
    public void aStreamErrorOrLeavingWhilePreparingEndsThePlayer() throws Exception {
        // The test expects this list to gain one ShadowMediaPlayer per play attempt, so index 0 is
        // the first attempt and index 1 is the retry.
        List<ShadowMediaPlayer> players = AppHarness.strictPlayers();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(185000, 300));
        PrayerDetailActivity detail = openPrayer(0, 0);
        detail.findViewById(R.id.lay_play_pause).performClick();
        // Fires a stream error on the first player while it prepares. The screen must hide
        // progress, show the play icon and toast audio_failed.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(detail.findViewById(R.id.progress).isShown());
        assertTrue(detail.findViewById(R.id.image_play).isShown());
        assertEquals(detail.getString(R.string.audio_failed), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.lay_play_pause).performClick();
        assertTrue(detail.findViewById(R.id.progress).isShown());
        // Destroying the screen while the second player still prepares must release that player,
        // which leaves its shadow in the END state.
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
