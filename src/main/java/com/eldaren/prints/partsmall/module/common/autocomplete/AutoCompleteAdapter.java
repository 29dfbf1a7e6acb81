/*
 * A list adapter that shows strings as drop-down rows, one title per row, inflating either a
 * caller-chosen layout or a default one. setItems swaps the whole list and asks attached views to
 * redraw. getView reuses rows through a ViewHolder stored in each row's tag.
 */
package com.eldaren.prints.partsmall.module.common.autocomplete;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;

import java.util.List;

/**
 * 自动补全条目适配器
 */

public class AutoCompleteAdapter extends BaseAdapter {
    private int layoutId;
    private Context context;
    private List<String> items;

    /**
     * A layoutId of 0 selects the default item layout. Any other value must name a layout that
     * holds image_iv and title_tv, since getView looks up both.
     */
    public AutoCompleteAdapter(Context context, int layoutId) {
        this.context = context;
        if (layoutId == 0) {
            this.layoutId = R.layout.view_auto_complete_item;
        } else {
            this.layoutId = layoutId;
        }
    }

    /**
     * The list is kept by reference, and the notify call makes attached views redraw with the new
     * rows.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is first
        // called.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated and their child views looked up only once; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, layoutId, null);
            holder.icon = convertView.findViewById(R.id.image_iv);
            holder.title = convertView.findViewById(R.id.title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = items.get(position);
        // Null or empty entries show an empty title, not the one a recycled row still holds.
        if (!TextUtils.isEmpty(item)) {
            holder.title.setText(item);
        } else {
            holder.title.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
