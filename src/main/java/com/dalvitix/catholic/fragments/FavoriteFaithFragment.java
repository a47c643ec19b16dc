/*
 * Shows the user's saved faith posts, read from the app's SQLite helper, and opens a post's detail
 * screen when a row is tapped. The list is read in onCreate once per fragment instance, so a view
 * rebuilt from the back stack shows the same data until the fragment is created again.
 */
package com.dalvitix.catholic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.activities.FaithDetailActivity;
import com.dalvitix.catholic.adapters.FaithListAdapter;
import com.dalvitix.catholic.model.PostModel;

import java.util.ArrayList;

public class FavoriteFaithFragment extends Fragment {
    private MyApp myApp;
    private FaithListAdapter adapter;
    private ArrayList<PostModel> list = new ArrayList<>();
    private ListView listView;
    private CardView cardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getActivity().getApplication();
        list = myApp.mySQLiteHelper.getFaithData();
        // The adapter and the click listener use the same list instance, so a tapped position
        // indexes the exact post that the row displays.
        adapter = new FaithListAdapter(getActivity(), list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_faiths, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        cardView = (CardView) view.findViewById(R.id.cardView);

        // For example, with no saved faith posts the size is 0 and the card is set to GONE,
        // leaving nothing visible.
        if (list.size() == 0) {
            cardView.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FaithDetailActivity.class);
                // The whole post travels as a Serializable extra under "postModel", so the detail
                // screen does not need to query the database.
                intent.putExtra("postModel", list.get(position));
                startActivity(intent);
            }
        });

        return view;
    }
}
