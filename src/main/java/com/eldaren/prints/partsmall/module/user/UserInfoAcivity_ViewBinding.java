/*
 * Assigns UserInfoAcivity's eight bound views from a root view and clears them on unbind. The four
 * row containers are fetched as plain View with findRequiredView, because they only need click
 * listeners. The avatar image and the three text views go through findRequiredViewAsType, which
 * also checks their type. A missing id fails with the quoted field name. unbind nulls each field
 * and then the target, so a second call returns at once without touching the activity.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.eldaren.prints.partsmall.R;

public class UserInfoAcivity_ViewBinding<T extends UserInfoAcivity> implements Unbinder {

    protected T target;

    public UserInfoAcivity_ViewBinding(final T target, View source) {
        this.target = target;
        // A plain View is enough here, since this row only takes clicks.
        target.vgUserIcon = butterknife.internal.Utils.findRequiredView(source, R.id.vg_user_icon, "field 'vgUserIcon'");
        target.ivUserIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.user_icon_iv, "field 'ivUserIcon'", ImageView.class);
        target.vgUserName = butterknife.internal.Utils.findRequiredView(source, R.id.vg_user_name, "field 'vgUserName'");
        target.tvUserName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.vgUserEmail = butterknife.internal.Utils.findRequiredView(source, R.id.vg_user_email, "field 'vgUserEmail'");
        target.tvUserEmail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_user_email, "field 'tvUserEmail'", TextView.class);
        target.vgUserAddr = butterknife.internal.Utils.findRequiredView(source, R.id.vg_user_addr, "field 'vgUserAddr'");
        target.tvUserAddrNum = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_user_addr_num, "field 'tvUserAddrNum'", TextView.class);

    }

    @Override
    public void unbind() {
        // target is null after the first unbind, which makes repeated calls harmless.
        if (target == null) return;
        target.vgUserIcon = null;
        target.ivUserIcon = null;
        target.vgUserName = null;
        target.tvUserName = null;
        target.vgUserEmail = null;
        target.tvUserEmail = null;
        target.vgUserAddr = null;
        target.tvUserAddrNum = null;
        target = null;
    }
}
