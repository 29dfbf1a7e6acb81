/*
 * Shows logistics trace entries as a vertical timeline, each row holding the entry's text and time
 * plus a top line, a middle marker and a bottom line. The list is supplied after construction
 * through setTraces, and until then the adapter reports no rows. Row 0 is drawn with the marker
 * selected and only a line downward, later rows connect upward, and the last row has no line below
 * it.
 */
package com.eldaren.prints.partsmall.module.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.module.user.order.model.LogisticsTrackModel;

import java.util.ArrayList;

/**
 * 物流信息适配器
 */

public class LogisticsTraceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setTraces is called; getCount and getItem treat null as an empty list.
     */
    private ArrayList<LogisticsTrackModel> traces;

    public LogisticsTraceAdapter(Context context) {
        this.context = context;
    }

    public void setTraces(ArrayList<LogisticsTrackModel> traces) {
        this.traces = traces;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return traces != null ? traces.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return traces != null ? traces.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogisticsViewHolder holder;
        if (convertView == null) {
            holder = new LogisticsViewHolder();
            convertView = View.inflate(context, R.layout.item_logistics_trace, null);
            holder.topLine = convertView.findViewById(R.id.top_line_iv);
            holder.middleIcon = convertView.findViewById(R.id.middle_iv);
            holder.bottomLine = convertView.findViewById(R.id.buttom_line_iv);
            holder.timeText = convertView.findViewById(R.id.trace_time_tv);
            holder.titleText = convertView.findViewById(R.id.trace_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (LogisticsViewHolder) convertView.getTag();
        }

        LogisticsTrackModel trace = traces.get(position);
        holder.titleText.setText(trace.getContext());
        holder.timeText.setText(trace.getTime());

        // Lines and selection are reset first because recycled rows keep the previous row's state,
        // and each branch below only turns things on.
        holder.topLine.setVisibility(View.INVISIBLE);
        holder.bottomLine.setVisibility(View.INVISIBLE);
        holder.topLine.setSelected(false);
        holder.middleIcon.setSelected(false);
        holder.bottomLine.setSelected(false);
        // One entry shows just the selected marker. With two entries, row 0 gets a bottom line and
        // the selected marker, and row 1 gets a top line. With four entries, rows 1 and 2 show
        // both lines and row 3 shows only the top line.
        if (traces.size() == 1) {
            holder.middleIcon.setSelected(true);
        } else if (traces.size() == 2) {
            if (position == 0) {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.middleIcon.setSelected(true);
            } else if (position == 1) {
                holder.topLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == 0) {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.middleIcon.setSelected(true);
            } else if (position == 1) {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else if (position == traces.size() - 1) {
                holder.topLine.setVisibility(View.VISIBLE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    class LogisticsViewHolder {
        View topLine;
        View middleIcon;
        View bottomLine;
        TextView timeText;
        TextView titleText;
    }
}
