/*
 * Robolectric tests of the home screen. The first test builds MainActivity with no ImageLoader set
 * up and answers the storage permission request the activity makes. It checks that the loader is
 * not initialised before the grant, that it is initialised after it, and that its disk cache keeps
 * at most 100 images. The second test clicks each home tile in turn and checks the Intent it
 * starts, then the invite tile's share chooser.
 */
package com.dalvitix.catholic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.dalvitix.catholic.activities.EventListActivity;
import com.dalvitix.catholic.activities.FaithListActivity;
import com.dalvitix.catholic.activities.FavoriteActivity;
import com.dalvitix.catholic.activities.MainActivity;
import com.dalvitix.catholic.activities.MissalActivity;
import com.dalvitix.catholic.activities.PrayersCategoryListActivity;
import com.dalvitix.catholic.activities.SaintsActivity;
import com.dalvitix.catholic.activities.TemplesActivity;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void asksForStorageThenInitialisesTheImageLoader() throws Exception {
        // ImageLoader is a process-wide singleton, so an instance left by an earlier test in the
        // same JVM would make the not-yet-initialised assertion below fail.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(ImageLoader.getInstance().isInited());
        // Answers with the request code and permissions the activity itself asked for, granting
        // both as the system would after the user agrees. The activity is expected to initialise
        // the loader from this callback.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ImageLoader.getInstance().isInited());

        // Its disk cache keeps no more than 100 images.
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        File folder = cache.getDirectory();
        // i runs from 0 to 100 inclusive, so 101 entries are saved, one more than the limit, and a
        // count of 100 afterwards shows that one was evicted.
        for (int i = 0; i <= 100; i++) cache.save("http://img.example/" + i, new ByteArrayInputStream(new byte[]{1}), null);
        ImageLoader.getInstance().destroy();
        // Names starting with journal are skipped because the cache keeps its bookkeeping files
        // beside the images, and only the saved images should be counted.
        assertEquals(100, folder.list((dir, name) -> !name.startsWith("journal")).length);
    }

    @Test
    public void eachTileStartsItsScreen() {
        MainActivity home = AppHarness.home();
        // The two arrays are parallel: tile i must start screen i, so a new tile needs its
        // activity at the same index.
        int[] tiles = {R.id.lay_missal, R.id.lay_prayer, R.id.lay_event, R.id.lay_book, R.id.lay_faith, R.id.lay_temples, R.id.lay_favorites};
        Class<?>[] screens = {MissalActivity.class, PrayersCategoryListActivity.class, EventListActivity.class, SaintsActivity.class, FaithListActivity.class, TemplesActivity.class, FavoriteActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(home.findViewById(tiles[i]).isShown());
            home.findViewById(tiles[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each iteration sees only the
            // intent its own click started.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("main", intent.getStringExtra("from"));
        }

        View invite = home.findViewById(R.id.lay_invite);
        assertTrue(invite.isShown());
        invite.performClick();
        // The invite tile wraps an ACTION_SEND intent in a chooser. The inner intent is read back
        // from EXTRA_INTENT, and its text must end with a store-details link for the app's own
        // package id.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dalvitix.catholic"));
    }
}
