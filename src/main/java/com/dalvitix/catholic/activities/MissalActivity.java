/*
 * Shows the missal text for one day in a web view. When opened from a favorite, it shows the saved
 * post passed in the intent and hides day navigation. Otherwise it starts at today, and each
 * change of day (arrows, or a date picker limited to this year) sends a POST request for that date
 * on a background thread. Replies come back through onResult tagged with a random code, which must
 * match this instance's code before the reply is applied on the main thread through the handler.
 * The bookmark button adds or removes the current post in the local database.
 */
package com.dalvitix.catholic.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.model.PostModel;
import com.dalvitix.catholic.utilities.ApiTaskCallbackListener;
import com.dalvitix.catholic.utilities.CallApiRunOnThread;
import com.dalvitix.catholic.utilities.Constant;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MissalActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, ApiTaskCallbackListener {

    /**
     * format is the pattern shown to the user and apiFormat the pattern used with the server. Both
     * are built from the date_divider string, and the display one has spaces around the divider.
     * from is the caller's tag read from the intent.
     */
    private String format, apiFormat, from;
    /**
     * Tags every request from this instance so onResult can drop replies meant for another one. It
     * is drawn from 0 to 9,999,999.
     */
    private int randomCode;
    private MyApp myApp;
    private Handler handler;
    private PostModel postModel;
    private CallApiRunOnThread callApiRunOnThread;
    private TextView text_date;
    private ImageView image_bookmark;
    private WebView webView;
    private RelativeLayout lay_progress;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missal);

        // Launches must supply extras with a "from" string.
        from = getIntent().getExtras().getString("from");
        randomCode = (int)(Math.random() * 10000000);
        image_bookmark = (ImageView)findViewById(R.id.image_bookmark);
        webView = (WebView)findViewById(R.id.webView);
        text_date = (TextView)findViewById(R.id.text_date);
        lay_progress = (RelativeLayout)findViewById(R.id.lay_progress);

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

        // initValue must run first, because initViewFavorite and initCalendar both use myApp and
        // the two date patterns it sets.
        initValue();
        initListener();

        if (from.equals("favorite")) {
            initViewFavorite();
            // No request is sent on this path; initView renders the post already in memory.
            initView();
        } else {
            // initCalendar writes today's date into the date field, and loadData then reads it
            // back and converts it for the request.
            initCalendar();
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After destroy, replies that carry this instance's earlier code no longer match, so
        // onResult leaves the finished views alone.
        randomCode = 0;

        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    private void initViewFavorite() {
        // The saved post arrives as a Serializable extra. Its date is in apiFormat and is shown
        // here in the display format.
        postModel = (PostModel)getIntent().getExtras().getSerializable("postModel");

        // With both arrows hidden the day can't change, so this path never makes a request.
        findViewById(R.id.lay_left).setVisibility(View.GONE);
        findViewById(R.id.lay_right).setVisibility(View.GONE);

        text_date.setText(myApp.convertDateFormat(postModel.getPost_date(), apiFormat, format));
    }

    private void initValue() {
        myApp = (MyApp)getApplication();
        callApiRunOnThread = new CallApiRunOnThread();
        callApiRunOnThread.setListener(this);
        // The handler is created here on the main thread, so runnables posted from onResult run on
        // the UI thread.
        handler = new Handler();
        // With a divider character d, format gives "yyyy d MM d dd" and apiFormat gives
        // "yyyydMMddd". loadData and initViewFavorite convert between the two.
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
                // The day before is computed from the displayed text using the display pattern. An
                // empty result leaves the date unchanged and sends no request.
                String date = myApp.getPrevDay(text_date.getText().toString(), format);
                if (!TextUtils.isEmpty(date)) {
                    text_date.setText(date);
                    loadData();
                }
            }
        });

        findViewById(R.id.lay_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String date = myApp.getNextDay(text_date.getText().toString(), format);
                if (!TextUtils.isEmpty(date)) {
                    text_date.setText(date);
                    loadData();
                }
            }
        });

        findViewById(R.id.lay_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips before the database call, depending on whether the post is
                // already stored. With no post loaded, the tap does nothing.
                if (postModel != null) {
                    if (myApp.mySQLiteHelper.IsExistMissalData(postModel.getPost_id())) {
                        image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
                        myApp.mySQLiteHelper.removeMissalData(postModel.getPost_id());
                    } else {
                        image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
                        myApp.mySQLiteHelper.insertMissalData(postModel);
                    }
                }
            }
        });
    }

    private void initView() {
        if (postModel != null) {
            webView.setVisibility(View.VISIBLE);
            // The post body is loaded as HTML with no base URL.
            webView.loadDataWithBaseURL(null, postModel.getPost_desc(), "text/html", "UTF-8", null);
            // The bookmark icon shows whether this post is stored in the database.
            if (myApp.mySQLiteHelper.IsExistMissalData(postModel.getPost_id())) {
                image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
            } else {
                image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
            }
        } else {
            // With no post (no data for the day), the text is hidden and the bookmark shows as
            // empty.
            webView.setVisibility(View.GONE);
            image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
        }
    }

    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        int cYear = calendar.get(Calendar.YEAR);
        int cMonth = calendar.get(Calendar.MONTH);
        int cDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The picker is limited to the current year
        final Calendar beginCal = Calendar.getInstance();
        // Only the date fields are set, and the time of day stays current.
        beginCal.set(cYear, Calendar.JANUARY, 1);
        // setTime(getTime()) makes the calendar compute its time from the fields just set and then
        // recompute every field, so the picker gets a settled value.
        beginCal.setTime(beginCal.getTime());
        final Calendar lastCal = Calendar.getInstance();
        lastCal.set(cYear, Calendar.DECEMBER, 31);
        lastCal.setTime(lastCal.getTime());

        // Months are zero-based here, as Calendar gives them, and the picker's onDateSet values
        // follow the same rule.
        text_date.setText(myApp.getDate(cYear, cMonth, cDay));
        text_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is parsed back with the display pattern so the picker opens on the day
                // currently shown. If the text can't be parsed, no picker opens.
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                Date date;
                try {
                    date = formatter.parse(text_date.getText().toString());
                    if (date == null) return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // The activity is the OnDateSetListener, so the chosen day arrives in onDateSet.
                DatePickerDialog dpd = DatePickerDialog.newInstance(MissalActivity.this, year, month, day);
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

    private void loadData() {
        lay_progress.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "get_missal");
            // The displayed date is converted to apiFormat for the server. A JSONException is only
            // logged, and the request is still sent.
            jsonObject.put("post_date", myApp.convertDateFormat(text_date.getText().toString(), format, apiFormat));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The call runs on another thread and reports through onResult, echoing randomCode back.
        callApiRunOnThread.runThread(myApp, this, "https://catholic-api.example/api/main/index", "POST", jsonObject, null, true, randomCode);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        text_date.setText(myApp.getDate(year, monthOfYear, dayOfMonth));
        loadData();
    }

    @Override
    public void onResult(final boolean isSuccess, final String result, int randomCode) {
        // Results of requests made with another code (or after destroy) are ignored
        if (randomCode == this.randomCode) {
            // The reply may arrive off the main thread, so all view work is posted to the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lay_progress.setVisibility(View.GONE);
                    if (isSuccess) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            // Only a reply containing data.post_info yields a post. Any other
                            // valid JSON clears the post and shows the no-data message, and
                            // initView then hides the text.
                            if (jsonResult.has("data") && jsonResult.getJSONObject("data").has("post_info")) {
                                postModel = new PostModel(jsonResult.getJSONObject("data").getJSONObject("post_info"));
                            } else {
                                postModel = null;
                                myApp.showToast(getResources().getString(R.string.no_data));
                            }
                            initView();
                        } catch (JSONException e) {
                            myApp.showToast(getResources().getString(R.string.request_failed));
                            e.printStackTrace();
                        }
                    } else {
                        // On failure, result carries the error text. Constant.NETWORK_ERROR opens
                        // the network dialog, and any other text is shown as a toast.
                        if (result.equals(Constant.NETWORK_ERROR)) {
                            myApp.errorNetworkDialog(MissalActivity.this);
                        } else {
                            myApp.showToast(result);
                        }
                    }
                }
            });
        }
    }
}
