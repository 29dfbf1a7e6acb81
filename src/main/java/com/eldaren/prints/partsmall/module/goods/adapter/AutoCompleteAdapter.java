/*
 * Binds auto-complete suggestion strings into list rows and colours chosen characters in each row.
 * getView reuses an inflated row through a ViewHolder kept in the view's tag. When
 * setHighlightChars has supplied a non-empty array, it builds a spannable with one colour span per
 * matching character; otherwise it sets plain text. The highlight array is shared by all rows, so
 * a new array affects every row bound afterwards.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;

public class AutoCompleteAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] items;
    private char[] highlightChars;

    public AutoCompleteAdapter(Context context, String[] objects) {
        super(context, R.layout.view_auto_complete_item, objects);
        this.context = context;
        this.items = objects;
    }

    /**
     * The array is kept by reference, and null or an empty array turns highlighting off.
     */
    public void setHighlightChars(char[] highlightChars) {
        this.highlightChars = highlightChars;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.view_auto_complete_item, null);
            holder.textView = convertView.findViewById(R.id.title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position indexes the filtered list, which getItem reads
        String item = getItem(position);
        if (highlightChars != null && highlightChars.length > 0) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(item);
            // Colour every occurrence of each highlighted character
            for (char c : highlightChars) {
                // indexOf moves i to the next match and the loop's i++ steps past it. For "abca"
                // and 'a', lastIndexOf is 3, so i goes from -1 to 0 (span), then from 1 to 3
                // (span), and 4 ends the loop. A character that does not occur gives lastIndexOf
                // -1, so one pass finds nothing.
                for (int i = -1; i <= item.lastIndexOf(c); i++) {
                    i = item.indexOf(c, i);
                    if (i != -1) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.col_2782d7)),
                                i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            holder.textView.setText(spannableStringBuilder);
        } else {
            holder.textView.setText(item);
        }
        return convertView;
    }

    class ViewHolder {

        TextView textView;
    }

}
