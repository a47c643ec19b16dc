/*
 * Lists PostModel entries as item_prayer rows whose content and tap target depend on the from
 * string given at construction. For "prayers" and "favoritePrayers" a row shows the title and
 * opens PrayerDetailActivity. For "favoriteMissal" it shows the date and opens MissalActivity. For
 * "favoriteBooks" it shows both and opens SaintsActivity. Each opened activity receives the post
 * under the "postModel" extra. Row views are cached in a holder stored as the tag.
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
import com.dalvitix.catholic.activities.MissalActivity;
import com.dalvitix.catholic.activities.PrayerDetailActivity;
import com.dalvitix.catholic.activities.SaintsActivity;
import com.dalvitix.catholic.model.PostModel;

import java.util.ArrayList;

public class PrayersListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<PostModel> list = new ArrayList<>();
    /**
     * The mode string chosen by the caller must not be null, because getView and the click handler
     * both call equals on it.
     */
    private String from;

    public PrayersListAdapter(Context context, ArrayList<PostModel> list, String from) {
        this.context = context;
        this.list = list;
        this.from = from;
        inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the PostModel at that position.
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
            view = inflater.inflate(R.layout.item_prayer, null);

            viewHolder.text_prayer_title = (TextView) view.findViewById(R.id.text_prayer_title);
            viewHolder.text_prayer_date = (TextView) view.findViewById(R.id.text_prayer_date);

            viewHolder.lay_top = (RelativeLayout) view.findViewById(R.id.lay_top);
            viewHolder.lay_bottom = (RelativeLayout) view.findViewById(R.id.lay_bottom);
            viewHolder.lay_body = (RelativeLayout) view.findViewById(R.id.lay_body);
            view.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) view.getTag();
        }

        // Each known mode sets both text views' visibility explicitly, so a recycled row drops
        // whatever it showed before. A from value that matches none of the four leaves both text
        // views as the recycled or freshly inflated row had them.
        if (from.equals("prayers")) {
            viewHolder.text_prayer_title.setVisibility(View.VISIBLE);
            viewHolder.text_prayer_date.setVisibility(View.GONE);
            viewHolder.text_prayer_title.setText(list.get(position).getPost_title());
        } else if (from.equals("favoriteMissal")) {
            viewHolder.text_prayer_title.setVisibility(View.GONE);
            viewHolder.text_prayer_date.setVisibility(View.VISIBLE);
            viewHolder.text_prayer_date.setText(list.get(position).getPost_date());
        } else if (from.equals("favoritePrayers")) {
            viewHolder.text_prayer_title.setVisibility(View.VISIBLE);
            viewHolder.text_prayer_date.setVisibility(View.GONE);
            viewHolder.text_prayer_title.setText(list.get(position).getPost_title());
        } else if (from.equals("favoriteBooks")) {
            viewHolder.text_prayer_title.setVisibility(View.VISIBLE);
            viewHolder.text_prayer_date.setVisibility(View.VISIBLE);
            viewHolder.text_prayer_title.setText(list.get(position).getPost_title());
            viewHolder.text_prayer_date.setText(list.get(position).getPost_date());
        }

        // The first row shows only the top piece and the last row only the bottom piece. In a
        // one-row list, position 0 takes the first branch, so the bottom piece stays hidden.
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

        // The listener is bound anew on each call so that the captured position matches the row's
        // current item. The mode is checked again at tap time, and a mode that matches none of the
        // four starts no activity.
        viewHolder.lay_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from.equals("prayers")) {
                    Intent intent = new Intent(context, PrayerDetailActivity.class);
                    intent.putExtra("postModel", list.get(position));
                    context.startActivity(intent);
                } else if (from.equals("favoriteMissal")) {
                    Intent intent = new Intent(context, MissalActivity.class);
                    intent.putExtra("postModel", list.get(position));
                    // Missal and book favorites add a "from" extra set to "favorite"; the two
                    // prayer modes send only the post.
                    intent.putExtra("from", "favorite");
                    context.startActivity(intent);
                } else if (from.equals("favoritePrayers")) {
                    Intent intent = new Intent(context, PrayerDetailActivity.class);
                    intent.putExtra("postModel", list.get(position));
                    context.startActivity(intent);
                } else if (from.equals("favoriteBooks")) {
                    Intent intent = new Intent(context, SaintsActivity.class);
                    intent.putExtra("postModel", list.get(position));
                    intent.putExtra("from", "favorite");
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    private class viewHolder {
        TextView text_prayer_title, text_prayer_date;
        RelativeLayout lay_top, lay_bottom;
        RelativeLayout lay_body;
    }
}
