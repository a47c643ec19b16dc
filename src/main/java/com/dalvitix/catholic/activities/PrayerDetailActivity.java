/*
 * Shows one prayer passed in the intent: its title, its HTML body and a bookmark toggle that adds
 * or removes it in the local database. When the post has audio, a bottom bar plays it. The first
 * tap builds a MediaPlayer and prepares it asynchronously, and later taps pause or resume that
 * same player. While audio plays, a self-rescheduling task moves the seek bar once a second. The
 * visible play, stop or progress icon serves as the player's state, and onDestroy cancels the
 * timer and releases the player.
 */
package com.dalvitix.catholic.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.model.PostModel;
import com.dalvitix.catholic.views.ProgressWheel;

import java.io.IOException;

public class PrayerDetailActivity extends AppCompatActivity {

    private WebView webView;
    private AdView adView;
    private PostModel postModel;
    private TextView text_prayer_title, start_time, end_time;
    private ImageView image_play, image_stop, image_bookmark;
    private LinearLayout lay_bottom;
    private MediaPlayer mediaPlayer;
    /**
     * Set only once the player is prepared. The seek bar treats its progress as a percent of this
     * length.
     */
    private int mediaFileLengthInMilliseconds;
    private SeekBar seekBar;
    /**
     * Created on the main thread with the activity. It runs the seek-bar updates and is cleared in
     * onDestroy.
     */
    private Handler handler = new Handler();
    private MyApp myApp;
    private RelativeLayout lay_bottom_line;
    private ProgressWheel progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_detail);

        // initView reads this post's title straight away, so the extra is required.
        postModel = (PostModel)getIntent().getExtras().getSerializable("postModel");
        myApp = (MyApp)getApplication();

        webView = (WebView)findViewById(R.id.webView);
        text_prayer_title = (TextView)findViewById(R.id.text_prayer_title);
        start_time = (TextView)findViewById(R.id.start_time);
        end_time = (TextView)findViewById(R.id.end_time);
        image_play = (ImageView)findViewById(R.id.image_play);
        image_stop = (ImageView)findViewById(R.id.image_stop);
        image_bookmark = (ImageView)findViewById(R.id.image_bookmark);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        lay_bottom_line = (RelativeLayout)findViewById(R.id.lay_bottom_line);
        lay_bottom = (LinearLayout)findViewById(R.id.lay_bottom);
        progress = (ProgressWheel)findViewById(R.id.progress);

        adView = (AdView)findViewById(R.id.adView);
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

        initListener();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing every pending callback ends the once-a-second updater, so it never calls into a
        // released player.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // The player is stopped and released here so audio does not outlive the screen. One still
        // preparing can't be stopped; release alone ends it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    private void initListener() {
        findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.lay_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (postModel != null) {
                    if (myApp.mySQLiteHelper.IsExistPrayersData(postModel.getPost_id())) {
                        image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
                        myApp.mySQLiteHelper.removePrayersData(postModel.getPost_id());
                    } else {
                        image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
                        myApp.mySQLiteHelper.insertPrayersData(postModel);
                    }
                }
            }
        });
    }

    private void initView() {
        text_prayer_title.setText(postModel.getPost_title());
        webView.loadDataWithBaseURL(null, postModel.getPost_desc(), "text/html", "UTF-8", null);

        // A post with no audio gets no play or seek listeners, and its player bar keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(postModel.getPost_audio())) {
            lay_bottom.setVisibility(View.VISIBLE);
            lay_bottom_line.setVisibility(View.VISIBLE);

            findViewById(R.id.lay_play_pause).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The visible icon is the state: play visible means stopped or paused, and
                    // stop visible means playing. While preparing, both are hidden, so a tap
                    // matches neither branch and does nothing.
                    if (image_play.getVisibility() == View.VISIBLE) {
                        // A null player means this is the first play or errorAudio has released
                        // the old one, so a new player is prepared from the audio URL.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(postModel.getPost_audio());
                                // prepareAsync returns at once and playback starts only in
                                // onPrepared. Until then the progress wheel replaces both icons.
                                mediaPlayer.prepareAsync();

                                progress.setVisibility(View.VISIBLE);
                                image_play.setVisibility(View.GONE);
                                image_stop.setVisibility(View.GONE);

                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        seekBar.setEnabled(true);

                                        progress.setVisibility(View.GONE);
                                        image_play.setVisibility(View.GONE);
                                        image_stop.setVisibility(View.VISIBLE);

                                        // Playback starts before the duration is stored in
                                        // mediaFileLengthInMilliseconds, the value the seek-bar
                                        // math uses.
                                        mp.start();
                                        primarySeekBarProgressUpdater();
                                        mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
                                        // The total length is shown as minutes and seconds via
                                        // MyApp.
                                        end_time.setText(myApp.getMinSecFroMiliSec(mediaFileLengthInMilliseconds));
                                        start_time.setVisibility(View.VISIBLE);
                                        end_time.setVisibility(View.VISIBLE);
                                    }
                                });

                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // At the end the player is rewound and paused rather than
                                        // released, so the next tap takes the resume branch.
                                        image_play.setVisibility(View.VISIBLE);
                                        image_stop.setVisibility(View.GONE);
                                        mp.seekTo(0);
                                        mp.pause();
                                        seekBar.setProgress(0);
                                    }
                                });

                                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        errorAudio();
                                        // Returning true marks the error as handled, so the
                                        // completion listener is not called as well.
                                        return true;
                                    }
                                });
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                errorAudio();
                            }
                        } else {
                            // Resuming restarts the updater chain, which ended when playback
                            // paused.
                            mediaPlayer.start();
                            primarySeekBarProgressUpdater();
                            image_play.setVisibility(View.GONE);
                            image_stop.setVisibility(View.VISIBLE);
                        }
                    } else if (image_stop.getVisibility() == View.VISIBLE) {
                        image_play.setVisibility(View.VISIBLE);
                        image_stop.setVisibility(View.GONE);
                        // Pausing keeps the position. On its next tick the updater sees the player
                        // is not playing and stops rescheduling.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                }
            });

            // Seeking stays off until onPrepared enables it.
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mediaPlayer != null) {
                        // The length is divided by 100 first, in integer math. For 185,000 ms each
                        // step is 1,850 ms, so progress 40 seeks to 74,000 ms.
                        int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * seekBar.getProgress();
                        mediaPlayer.seekTo(playPositionInMilliseconds);
                    }
                }
            });
        }

        // The bookmark icon shows whether this prayer is already stored.
        if (myApp.mySQLiteHelper.IsExistPrayersData(postModel.getPost_id())) {
            image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
        } else {
            image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
        }
    }

    private void primarySeekBarProgressUpdater() {
        if (mediaPlayer != null) {
            // Position divided by length, times 100, gives the progress percent; 92,500 ms of
            // 185,000 ms sets 50.
            seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
            if (mediaPlayer.isPlaying()) {
                Runnable notification = new Runnable() {
                    public void run() {
                        primarySeekBarProgressUpdater();
                    }
                };
                // The task reschedules itself every 1000 ms only while audio plays, so the chain
                // ends on pause or completion.
                handler.postDelayed(notification, 1000);
            }
        }
    }

    private void errorAudio() {
        // Seeking stays disabled after the failure. The player is released, so the next tap on
        // play tries the audio again with a new one.
        seekBar.setEnabled(false);
        progress.setVisibility(View.GONE);
        image_play.setVisibility(View.VISIBLE);
        image_stop.setVisibility(View.GONE);
        // mediaPlayer is non-null here, since both callers run while a player exists.
        mediaPlayer.release();
        mediaPlayer = null;
        myApp.showToast(getResources().getString(R.string.audio_failed));
    }
}
