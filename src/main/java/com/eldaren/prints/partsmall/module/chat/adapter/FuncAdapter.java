/*
 * Supplies the rows of an add-function picker from a list of function models. setFuncs stores the
 * list by reference and asks attached views to redraw. getCount treats a null list as empty.
 * getView inflates view_chat_add_func_item only when there is no recycled view, and caches its
 * icon and name views in a holder kept as the view's tag. getFunc and getItem need a non-null list
 * and an in-range position.
 */
package com.eldaren.prints.partsmall.module.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.chat.ChatViewAddFuncModel;

import java.util.List;

public class FuncAdapter extends BaseAdapter{

    private Context context;
    private List<ChatViewAddFuncModel> funcs;

    public FuncAdapter(Context context) {
        this.context = context;
    }

    /**
     * Later changes to the caller's list show up only after another notifyDataSetChanged.
     */
    public void setFuncs(List<ChatViewAddFuncModel> funcs) {
        this.funcs = funcs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != funcs ? funcs.size() : 0;
    }

    public ChatViewAddFuncModel getFunc(int position) {
        return funcs.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getFunc(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FuncViewHolder holder;
        if (null == convertView) {
            // Passing the parent with false gives the row layout params from the parent without
            // attaching it, because the list view attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_chat_add_func_item, parent, false);
            holder = new FuncViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FuncViewHolder) convertView.getTag();
        }
        holder.name.setText(funcs.get(position).getFuncName());
        holder.icon.setImageResource(funcs.get(position).getFuncResId());
        return convertView;
    }


    /**
     * Built once per inflated row, so later binds skip the findViewById lookups.
     */
    class FuncViewHolder {
        TextView  name;
        ImageView icon;

        public FuncViewHolder(View view) {
            icon = view.findViewById(R.id.func_icon_iv);
            name = view.findViewById(R.id.func_name_tv);
        }
    }

}
