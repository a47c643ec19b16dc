/*
 * Shows one post that arrives in the launching intent as a Serializable extra under "postModel".
 * It displays the post's thumbnail, title, date and HTML description, a banner ad, and a bookmark
 * toggle. Bookmarks are stored through the SQLite helper that the application object holds.
 * onCreate must find every view before initView fills them and initListener wires the back and
 * bookmark buttons. The bookmark state is read from the database each time rather than kept in a
 * field.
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

public class EventDetailActivity extends AppCompatActivity {
    private AdView adView;
    private ImageLoader imageLoader;
    private ImageView imageView;
    private ImageView image_bookmark;
    private MyApp myApp;
    private PostModel postModel;
    private TextView text_event_date;
    private TextView text_event_title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        this.imageLoader = ImageLoader.getInstance();
        this.myApp = (MyApp) getApplication();
        // The activity needs the intent to carry a PostModel under this key. Without it, the
        // methods that read postModel would fail.
        this.postModel = (PostModel) getIntent().getExtras().getSerializable("postModel");
        this.imageView = (ImageView) findViewById(R.id.imageView);
        this.image_bookmark = (ImageView) findViewById(R.id.image_bookmark);
        this.text_event_title = (TextView) findViewById(R.id.text_event_title);
        this.text_event_date = (TextView) findViewById(R.id.text_event_date);
        this.webView = (WebView) findViewById(R.id.webView);
        this.adView = (AdView) findViewById(R.id.adView);
        // Requests a banner ad and marks the listed devices as test devices.
        this.adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build());
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner is revealed only after an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adView != null) {
            // Releases the ad view's resources. The field is set to null so nothing can touch the
            // destroyed view afterwards.
            this.adView.destroy();
            this.adView = null;
        }
    }

    private void initView() {
        this.imageLoader.displayImage(this.postModel.getPost_thumb(), this.imageView);
        this.text_event_title.setText(this.postModel.getPost_title());
        this.text_event_date.setText(this.postModel.getPost_date());
        // The description is rendered as HTML text in UTF-8, so a % or # in it is shown as it is.
        this.webView.loadDataWithBaseURL(null, this.postModel.getPost_desc(), "text/html", "UTF-8", null);
        // The icon starts filled only when the post id already has a row in the stored events.
        if (this.myApp.mySQLiteHelper.IsExistEventsData(this.postModel.getPost_id())) {
            this.image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
        } else {
            this.image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
        }
    }

    private void initListener() {
        findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles the bookmark. If the post is stored, the icon is emptied and the row is removed,
        // and the early return skips the insert. Otherwise the icon is filled and the whole post
        // is inserted. The icon changes before the database write.
        findViewById(R.id.lay_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postModel != null) {
                    if (myApp.mySQLiteHelper.IsExistEventsData(postModel.getPost_id())) {
                        image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_empty));
                        myApp.mySQLiteHelper.removeEventsData(postModel.getPost_id());
                        return;
                    }
                    image_bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_fill));
                    myApp.mySQLiteHelper.insertEventsData(postModel);
                }
            }
        });
    }
}
