/*
 * Click listener for a ConfirmDialog button. It carries the dialog and the list given when it was
 * made, then passes both, with the clicked view, to CartActivity.confirmDelete.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.view.View;

import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

import java.util.List;

/**
 * Dialog button 监听
 */
final class CartDialogClickListener implements View.OnClickListener {

    private final CartActivity activity;
    private final ConfirmDialog dialog;
    /**
     * The raw List is stored as given, not copied, so confirmDelete sees any change the caller
     * makes to it before the click.
     */
    private final List list;

    private CartDialogClickListener(CartActivity activityArg, List list, ConfirmDialog dialogArg) {
        activity = activityArg;
        this.list = list;
        dialog = dialogArg;
    }

    public static View.OnClickListener create(CartActivity activityArg, List list, ConfirmDialog dialogArg) {
        return new CartDialogClickListener(activityArg, list , dialogArg);
    }

    @Override
    public void onClick(View view) {
        activity.confirmDelete(list, dialog, view);
    }

}
