package com.eldaren.prints.partsmall.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;

/**
 * Builds the bottom dialogs (com.b.a.a): the share panel of the web page screen and the option
 * list of the chat screens. The dialogs are returned unshown; callers show them with a() and close
 * them with c().
 */
public class ShareDialogFactory {

    /** A tap on a row of the option list: the dialog, the adapter's item, the row view, its position. */
    public interface OnItemClickListener {
        void onItemClick(com.b.a.a dialog, Object item, View view, int position);
    }

    private ShareDialogFactory() {
    }

    /**
     * Share panel: cancel and the four share targets (timeline, WeChat, QQ, Qzone). Every tap on
     * one of them goes to listener with the tapped view. whichOne, when not empty, is shown as the
     * panel's title (the thing being shared).
     */
    public static com.b.a.a createDialog(Activity activity, boolean blog, String whichOne,
                                         com.b.a.a.OnClickListener listener) {
        com.b.a.a dialog = new com.b.a.a(activity, R.layout.dialog_share_layout);
        TextView titleView = (TextView) dialog.getContentView().findViewById(R.id.share_title_tv);
        if (!TextUtils.isEmpty(whichOne)) {
            titleView.setText(whichOne);
        } else {
            titleView.setVisibility(View.GONE);
        }
        dialog.setOnClickListener(listener, R.id.plus_dialog_cancel_tv, R.id.share_timeline_layout,
                R.id.share_wechat_layout, R.id.share_qq_layout, R.id.share_qzone_layout);
        return dialog;
    }

    /**
     * Option list: a title, one row per adapter item and a cancel button. A row tap goes to
     * itemListener, the cancel tap to cancelListener; neither closes the dialog by itself.
     */
    public static com.b.a.a create(Activity activity, int titleRes, int cancelRes, BaseAdapter adapter,
                                   final OnItemClickListener itemListener, final View.OnClickListener cancelListener) {
        final com.b.a.a dialog = new com.b.a.a(activity, R.layout.dialog_option_list_layout);
        View content = dialog.getContentView();
        ((TextView) content.findViewById(R.id.plus_dialog_title_tv)).setText(titleRes);
        TextView cancelView = (TextView) content.findViewById(R.id.plus_dialog_cancel_tv);
        cancelView.setText(cancelRes);
        cancelView.setOnClickListener(cancelListener);
        ListView listView = (ListView) content.findViewById(R.id.plus_dialog_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    itemListener.onItemClick(dialog, parent.getItemAtPosition(position), view, position);
                }
            }
        });
        return dialog;
    }
}
