/*
 * Shows the success screen after an enquiry, with a five-second countdown that finishes the screen
 * and buttons that go home or open chat. Back press and swipe-back are disabled, so the screen is
 * left only through the buttons or the countdown. CountdownHandler reposts itself every second
 * with arg1 one lower, and setting navigating stops the reposting.
 */
package com.eldaren.prints.partsmall.module.askprice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.utils.AnalyticsUtils;
import com.jude.swipbackhelper.SwipeBackHelper;

import java.lang.ref.WeakReference;

public class AskPriceResultActivity extends BaseActivity {

    @BindView(R.id.tv_jump)
    TextView mTvJump;

    /**
     * Set when a button starts navigation, so the countdown stops posting new ticks.
     */
    private boolean navigating;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ask_price_result;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        navigating = false;
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_ask_price_success_title);
        // Swipe-back is disabled here, together with the empty onBackPressed.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        CountdownHandler handler = new CountdownHandler(this);
        // arg1 carries the seconds left. 5 is shown now, then one less each second, so 0 appears
        // about five seconds later and finishes the screen.
        handler.obtainMessage(0, 5, 0).sendToTarget();
    }

    @OnClick({R.id.btn_home, R.id.btn_chat})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                AnalyticsUtils.onEvent(this, "prints_mall_ask_price_go_home_click_count");
                navigating = true;
                startActivity(MainActivity.class);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, after MainActivity has been started.
                finishAffinity();
                break;

            case R.id.btn_chat:
                AnalyticsUtils.onEvent(this, "prints_mall_ask_price_go_chat_click_count");
                navigating = true;
                Navigator.openTraderChat(this, false, true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing to disable back press
    }

    /**
     * An inner class, so finish() and navigating refer to the enclosing activity; the weak
     * reference is used only to reach the text view.
     */
    class CountdownHandler extends Handler {
        private WeakReference<AskPriceResultActivity> activityRef;

        CountdownHandler(AskPriceResultActivity activity) {
            activityRef = new WeakReference<AskPriceResultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null && activityRef.get() != null) {
                AskPriceResultActivity activity = activityRef.get();
                switch (msg.what) {
                    case 0:
                        int countdown = msg.arg1;
                        // The number is wrapped in coloured HTML and inserted into the string
                        // resource, which Html.fromHtml turns into styled text.
                        String text = "<font color= '#1D75D9'>&nbsp;" + countdown + "&nbsp;</font>";
                        activity.mTvJump.setText(Html.fromHtml(activity.getString(R.string.text_ask_price_success_jump_text, text)));
                        if (countdown == 0) {
                            finish();
                        } else {
                            // Once navigating is set, no further tick is posted and the countdown
                            // stays on the last number shown.
                            if (!navigating) {
                                sendMessageDelayed(obtainMessage(0, countdown - 1, 0), 1000);
                            }
                        }
                        break;
                }
            }
        }
    }
}
