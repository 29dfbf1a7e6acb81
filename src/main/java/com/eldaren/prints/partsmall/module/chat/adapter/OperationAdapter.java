/*
 * Lists message operations, such as those offered for a chosen chat message, as titled rows. The
 * list comes from the constructor or from setOperations, which also refreshes attached views.
 * getCount and getItem treat a null list as empty, but getView indexes the list directly. Rows
 * reuse view_selected_user_phone_item, and only the title is filled from each operation's
 * description id.
 */
package com.eldaren.prints.partsmall.module.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.chat.MessageOperationModel;

import java.util.List;

public class OperationAdapter extends BaseAdapter {

    private Context context;
    private List<MessageOperationModel> operations;

    /**
     * The list is stored as given and may be null, in which case the adapter shows no rows.
     */
    public OperationAdapter(Context context, List<MessageOperationModel> operations) {
        this.context = context;
        this.operations = operations;
    }

    public void setOperations(List<MessageOperationModel> operations) {
        this.operations = operations;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != operations ? operations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != operations ? operations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OperationViewHolder holder;
        if (null == convertView) {
            holder = new OperationViewHolder();
            // Inflating with a null root means any layout params set on the item's root element
            // are not applied against the list.
            convertView = View.inflate(context, R.layout.view_selected_user_phone_item, null);

            holder.icon = convertView.findViewById(R.id.image_iv);
            holder.title = convertView.findViewById(R.id.title_tv);

            // The holder goes in the tag so a recycled row skips the two lookups.
            convertView.setTag(holder);
        } else {
            holder = (OperationViewHolder) convertView.getTag();
        }

        // Only the title is rebound for each position.
        holder.title.setText(operations.get(position).getDescId());

        return convertView;
    }


    class OperationViewHolder {
        ImageView icon;
        TextView title;
    }

}
