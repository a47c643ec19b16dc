package com.dalvitix.catholic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvitix.catholic.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import stub.BackendServer;

/**
 * The start (README): runs the app in its host, Robolectric, against the backend stand-in with the
 * sample data moved so that its 2026-12-17 falls on today. MyApp comes from the manifest and
 * MainActivity is launched as the launcher; each screen a home tile opens is drawn to a PNG under
 * target/start/ and its path printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int[] TILES = {R.id.lay_missal, R.id.lay_prayer, R.id.lay_event, R.id.lay_book, R.id.lay_faith, R.id.lay_temples, R.id.lay_favorites};

    @Test
    public void start() throws Exception {
        JSONObject data = BackendServer.read(Paths.get("stubs/backend/sample-data.json"));
        long shift = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 17), LocalDate.now());
        JSONArray posts = data.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            if (post.has("post_date")) post.put("post_date", LocalDate.parse(post.getString("post_date")).plusDays(shift).toString());
        }
        BackendServer server = new BackendServer(data);
        server.useAsProxy();
        try {
            MainActivity home = AppHarness.home();
            draw(home, "home");
            for (int tile : TILES) {
                Activity screen = AppHarness.tap(home, tile);
                draw(screen, screen.getClass().getSimpleName());
            }
        } finally {
            server.stop();
        }
    }

    private static void draw(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file);
    }
}
