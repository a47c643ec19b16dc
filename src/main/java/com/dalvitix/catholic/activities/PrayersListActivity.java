/*
 * Shows the prayers in one category, passed in by the launching Intent, with the category title as
 * the heading and a banner ad. onCreate reads the category first, because both the title and the
 * request need it. It then runs initValue, initListener, setAdapter and loadData in order.
 * loadData asks the backend for that category's info, tagged with randomCode. onResult accepts
 * only replies with the matching tag, switches to the Handler's thread and appends each entry of
 * data.category_info.post_list as a PostModel to the list shared with the adapter.
 */
package com.dalvitix.catholic.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.adapters.PrayersListAdapter;
import com.dalvitix.catholic.model.PostModel;
import com.dalvitix.catholic.model.PrayerCategory;
import com.dalvitix.catholic.utilities.ApiTaskCallbackListener;
import com.dalvitix.catholic.utilities.CallApiRunOnThread;
import com.dalvitix.catholic.utilities.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayersListActivity extends AppCompatActivity implements ApiTaskCallbackListener {
	
	private MyApp myApp;
	private CallApiRunOnThread callApiRunOnThread;
	/**
	 * A random tag from 0 to 9999999 sent with the request; onResult ignores replies with any
	 * other tag.
	 */
	private int randomCode;
	private Handler handler;
	
	private RelativeLayout lay_progress;
	private ListView listView;
	private PrayersListAdapter adapter;
	/**
	 * Backing list shared with the adapter; onResult appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<PostModel> list = new ArrayList<>();
	
	private TextView text_prayer_title;
	private PrayerCategory category;
	
	private AdView adView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prayers_list);
		
		randomCode = (int) ( Math.random() * 10000000 );
		
		// The launching Intent must carry a Serializable PrayerCategory under "category". With no
		// extras at all, getExtras() returns null and this line throws.
		category = (PrayerCategory) getIntent().getExtras().getSerializable("category");
		
		lay_progress = findViewById(R.id.lay_progress);
		listView = findViewById(R.id.listView);
		
		text_prayer_title = findViewById(R.id.text_prayer_title);
		text_prayer_title.setText(category.getCategory_title());
		
		adView  = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("")
				.build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				// The banner becomes visible only once an ad has loaded.
				adView.setVisibility(View.VISIBLE);
			}
		});
		
		initValue();
		initListener();
		setAdapter();
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the tag makes late replies carrying the earlier nonzero tag fail the check in
		// onResult.
		randomCode = 0;
		if(adView != null){
			adView.destroy();
			adView = null;
		}
	}
	
	private void initValue(){
		myApp = (MyApp) getApplication();
		// The activity registers as listener, so replies come back through onResult.
		callApiRunOnThread = new CallApiRunOnThread(); callApiRunOnThread.setListener(this);
		handler = new Handler();
	}
	private void initListener(){
		findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void setAdapter(){
		// The adapter is bound to the still empty list; rows appear once onResult fills it.
		adapter = new PrayersListAdapter(this,list,"prayers");
		listView.setAdapter(adapter);
	}
	private void loadData(){
		lay_progress.setVisibility(View.VISIBLE);
		
		JSONObject postDataParams  = new JSONObject();
		try{
			postDataParams.put("method","get_prayer_category_info");
			// The category id read in onCreate selects which category's posts the backend returns.
			postDataParams.put("category_id",  category.getCategory_id());
		}catch(JSONException e){e.printStackTrace(); }
		callApiRunOnThread.runThread(myApp,this, "http://prayers-backend.example/api/main/index", "POST",postDataParams,null,true, randomCode);
	}
	
	@Override
	public void onResult(final boolean isSuccess, final String result, final int randomCode) {
		// only handle responses to requests started by this activity instance
		if(randomCode == this.randomCode){
			// The Handler was created on the UI thread in onCreate, so the view updates below run
			// there, whichever thread delivered the result.
			handler.post(new Runnable() {
				@Override
				public void run() {
					lay_progress.setVisibility(View.GONE);
					if(isSuccess){
						try {
							JSONObject jsonMainObject = new JSONObject(result);
							// All three levels (data, category_info, post_list) must be present;
							// if any is missing, no parsing happens and a no-data toast is shown.
							if(jsonMainObject.has("data") && jsonMainObject.getJSONObject("data").has("category_info") && jsonMainObject.getJSONObject("data").getJSONObject("category_info").has("post_list")){
								JSONArray jsonArray = jsonMainObject.getJSONObject("data").getJSONObject("category_info").getJSONArray("post_list");
								for(int i = 0; i < jsonArray.length(); i++){
									list.add(new PostModel(jsonArray.getJSONObject(i)));
								}
								// An empty post_list still counts as success: a toast is shown and
								// the adapter is refreshed.
								if(list.size() == 0){ myApp.showToast(getResources().getString(R.string.no_data)); }
								adapter.notifyDataSetChanged();
							}else{
								myApp.showToast(getResources().getString(R.string.no_data));
							}
						} catch (JSONException e) {
							// Any JSONException, whether from bad JSON or from a malformed list
							// entry, shows a request-failed toast. Entries appended before the
							// failure stay in the list.
							myApp.showToast(getResources().getString(R.string.request_failed));
							e.printStackTrace();
						}
					}else{
						// The NETWORK_ERROR constant opens a network dialog; any other failure
						// text is shown directly as a toast.
						if(result.equals(Constant.NETWORK_ERROR)){ myApp.errorNetworkDialog(PrayersListActivity.this);
						}else{ myApp.showToast(result);}
					}
				}
			});
		}
	}
	
}
