package com.dalvitix.catholic;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitix.catholic.activities.SaintsActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bookOfTheDayThenSearchOpensAMatchInFavouriteMode() throws Exception {
        backend = AppHarness.backend(new JSONArray()
                .put(AppHarness.post("1", "book", 0, "Saint Lazarus").put("post_audio", "http://media.example/lazarus.mp3"))
                .put(AppHarness.post("2", "book", 40, "Saint Thomas"))
                .put(AppHarness.post("3", "event", 0, "Saint Thomas feast")), new JSONArray());
        SaintsActivity saints = AppHarness.tap(AppHarness.home(), R.id.lay_book);
        View screen = saints.getWindow().getDecorView();
        assertEquals("Saint Lazarus", text(screen, R.id.text_book_title));
        assertTrue(saints.findViewById(R.id.lay_bottom).isShown());

        saints.findViewById(R.id.lay_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saints.findViewById(R.id.edit_search).isShown());
        assertFalse(saints.findViewById(R.id.lay_date).isShown());
        EditText search = saints.findViewById(R.id.edit_search);
        search.setText("thomas");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.settle(saints);
        ListView list = saints.findViewById(R.id.listViewSearch);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SaintsActivity book = (SaintsActivity) AppHarness.started(saints);
        assertEquals("Saint Thomas", text(book.getWindow().getDecorView(), R.id.text_book_title));
        assertFalse(book.findViewById(R.id.lay_left).isShown());
        assertFalse(book.findViewById(R.id.lay_search).isShown());

        saints.findViewById(R.id.lay_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saints.findViewById(R.id.lay_date).isShown());
        assertTrue(saints.findViewById(R.id.scrollView).isShown());
    }
}
