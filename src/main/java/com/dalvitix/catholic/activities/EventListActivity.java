/*
 * Shows a list of events for a chosen day, month or year, and lets the user switch to a keyword
 * search with its own list. Every request goes through loadData, which builds a JSON body and
 * hands it to CallApiRunOnThread. Replies come back in onResult, tagged with randomCode. onResult
 * fills listMain or listSearch, depending on which toolbar icon is visible, and onScroll asks for
 * further pages of the date list. The date view keeps its state in selectedDate (always held in
 * dayFormat), selectedType (0 day, 1 month, 2 year) and the pagination flags, which initPagination
 * resets whenever the query changes.
 */
package com.dalvitix.catholic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.adapters.EventListAdapter;
import com.dalvitix.catholic.model.PostModel;
import com.dalvitix.catholic.utilities.ApiTaskCallbackListener;
import com.dalvitix.catholic.utilities.CallApiRunOnThread;
import com.dalvitix.catholic.utilities.Constant;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        ApiTaskCallbackListener, AbsListView.OnScrollListener {
    private MyApp myApp;
    private CallApiRunOnThread callApiRunOnThread;
    private Handler handler;
    /**
     * Tag sent with each request and checked in onResult, so that only replies matching this
     * activity's current code are applied.
     */
    private int randomCode;
    private AdView adView;

    private RelativeLayout transitions_container, lay_progress;
    private LinearLayout lay_date, lay_edit;
    private ImageView image_search, image_date;
    private TextView text_date;
    private EditText edit_search;
    private ListView listViewMain, listViewSearch;
    private AppCompatSpinner spinner_type;

    private EventListAdapter adapterMain;
    /**
     * Backing list of adapterMain for the date view; it is the same object the adapter shows, so
     * it is changed in place and followed by notifyDataSetChanged.
     */
    private ArrayList<PostModel> listMain = new ArrayList<>();
    private EventListAdapter adapterSearch;
    /**
     * Backing list of adapterSearch; it is cleared and refilled on every search reply.
     */
    private ArrayList<PostModel> listSearch = new ArrayList<>();

    //pagination
    protected boolean loading = true;
    /**
     * Gate for pagination: loadData clears it before each request, onResult sets it after a
     * date-list page arrives, and search mode keeps it false.
     */
    protected boolean loadMore = false;
    /**
     * Set once a page comes back short, after which onScroll stops requesting pages.
     */
    protected boolean isEnd = false;
    /**
     * Item count that onScroll last saw; growth beyond it means the awaited page has been added.
     */
    private int previousTotal = 0;
    /**
     * Page number sent as page_num; onScroll raises it as soon as a page has arrived, so the next
     * request already carries the next number.
     */
    private int currentPage = 1;
    private String dayFormat;
    private String monthFormat;
    private String yearFormat;
    /**
     * Selected date, always stored as a string in dayFormat, whatever period is shown.
     */
    private String selectedDate;
    private int selectedType;
    /**
     * While true, the next date-list reply replaces listMain instead of appending to it.
     */
    private boolean first_load = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        // Yields a value from 0 to 9999999, used to tell this instance's replies apart.
        randomCode = (int) (Math.random() * 10000000);

        transitions_container = (RelativeLayout) findViewById(R.id.transitions_container);
        lay_progress = (RelativeLayout) findViewById(R.id.lay_progress);
        lay_date = (LinearLayout) findViewById(R.id.lay_date);
        lay_edit = (LinearLayout) findViewById(R.id.lay_edit);
        image_search = (ImageView) findViewById(R.id.image_search);
        image_date = (ImageView) findViewById(R.id.image_date);
        text_date = (TextView) findViewById(R.id.text_date);
        edit_search = (EditText) findViewById(R.id.edit_search);
        listViewMain = (ListView) findViewById(R.id.listViewMain);
        listViewSearch = (ListView) findViewById(R.id.listViewSearch);
        spinner_type = (AppCompatSpinner) findViewById(R.id.spinner_type);
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build());

        // The banner becomes visible only once an ad has actually loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The order matters: initValue must run first because it creates myApp, the handler and
        // the date formats. initCalendar must run before loadData because it sets selectedDate,
        // which the first request reads.
        initValue();
        initListener();
        initPagination();
        setMainAdapter();
        setSearchAdapter();
        initCalendar();
        loadData("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Replies that arrive after destruction no longer match randomCode, so onResult ignores
        // them instead of touching views that are gone.
        randomCode = 0;

        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    private void initValue() {
        myApp = (MyApp) getApplication();
        callApiRunOnThread = new CallApiRunOnThread();
        callApiRunOnThread.setListener(this);
        handler = new Handler();

        // The day format puts the localized divider between year, month and day. monthFormat and
        // yearFormat are shortened forms used only for display by getDate.
        dayFormat = "yyyy " + getResources().getString(R.string.date_divider) + " MM "
                + getResources().getString(R.string.date_divider) + " dd";
        monthFormat = "yyyy " + getResources().getString(R.string.date_divider) + " MM";
        yearFormat = "yyyy";
    }

    /**
     * Called before each new date query (new date, new period type, first load). It resets the
     * flags so that the first reply replaces the list and paging starts again from page 1.
     */
    private void initPagination() {
        loading = true;
        loadMore = false;
        isEnd = false;
        previousTotal = 0;
        currentPage = 1;
        first_load = true;
    }

    private void initListener() {
        findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This empty listener makes the progress overlay clickable, so taps on it are consumed and
        // do not reach the views beneath while a request runs.
        lay_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // One button switches between two modes, and the visible icon records which mode is
        // active. When the search icon is visible, the screen is in date mode and a tap enters
        // search mode; when the date icon is visible, the screen is in search mode and a tap
        // returns to date mode.
        findViewById(R.id.lay_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image_search.getVisibility() == View.VISIBLE) {
                    image_search.setVisibility(View.GONE);
                    image_date.setVisibility(View.VISIBLE);

                    // The outgoing bar fades and shrinks with a fast-out curve, then a second
                    // transition brings in the other bar with a slow-in curve.
                    TransitionSet set = new TransitionSet()
                            .addTransition(new Scale(0))
                            .addTransition(new Fade())
                            .setInterpolator(new FastOutLinearInInterpolator());
                    TransitionManager.beginDelayedTransition(transitions_container, set);
                    lay_date.setVisibility(View.GONE);

                    set = new TransitionSet()
                            .addTransition(new Scale(0))
                            .addTransition(new Fade())
                            .setInterpolator(new LinearOutSlowInInterpolator());
                    TransitionManager.beginDelayedTransition(transitions_container, set);
                    lay_edit.setVisibility(View.VISIBLE);
                    listViewSearch.setVisibility(View.VISIBLE);
                    listViewMain.setVisibility(View.GONE);
                    // Turns off paging, so scrolling in search mode cannot trigger date-list
                    // requests.
                    loadMore = false;
                } else if (image_date.getVisibility() == View.VISIBLE) {
                    // The keyboard is hidden before the search field disappears.
                    myApp.hideKeyboard(edit_search);
                    image_search.setVisibility(View.VISIBLE);
                    image_date.setVisibility(View.GONE);

                    TransitionSet set = new TransitionSet()
                            .addTransition(new Scale(0))
                            .addTransition(new Fade())
                            .setInterpolator(new FastOutLinearInInterpolator());
                    TransitionManager.beginDelayedTransition(transitions_container, set);
                    lay_edit.setVisibility(View.GONE);

                    set = new TransitionSet()
                            .addTransition(new Scale(0))
                            .addTransition(new Fade())
                            .setInterpolator(new LinearOutSlowInInterpolator());
                    TransitionManager.beginDelayedTransition(transitions_container, set);
                    lay_date.setVisibility(View.VISIBLE);
                    listViewSearch.setVisibility(View.GONE);
                    listViewMain.setVisibility(View.VISIBLE);
                    // Re-enables paging for the date list, which keeps the items and page number
                    // it had before the search.
                    loadMore = true;
                }
            }
        });

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(edit_search.getText().toString())) {
                        myApp.hideKeyboard(edit_search);
                        loadData(edit_search.getText().toString());
                        handled = true;
                    }
                }
                return handled;
            }
        });

        findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves one day back in day view or one month back in month view. The year view
                // has no stepping, so case 2 returns at once. An empty result leaves the date and
                // the list unchanged.
                String prev = "";

                switch (selectedType) {
                    case 0:
                        prev = myApp.getPrevDay(selectedDate, dayFormat);
                        break;
                    case 1:
                        prev = myApp.getPrevMonth(selectedDate, dayFormat);
                        break;
                    case 2:
                        return;
                    default:
                        prev = myApp.getPrevDay(selectedDate, dayFormat);
                        break;
                }

                // A new date is a new query, so pagination is reset before the reload; otherwise
                // the new results would be appended after the old ones.
                if (!TextUtils.isEmpty(prev)) {
                    selectedDate = prev;
                    text_date.setText(getDate());
                    initPagination();
                    loadData("");
                }
            }
        });

        findViewById(R.id.lay_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the left arrow: steps one day or one month forward, and does nothing in
                // year view.
                String next = "";

                switch (selectedType) {
                    case 0:
                        next = myApp.getNextDay(selectedDate, dayFormat);
                        break;
                    case 1:
                        next = myApp.getNextMonth(selectedDate, dayFormat);
                        break;
                    case 2:
                        return;
                    default:
                        next = myApp.getPrevDay(selectedDate, dayFormat);
                        break;
                }

                if (!TextUtils.isEmpty(next)) {
                    selectedDate = next;
                    text_date.setText(getDate());
                    initPagination();
                    loadData("");
                }
            }
        });

        // Spinner adapter
        ArrayList<String> list_type = new ArrayList<>();
        // The order of the entries fixes the position-to-type mapping that selectedType relies on:
        // 0 day, 1 month, 2 year.
        list_type.add(getResources().getString(R.string.day));
        list_type.add(getResources().getString(R.string.month));
        list_type.add(getResources().getString(R.string.year));
        ArrayAdapter<String> spinnerStateArrayAdapter = new ArrayAdapter<>(this,
                R.layout.textview_spinner_item, list_type);
        spinnerStateArrayAdapter.setDropDownViewResource(R.layout.textview_drop_spinner_item);
        spinner_type.setAdapter(spinnerStateArrayAdapter);
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first selection; onCreate has already loaded that type.
                if (position == selectedType) return;
                // Changing the period only changes how selectedDate is displayed and queried; the
                // stored date itself stays the same.
                selectedType = position;
                text_date.setText(getDate());
                initPagination();
                loadData("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts in day view, which matches the spinner's first entry.
        selectedType = 0;
    }

    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        final int cYear = calendar.get(Calendar.YEAR);
        final int cMonth = calendar.get(Calendar.MONTH);
        final int cDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The picker is limited to the current year, from 1 January to 31 December. Calling
        // setTime(getTime()) makes each Calendar recompute its fields after set().
        final Calendar beginCal = Calendar.getInstance();
        beginCal.set(cYear, Calendar.JANUARY, 1);
        beginCal.setTime(beginCal.getTime());
        final Calendar lastCal = Calendar.getInstance();
        lastCal.set(cYear, Calendar.DECEMBER, 31);
        lastCal.setTime(lastCal.getTime());

        // selectedDate starts as today. The month comes from Calendar.MONTH, which is 0-based;
        // onDateSet passes the picker's month in the same way.
        selectedDate = myApp.getDate(cYear, cMonth, cDay);
        text_date.setText(getDate());
        text_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the stored date. If that string cannot be parsed with
                // dayFormat, no dialog is shown.
                SimpleDateFormat formatter = new SimpleDateFormat(dayFormat);
                Date date;
                try {
                    date = formatter.parse(selectedDate);
                    if (date == null) return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                final int year = cal.get(Calendar.YEAR);
                final int month = cal.get(Calendar.MONTH);
                final int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        EventListActivity.this,
                        year,
                        month,
                        day
                );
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
     * Only the date list gets the scroll listener, so only it pages.
     */
    private void setMainAdapter() {
        listViewMain.setOnScrollListener(this);
        adapterMain = new EventListAdapter(EventListActivity.this, listMain);
        listViewMain.setAdapter(adapterMain);

        listViewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EventListActivity.this, EventDetailActivity.class);
                // The tapped PostModel is passed to the detail screen under the key "postModel".
                intent.putExtra("postModel", listMain.get(position));
                startActivity(intent);
            }
        });
    }

    private void setSearchAdapter() {
        adapterSearch = new EventListAdapter(EventListActivity.this, listSearch);
        listViewSearch.setAdapter(adapterSearch);
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EventListActivity.this, EventDetailActivity.class);
                intent.putExtra("postModel", listSearch.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Empty keyword means a date query: it uses the current selectedType, selectedDate and
     * currentPage. Any other keyword sends a search_event request, which has no paging fields.
     * Both kinds of request show the blocking progress overlay, and both clear loadMore, so no
     * page request can start until the reply sets it again.
     */
    private void loadData(String keyword) {
        loadMore = false;
        lay_progress.setVisibility(View.VISIBLE);

        if(TextUtils.isEmpty(keyword)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", "get_event_list_from_date");
                // The period is expressed by blanking the finer fields. For example, month view
                // sends the year and month with an empty post_day, and year view also blanks
                // post_month.
                switch (selectedType) {
                    case 0:
                        jsonObject.put("post_year", myApp.getYear(selectedDate, dayFormat));
                        jsonObject.put("post_month", myApp.getMonth(selectedDate, dayFormat));
                        jsonObject.put("post_day", myApp.getDay(selectedDate, dayFormat));
                        break;
                    case 1:
                        jsonObject.put("post_year", myApp.getYear(selectedDate, dayFormat));
                        jsonObject.put("post_month", myApp.getMonth(selectedDate, dayFormat));
                        jsonObject.put("post_day", "");
                        break;
                    case 2:
                        jsonObject.put("post_year", myApp.getYear(selectedDate, dayFormat));
                        jsonObject.put("post_month", "");
                        jsonObject.put("post_day", "");
                        break;
                    default:
                        jsonObject.put("post_year", myApp.getYear(selectedDate, dayFormat));
                        jsonObject.put("post_month", myApp.getMonth(selectedDate, dayFormat));
                        jsonObject.put("post_day", myApp.getDay(selectedDate, dayFormat));
                        break;
                }
                jsonObject.put("page_num", currentPage);
                jsonObject.put("cnt_per_page", Constant.PAGINATION_NUMBER);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callApiRunOnThread.runThread(myApp, EventListActivity.this, Constant.url, "POST",
                    jsonObject, null, true, randomCode);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", "search_event");
                jsonObject.put("keyword", keyword);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callApiRunOnThread.runThread(myApp, EventListActivity.this, Constant.url, "POST",
                    jsonObject, null, true, randomCode);
        }
    }

    /**
     * Reformats the stored day-format date for display according to the period. For example, the
     * stored date for the 5th of March is shown as year and month only in month view, or as the
     * year alone in year view.
     */
    private String getDate() {
        String s;
        switch (selectedType) {
            case 0:
                s = myApp.convertDateFormat(selectedDate, dayFormat, dayFormat);
                break;
            case 1:
                s = myApp.convertDateFormat(selectedDate, dayFormat, monthFormat);
                break;
            case 2:
                s = myApp.convertDateFormat(selectedDate, dayFormat, yearFormat);
                break;
            default:
                s = myApp.convertDateFormat(selectedDate, dayFormat, dayFormat);
                break;
        }
        return s;
    }

    @Override
    public void onResult(final boolean isSuccess, final String result, final int randomCode) {
        // The reply is applied only if its code matches this instance's current one. The Runnable
        // runs on the thread that created handler, the main thread in onCreate, so view and list
        // changes happen there.
        if (randomCode == this.randomCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lay_progress.setVisibility(View.GONE);
                    if (isSuccess) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            if (jsonResult.has("data")) {

                                // The branch is chosen by the visible icon, not by which request
                                // was sent. A visible search icon means the screen is in date
                                // mode, so the reply fills listMain.
                                if (image_search.getVisibility() == View.VISIBLE) {
                                    // Remove previous list
                                    if(first_load) listMain.clear();
                                    first_load = false;

                                    JSONArray jsonArray = jsonResult.getJSONObject("data").getJSONArray("post_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        listMain.add(new PostModel(jsonArray.getJSONObject(i)));
                                    }

                                    // The toast appears only when the whole list is empty, not
                                    // when a later page adds nothing.
                                    if (listMain.size() == 0) {
                                        myApp.showToast(getResources().getString(R.string.no_data));
                                    }

                                    // check end
                                    if ((listMain.size() % Constant.PAGINATION_NUMBER) != 0) {
                                        isEnd = true;
                                    }
                                    // Paging is re-enabled only after a date-list page has been
                                    // applied.
                                    loadMore = true;

                                    adapterMain.notifyDataSetChanged();
                                } else if (image_date.getVisibility() == View.VISIBLE) {
                                    listSearch.clear();
                                    // A search reply holds either a single post under post_info or
                                    // several under post_list; both cases fill listSearch.
                                    if (jsonResult.getJSONObject("data").has("post_info")) {
                                        JSONObject jsonObject = jsonResult.getJSONObject("data").getJSONObject("post_info");
                                        listSearch.add(new PostModel(jsonObject));
                                    } else {
                                        JSONArray jsonArray = jsonResult.getJSONObject("data").getJSONArray("post_list");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            listSearch.add(new PostModel(jsonArray.getJSONObject(i)));
                                        }
                                    }

                                    if (listSearch.size() == 0) {
                                        myApp.showToast(getResources().getString(R.string.no_data));
                                    }

                                    adapterSearch.notifyDataSetChanged();
                                }
                            } else {
                                myApp.showToast(getResources().getString(R.string.no_data));
                            }
                        } catch (JSONException e) {
                            myApp.showToast(getResources().getString(R.string.request_failed));
                            e.printStackTrace();
                        }
                    } else {
                        // A network error opens the app's error dialog; any other failure shows
                        // the result text as a toast.
                        if (result.equals(Constant.NETWORK_ERROR)) {
                            myApp.errorNetworkDialog(EventListActivity.this);
                        } else {
                            myApp.showToast(result);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        selectedDate = myApp.getDate(year, monthOfYear, dayOfMonth);
        text_date.setText(getDate());
        initPagination();
        loadData("");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging works in two steps. First, while loading, growth of totalItemCount past
        // previousTotal shows a page has arrived: currentPage is raised and loading is cleared.
        // Second, once the last item is on screen, the next page is requested. For example, with
        // 10 items, 6 visible and the first visible at index 4, 10 - 6 <= 4 holds, so loadData is
        // called with currentPage 2.
        if (!isEnd && loadMore) {
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                // Only date mode requests pages. Loading is set in either case, so the next
                // request waits until the list grows again.
                if (image_search.getVisibility() == View.VISIBLE) {
                    loadData("");
                }
                loading = true;
            }
        }
    }
}
