/*
 * Home screen. Each tile opens a section screen and tags the launch with a "from" extra of "main",
 * except the invite tile, which opens a share chooser instead. On create it also requests a banner
 * ad, and it makes sure storage read and write access is held before the application's image
 * loader starts. If access is already held, the loader starts at once; otherwise it starts from
 * the permission result callback. The ad view is destroyed along with the activity.
 */
package com.dalvitix.catholic.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.utilities.Constant;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private AdView adView;
    /**
     * Both storage permissions are checked and requested together, and hasPermissions walks this
     * array in order.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.lay_missal).setOnClickListener(this);
        findViewById(R.id.lay_prayer).setOnClickListener(this);
        findViewById(R.id.lay_event).setOnClickListener(this);
        findViewById(R.id.lay_book).setOnClickListener(this);
        findViewById(R.id.lay_faith).setOnClickListener(this);
        findViewById(R.id.lay_invite).setOnClickListener(this);
        findViewById(R.id.lay_temples).setOnClickListener(this);
        findViewById(R.id.lay_favorites).setOnClickListener(this);

        adView = (AdView)findViewById(R.id.adView);
        // The test-device entries only change requests from matching devices. onAdLoaded makes the
        // view visible once an ad arrives, so a failed load leaves the layout's own visibility as
        // it is.
        adView.loadAd(new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Only one of these two paths starts the loader here. When a request is sent instead,
        // onRequestPermissionsResult starts it once the user answers.
        if (!hasPermissions()) {
            setPermission();
        } else {
            initImageLoader();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
            // The field is nulled after destroy so nothing later reaches the destroyed view.
            adView = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Views whose ids are not listed fall through and do nothing.
        switch (view.getId()) {
            case R.id.lay_missal:
                goNext(MissalActivity.class);
                break;
            case R.id.lay_prayer:
                goNext(PrayersCategoryListActivity.class);
                break;
            case R.id.lay_event:
                goNext(EventListActivity.class);
                break;
            case R.id.lay_book:
                goNext(SaintsActivity.class);
                break;
            case R.id.lay_faith:
                goNext(FaithListActivity.class);
                break;
            case R.id.lay_invite:
                inviteIntent();
                break;
            case R.id.lay_temples:
                goNext(TemplesActivity.class);
                break;
            case R.id.lay_favorites:
                goNext(FavoriteActivity.class);
                break;
        }
    }

    private void initImageLoader() {
        MyApp myApp = (MyApp)getApplication();
        myApp.initImageLoader();
    }

    private void goNext(Class c) {
        Intent intent = new Intent(this, c);
        // Destination screens read this extra. MissalActivity compares it with "favorite", so
        // "main" sends it down its date-driven path.
        intent.putExtra("from", "main");
        startActivity(intent);
    }

    private void inviteIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the invite string, a dash, then the store link string with this app's
        // package name appended.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invite_str) + " - " + getResources().getString(R.string.google_link) + getPackageName());
        sendIntent.setType("text/plain");
        // A chooser is shown so the user picks the sharing app each time.
        startActivity(Intent.createChooser(sendIntent, getResources ().getString(R.string.share_via)));
    }

    private void setPermission() {
        ActivityCompat.requestPermissions(this, permissions, Constant.REQUEST_PERMISSIONS);
    }

    /**
     * Below API 23, permissions are granted at install, so the result is true with no check. From
     * 23 up, the loop returns false at the first permission not granted, so the result is true
     * only when both are granted.
     */
    private boolean hasPermissions() {
        boolean value = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                value = ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
                if (!value) {
                    return value;
                }
            }
        } else {
            value = true;
        }
        return value;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The code matches the one sent in setPermission. Results for any other request code are
        // ignored.
        if (requestCode == Constant.REQUEST_PERMISSIONS) {
            // grantResults are not read, so the loader starts after the dialog whether or not
            // access was granted.
            initImageLoader();
        }
    }
}
