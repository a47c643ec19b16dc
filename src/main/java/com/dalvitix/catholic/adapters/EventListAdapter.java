/*
 * Turns the caller's PostModel list into item_event rows, reading the list on every getCount and
 * getView call. A row view is reused through a viewHolder stored in its tag. Thumbnails go through
 * the shared ImageLoader.
 */
package com.dalvitix.catholic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvitix.catholic.R;
import com.dalvitix.catholic.model.PostModel;

import java.util.ArrayList;

/**
 * Binds each PostModel to an item_event row (image, title, date). The list is held by reference,
 * so changes made to it by the caller show here after notifyDataSetChanged.
 */
public class EventListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<PostModel> list = new ArrayList<>();
    private ImageLoader imageLoader;

    public EventListAdapter(Context context, ArrayList<PostModel> list) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // The library's shared singleton, which every adapter instance uses.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the PostModel at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        viewHolder viewHolder;

        // A null view means no row to reuse, so item_event is inflated and its three children are
        // cached in a holder set as the tag. A reused row reads the holder back and skips the
        // findViewById calls.
        if (view == null) {
            viewHolder = new viewHolder();
            view = inflater.inflate(R.layout.item_event, null);

            viewHolder.text_event_title = (TextView) view.findViewById(R.id.text_event_title);
            viewHolder.text_event_date = (TextView) view.findViewById(R.id.text_event_date);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);

            view.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) view.getTag();
        }

        // All three fields are set on every call, so a reused row never keeps the previous post's
        // image URL, title or date.
        imageLoader.displayImage(list.get(position).getPost_thumb(), viewHolder.imageView);
        viewHolder.text_event_title.setText(list.get(position).getPost_title());
        viewHolder.text_event_date.setText(list.get(position).getPost_date());

        return view;
    }

    private class viewHolder {
        TextView text_event_title, text_event_date;
        ImageView imageView;
    }
}
