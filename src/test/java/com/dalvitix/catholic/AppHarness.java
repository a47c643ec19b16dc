package com.dalvitix.catholic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvitix.catholic.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stub.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a phone would: the home screen first, then the screens its tiles start. */
public final class AppHarness {
    private AppHarness() {
    }

    /** A post of the given type; date is days from today, in the backend's yyyy-MM-dd. */
    public static JSONObject post(String id, String type, int days, String title) throws JSONException {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new JSONObject().put("post_id", id).put("post_type", type).put("post_title", title)
                .put("post_date", new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()))
                .put("post_desc", "<p>" + title + " text, 100% #1</p>");
    }

    /** Media players created from now on; each throws on a call its state refuses, as on a phone. */
    public static List<ShadowMediaPlayer> strictPlayers() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        return players;
    }

    /** The HTML text the screen's webView was given, or null. */
    public static String html(Activity screen) {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        return load == null ? null : load.data;
    }

    /** Starts the backend stand-in on these posts and categories and routes the app to it. */
    public static BackendServer backend(JSONArray posts, JSONArray categories) throws Exception {
        BackendServer server = new BackendServer(new JSONObject().put("posts", posts).put("categories", categories));
        server.useAsProxy();
        return server;
    }

    /** Launches MainActivity as the launcher does, with storage allowed as a user's Allow would. */
    public static MainActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks view id on from and returns the activity it started, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tap(Activity from, int id) {
        from.findViewById(id).performClick();
        return (T) started(from);
    }

    /** Clicks view id inside row (a list row of from) and returns the activity it started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tap(View row, int id, Activity from) {
        row.findViewById(id).performClick();
        return (T) started(from);
    }

    /** Opens the screen's search, sends keyword with the keyboard's search key and returns the answered list. */
    public static ListView search(Activity screen, String keyword) {
        screen.findViewById(R.id.lay_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = screen.findViewById(R.id.edit_search);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(screen);
        return screen.findViewById(R.id.listViewSearch);
    }

    /** The activity that from started last, created and shown, after its first request settles. */
    public static Activity started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        settle(activity);
        return activity;
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the screen's progress overlay is gone again (a request answered). */
    public static void settle(Activity activity) {
        View progress = activity.findViewById(R.id.lay_progress);
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (progress == null || progress.getVisibility() != View.VISIBLE) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no answer within 10 s");
    }
}
