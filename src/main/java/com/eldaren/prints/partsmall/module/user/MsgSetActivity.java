/*
 * Shows the voice and shock settings and writes each change straight to AppPreferences. Each
 * setting has two widgets, a SwitchButton and a SlideSwitch, and both are filled from the same
 * stored flag when the views are set up. Their listeners only write the preference, so flipping
 * one widget does not move its twin on screen until the page is built again.
 */
package com.eldaren.prints.partsmall.module.user;

import android.os.Bundle;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.widget.SlideSwitch;
import com.eldaren.prints.partsmall.widget.SwitchButton;

/**
 * 消息设置页面
 */
public class MsgSetActivity extends BaseActivity {

    /**
     * Package-private so the generated MsgSetActivity_ViewBinding can assign it.
     */
    @BindView(R.id.sb_voice)
    SwitchButton sbVoice;

    @BindView(R.id.sb_shock)
    SwitchButton sbShock;

    @BindView(R.id.ss_voice)
    SlideSwitch ssVoice;

    @BindView(R.id.ss_shock)
    SlideSwitch ssShock;

    public MsgSetActivity() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_msg_set;
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.title_msg_set);
        setCommonBack();

        // Both widgets of a pair start from the same stored value, read through the singleton each
        // time.
        sbVoice.setChecked(AppPreferences.getInstance().isVoice());
        sbShock.setChecked(AppPreferences.getInstance().isShock());

        ssVoice.setState(AppPreferences.getInstance().isVoice());
        ssShock.setState(AppPreferences.getInstance().isShock());
        // The listeners are attached only after setChecked above, so the initial fill runs before
        // any listener exists.
        sbVoice.setOnCheckedChangeListener((buttonView, isChecked) -> AppPreferences.getInstance().setVoice(isChecked));
        sbShock.setOnCheckedChangeListener((buttonView, isChecked) -> AppPreferences.getInstance().setShock(isChecked));

        // open and close map to true and false for the voice flag; the shock switch below does the
        // same for the shock flag.
        ssVoice.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                AppPreferences.getInstance().setVoice(true);
            }

            @Override
            public void close() {
                AppPreferences.getInstance().setVoice(false);
            }
        });

        ssShock.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                AppPreferences.getInstance().setShock(true);
            }

            @Override
            public void close() {
                AppPreferences.getInstance().setShock(false);
            }
        });


    }

    /**
     * Static form of the voice lambda above, with the same effect.
     */
    static void onVoiceChecked(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.getInstance().setVoice(isChecked);
    }

    static void onShockChecked(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.getInstance().setShock(isChecked);
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        // Fills the @BindView fields through the generated binding class.
        ButterKnife.bind(this);
    }
}
