/*
 * Shows the saved prayers as a list. onCreate reads the saved rows once from MyApp's SQLite helper
 * and builds a PrayersListAdapter tagged "favoritePrayers". onCreateView inflates the layout, sets
 * the card visible or gone and attaches the adapter. Since the read happens only in onCreate, a
 * view rebuilt later for the same fragment shows the rows from that moment.
 */
package com.dalvitix.catholic.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.adapters.PrayersListAdapter;
import com.dalvitix.catholic.model.PostModel;

import java.util.ArrayList;

/**
 * Lists the saved rows of PrayersTable; PrayersListAdapter opens the tapped post in its screen.
 */
public class FavoritePrayersFragment extends Fragment {
    private MyApp myApp;
    private PrayersListAdapter adapter;
    private ArrayList<PostModel> list = new ArrayList<>();
    private ListView listView;
    private CardView cardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getActivity().getApplication();
        // Needs the fragment attached, since getActivity() supplies the application here.
        list = myApp.mySQLiteHelper.getPrayersData();
        adapter = new PrayersListAdapter(getActivity(), list, "favoritePrayers");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_prayers, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        cardView = (CardView) view.findViewById(R.id.cardView);

        // Zero saved prayers hides the whole card, and any saved row makes it visible.
        if (list.size() == 0) {
            cardView.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(adapter);

        return view;
    }
}
