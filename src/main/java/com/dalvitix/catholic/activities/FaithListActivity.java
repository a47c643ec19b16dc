/*
 * Lists faith posts fetched page by page from the server and lets the user look one up by edition
 * number; tapping a row opens FaithDetailActivity with that post. Two ListViews share the screen:
 * the main list, grown by infinite scroll, and a search list shown while the search panel is open,
 * and the icon that is visible decides which list onResult fills. loadData builds a JSON request
 * and hands it to CallApiRunOnThread, and replies come back through onResult tagged with
 * randomCode, then are applied on the main thread through the Handler. The paging fields are
 * shared by onScroll, loadData and onResult.
 */
package com.dalvitix.catholic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.dalvitix.catholic.adapters.FaithListAdapter;
import com.dalvitix.catholic.model.PostModel;
import com.dalvitix.catholic.utilities.ApiTaskCallbackListener;
import com.dalvitix.catholic.utilities.CallApiRunOnThread;
import com.dalvitix.catholic.utilities.Constant;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaithListActivity extends AppCompatActivity implements ApiTaskCallbackListener, AbsListView.OnScrollListener {
    private RelativeLayout transitions_container, lay_progress;
    private ImageView image_search, image_up;
    private EditText edit_search;
    private ListView listViewMain, listViewSearch;
    private LinearLayout lay_body;
    private AdView adView;

    /**
     * listMain backs adapterMain and accumulates pages. listSearch backs adapterSearch and is
     * replaced on each search reply.
     */
    private ArrayList<PostModel> listMain = new ArrayList<>();
    private ArrayList<PostModel> listSearch = new ArrayList<>();
    private FaithListAdapter adapterMain, adapterSearch;

    private MyApp myApp;
    private CallApiRunOnThread callApiRunOnThread;
    private Handler handler;
    /**
     * Tag sent with every request and compared in onResult, so replies that carry another tag are
     * ignored.
     */
    private int randomCode;

    //for load more
    protected boolean loading = true;
    /**
     * loadMore gates onScroll. It is false while a page request is pending or the search panel is
     * open, and true after a main-list page has been added.
     */
    protected boolean loadMore = false;
    /**
     * isEnd becomes true once the main list size is not a multiple of PAGINATION_NUMBER, which
     * stops further page requests.
     */
    protected boolean isEnd = false;
    /**
     * previousTotal is the item count last recorded by onScroll, and a larger count means the
     * requested page has arrived. currentPage is the 1-based page number sent as page_num.
     */
    private int previousTotal = 0;
    private int currentPage = 1;
    /**
     * first_load makes the first main-list reply clear listMain before adding rows; later pages
     * append.
     */
    private boolean first_load = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faith);

        // Random tag in the range 0 to 9999999 that identifies this screen's requests.
        randomCode = (int) (Math.random() * 10000000);
        transitions_container = (RelativeLayout) findViewById(R.id.transitions_container);
        lay_progress = (RelativeLayout) findViewById(R.id.lay_progress);
        image_search = (ImageView) findViewById(R.id.image_search);
        image_up = (ImageView) findViewById(R.id.image_up);
        edit_search = (EditText) findViewById(R.id.edit_search);
        listViewMain = (ListView) findViewById(R.id.listViewMain);
        listViewSearch = (ListView) findViewById(R.id.listViewSearch);
        lay_body = (LinearLayout) findViewById(R.id.lay_body);
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Order matters: initValue creates the API helper and Handler that loadData and onResult
        // use, initPagination resets paging to page 1, and both adapters are attached before
        // loadData("") requests the first page.
        initValue();
        initPagination();
        initListener();
        setMainAdapter();
        setSearchAdapter();
        loadData("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the tag means replies that still carry the original nonzero tag no longer
        // match and are dropped after the screen closes.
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
    }

    /**
     * Starting with loading true lets the first onScroll call that sees rows record them as the
     * arrived page and advance currentPage.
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
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.lay_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two icons act as a two-state toggle: a visible search icon means the main
                // list is shown, and a visible up icon means the search panel is open.
                if (image_search.getVisibility() == View.VISIBLE) {
                    image_search.setVisibility(View.GONE);
                    image_up.setVisibility(View.VISIBLE);

                    TransitionSet set = new TransitionSet()
                            .addTransition(new Scale(0f))
                            .addTransition(new Fade())
                            .setInterpolator(new LinearOutSlowInInterpolator());
                    TransitionManager.beginDelayedTransition(transitions_container, set);
                    lay_body.setVisibility(View.VISIBLE);
                    listViewSearch.setVisibility(View.VISIBLE);
                    listViewMain.setVisibility(View.GONE);
                    // Disabling loadMore stops onScroll from requesting main-list pages while the
                    // search list is on screen.
                    loadMore = false;
                } else if (image_up.getVisibility() == View.VISIBLE) {
                    myApp.hideKeyboard(edit_search);
                    image_up.setVisibility(View.GONE);

                    // When closing, the up icon hides at once, but the views are swapped back and
                    // paging is re-enabled only at transition end. Until then neither icon is
                    // visible, so a reply handled mid-transition matches neither branch in
                    // onResult and only hides the progress overlay.
                    TransitionSet set = new TransitionSet()
                            .addTransition(new Scale(0f))
                            .addTransition(new Fade())
                            .setInterpolator(new FastOutLinearInInterpolator())
                            .addListener(new Transition.TransitionListener() {
                                @Override
                                public void onTransitionStart(Transition transition) {

                                }

                                @Override
                                public void onTransitionEnd(Transition transition) {
                                    image_search.setVisibility(View.VISIBLE);
                                    lay_body.setVisibility(View.GONE);
                                    listViewSearch.setVisibility(View.GONE);
                                    listViewMain.setVisibility(View.VISIBLE);
                                    loadMore = true;
                                }

                                @Override
                                public void onTransitionCancel(Transition transition) {

                                }

                                @Override
                                public void onTransitionPause(Transition transition) {

                                }

                                @Override
                                public void onTransitionResume(Transition transition) {

                                }
                            });
                    TransitionManager.beginDelayedTransition(transitions_container, set);
                }
            }
        });

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action with non-empty text triggers a lookup.
                // Returning false otherwise lets the system handle the action as usual.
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

        // An empty click listener makes the progress overlay consume taps, so the list beneath
        // can't be used while a request runs.
        lay_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void setMainAdapter() {
        listViewMain.setOnScrollListener(this);
        adapterMain = new FaithListAdapter(this, listMain);
        listViewMain.setAdapter(adapterMain);
        listViewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(FaithListActivity.this, FaithDetailActivity.class);
                // The post goes in as a Serializable extra under the key that FaithDetailActivity
                // reads back.
                intent.putExtra("postModel", listMain.get(position));
                startActivity(intent);
            }
        });
    }

    private void setSearchAdapter() {
        adapterSearch = new FaithListAdapter(this, listSearch);
        listViewSearch.setAdapter(adapterSearch);
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(FaithListActivity.this, FaithDetailActivity.class);
                intent.putExtra("postModel", listSearch.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * An empty argument requests the main-list page given by currentPage, and any other text is
     * sent as an edition-number lookup. Both go by POST to Constant.url, tagged with randomCode.
     * For example, with currentPage 2 the body carries method get_faith_list, page_num "2" and
     * cnt_per_page set to PAGINATION_NUMBER.
     */
    private void loadData(String post_edition_number) {
        lay_progress.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(post_edition_number)) {
            // Paging stays paused until onResult has appended this page.
            loadMore = false;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", "get_faith_list");
                jsonObject.put("page_num", String.valueOf(currentPage));
                jsonObject.put("cnt_per_page", String.valueOf(Constant.PAGINATION_NUMBER));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callApiRunOnThread.runThread(myApp, this, Constant.url, "POST", jsonObject, null, true, randomCode);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", "get_faith_from_edition_number");
                jsonObject.put("edition_number", post_edition_number);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callApiRunOnThread.runThread(myApp, this, Constant.url, "POST", jsonObject, null, true, randomCode);
        }
    }

    @Override
    public void onResult(final boolean isSuccess, final String result, int randomCode) {
        if (randomCode == this.randomCode) {
            // The reply is posted to the Handler created on the main thread in onCreate, so view
            // and list updates run on the UI thread whatever thread delivered the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lay_progress.setVisibility(View.GONE);
                    if (isSuccess) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);

                            // A reply without "data" is treated as no data. The list that receives
                            // the posts depends on which icon is visible when the reply is
                            // handled, not on which request produced it.
                            if (jsonResult.has("data")) {
                                if (image_search.getVisibility() == View.VISIBLE) {
                                    if (first_load)
                                        listMain.clear();
                                    first_load = false;

                                    // The server answers either with a single post_info object or
                                    // with a post_list array, and each entry becomes one PostModel
                                    // row.
                                    if (jsonResult.getJSONObject("data").has("post_info")) {
                                        JSONObject jsonObject = jsonResult.getJSONObject("data").getJSONObject("post_info");
                                        listMain.add(new PostModel(jsonObject));
                                    } else {
                                        JSONArray jsonArray = jsonResult.getJSONObject("data").getJSONArray("post_list");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            listMain.add(new PostModel(jsonObject));
                                        }
                                    }

                                    if (listMain.size() == 0) {
                                        myApp.showToast(getResources().getString(R.string.no_data));
                                    }

                                    // Example with PAGINATION_NUMBER 10: after pages of 10 and 7
                                    // rows the size is 17, and 17 % 10 is 7, so isEnd stops
                                    // paging. A last page that is exactly full, or an empty list,
                                    // leaves isEnd false.
                                    if (listMain.size() % Constant.PAGINATION_NUMBER != 0)
                                        isEnd = true;
                                    loadMore = true;
                                    adapterMain.notifyDataSetChanged();
                                } else if (image_up.getVisibility() == View.VISIBLE) {
                                    // Each search reply replaces the previous search results
                                    // entirely.
                                    listSearch.clear();

                                    if (jsonResult.getJSONObject("data").has("post_info")) {
                                        JSONObject jsonObject = jsonResult.getJSONObject("data").getJSONObject("post_info");
                                        listSearch.add(new PostModel(jsonObject));
                                    } else {
                                        JSONArray jsonArray = jsonResult.getJSONObject("data").getJSONArray("post_list");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            listSearch.add(new PostModel(jsonObject));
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
                        // On failure, result holds either Constant.NETWORK_ERROR, which opens the
                        // network dialog, or a message that is shown as a toast.
                        if (result.equals(Constant.NETWORK_ERROR)) {
                            myApp.errorNetworkDialog(FaithListActivity.this);
                        } else {
                            myApp.showToast(result);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * While loading is true, the first call that sees more rows than previousTotal marks the
     * requested page as arrived and advances currentPage. Once loading is false, reaching the
     * bottom requests the next page. Example: 10 rows arrive with previousTotal 0, so
     * previousTotal becomes 10 and currentPage 2. With 5 rows visible, page 2 is requested when
     * firstVisibleItem reaches 5.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!isEnd) {
            if (loadMore) {
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage++;
                    }
                }
                if (!loading
                        && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                    // Only the main list is paged. Setting loading back to true blocks further
                    // requests until the item count grows past previousTotal.
                    if (image_search.getVisibility() == View.VISIBLE)
                        loadData("");
                    loading = true;
                }
            }
        }
    }
}
