/*
 * Callbacks for a resend tap and a message-content tap, each given the row's position.
 */
package com.eldaren.prints.partsmall.module.chat.listener;

import android.view.View;

public interface ItemClickListener {

    public void onResendClick(int position);

    public void onMessageContentClick(View view, int position);
}
