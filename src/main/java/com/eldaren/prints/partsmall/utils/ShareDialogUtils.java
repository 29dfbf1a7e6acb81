/*
 * Shows a share sheet built by ShareDialogFactory and routes taps on it by view id: the timeline
 * and WeChat items go through share with type 1 or 0, the QQ and Qzone items go through
 * notifyShare with type 0 or 1, and cancel only closes the sheet. The most recently shown dialog
 * sits in a static field that the click handler dismisses, so showing a second sheet replaces the
 * one the handler will close.
 */
package com.eldaren.prints.partsmall.utils;

import android.app.Activity;
import android.view.View;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.dialog.ShareDialogFactory;
import com.orhanobut.dialogplus.DialogPlus;

public class ShareDialogUtils {
    /**
     * Last dialog shown; with a null activity nothing is shown and this keeps its old value.
     */
    static DialogPlus shareDialog;

    public static void showShareDialog(Activity activity, String from, boolean blog, String whichOne, String title, String desc,
                                       String imageUrl, int shareType, String arguments) {
        if (activity != null) {
            shareDialog = ShareDialogFactory.createDialog(activity, blog, whichOne,
                    (dialog, view) -> onShareItemClick(activity, from, title, desc, imageUrl, shareType, arguments, view));
            shareDialog.show();
        }
    }

    private static void onShareItemClick(Activity activity, String from, String title, String desc, String imageUrl,
                                         int shareType, String arguments, View view) {
        boolean dismiss = false;
        switch (view.getId()) {
            case R.id.plus_dialog_cancel_tv:
                dismiss = true;
                break;
            case R.id.share_timeline_layout:
                share(activity, from, title, desc, imageUrl, shareType, 1);
                dismiss = true;
                break;
            case R.id.share_wechat_layout:
                share(activity, from, title, desc, imageUrl, shareType, 0);
                dismiss = true;
                break;
            case R.id.share_qq_layout:
                // The caller's from value is passed as notifyShare's url argument.
                notifyShare(activity, 0, title, desc, imageUrl, from, arguments);
                dismiss = true;
                break;
            case R.id.share_qzone_layout:
                notifyShare(activity, 1, title, desc, imageUrl, from, arguments);
                dismiss = true;
                break;
            // Taps on other views leave the sheet open.
            default:
                break;
        }
        if (dismiss) {
            // Exceptions from dismiss are printed and swallowed so the click callback does not
            // throw.
            try {
                shareDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享
     */
    public static boolean share(Activity activity, String from, String title, String desc, String imageUrl, int shareType, int type) {
        // arguments is passed as null; with the checkShare shown here the result is always true.
        return checkShare(activity, from, title, desc, imageUrl, shareType, type, null);
    }

    public static void notifyShare(Activity activity, int type, String title, String desc, String imageUrl, String url, String arguments) {
    }

    private static boolean checkShare(Activity activity, String from, String title, String desc, String imageUrl, int shareType, int type, String arguments) {
        return true;
    }
}
