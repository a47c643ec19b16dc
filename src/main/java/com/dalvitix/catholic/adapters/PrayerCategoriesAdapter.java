/*
 * Shows prayer categories as rows of the item_category_prayer layout and opens PrayersListActivity
 * for the tapped category. getView fills in the title and shows a top piece only on the first row
 * and a bottom piece only on the last. It also attaches a click listener that sends the chosen
 * PrayerCategory as the "category" extra. Row child views are cached in a holder kept as the
 * view's tag.
 */
package com.dalvitix.catholic.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvitix.catholic.R;
import com.dalvitix.catholic.activities.PrayersListActivity;
import com.dalvitix.catholic.model.PrayerCategory;

import java.util.ArrayList;

public class PrayerCategoriesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<PrayerCategory> list = new ArrayList<>();

    public PrayerCategoriesAdapter(Context context, ArrayList<PrayerCategory> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the PrayerCategory; the click listener reads the list directly
        // instead.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        viewHolder viewHolder;

        if (view == null) {
            viewHolder = new viewHolder();
            view = inflater.inflate(R.layout.item_category_prayer, null);

            viewHolder.text_prayer_title = (TextView) view.findViewById(R.id.text_prayer_title);

            viewHolder.lay_top = (RelativeLayout) view.findViewById(R.id.lay_top);
            viewHolder.lay_bottom = (RelativeLayout) view.findViewById(R.id.lay_bottom);
            viewHolder.lay_body = (RelativeLayout) view.findViewById(R.id.lay_body);
            view.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) view.getTag();
        }

        viewHolder.text_prayer_title.setText(list.get(position).getCategory_title());

        // Both pieces are set in every branch because rows are recycled and would otherwise keep
        // an earlier row's state. With one category, position 0 takes the first branch, so only
        // the top piece shows. With three categories, positions 0, 1 and 2 show the top piece,
        // neither piece, and the bottom piece.
        if (position == 0) {
            viewHolder.lay_top.setVisibility(View.VISIBLE);
            viewHolder.lay_bottom.setVisibility(View.GONE);
        } else if (position == (list.size() - 1)) {
            viewHolder.lay_top.setVisibility(View.GONE);
            viewHolder.lay_bottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lay_top.setVisibility(View.GONE);
            viewHolder.lay_bottom.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so that it captures this call's position; a recycled
        // row would otherwise open the category it showed before.
        viewHolder.lay_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PrayersListActivity.class);
                intent.putExtra("category", list.get(position));
                context.startActivity(intent);
            }
        });

        return view;
    }

    private class viewHolder {
        TextView text_prayer_title;
        RelativeLayout lay_top, lay_bottom;
        RelativeLayout lay_body;
    }
}
