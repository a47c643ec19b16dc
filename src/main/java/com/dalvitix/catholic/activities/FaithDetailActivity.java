/*
 * Shows one faith post passed in under the "postModel" extra: its thumbnail, title, date, edition
 * number and HTML body, with a banner ad that becomes visible once it loads. onCreate binds the
 * views and starts the ad request, then calls initView to fill the views and initListener to wire
 * the back and bookmark buttons. The bookmark icon mirrors whether myApp.mySQLiteHelper reports
 * the post's id as stored, and tapping it toggles that stored row.
 */
package com.dalvitix.catholic.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.model.PostModel;

public class FaithDetailActivity extends AppCompatActivity {
    private ImageLoader imageLoader;
    private MyApp myApp;
    private PostModel postModel;

    private ImageView imageView, image_bookmark;
    private TextView text_event_title, text_event_date, text_edition_number;
    private WebView webView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faith_detail);

        imageLoader = ImageLoader.getInstance();
        myApp = (MyApp) getApplication();
        // The extras bundle must carry a Serializable PostModel under "postModel";
        // FaithListActivity puts one there when a row is tapped.
        postModel = (PostModel) getIntent().getExtras().getSerializable("postModel");

        imageView = (ImageView) findViewById(R.id.imageView);
        image_bookmark = (ImageView) findViewById(R.id.image_bookmark);
        text_event_title = (TextView) findViewById(R.id.text_event_title);
        text_event_date = (TextView) findViewById(R.id.text_event_date);
        text_edition_number = (TextView) findViewById(R.id.text_edition_number);
        webView = (WebView) findViewById(R.id.webView);
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
        // The ad view's visibility is switched to VISIBLE only when an ad has loaded, so a failed
        // request leaves the layout's own setting in place.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the ad view and dropping the reference releases its resources together with
        // the screen.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    private void initView() {
        imageLoader.displayImage(postModel.getPost_thumb(), imageView);
        text_event_title.setText(postModel.getPost_title());
        text_event_date.setText(postModel.getPost_date());
        // The label is the localized edition_number string joined by ": " to the post's number, so
        // number 12 ends in ": 12".
        text_edition_number.setText(getResources().getString(R.string.edition_number) + ": " + postModel.getPost_edition_number());
        // A null base URL and a null history URL render the description as standalone HTML decoded
        // as UTF-8.
        webView.loadDataWithBaseURL(null, postModel.getPost_desc(), "text/html", "UTF-8", null);

        // The icon reflects the stored state when the screen opens; the bookmark click handler
        // keeps it in step afterwards.
        if (myApp.mySQLiteHelper.IsExistFaithData(postModel.getPost_id())) {
            image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
        } else {
            image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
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
                // The icon is swapped before the database call. A post that is already stored is
                // removed by id, and otherwise the whole model is inserted.
                if (postModel != null) {
                    if (myApp.mySQLiteHelper.IsExistFaithData(postModel.getPost_id())) {
                        image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
                        myApp.mySQLiteHelper.removeFaithData(postModel.getPost_id());
                    } else {
                        image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
                        myApp.mySQLiteHelper.insertFaithData(postModel);
                    }
                }
            }
        });
    }
}
