/*
 * Shows one daily saint entry fetched from the server by date, with its image, HTML text, optional
 * streamed audio and a bookmark toggle, plus a keyword search mode that lists matching entries.
 * When the intent extra "from" equals "favorite", it instead shows a PostModel passed in the
 * intent and hides date paging and search. Date changes from the arrows or the picker, and keyword
 * searches, all go through CallApiRunOnThread tagged with randomCode. onResult posts each reply to
 * the handler and uses whether image_search or image_date is visible to decide whether the reply
 * fills the single-entry view or the search list. The MediaPlayer is shared state that loadData,
 * the search toggle and onDestroy each release before the content changes or the screen closes.
 */
package com.dalvitix.catholic.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.adapters.EventListAdapter;
import com.dalvitix.catholic.model.PostModel;
import com.dalvitix.catholic.utilities.ApiTaskCallbackListener;
import com.dalvitix.catholic.utilities.CallApiRunOnThread;
import com.dalvitix.catholic.utilities.Constant;
import com.dalvitix.catholic.views.ProgressWheel;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own date-picker listener and API callback, so both the picked date and every server
 * reply arrive in this class.
 */
public class SaintsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, ApiTaskCallbackListener {
    private ImageView image_bookmark, image_play, image_stop, image_search, image_date, imageView;
    private LinearLayout lay_bottom, lay_date, lay_edit;
    private EventListAdapter adapterSearch;
    private ProgressWheel progressAudio;
    private CallApiRunOnThread callApiRunOnThread;
    private ScrollView scrollView;
    private Handler handler;
    /**
     * randomCode tags requests and is reset to 0 in onDestroy. mediaFileLengthInMilliseconds holds
     * the prepared track's duration and converts between milliseconds and the percentage scale the
     * seek bar code uses.
     */
    private int randomCode, mediaFileLengthInMilliseconds;
    private MyApp myApp;
    private EditText edit_search;
    private RelativeLayout lay_progress, lay_bottom_line, lay_search, lay_bookmark, transitions_container;
    /**
     * from is the launch mode read from the intent. format is the spaced pattern shown in
     * text_date and apiFormat the compact pattern sent to the server; initValue builds both.
     */
    private String from, apiFormat, format;
    private TextView text_date, text_book_title, start_time, end_time;
    private WebView webView;
    private MediaPlayer mediaPlayer;
    private ImageLoader imageLoader;
    /**
     * The entry currently shown. When it is null, initView hides the content and the bookmark
     * button does nothing.
     */
    private PostModel postModel;
    private ListView listViewSearch;
    private AdView adView;
    /**
     * Backs adapterSearch. Each search reply clears and refills it in place, so the adapter keeps
     * the same list reference.
     */
    private ArrayList<PostModel> listSearch = new ArrayList<>();

    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saints);
        // Tags API requests so that only callbacks meant for this screen are handled
        randomCode = (int) (Math.random() * 10000000);

        // The intent must carry extras with a "from" string, because the equals check below
        // dereferences it.
        from = getIntent().getExtras().getString("from");
        imageLoader = ImageLoader.getInstance();
        image_bookmark = (ImageView) findViewById(R.id.image_bookmark);
        webView = (WebView) findViewById(R.id.webView);
        text_date = (TextView) findViewById(R.id.text_date);
        text_book_title = (TextView) findViewById(R.id.text_book_title);
        lay_progress = (RelativeLayout) findViewById(R.id.lay_progress);
        imageView = (ImageView) findViewById(R.id.imageView);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        image_play = (ImageView) findViewById(R.id.image_play);
        image_stop = (ImageView) findViewById(R.id.image_stop);
        image_search = (ImageView) findViewById(R.id.image_search);
        image_date = (ImageView) findViewById(R.id.image_date);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        lay_bottom_line = (RelativeLayout) findViewById(R.id.lay_bottom_line);
        lay_search = (RelativeLayout) findViewById(R.id.lay_search);
        lay_bookmark = (RelativeLayout) findViewById(R.id.lay_bookmark);
        transitions_container = (RelativeLayout) findViewById(R.id.transitions_container);
        lay_bottom = (LinearLayout) findViewById(R.id.lay_bottom);
        lay_date = (LinearLayout) findViewById(R.id.lay_date);
        lay_edit = (LinearLayout) findViewById(R.id.lay_edit);
        edit_search = (EditText) findViewById(R.id.edit_search);
        progressAudio = (ProgressWheel) findViewById(R.id.progressAudio);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        listViewSearch = (ListView) findViewById(R.id.listViewSearch);
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build());
        // The ad loads asynchronously, and the view is made visible only once onAdLoaded fires.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // initValue must run first, because it sets myApp, the handler and the date patterns that
        // the listeners and the favorite or daily setup below rely on.
        initValue();
        initListener();

        // Favorite mode shows a passed-in entry with no search and no date paging. lay_bookmark is
        // anchored to the parent's right edge in place of the hidden search button.
        if (from.equals("favorite")) {
            lay_search.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lay_bookmark.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lay_bookmark.setLayoutParams(params);
            initViewFavorite();
            initView();
        } else {
            // Daily mode sets up the result list and today's date, then requests that day's entry.
            setSearchAdapter();
            initCalendar();
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that arrives after destruction no longer matches this code, so onResult ignores
        // it.
        randomCode = 0;
        if (handler != null) {
            // Drops the pending seek bar polling and any reply runnables that have not run yet, so
            // none of them touch the destroyed views.
            handler.removeCallbacksAndMessages(null);
        }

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

    /**
     * Tapping a result opens a new instance of this screen in favorite mode with that entry. The
     * entry is then shown on its own, without date paging or search.
     */
    private void setSearchAdapter() {
        adapterSearch = new EventListAdapter(this, listSearch);
        listViewSearch.setAdapter(adapterSearch);
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SaintsActivity.this, SaintsActivity.class);
                intent.putExtra("postModel", listSearch.get(position));
                intent.putExtra("from", "favorite");
                startActivity(intent);
            }
        });
    }

    private void initViewFavorite() {
        // The post date is converted from the API pattern to the display pattern, so initValue
        // must have run before this method.
        postModel = (PostModel) getIntent().getExtras().getSerializable("postModel");
        findViewById(R.id.lay_left).setVisibility(View.GONE);
        findViewById(R.id.lay_right).setVisibility(View.GONE);
        text_date.setText(myApp.convertDateFormat(postModel.getPost_date(), apiFormat, format));
    }

    private void initValue() {
        myApp = (MyApp) getApplication();
        callApiRunOnThread = new CallApiRunOnThread();
        callApiRunOnThread.setListener(this);
        handler = new Handler();
        // With a divider of "-", for example, format reads "yyyy - MM - dd" and apiFormat reads
        // "yyyy-MM-dd". loadData converts the displayed text from format to apiFormat before
        // sending it.
        format = "yyyy " + getResources().getString(R.string.date_divider) + " MM " + getResources().getString(R.string.date_divider) + " dd";
        apiFormat = "yyyy" + getResources().getString(R.string.date_divider) + "MM" + getResources().getString(R.string.date_divider) + "dd";
    }

    private void initListener() {
        findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myApp.getPrevDay works on the displayed text in the display pattern. An empty
                // result leaves both the date and the content unchanged.
                String prevDay = myApp.getPrevDay(text_date.getText().toString(), format);
                if (!TextUtils.isEmpty(prevDay)) {
                    text_date.setText(prevDay);
                    loadData();
                }
            }
        });
        findViewById(R.id.lay_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nextDay = myApp.getNextDay(text_date.getText().toString(), format);
                if (!TextUtils.isEmpty(nextDay)) {
                    text_date.setText(nextDay);
                    loadData();
                }
            }
        });
        // Toggles the bookmark in the local database by post id and flips the icon to match. With
        // no entry loaded, the tap is ignored.
        lay_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postModel != null) {
                    if (myApp.mySQLiteHelper.IsExistBooksData(postModel.getPost_id())) {
                        image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
                        myApp.mySQLiteHelper.removeBooksData(postModel.getPost_id());
                    } else {
                        image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
                        myApp.mySQLiteHelper.insertBooksData(postModel);
                    }
                }
            }
        });
        lay_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible icon acts as the mode flag: image_search visible means the daily
                // view is showing, and image_date visible means search mode. onResult reads the
                // same flag.
                if (image_search.getVisibility() == View.VISIBLE) {
                    lay_bookmark.setVisibility(View.GONE);
                    image_search.setVisibility(View.GONE);
                    image_date.setVisibility(View.VISIBLE);
                    // Two delayed transitions are started on the same container, so the date bar
                    // scales and fades out while the search field scales and fades in.
                    TransitionSet set1 = new TransitionSet().addTransition(new Scale(0)).addTransition(new Fade()).setInterpolator(new FastOutLinearInInterpolator());
                    TransitionManager.beginDelayedTransition(transitions_container, set1);
                    lay_date.setVisibility(View.GONE);
                    TransitionSet set2 = new TransitionSet().addTransition(new Scale(0)).addTransition(new Fade()).setInterpolator(new LinearOutSlowInInterpolator());
                    TransitionManager.beginDelayedTransition(transitions_container, set2);
                    lay_edit.setVisibility(View.VISIBLE);
                    listViewSearch.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);

                    if (handler != null) {
                        handler.removeCallbacks(null);
                    }
                    // Entering search mode stops and releases the audio and resets the player
                    // controls, so playback starts from scratch after returning.
                    if (mediaPlayer != null) {
                        image_play.setVisibility(View.VISIBLE);
                        image_stop.setVisibility(View.GONE);
                        progressAudio.setVisibility(View.GONE);
                        seekBar.setProgress(0);
                        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    lay_bottom.setVisibility(View.GONE);
                    lay_bottom_line.setVisibility(View.GONE);
                } else if (image_date.getVisibility() == View.VISIBLE) {
                    // Leaving search redraws the daily view with initView. Search replies never
                    // change postModel, so the same day's entry reappears.
                    myApp.hideKeyboard(edit_search);
                    lay_bookmark.setVisibility(View.VISIBLE);
                    image_search.setVisibility(View.VISIBLE);
                    image_date.setVisibility(View.GONE);
                    TransitionSet set1 = new TransitionSet().addTransition(new Scale(0)).addTransition(new Fade()).setInterpolator(new FastOutLinearInInterpolator());
                    TransitionManager.beginDelayedTransition(transitions_container, set1);
                    lay_edit.setVisibility(View.GONE);
                    TransitionSet set2 = new TransitionSet().addTransition(new Scale(0)).addTransition(new Fade()).setInterpolator(new LinearOutSlowInInterpolator());
                    TransitionManager.beginDelayedTransition(transitions_container, set2);
                    lay_date.setVisibility(View.VISIBLE);
                    listViewSearch.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    initView();
                }
            }
        });
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean check = false;
                // A request is sent only for the keyboard's search action with non-empty text.
                // Returning true tells the editor the action was handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(edit_search.getText().toString())) {
                    myApp.hideKeyboard(edit_search);
                    searchData(edit_search.getText().toString());
                    check = true;
                }
                return check;
            }
        });
    }

    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        int cYear = calendar.get(Calendar.YEAR);
        int cMonth = calendar.get(Calendar.MONTH);
        int cDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The picker is limited to the current year
        final Calendar beginCal = Calendar.getInstance();
        // set() only records the fields. The getTime and setTime round trip forces the calendar to
        // compute the date now.
        beginCal.set(cYear, Calendar.JANUARY, 1);
        beginCal.setTime(beginCal.getTime());

        final Calendar lastCal = Calendar.getInstance();
        lastCal.set(cYear, Calendar.DECEMBER, 31);
        lastCal.setTime(lastCal.getTime());

        // Calendar.MONTH is zero-based, which is the same convention onDateSet receives, so both
        // paths pass getDate the same kind of month.
        text_date.setText(myApp.getDate(cYear, cMonth, cDay));

        text_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the displayed date back with the display pattern, so the picker opens on
                // the day currently shown. If the text cannot be parsed, the dialog is not opened.
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                Date date;
                try {
                    date = formatter.parse(text_date.getText().toString());
                    if (date == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = DatePickerDialog.newInstance(SaintsActivity.this, year, month, day);
                dpd.setVersion(DatePickerDialog.Version.VERSION_1);
                dpd.setMinDate(beginCal);
                dpd.setMaxDate(lastCal);
                dpd.setAccentColor(getResources().getColor(R.color.mdtp_accent_color));
                dpd.setOkColor(getResources().getColor(R.color.mdtp_accent_color));
                dpd.setCancelColor(getResources().getColor(R.color.mdtp_accent_color));
                dpd.vibrate(false);
                dpd.show(getFragmentManager(), "DatePickerDialog");
            }
        });
    }

    /**
     * Renders postModel into the scroll view. With null, it hides the content and shows an empty
     * bookmark. The audio bar and its listeners are set up only when the entry has an audio URL;
     * otherwise lay_bottom is left untouched here.
     */
    private void initView() {
        if (postModel != null) {
            scrollView.setVisibility(View.VISIBLE);

            imageLoader.displayImage(postModel.getPost_thumb(), imageView);
            text_book_title.setText(postModel.getPost_title());
            // The description is loaded as an HTML string with no base URL.
            webView.loadDataWithBaseURL(null, postModel.getPost_desc(), "text/html", "UTF-8", null);

            if (!TextUtils.isEmpty(postModel.getPost_audio())) {
                lay_bottom.setVisibility(View.VISIBLE);
                lay_bottom_line.setVisibility(View.VISIBLE);

                findViewById(R.id.lay_play_pause).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Play and pause state is read from which icon is visible. While
                        // preparing, both icons are hidden, so taps do nothing until onPrepared or
                        // an error changes them.
                        if (image_play.getVisibility() == View.VISIBLE) {
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(postModel.getPost_audio());
                                    // Preparation is asynchronous, so playback starts in
                                    // onPrepared rather than here.
                                    mediaPlayer.prepareAsync();

                                    progressAudio.setVisibility(View.VISIBLE);
                                    image_play.setVisibility(View.GONE);
                                    image_stop.setVisibility(View.GONE);

                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            seekBar.setEnabled(true);
                                            progressAudio.setVisibility(View.GONE);
                                            image_play.setVisibility(View.GONE);
                                            image_stop.setVisibility(View.VISIBLE);
                                            mp.start();
                                            primarySeekBarProgressUpdater();
                                            // The duration stored here is used later by the
                                            // progress poller and the seek handler.
                                            mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
                                            end_time.setText(myApp.getMinSecFroMiliSec(mediaFileLengthInMilliseconds));
                                            start_time.setVisibility(View.VISIBLE);
                                            end_time.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            image_play.setVisibility(View.VISIBLE);
                                            image_stop.setVisibility(View.GONE);
                                            // The track is rewound and paused rather than
                                            // released. The next play tap then takes the else
                                            // branch below and restarts without preparing again.
                                            mp.seekTo(0);
                                            mp.pause();
                                            seekBar.setProgress(0);
                                        }
                                    });

                                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            errorAudio();
                                            // Returning true marks the error as handled, so
                                            // MediaPlayer does not also call the completion
                                            // listener.
                                            return true;
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    errorAudio();
                                }
                            } else {
                                // Resuming an existing player restarts the one-second poller,
                                // which stopped rescheduling itself when playback paused.
                                mediaPlayer.start();
                                primarySeekBarProgressUpdater();
                                image_play.setVisibility(View.GONE);
                                image_stop.setVisibility(View.VISIBLE);
                            }
                        } else if (image_stop.getVisibility() == View.VISIBLE) {
                            image_play.setVisibility(View.VISIBLE);
                            image_stop.setVisibility(View.GONE);

                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        }
                    }
                });

                // The seek bar stays disabled until onPrepared enables it, so the user cannot seek
                // before a duration is known.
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
                            // Seek bar progress is a percentage of the track length
                            int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * seekBar.getProgress();
                            // For a 185050 ms track at progress 40, integer division gives 185050
                            // / 100 = 1850, and 1850 * 40 = 74000 ms.
                            mediaPlayer.seekTo(playPositionInMilliseconds);
                        }
                    }
                });
            }
            // The bookmark icon reflects the database state for this post id each time the view is
            // rendered.
            if (myApp.mySQLiteHelper.IsExistBooksData(postModel.getPost_id())) {
                image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
            } else {
                image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
            }
        } else {
            scrollView.setVisibility(View.GONE);
            image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
        }
    }

    /**
     * Sets the seek bar to the playback percentage and, while playing, reposts itself every 1000
     * ms; the chain ends once playback is paused or finished. For example, at 30000 ms into a
     * 120000 ms track, the float division gives 0.25, which is shown as 25.
     */
    private void primarySeekBarProgressUpdater() {
        if (mediaPlayer != null) {
            seekBar.setProgress((int) ((((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)));
            if (mediaPlayer.isPlaying()) {
                Runnable notification = new Runnable() {
                    @Override
                    public void run() {
                        primarySeekBarProgressUpdater();
                    }
                };
                handler.postDelayed(notification, 1000);
            }
        }
    }

    private void errorAudio() {
        // The player is released, so the next tap on play tries the audio again with a new one.
        seekBar.setEnabled(false);
        progressAudio.setVisibility(View.GONE);
        image_play.setVisibility(View.VISIBLE);
        image_stop.setVisibility(View.GONE);
        mediaPlayer.release();
        mediaPlayer = null;
        myApp.showToast(getResources().getString(R.string.audio_failed));
    }

    /**
     * Requests the entry for the date in text_date. Any audio is stopped and released first, and
     * the audio bar stays hidden until initView finds audio in the reply.
     */
    private void loadData() {
        if (handler != null) {
            // Clearing all callbacks also drops any reply runnables posted by onResult that have
            // not run yet, along with the seek bar poller.
            handler.removeCallbacksAndMessages(null);
        }

        if (mediaPlayer != null) {
            image_play.setVisibility(View.VISIBLE);
            image_stop.setVisibility(View.GONE);
            progressAudio.setVisibility(View.GONE);
            seekBar.setProgress(0);
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        lay_bottom.setVisibility(View.GONE);
        lay_bottom_line.setVisibility(View.GONE);
        lay_progress.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", "get_book");
            // The server expects the compact API pattern, so the displayed text is converted from
            // format to apiFormat.
            jsonObject.put("post_date", myApp.convertDateFormat(text_date.getText().toString(), format, apiFormat));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply comes back through onResult, tagged with randomCode.
        callApiRunOnThread.runThread(myApp, this, Constant.url, "POST", jsonObject, null, true, randomCode);
    }

    /**
     * Sends a keyword search. The reply fills listSearch because image_date is visible while
     * search mode is active.
     */
    private void searchData(String keyword) {
        lay_progress.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", "search_book");
            jsonObject.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callApiRunOnThread.runThread(myApp, this, Constant.url, "POST", jsonObject, null, true, randomCode);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, which matches what initCalendar passes to getDate.
        text_date.setText(myApp.getDate(year, monthOfYear, dayOfMonth));
        loadData();
    }

    @Override
    public void onResult(final boolean isSuccess, final String result, final int randomCode) {
        // Replies tagged for another screen, or arriving after onDestroy, are ignored. Handling is
        // posted to the handler created in initValue, so view updates run on that handler's
        // thread.
        if (randomCode == this.randomCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lay_progress.setVisibility(View.GONE);

                    if (isSuccess) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);

                            // The mode is read when the reply is handled, not when the request was
                            // made.
                            if (image_search.getVisibility() == View.VISIBLE) {
                                // If data or post_info is missing, postModel is cleared, so
                                // initView hides the content.
                                if (jsonResult.has("data") && jsonResult.getJSONObject("data").has("post_info")) {
                                    postModel = new PostModel(jsonResult.getJSONObject("data").getJSONObject("post_info"));
                                } else {
                                    postModel = null;
                                    myApp.showToast(getResources().getString(R.string.no_data));
                                }
                                initView();
                            } else if (image_date.getVisibility() == View.VISIBLE) {
                                // A reply whose data has post_list counts as search results. If
                                // data also carries post_info, that single entry is used instead
                                // of the list.
                                if (jsonResult.has("data") && jsonResult.getJSONObject("data").has("post_list")) {
                                    listSearch.clear();
                                    if (jsonResult.getJSONObject("data").has("post_info")) {
                                        JSONObject jsonObject = jsonResult.getJSONObject("data").getJSONObject("post_info");
                                        listSearch.add(new PostModel(jsonObject));
                                    } else {
                                        JSONArray jsonArray = jsonResult.getJSONObject("data").getJSONArray("post_list");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            listSearch.add(new PostModel(jsonArray.getJSONObject(i)));
                                        }
                                    }
                                    // An empty post_list leaves the cleared list empty and only
                                    // shows the no-data toast.
                                    if (listSearch.size() == 0) {
                                        myApp.showToast(getResources().getString(R.string.no_data));
                                    }
                                    adapterSearch.notifyDataSetChanged();
                                } else {
                                    myApp.showToast(getResources().getString(R.string.no_data));
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON shows a generic failure toast instead of any server
                            // text.
                            myApp.showToast(getResources().getString(R.string.request_failed));
                            e.printStackTrace();
                        }
                    } else {
                        // On failure, result holds either Constant.NETWORK_ERROR, which opens the
                        // network dialog, or a message that is shown as a toast.
                        if (result.equals(Constant.NETWORK_ERROR)) {
                            myApp.errorNetworkDialog(SaintsActivity.this);
                        } else {
                            myApp.showToast(result);
                        }
                    }
                }
            });
        }
    }
}
