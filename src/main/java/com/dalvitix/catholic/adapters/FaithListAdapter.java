/*
 * Binds a list of PostModel entries to rows of the item_faith layout, showing each post's
 * thumbnail, edition number, title and date. The constructor keeps the caller's list and context.
 * getCount and getView then read that list by position. A per-row holder, stored as the row's tag,
 * keeps the child views so that recycled rows skip repeated lookups.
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

public class FaithListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<PostModel> list = new ArrayList<>();
    private ImageLoader imageLoader;

    public FaithListAdapter(Context context, ArrayList<PostModel> list) {
        // Keeps the caller's list by reference, so the empty list created at the field declaration
        // is replaced and never used.
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself as the item, not the PostModel at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        viewHolder viewHolder;

        // A null view means no recycled row is available, so a new row is inflated and its holder
        // is built and attached as the tag; otherwise the holder set here earlier is read back
        // from the tag.
        if (view == null) {
            viewHolder = new viewHolder();
            view = inflater.inflate(R.layout.item_faith, null);

            viewHolder.text_edition_number = (TextView) view.findViewById(R.id.text_edition_number);
            viewHolder.text_faith_title = (TextView) view.findViewById(R.id.text_faith_title);
            viewHolder.text_faith_date = (TextView) view.findViewById(R.id.text_faith_date);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);

            view.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) view.getTag();
        }

        // Every field, the image included, is set on each call, so a recycled row never keeps data
        // from the row it last showed.
        imageLoader.displayImage(list.get(position).getPost_thumb(), viewHolder.imageView);
        // The label is the resource text, then a colon and a space, then the post's edition
        // number.
        viewHolder.text_edition_number.setText(context.getResources().getString(R.string.edition_number) + ": " + list.get(position).getPost_edition_number());
        viewHolder.text_faith_title.setText(list.get(position).getPost_title());
        viewHolder.text_faith_date.setText(list.get(position).getPost_date());


        return view;
    }

    private class viewHolder {
        TextView text_edition_number, text_faith_title, text_faith_date;
        ImageView imageView;
    }
}
