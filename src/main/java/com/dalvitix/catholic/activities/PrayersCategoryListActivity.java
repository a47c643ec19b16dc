/*
 * Shows the prayer categories fetched from the backend, with a banner ad above the list. onCreate
 * binds the views and starts the ad request. It then calls initValue, initListener, setAdapter and
 * loadData in that order, because loadData needs the API helper and the adapter must be bound
 * before data arrives. loadData sends a request tagged with randomCode. onResult handles only
 * replies carrying that tag, moves the work onto the Handler's thread, parses data.category_list
 * into the shared list and refreshes the adapter.
 */
package com.dalvitix.catholic.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.adapters.PrayerCategoriesAdapter;
import com.dalvitix.catholic.model.PrayerCategory;
import com.dalvitix.catholic.utilities.ApiTaskCallbackListener;
import com.dalvitix.catholic.utilities.CallApiRunOnThread;
import com.dalvitix.catholic.utilities.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayersCategoryListActivity extends AppCompatActivity implements ApiTaskCallbackListener {
	
	private MyApp myApp;
	private CallApiRunOnThread callApiRunOnThread;
	/**
	 * A random tag from 0 to 9999999, drawn once per instance and echoed back in onResult, so that
	 * only replies to this instance's requests are handled.
	 */
	private int randomCode;
	private Handler handler;
	
	private RelativeLayout lay_progress;
	private ListView listView;
	private PrayerCategoriesAdapter adapter;
	/**
	 * The same list object is given to the adapter, so appending to it and calling
	 * notifyDataSetChanged is enough to update the ListView.
	 */
	private ArrayList<PrayerCategory> list = new ArrayList<>();
	
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prayers_category_list);
		
		randomCode = (int) ( Math.random() * 10000000 );
		
		lay_progress = findViewById(R.id.lay_progress);
		listView = findViewById(R.id.listView);
		
		adView  = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("")
				.build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				// The banner becomes visible only once an ad has actually loaded.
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
		// Resetting the tag makes replies that still carry the earlier nonzero tag fail the check
		// in onResult.
		randomCode = 0;
		if(adView != null){
			adView.destroy();
			adView = null;
		}
	}
	
	private void initValue(){
		myApp = (MyApp) getApplication();
		// The activity registers itself as listener, so the helper reports back through onResult.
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
		adapter = new PrayerCategoriesAdapter(this,list);
		listView.setAdapter(adapter);
	}
	private void loadData(){
		// The progress overlay stays up until onResult hides it, on success or failure alike.
		lay_progress.setVisibility(View.VISIBLE);
		
		JSONObject postDataParams  = new JSONObject();
		try{
			postDataParams.put("method","get_prayer_category_list");
		}catch(JSONException e){e.printStackTrace(); }
		callApiRunOnThread.runThread(myApp,this, "http://prayers-backend.example/api/main/index", "POST",postDataParams,null,true, randomCode);
	}
	
	@Override
	public void onResult(final boolean isSuccess, final String result, final int randomCode) {
		// only handle responses to requests started by this activity instance
		if(randomCode == this.randomCode){
			// The Handler was created in onCreate on the UI thread, so posting here runs the view
			// updates on that thread, whichever thread called onResult.
			handler.post(new Runnable() {
				@Override
				public void run() {
					lay_progress.setVisibility(View.GONE);
					if(isSuccess){
						try {
							JSONObject jsonMainObject = new JSONObject(result);
							if(jsonMainObject.has("data") && jsonMainObject.getJSONObject("data").has("category_list")){
								JSONArray jsonArray = jsonMainObject.getJSONObject("data").getJSONArray("category_list");
								for(int i = 0; i < jsonArray.length(); i++){
									list.add(new PrayerCategory(jsonArray.getJSONObject(i)));
								}
								// An empty category_list still counts as success: a no-data toast
								// is shown and the adapter is refreshed anyway.
								if(list.size() == 0){ myApp.showToast(getResources().getString(R.string.no_data)); }
								adapter.notifyDataSetChanged();
							}else{
								myApp.showToast(getResources().getString(R.string.no_data));
							}
						} catch (JSONException e) {
							myApp.showToast(getResources().getString(R.string.request_failed));
							e.printStackTrace();
						}
					}else{
						// The NETWORK_ERROR constant opens a dialog; any other failure text is
						// shown as is in a toast.
						if(result.equals(Constant.NETWORK_ERROR)){ myApp.errorNetworkDialog(PrayersCategoryListActivity.this);
						}else{ myApp.showToast(result);}
					}
				}
			});
		}
	}
}
