/*
 * Assigns MsgSetActivity's four switch widgets from a root view and clears them again on unbind.
 * The constructor looks up each one by id and type through ButterKnife's required-view helper,
 * which fails with the quoted field name when a view is missing or has the wrong type. unbind
 * nulls every field and then the target, so a second call returns at once.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

import butterknife.Unbinder;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.SlideSwitch;
import com.eldaren.prints.partsmall.widget.SwitchButton;

public class MsgSetActivity_ViewBinding<T extends MsgSetActivity> implements Unbinder {

    protected T target;

    public MsgSetActivity_ViewBinding(final T target, View source) {
        this.target = target;
        target.sbVoice = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sb_voice, "field 'sbVoice'", SwitchButton.class);
        target.sbShock = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sb_shock, "field 'sbShock'", SwitchButton.class);
        target.ssVoice = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ss_voice, "field 'ssVoice'", SlideSwitch.class);
        target.ssShock = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ss_shock, "field 'ssShock'", SlideSwitch.class);

    }

    @Override
    public void unbind() {
        if (target == null) return;
        target.sbVoice = null;
        target.sbShock = null;
        target.ssVoice = null;
        target.ssShock = null;
        target = null;
    }
}
