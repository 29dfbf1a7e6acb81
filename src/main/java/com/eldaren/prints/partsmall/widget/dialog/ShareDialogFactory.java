/*
 * Builds DialogPlus bottom sheets from two layouts. The share panel hands every tap to one
 * listener the caller supplies, and the option list wires a title, a list adapter and a cancel
 * view. Both methods call create on the builder first and then look up views in the built dialog
 * to fill them, so text and visibility are set before the caller shows it. No state is kept
 * between calls.
 */
package com.eldaren.prints.partsmall.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * Builds the bottom dialogs: the share panel of the web page screen and the option list of the
 * chat screens. The dialogs are returned unshown; callers show and dismiss them.
 */
public class ShareDialogFactory {

    private ShareDialogFactory() {
    }

    /**
     * Share panel: cancel and the four share targets (timeline, WeChat, QQ, Qzone). Every tap on
     * a view of the panel goes to listener with the tapped view. whichOne, when not empty, is shown as the
     * panel's title (the thing being shared).
     */
    public static DialogPlus createDialog(Activity activity, boolean blog, String whichOne,
                                          OnClickListener listener) {
        DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_share_layout))
                .setOnClickListener(listener)
                .create();
        TextView titleView = (TextView) dialog.findViewById(R.id.share_title_tv);
        // TextUtils.isEmpty is true for both null and "", so either one hides the title with GONE,
        // which also frees its space in the panel.
        if (!TextUtils.isEmpty(whichOne)) {
            titleView.setText(whichOne);
        } else {
            titleView.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Option list: a title, one row per adapter item and a cancel button. A row tap goes to
     * itemListener, the cancel tap to cancelListener; neither closes the dialog by itself.
     */
    public static DialogPlus create(Activity activity, int titleRes, int cancelRes, BaseAdapter adapter,
                                    final OnItemClickListener itemListener, final View.OnClickListener cancelListener) {
        // dialog is final so that the anonymous row listener below can pass it on to itemListener.
        final DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_option_list_layout))
                .create();
        // Views are looked up in the holder view, the inflated content of
        // dialog_option_list_layout.
        View content = dialog.getHolderView();
        ((TextView) content.findViewById(R.id.plus_dialog_title_tv)).setText(titleRes);
        TextView cancelView = content.findViewById(R.id.plus_dialog_cancel_tv);
        cancelView.setText(cancelRes);
        cancelView.setOnClickListener(cancelListener);
        ListView listView = content.findViewById(R.id.plus_dialog_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null itemListener leaves row taps with no effect. The item passed on is the
                // adapter's item at the tapped position, read through parent, so the caller gets
                // it without keeping its own copy of the list.
                if (itemListener != null) {
                    itemListener.onItemClick(dialog, parent.getItemAtPosition(position), view, position);
                }
            }
        });
        return dialog;
    }
}
