/*
 * Shows a list of temples fetched with one POST whose method is get_temple_list. onCreate builds
 * the views and the ad banner, wires the back button, attaches an EventListAdapter to list and
 * starts the request. CallApiRunOnThread reports back through onResult with the code it was given,
 * and only a matching code is handled. The handling is posted through handler, so the views change
 * on the thread that created it. initValue must run before loadData, which needs myApp and
 * callApiRunOnThread.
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
import com.dalvitix.catholic.adapters.EventListAdapter;
import com.dalvitix.catholic.model.PostModel;
import com.dalvitix.catholic.utilities.ApiTaskCallbackListener;
import com.dalvitix.catholic.utilities.CallApiRunOnThread;
import com.dalvitix.catholic.utilities.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the temples fetched from the backend; each response is matched to this instance by
 * randomCode.
 */
public class TemplesActivity extends AppCompatActivity implements ApiTaskCallbackListener {

	private MyApp myApp;
	private CallApiRunOnThread callApiRunOnThread;
	/**
	 * Sent with the request and compared in onResult, so only answers carrying this instance's
	 * code are handled.
	 */
	private int randomCode;
	private Handler handler;

	private RelativeLayout lay_progress;
	private ListView listView;
	private EventListAdapter adapter;
	private ArrayList<PostModel> list = new ArrayList<>();

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temples);

		// Math.random() is in [0, 1), so the tag ranges from 0 to 9999999; for example, 0.4567891
		// gives 4567891.
		randomCode = (int) ( Math.random() * 10000000 );

		lay_progress = findViewById(R.id.lay_progress);
		listView = findViewById(R.id.listView);

		adView  = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("")
				.build();
		adView.loadAd(adRequest);
		// The banner is made visible only once an ad has finished loading.
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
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
		// A response arriving after this no longer matches, unless the drawn tag was itself 0, so
		// onResult ignores it.
		randomCode = 0;
		if(adView != null){
			adView.destroy();
			adView = null;
		}
	}

	private void initValue(){
		myApp = (MyApp) getApplication();
		// Results of runThread come back to this activity's onResult.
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
		adapter = new EventListAdapter(this,list);
		listView.setAdapter(adapter);
	}
	private void loadData(){
		// The overlay stays up until a matching onResult hides it, on success and on failure
		// alike.
		lay_progress.setVisibility(View.VISIBLE);

		JSONObject postDataParams  = new JSONObject();
		try{
			postDataParams.put("method","get_temple_list");
		}catch(JSONException e){e.printStackTrace(); }
		// randomCode travels with the request and is handed back as the third argument of
		// onResult.
		callApiRunOnThread.runThread(myApp,this, Constant.url, "POST",postDataParams,null,true, randomCode);
	}

	@Override
	public void onResult(final boolean isSuccess, final String result, final int randomCode) {
		// Answers carrying any other code are dropped, so nothing is shown and the overlay stays.
		if(randomCode == this.randomCode){
			// Posting runs the view updates on the thread where initValue created handler, which
			// is the main thread of onCreate.
			handler.post(new Runnable() {
				@Override
				public void run() {
					lay_progress.setVisibility(View.GONE);
					if(isSuccess){
						try {
							JSONObject jsonMainObject = new JSONObject(result);
							// Expects {"data":{"post_list":[...]}}. If either key is missing, the
							// no-data toast is shown. If data is present but is not an object, it
							// throws into the request_failed branch.
							if(jsonMainObject.has("data") && jsonMainObject.getJSONObject("data").has("post_list")){
								JSONArray jsonArray = jsonMainObject.getJSONObject("data").getJSONArray("post_list");
								for(int i = 0; i < jsonArray.length(); i++){
									// Rows are appended to the list the adapter holds. A malformed
									// row throws to the catch and keeps the rows added before it.
									list.add(new PostModel(jsonArray.getJSONObject(i)));
								}
								// An empty post_list still reaches notifyDataSetChanged after the
								// toast.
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
						// Constant.NETWORK_ERROR opens a dialog, and any other failure text is
						// shown as the toast itself.
						if(result.equals(Constant.NETWORK_ERROR)){ myApp.errorNetworkDialog(TemplesActivity.this);
						}else{ myApp.showToast(result);}
					}
				}
			});
		}
	}
}
