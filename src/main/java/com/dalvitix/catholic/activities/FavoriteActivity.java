/*
 * Hosts five fragments in a swipeable pager with a tab strip (missal, prayers, events, books and
 * faith), under a banner ad that becomes visible once it loads. onCreate binds the views, attaches
 * ViewPagerAdapter to the pager, links the PagerSlidingTabStrip to it and then wires the back
 * button. The adapter takes tab titles from getPagerTitle and keeps one fragment instance per tab
 * in the activity's fields.
 */
package com.dalvitix.catholic.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.fragments.FavoriteBooksFragment;
import com.dalvitix.catholic.fragments.FavoriteEventsFragment;
import com.dalvitix.catholic.fragments.FavoriteFaithFragment;
import com.dalvitix.catholic.fragments.FavoriteMissalFragment;
import com.dalvitix.catholic.fragments.FavoritePrayersFragment;

public class FavoriteActivity extends AppCompatActivity {
    private PagerSlidingTabStrip tabHost;
    private ViewPager pager;
    private FavoriteMissalFragment favoriteMissalFragment;
    private FavoritePrayersFragment favoritePrayersFragment;
    private FavoriteEventsFragment favoriteEventsFragment;
    private FavoriteBooksFragment favoriteBooksFragment;
    private FavoriteFaithFragment favoriteFaithFragment;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        tabHost = (PagerSlidingTabStrip) findViewById(R.id.tabHost);
        pager = (ViewPager) findViewById(R.id.pager);
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
        // The ad view's visibility is switched to VISIBLE only when an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The tab strip reads the titles and the count from the pager's adapter, so the adapter
        // must be set before this call.
        tabHost.setViewPager(pager);

        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the ad view and dropping the reference releases its resources together with
        // the activity.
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
    }

    /**
     * Maps a tab index to its localized title. Indices outside 0 to 4 yield an empty string, and
     * getCount keeps the pager within that range.
     */
    private String getPagerTitle(int position) {
        String strTitle = "";

        switch (position) {
            case 0:
                strTitle = getResources().getString(R.string.missal);
                break;
            case 1:
                strTitle = getResources().getString(R.string.prayers);
                break;
            case 2:
                strTitle = getResources().getString(R.string.events);
                break;
            case 3:
                strTitle = getResources().getString(R.string.books_in);
                break;
            case 4:
                strTitle = getResources().getString(R.string.faith);
                break;
        }
        return strTitle;
    }

    /**
     * FragmentStatePagerAdapter calls getItem when it needs a page and may destroy off-screen
     * fragments while saving their state.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getPagerTitle(position);
        }

        /**
         * Each index creates its fragment the first time it is asked for and caches it in a field,
         * so later calls for the same index return the same instance. Any other index returns
         * null.
         */
        @Override
        public Fragment getItem(int num) {
            Fragment fragment = null;
            switch (num) {
                case 0:
                    if (favoriteMissalFragment == null)
                        favoriteMissalFragment = new FavoriteMissalFragment();
                    fragment = favoriteMissalFragment;
                    break;
                case 1:
                    if (favoritePrayersFragment == null)
                        favoritePrayersFragment = new FavoritePrayersFragment();
                    fragment = favoritePrayersFragment;
                    break;
                case 2:
                    if (favoriteEventsFragment == null)
                        favoriteEventsFragment = new FavoriteEventsFragment();
                    fragment = favoriteEventsFragment;
                    break;
                case 3:
                    if (favoriteBooksFragment == null)
                        favoriteBooksFragment = new FavoriteBooksFragment();
                    fragment = favoriteBooksFragment;
                    break;
                case 4:
                    if (favoriteFaithFragment == null)
                        favoriteFaithFragment = new FavoriteFaithFragment();
                    fragment = favoriteFaithFragment;
                    break;
            }
            return fragment;
        }

        /**
         * This count matches the five cases in getItem and getPagerTitle. Raising it without
         * adding a case would give a null fragment and an empty title.
         */
        @Override
        public int getCount() {
            return 5;
        }
    }
}
