package com.eldaren.prints.partsmall.module.chat.listener;

import android.view.View;

/**
 * MessageAdapter hands the same instance to both row types when binding.
 */
public interface ItemClickListener {

    public void onItemSelected(int position);

    public void onItemClick2(View view, int position);
}
