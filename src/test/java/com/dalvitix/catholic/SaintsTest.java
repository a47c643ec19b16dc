/*
 * Robolectric tests of the saints screen. They cover the book of the day with its audio bar, and a
 * title search whose match opens in a second SaintsActivity. They also check that the audio player
 * is ended when a stream error or a day step comes while it prepares. Each test assigns a
 * BackendServer to the field, and @After stops it.
 */
package com.dalvitix.catholic;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitix.catholic.activities.SaintsActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.List;

import stub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaintsTest {
    private BackendServer backend;

    @After
    public void stop() {
        backend.stop();
    }

    private static String text(SaintsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bookOfTheDayThenSearchOpensAMatchInFavouriteMode() throws Exception {
        // Saint Thomas is 40 days away, and an event with the same name is added, so the search
        // must match book titles only and find exactly one.
        backend = AppHarness.backend(new JSONArray()
                .put(AppHarness.post("1", "book", 0, "Saint Lazarus").put("post_audio", "http://media.example/lazarus.mp3"))
                .put(AppHarness.post("2", "book", 40, "Saint Thomas"))
                .put(AppHarness.post("3", "event", 0, "Saint Thomas feast")), new JSONArray());
        SaintsActivity saints = AppHarness.tap(AppHarness.home(), R.id.lay_book);
        assertEquals("Saint Lazarus", text(saints, R.id.text_book_title));
        assertEquals("<p>Saint Lazarus text, 100% #1</p>", AppHarness.html(saints));
        assertTrue(saints.findViewById(R.id.lay_bottom).isShown());

        // While a search is open, the search field shows and the date bar is hidden.
        ListView list = AppHarness.search(saints, "thomas");
        assertTrue(saints.findViewById(R.id.edit_search).isShown());
        assertFalse(saints.findViewById(R.id.lay_date).isShown());
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The match opens in a new SaintsActivity, which hides the left arrow and the search
        // button. The first screen is checked again below.
        SaintsActivity book = (SaintsActivity) AppHarness.started(saints);
        assertEquals("Saint Thomas", text(book, R.id.text_book_title));
        assertFalse(book.findViewById(R.id.lay_left).isShown());
        assertFalse(book.findViewById(R.id.lay_search).isShown());

        // Clicking search again on the first screen closes the search once the looper runs,
        // bringing back the date bar and the scrolling text.
        saints.findViewById(R.id.lay_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saints.findViewById(R.id.lay_date).isShown());
        assertTrue(saints.findViewById(R.id.scrollView).isShown());
    }

    @Test
    public void aStreamErrorOrADayStepWhilePreparingEndsThePlayer() throws Exception {
        // The test expects one ShadowMediaPlayer per play attempt in this list, so index 1 is the
        // retry after the error.
        List<ShadowMediaPlayer> players = AppHarness.strictPlayers();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/lazarus.mp3"), new ShadowMediaPlayer.MediaInfo(185000, 300));
        backend = AppHarness.backend(new JSONArray()
                .put(AppHarness.post("1", "book", 0, "Saint Lazarus").put("post_audio", "http://media.example/lazarus.mp3")), new JSONArray());
        SaintsActivity saints = AppHarness.tap(AppHarness.home(), R.id.lay_book);
        saints.findViewById(R.id.lay_play_pause).performClick();
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(saints.findViewById(R.id.progressAudio).isShown());
        assertTrue(saints.findViewById(R.id.image_play).isShown());
        assertEquals(saints.getString(R.string.audio_failed), ShadowToast.getTextOfLatestToast());

        saints.findViewById(R.id.lay_play_pause).performClick();
        assertTrue(saints.findViewById(R.id.progressAudio).isShown());
        // Steps one day in a direction that stays in this year: left, unless today is January 1.
        // The step comes while the second player still prepares and must end that player.
        saints.findViewById(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 1 ? R.id.lay_left : R.id.lay_right).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
